/*
 * Maps a database text column to a java.util.Map for Hibernate. Hibernate calls setParameterValues
 * first with the keyType and valueType class names. That call fixes the two (String) constructors
 * that nullSafeGet later uses to rebuild each JSON key and value. nullSafeSet turns every entry
 * back into text with toString before writing the JSON. Because the map is treated as mutable,
 * Hibernate keeps a copy made by deepCopy and compares it with equals to tell whether the entity
 * changed.
 */
package com.quasavex.nuke.common.module.hibernate;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import net.sourceforge.plastosome.json.JSON;
import net.sourceforge.plastosome.json.JSONParseException;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.internal.util.ReflectHelper;
import org.hibernate.type.TextType;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;

/**
 * A Map kept in one text column as a JSON object of strings. Parameters <code>keyType</code> and
 * <code>valueType</code> name the classes of keys and values: each is written with toString()
 * and read back with its (String) constructor.
 */
public class DataMapUserType implements UserType, ParameterizedType {
	private static final int[] SQL_TYPES = new int[] { Types.LONGVARCHAR };

	private Constructor<?> keyConstructor;

	private Constructor<?> valueConstructor;

	public void setParameterValues(Properties parameters) {
		// A class without a public (String) constructor fails here, when the mapping is set up,
		// rather than on the first read.
		keyConstructor = stringConstructor(parameters.getProperty("keyType"));
		valueConstructor = stringConstructor(parameters.getProperty("valueType"));
	}

	private static Constructor<?> stringConstructor(String className) {
		try {
			return ReflectHelper.classForName(className).getConstructor(String.class);
		} catch (Exception e) {
			throw new HibernateException("type [" + className + "] needs a public (String) constructor", e);
		}
	}

	public Object nullSafeGet(ResultSet resultSet, String[] names,
			SessionImplementor session, Object owner)
			throws HibernateException, SQLException {
		String string = (String) TextType.INSTANCE.nullSafeGet(resultSet, names, session, owner);
		Map<Object, Object> map = new HashMap<Object, Object>();
		// A NULL or blank column reads as an empty map, never null, so a map saved as NULL comes
		// back empty.
		if (StringUtils.isBlank(string)) {
			return map;
		}
		try {
			Map<?, ?> texts = (Map<?, ?>) JSON.toJavaObject(JSON.deserialize(new StringReader(string)), Map.class);
			for (Map.Entry<?, ?> entry : texts.entrySet()) {
				// Example with keyType java.lang.Long and valueType java.lang.Integer: {"7":"3"}
				// becomes {7L=3}, and a JSON null value stays null.
				map.put(newInstance(keyConstructor, entry.getKey()), newInstance(valueConstructor, entry.getValue()));
			}
		} catch (JSONParseException e) {
			throw new HibernateException("invalid data for json map", e);
		} catch (IOException e) {
			throw new HibernateException(e);
		}
		return map;
	}

	private static Object newInstance(Constructor<?> constructor, Object text) {
		if (text == null) {
			return null;
		}
		try {
			return constructor.newInstance(text.toString());
		} catch (Exception e) {
			throw new HibernateException("create [" + constructor.getDeclaringClass().getName() + "] from [" + text + "] failed", e);
		}
	}

	public void nullSafeSet(PreparedStatement statement, Object value,
			int index, SessionImplementor session) throws HibernateException,
			SQLException {
		if (value == null) {
			statement.setNull(index, Types.LONGVARCHAR);
			return;
		}
		// Keeps the map's own iteration order in the written JSON; values are written as
		// toString() text so that nullSafeGet can pass them to the (String) constructor.
		Map<String, String> texts = new LinkedHashMap<String, String>();
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
			texts.put(String.valueOf(entry.getKey()), entry.getValue() == null ? null : entry.getValue().toString());
		}
		StringWriter writer = new StringWriter();
		try {
			JSON.serialize(writer, texts);
		} catch (IOException e) {
			throw new HibernateException(e);
		}
		statement.setString(index, writer.toString());
	}

	public Object deepCopy(Object value) throws HibernateException {
		if (value == null) {
			return null;
		}
		// Copies only the map; keys and values are shared, so the snapshot detects added, removed
		// or replaced entries but not changes inside a mutable key or value.
		return new HashMap<Object, Object>((Map<?, ?>) value);
	}

	public boolean equals(Object x, Object y) throws HibernateException {
		if (x == y) {
			return true;
		}
		if (x == null || y == null) {
			return false;
		}
		return x.equals(y);
	}

	public int hashCode(Object value) throws HibernateException {
		// Any fixed number serves for null, because equals treats two nulls as equal.
		return value == null ? 31 : value.hashCode();
	}

	public boolean isMutable() {
		return true;
	}

	public Serializable disassemble(Object value) throws HibernateException {
		// deepCopy returns a HashMap, which is Serializable, or null, so the cast holds; the cache
		// gets its own copy.
		return (Serializable) deepCopy(value);
	}

	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return deepCopy(cached);
	}

	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return deepCopy(original);
	}

	public Class<?> returnedClass() {
		return Map.class;
	}

	public int[] sqlTypes() {
		return SQL_TYPES;
	}
}
