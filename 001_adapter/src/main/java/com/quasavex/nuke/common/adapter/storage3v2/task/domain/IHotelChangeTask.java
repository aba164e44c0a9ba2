/*
 * Read-only view of a hotel change task: hotel, data type, priority, a day window, retrieve type,
 * timestamp, status, last retrieval time and properties.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.domain;

import java.util.Properties;

import org.joda.time.DateTime;

public interface IHotelChangeTask {
    Object getIdentity();

    String getHotelCode();

    String getType();

    Integer getPriority();

    Integer getStartDay();

    Integer getEndDay();

    String getRetrieveType();

    String getTimestamp();

    String getStatus();

    DateTime getLastRetrievedDate();

    Properties getProperties();
}
