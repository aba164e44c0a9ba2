/*
 * Describes a generic type such as a map from String to Integer at run time, for code that needs a
 * ParameterizedType but has no declared field or superclass to read one from. The factories fix
 * the argument count at two for maps and one for collections. equals compares against any
 * ParameterizedType implementation, not only this class.
 */
package com.quasavex.nuke.common.module.lang;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * A {@link ParameterizedType} built at run time, e.g. Map&lt;String, String&gt; for JSON conversion.
 */
public class SimpleParameterizedType implements ParameterizedType {

    private final Class<?> rawType;

    private final Type[] actualTypeArguments;

    public SimpleParameterizedType(Class<?> rawType, Type... actualTypeArguments) {
        this.rawType = rawType;
        this.actualTypeArguments = actualTypeArguments;
    }

    @SuppressWarnings("rawtypes")
    public static Type createMapType(Class<? extends java.util.Map> mapType, Class<?> keyType, Class<?> valueType) {
        return new SimpleParameterizedType(mapType, keyType, valueType);
    }

    @SuppressWarnings("rawtypes")
    public static Type createCollectionType(Class<? extends java.util.Collection> collectionType, Class<?> elementType) {
        return new SimpleParameterizedType(collectionType, elementType);
    }

    @Override
    public Type[] getActualTypeArguments() {
        // Returns a copy, so callers cannot alter the stored arguments.
        return actualTypeArguments.clone();
    }

    @Override
    public Type getRawType() {
        return rawType;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ParameterizedType)) {
            return false;
        }
        ParameterizedType other = (ParameterizedType) obj;
        // The owner type here is always null, so a match requires the other type to have no owner
        // as well, plus the same raw type and arguments in the same order.
        return rawType.equals(other.getRawType()) && other.getOwnerType() == null
            && Arrays.equals(actualTypeArguments, other.getActualTypeArguments());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(actualTypeArguments) ^ rawType.hashCode();
    }

    @Override
    public String toString() {
        // For example, createMapType(HashMap.class, String.class, Integer.class) prints
        // java.util.HashMap<java.lang.String, java.lang.Integer>.
        StringBuilder builder = new StringBuilder(rawType.getName()).append('<');
        for (int i = 0; i < actualTypeArguments.length; i++) {
            builder.append(i == 0 ? "" : ", ").append(actualTypeArguments[i].getTypeName());
        }
        return builder.append('>').toString();
    }
}
