/*
 * Mutable view of a fetch task: hotel, data type, timestamp, date range, priority, status,
 * properties and message, plus an optional link to its hotel change task.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.domain;

import java.util.Properties;

import org.joda.time.LocalDate;

public interface IFetchTask {
    Object getIdentity();

    String getHotelCode();

    void setHotelCode(String hotelCode);

    String getType();

    void setType(String type);

    String getTimestamp();

    void setTimestamp(String timestamp);

    LocalDate getStartDate();

    void setStartDate(LocalDate startDate);

    LocalDate getEndDate();

    void setEndDate(LocalDate endDate);

    Integer getPriority();

    void setPriority(Integer priority);

    String getStatus();

    void setStatus(String status);

    Properties getProperties();

    void setProperties(Properties properties);

    String getMessage();

    void setMessage(String message);

    /**
     * FetchTaskExecutorImpl casts a non-null value here to Long before updating the linked hotel
     * change task.
     */
    Object getHotelChangeTaskIdentity();

    void setHotelChangeTaskIdentity(Object hotelChangeTaskIdentity);
}
