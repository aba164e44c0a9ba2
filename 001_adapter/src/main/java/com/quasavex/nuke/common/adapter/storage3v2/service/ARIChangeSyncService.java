/*
 * Declares a sync for a client and hotel over a date range.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service;

import org.joda.time.LocalDate;

public interface ARIChangeSyncService {

    String sync(String clientCode,String hotelCode,LocalDate startDate,LocalDate endDate);
}
