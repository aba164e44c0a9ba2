/*
 * JPA converter that hands both directions, properties to text and text to properties, to
 * TaskColumns.
 */
package com.quasavex.nuke.common.adapter.rac.domain;

import com.quasavex.nuke.common.adapter.ari.retrieve.domain.TaskColumns;

import java.util.Properties;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores {@link Properties} in a text column in the properties file format
 */
@Converter
public class PropertiesConverter implements AttributeConverter<Properties, String> {

    @Override
    public String convertToDatabaseColumn(Properties properties) {
        // Text format and null handling are whatever TaskColumns.toText and toProperties give.
        return TaskColumns.toText(properties);
    }

    @Override
    public Properties convertToEntityAttribute(String text) {
        return TaskColumns.toProperties(text);
    }

}
