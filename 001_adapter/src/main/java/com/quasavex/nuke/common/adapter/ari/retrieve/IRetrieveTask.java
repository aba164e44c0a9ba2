/*
 * Read-only view of a retrieve task: supplier, hotel, type, date range, since time, priority,
 * extra properties, request categories and retrieve kind.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve;

import java.util.Properties;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public interface IRetrieveTask {

    Object getIdentity();

    String getSupplierCode();

    String getHotelCode();

    String getType();

    DateTime getSince();

    LocalDate getStart();

    LocalDate getEnd();

    Integer getPriority();

    Properties getProperties();

    Set<String> getRequestCategories();

    RetrieveType getRetrieveType();
}
