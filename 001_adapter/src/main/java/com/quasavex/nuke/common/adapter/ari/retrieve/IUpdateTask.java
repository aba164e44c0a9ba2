/*
 * Mutable retrieve task that also carries a status and a message, and lets its date range, type,
 * priority and properties be changed.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve;

import java.util.Properties;

import org.joda.time.LocalDate;

public interface IUpdateTask extends IRetrieveTask {

    void setStart(LocalDate start);

    void setEnd(LocalDate end);

    void setStatus(Status status);

    Status getStatus();

    void setMessage(String message);

    void setType(String type);

    void setPriority(Integer priority);

    void setProperties(Properties properties);
}
