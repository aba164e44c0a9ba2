package com.quasavex.nuke.common.adapter.rac.domain;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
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
        if (properties == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        try {
            properties.store(writer, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // drop the time stamp comment line
        String text = writer.toString();
        return text.startsWith("#") ? text.substring(text.indexOf('\n') + 1) : text;
    }

    @Override
    public Properties convertToEntityAttribute(String text) {
        if (text == null) {
            return null;
        }
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(text));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties;
    }

}
