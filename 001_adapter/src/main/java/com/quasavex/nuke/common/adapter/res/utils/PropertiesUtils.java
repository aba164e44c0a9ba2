/*
 * Static helpers for java.util.Properties. They remove unwanted keys, turn values to and from
 * JSON, and gather indexed rate entries of the form rates[i].suffix into a list. getList goes
 * through getJSONProperty with an ArrayList type of the element class. The before-tax and
 * after-tax rate methods go through extractDailyRatesFromProperties with a fixed suffix.
 */
package com.quasavex.nuke.common.adapter.res.utils;

import com.quasavex.nuke.common.module.lang.SimpleParameterizedType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sourceforge.plastosome.json.JSON;
import net.sourceforge.plastosome.json.JSONParseException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public class PropertiesUtils {

    /**
     * Removes the entries whose key is in filterKeys and keeps the others. Null properties give
     * null. A null or empty filterKeys returns the same instance, not a copy.
     */
    public static Properties filterProperties(
            Properties properties,
            Collection<String> filterKeys) {

        if (properties == null) {
            return null;
        }

        if (CollectionUtils.isEmpty(filterKeys)) {
            return properties;
        }

        Properties returnProperties = new Properties();

        for (Map.Entry<Object, Object> entry : properties.entrySet()) {

            if (filterKeys.contains(entry.getKey())) {
                continue;
            }

            returnProperties.put(entry.getKey(), entry.getValue());
        }

        // If every entry was removed, the result is null rather than an empty object. For example,
        // {a=1} filtered by [a] gives null.
        return returnProperties.isEmpty() ? null : returnProperties;

    }

    /**
     * A null value gives null, not the text "null".
     */
    public static String toJSONString(Object value) {
        if (value == null)
            return null;

        StringWriter writer = new StringWriter();
        try {
            JSON.serialize(writer, JSON.toJSONObject(value));
        }
        catch (IOException ignored) {
        }

        return writer.toString();
    }

    public static <T> List<T> getList(Properties properties, String key, Class<T> clazz) {
        return (List<T>)getJSONProperty(properties, key,
                SimpleParameterizedType.createCollectionType(ArrayList.class, clazz));
    }

    @SuppressWarnings("unchecked")
    public static <T> T getJSONProperty(Properties properties, String key, Type type) {
        // A missing key or null properties gives null without any parsing.
        if (properties == null || properties.getProperty(key) == null) {
            return null;
        }

        try {
            return (T) JSON.toJavaObject(JSON.deserialize(new StringReader(properties.getProperty(key))), type);
        }
        catch (JSONParseException e) {
            // Malformed JSON becomes an unchecked exception that carries the raw property text. An
            // IOException gives null instead.
            throw new RuntimeException("invalid json value " + properties.getProperty(key));
        }
        catch (IOException ignored) {
            return null;
        }
    }

    /**
     * Extract daily rates information from properties, which has prefix rates and surfix
     * amount.before.tax
     * 
     * @param properties
     *            the properties holding the rates
     * @return sorted daily rates
     */
    public static List<BigDecimal> extractDailyRatesBeforeTaxFromProperties(Properties properties) {
        return extractDailyRatesFromProperties(properties, "amount.before.tax");
    }

    /**
     * Extract daily rates information from properties, which has prefix rates and surfix
     * amount.after.tax
     * 
     * @param properties
     *            the properties holding the rates
     * @return sorted daily rates
     */
    public static List<BigDecimal> extractDailyRatesAfterTaxFromProperties(Properties properties) {
        return extractDailyRatesFromProperties(properties, "amount.after.tax");
    }

    public static List<BigDecimal> extractDailyRatesFromProperties(Properties properties, String surfix) {

        if (MapUtils.isEmpty(properties)) {
            return Lists.newArrayList();
        }

        String prefix = "rates";
        String firstPart = prefix + "[";
        String lastPart = "]." + surfix;
        // With the suffix amount.after.tax, this builds rates[0].amount.after.tax. Without index 0
        // the result is empty, even if rates[1] exists.
        String firstRateKey = firstPart + 0 + lastPart;

        if (!properties.containsKey(firstRateKey)) {
            return Lists.newArrayList();
        }

        Map<Integer, BigDecimal> rateMap = Maps.newHashMap();

        for (Map.Entry<Object, Object> entry : properties.entrySet()) {

            // The cast expects every key in the properties to be a String.
            String key = (String)entry.getKey();

            if (key.startsWith(firstPart) && key.endsWith(lastPart)) {
                // For example, rates[12].amount.after.tax gives "12". Integer.valueOf throws
                // NumberFormatException when this part is not an integer.
                String middlePart = key.substring(firstPart.length(), key.length() - lastPart.length());

                Integer stay = Integer.valueOf(middlePart);

                // A value that is not a number makes the BigDecimal constructor throw.
                rateMap.put(stay, new BigDecimal((String)entry.getValue()));
            }

        }

        // Sorting by the integer index puts 10 after 2, not after 1. Gaps are closed up, so
        // indices 0 and 3 give a two-element list.
        List<Integer> stays = Lists.newArrayList(rateMap.keySet());

        Collections.sort(stays);

        List<BigDecimal> rates = Lists.newArrayList();

        for (Integer stay : stays) {
            rates.add(rateMap.get(stay));
        }

        return rates;

    }
}
