/*
 * JPA converter that writes a list of rates as one text value and parses it back into RateDomain
 * objects; a null list and null text map to each other.
 */
package com.quasavex.nuke.common.adapter.rac.domain;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import org.apache.commons.lang.StringUtils;

/**
 * Stores daily rates in a text column: <code>before,after,currency</code> for each rate, separated by ";"
 */
@Converter
public class RateListConverter implements AttributeConverter<List<RateDomain>, String> {

    @Override
    public String convertToDatabaseColumn(List<RateDomain> rates) {
        if (rates == null) {
            return null;
        }
        List<String> texts = Lists.newArrayList();
        for (RateDomain rate : rates) {
            // Null amounts and a null currency become empty fields: before 100.5, after null,
            // currency EUR gives 100.5,,EUR.
            texts.add(toText(rate.getAmountBeforeTax()) + "," + toText(rate.getAmountAfterTax()) + ","
                      + StringUtils.defaultString(rate.getCurrencyCode()));
        }
        // An empty list gives an empty string, which splits into no parts and reads back as an
        // empty list.
        return StringUtils.join(texts, ";");
    }

    @Override
    public List<RateDomain> convertToEntityAttribute(String text) {
        if (text == null) {
            return null;
        }
        List<RateDomain> rates = Lists.newArrayList();
        for (String rateText : StringUtils.split(text, ";")) {
            // Keeps empty fields, so 100.5,,EUR yields three fields; a part with fewer than three
            // fields throws ArrayIndexOutOfBoundsException.
            String[] fields = StringUtils.splitPreserveAllTokens(rateText, ",");
            rates.add(new RateDomain(toDecimal(fields[0]), toDecimal(fields[1]), StringUtils.trimToNull(fields[2])));
        }
        return rates;
    }

    private static String toText(BigDecimal value) {
        // toPlainString avoids exponent notation and keeps the scale, so 10.50 reads back as
        // 10.50.
        return value == null ? "" : value.toPlainString();
    }

    private static BigDecimal toDecimal(String text) {
        return StringUtils.isBlank(text) ? null : new BigDecimal(text.trim());
    }

}
