package com.quasavex.nuke.common.module.hibernate.jodatime;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * The part of a UserType that is the same for every immutable value in one column: the value is its own copy
 * and its own cached form.
 */
abstract class ImmutableValueType implements UserType {
	private final Class<?> returnedClass;
	private final int[] sqlTypes;

	protected ImmutableValueType(Class<?> returnedClass, int sqlType) {
		this.returnedClass = returnedClass;
		this.sqlTypes = new int[] { sqlType };
	}

	public Object deepCopy(Object value) throws HibernateException {
		return value;
	}

	public boolean equals(Object x, Object y) throws HibernateException {
		return x == null ? y == null : x.equals(y);
	}

	public int hashCode(Object value) throws HibernateException {
		return value.hashCode();
	}

	public boolean isMutable() {
		return false;
	}

	public Serializable disassemble(Object value) throws HibernateException {
		return (Serializable) value;
	}

	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return cached;
	}

	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return original;
	}

	public Class<?> returnedClass() {
		return returnedClass;
	}

	public int[] sqlTypes() {
		return sqlTypes;
	}
}
