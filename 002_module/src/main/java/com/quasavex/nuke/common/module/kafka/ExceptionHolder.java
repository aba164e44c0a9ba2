/*
 * Keeps recent exceptions in a single process-wide ring buffer so they can be listed later, newest
 * first. add stamps each exception with the current time, and after 500 entries each new one
 * overwrites the oldest. It logs the exception only when the kafka.client.debug setting is true.
 * getExceptionWrappers copies the non-null slots and sorts them by timestamp, newest first.
 */
package com.quasavex.nuke.common.module.kafka;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionHolder {

  private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionHolder.class);

  private static final String PROP_KAFKA_CLIENT_DEBUG = "kafka.client.debug";

  private static final int HOLDER_CAPACITY = 500;

  private ExceptionWrapper[] exceptionWrappers = new ExceptionWrapper[HOLDER_CAPACITY];

  private int lastIndexOfHolder = 0;

  private static final ExceptionHolder INSTANCE = new ExceptionHolder();

  private ExceptionHolder() {
  }

  public static ExceptionHolder getInstance() {
    return INSTANCE;
  }

  public synchronized void add(Exception e) {
    if (ApplicationConfiguration.get().getBoolean(PROP_KAFKA_CLIENT_DEBUG, Boolean.FALSE)) {
      LOGGER.error(e.getMessage(), e);
    }
    // The counter is raised before use, so the first exception lands in slot 1 and slot 0 is first
    // filled on the 500th add (500 % 500 = 0); after that each write replaces the entry written
    // 500 adds earlier.
    lastIndexOfHolder++;
    int index = lastIndexOfHolder % exceptionWrappers.length;
    exceptionWrappers[index] = new ExceptionWrapper(e, new Date());
  }

  /**
   * Empty slots are skipped, so fewer than 500 entries come back until the buffer has wrapped.
   */
  public List<ExceptionWrapper> getExceptionWrappers() {
    List<ExceptionWrapper> wrappers = Lists.newArrayList();
    for (int i = 0; i < exceptionWrappers.length; i++) {
      ExceptionWrapper exceptionWrapper = exceptionWrappers[i];
      if (exceptionWrapper != null) {
        wrappers.add(exceptionWrapper);
      }
    }
    if (!wrappers.isEmpty()) {
      Collections.sort(wrappers, new Comparator<ExceptionWrapper>() {
        @Override
        public int compare(ExceptionWrapper exceptionWrapperA, ExceptionWrapper exceptionWrapperB) {
          // Comparing B to A reverses the natural order, so later timestamps sort first.
          return exceptionWrapperB.getTimestamp().compareTo(exceptionWrapperA.getTimestamp());
        }
      });
    }
    return wrappers;
  }

  public static final class ExceptionWrapper {
    private Exception exception;
    private Date timestamp;

    public ExceptionWrapper(Exception exception, Date timestamp) {
      this.exception = exception;
      this.timestamp = timestamp;
    }

    public Exception getException() {
      return exception;
    }

    public Date getTimestamp() {
      return timestamp;
    }

  }
}
