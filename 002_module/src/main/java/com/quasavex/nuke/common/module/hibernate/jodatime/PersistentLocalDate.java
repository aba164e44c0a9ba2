/*
 * Hibernate UserType that stores a Joda LocalDate in a JDBC DATE column.
 */
package com.quasavex.nuke.common.module.hibernate.jodatime;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.joda.time.LocalDate;

/**
 * Joda LocalDate in a DATE column.
 */
public class PersistentLocalDate extends ImmutableValueType {

	public PersistentLocalDate() {
		super(LocalDate.class, Types.DATE);
	}

	public Object nullSafeGet(ResultSet resultSet, String[] names, SessionImplementor session, Object owner)
			throws HibernateException, SQLException {
		Date date = resultSet.getDate(names[0]);
		// Converted through the yyyy-mm-dd text of java.sql.Date rather than its milliseconds, so
		// Joda gets year, month and day with no time part or zone offset.
		return date == null ? null : LocalDate.parse(date.toString());
	}

	public void nullSafeSet(PreparedStatement statement, Object value, int index, SessionImplementor session)
			throws HibernateException, SQLException {
		if (value == null) {
			statement.setNull(index, Types.DATE);
		} else {
			// LocalDate.toString gives yyyy-MM-dd, the form Date.valueOf parses.
			statement.setDate(index, Date.valueOf(value.toString()));
		}
	}
}
