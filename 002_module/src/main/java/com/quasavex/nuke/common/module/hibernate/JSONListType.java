/*
 * Hibernate user type that keeps a List in a VARCHAR column as JSON text. Reading fetches the
 * column as text, maps blank or null text to null, and deserializes the rest into a List. Writing
 * stores null as SQL NULL and anything else as serialized JSON. Copies made for merging, caching
 * and snapshots are fresh ArrayLists holding the same elements. Adding to or removing from the
 * entity's list therefore leaves the snapshot unchanged.
 */
package com.quasavex.nuke.common.module.hibernate;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.plastosome.json.JSON;
import net.sourceforge.plastosome.json.JSONParseException;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.type.TextType;
import org.hibernate.usertype.UserType;

public class JSONListType implements UserType {
	private static final int[] SQL_TYPES = new int[] { Types.VARCHAR };

	public Object replace(Object original, Object target, Object owner)
			throws HibernateException {
		return deepCopy(original);
	}

	public Object assemble(Serializable cached, Object object)
			throws HibernateException {
		return deepCopy(cached);
	}

	public Serializable disassemble(Object object) throws HibernateException {
		return (Serializable) deepCopy(object);
	}

	/**
	 * Any non-null value that is not a List is refused here, so every copying path in this type
	 * accepts only lists.
	 */
	public Object deepCopy(Object value) throws HibernateException {
		if (value == null) {
			return null;
		}
		if (!(value instanceof List)) {
			throw new IllegalArgumentException("the value "
					+ value.getClass().getName() + " must be instance of "
					+ List.class.getName());
		}
		return clone((List) value);
	}

	public boolean equals(Object x, Object y) throws HibernateException {
		if (x == y) {
			return true;
		}
		if (x == null || y == null) {
			return false;
		}
		// Lists compare element by element, so a snapshot with equal content counts as unchanged.
		return x.equals(y);
	}

	public int hashCode(Object value) throws HibernateException {
		if (value == null) {
			return 31;
		}
		return value.hashCode();
	}

	public boolean isMutable() {
		return true;
	}

	public Object nullSafeGet(ResultSet resultSet, String[] names,
			SessionImplementor session, Object owner)
			throws HibernateException, SQLException {

		String string = (String) TextType.INSTANCE.nullSafeGet(resultSet,
				names, session, owner);

		// Empty or whitespace-only text is read as null rather than as an empty list.
		if (StringUtils.isBlank(string)) {
			return null;
		} else {
			try {
				return JSON.toJavaObject(
						JSON.deserialize(new StringReader(string)), List.class);
			} catch (JSONParseException e) {
				// Malformed JSON makes the load fail instead of yielding a partial list.
				throw new RuntimeException("invalid data for json list");
			} catch (IOException e) {
				//ignore e : never happen
			}
			return null;
		}
	}

	public void nullSafeSet(PreparedStatement statement, Object value,
			int index, SessionImplementor session) throws HibernateException,
			SQLException {
		if (value == null) {
			statement.setNull(index, Types.VARCHAR);
		} else {
			// Non-lists are rejected before serializing, so only lists are ever written to the
			// column.
			if (!(value instanceof List)) {
				throw new IllegalArgumentException("the value "
						+ value.getClass().getName()
						+ " must be instance of " + List.class.getName());
			}
			StringWriter writer = new StringWriter();
			try {
				JSON.serialize(writer, value);
			} catch (IOException e) {
				//ignore e : never happen
			}
			statement.setString(index, writer.toString());
		}
	}

	private static List clone(List list) {
		if (list == null) {
			return null;
		} else {
			List clone = new ArrayList<Object>();
			clone.addAll(list);
			return clone;
		}
	}

	public Class<?> returnedClass() {
		return List.class;
	}

	public int[] sqlTypes() {
		return SQL_TYPES;
	}
}
