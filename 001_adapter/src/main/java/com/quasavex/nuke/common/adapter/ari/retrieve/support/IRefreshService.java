package com.quasavex.nuke.common.adapter.ari.retrieve.support;

import java.util.Properties;

import org.joda.time.LocalDate;

/**
 * Requests a refresh for a supplier's hotel, of a given type and date range, with either a
 * reservation id or extra properties.
 */
public interface IRefreshService {
    void refresh(String supplierCode, String hotelCode, String type, LocalDate start, LocalDate end, String reservationId);

    void refresh(String supplierCode, String hotelCode, String type, LocalDate start, LocalDate end, Properties properties);
}
