/*
 * Hibernate UserType that stores a Joda DateTime as a JDBC Timestamp by way of epoch milliseconds.
 */
package com.quasavex.nuke.common.module.hibernate.jodatime;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.joda.time.DateTime;

/**
 * Joda DateTime in a TIMESTAMP column (the JVM's time zone).
 */
public class PersistentDateTime extends ImmutableValueType {

	public PersistentDateTime() {
		super(DateTime.class, Types.TIMESTAMP);
	}

	public Object nullSafeGet(ResultSet resultSet, String[] names, SessionImplementor session, Object owner)
			throws HibernateException, SQLException {
		Timestamp timestamp = resultSet.getTimestamp(names[0]);
		// Only the instant is kept: the DateTime is built in the JVM's default zone, so any zone
		// or offset the value had when saved is lost.
		return timestamp == null ? null : new DateTime(timestamp.getTime());
	}

	public void nullSafeSet(PreparedStatement statement, Object value, int index, SessionImplementor session)
			throws HibernateException, SQLException {
		// A null value is written as a typed SQL NULL; otherwise only the DateTime's millisecond
		// instant reaches the driver.
		if (value == null) {
			statement.setNull(index, Types.TIMESTAMP);
		} else {
			statement.setTimestamp(index, new Timestamp(((DateTime) value).getMillis()));
		}
	}
}
