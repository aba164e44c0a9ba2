/*
 * Read-only view of a refresh task: hotel, time zone, priority and properties.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.domain;

import java.util.Properties;

public interface IRefreshTask {

    Object getIdentity();

    String getHotelCode();

    String getTimeZone();

    Integer getPriority();

    Properties getProperties();
}
