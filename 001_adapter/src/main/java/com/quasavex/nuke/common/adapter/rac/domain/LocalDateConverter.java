/*
 * JPA converter between Joda local dates and SQL DATE values, passing null through unchanged in
 * both directions.
 */
package com.quasavex.nuke.common.adapter.rac.domain;

import java.sql.Date;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import org.joda.time.LocalDate;

/**
 * Stores a Joda {@link LocalDate} in a DATE column
 */
@Converter
public class LocalDateConverter implements AttributeConverter<LocalDate, Date> {

    @Override
    public Date convertToDatabaseColumn(LocalDate date) {
        // toDate takes midnight of that day in the JVM's default time zone.
        return date == null ? null : new Date(date.toDate().getTime());
    }

    @Override
    public LocalDate convertToEntityAttribute(Date date) {
        return date == null ? null : LocalDate.fromDateFields(date);
    }

}
