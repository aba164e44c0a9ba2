/*
 * JPA converter between a list of BigDecimal and one comma-joined text value. Null maps to null in
 * both directions. Element positions survive the round trip because a null element is written as
 * an empty token and read back as null.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import org.apache.commons.lang.StringUtils;

/**
 * Stores daily rates in a text column, e.g. <code>20.00,22.00</code>
 */
@Converter
public class DecimalListConverter implements AttributeConverter<List<BigDecimal>, String> {

    @Override
    public String convertToDatabaseColumn(List<BigDecimal> values) {
        if (values == null) {
            return null;
        }
        List<String> texts = Lists.newArrayList();
        for (BigDecimal value : values) {
            // toPlainString avoids exponent notation, so 1E+3 is stored as "1000". [20.00, null,
            // 22.00] is stored as "20.00,,22.00".
            texts.add(value == null ? "" : value.toPlainString());
        }
        return StringUtils.join(texts, ",");
    }

    @Override
    public List<BigDecimal> convertToEntityAttribute(String text) {
        if (text == null) {
            return null;
        }
        List<BigDecimal> values = Lists.newArrayList();
        // Empty text reads as an empty list. A list holding a single null also writes "", so it
        // reads back as an empty list.
        if (text.isEmpty()) {
            return values;
        }
        // splitPreserveAllTokens keeps the empty token between adjacent commas, so "20.00,,22.00"
        // reads back as three values with null in the middle. Non-blank tokens are trimmed, and a
        // token that is not a number throws NumberFormatException.
        for (String value : StringUtils.splitPreserveAllTokens(text, ",")) {
            values.add(StringUtils.isBlank(value) ? null : new BigDecimal(value.trim()));
        }
        return values;
    }

}
