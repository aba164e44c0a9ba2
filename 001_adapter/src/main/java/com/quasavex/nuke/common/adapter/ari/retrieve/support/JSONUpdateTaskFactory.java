/*
 * Builds an UpdateTask from a parsed JSON map. Each named entry is converted to its Java type with
 * the JSON library's toJavaObject and then set on the task.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.support;

import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.RetrieveType;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;

import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import net.sourceforge.plastosome.json.JSON;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class JSONUpdateTaskFactory {
    /**
     * Reads the keys supplierCode, hotelCode, type, since, start, end, retrieveType,
     * requestCategories and properties. The requestCategories entry is converted to a raw Set, so
     * the type of its elements is not checked here.
     */
    public static IUpdateTask toUpdateTask(Map<String, Object> jsonObj) {
        UpdateTask task = new UpdateTask();
        task.setSupplierCode((String) JSON.toJavaObject(jsonObj.get("supplierCode"), String.class));
        task.setHotelCode((String) JSON.toJavaObject(jsonObj.get("hotelCode"), String.class));
        task.setType((String) JSON.toJavaObject(jsonObj.get("type"), String.class));
        task.setSince((DateTime) JSON.toJavaObject(jsonObj.get("since"), DateTime.class));
        task.setStart((LocalDate) JSON.toJavaObject(jsonObj.get("start"), LocalDate.class));
        task.setEnd((LocalDate) JSON.toJavaObject(jsonObj.get("end"), LocalDate.class));
        // The key is never read from the JSON; it is a fresh random UUID, so two tasks built from
        // identical JSON still get different keys.
        task.setKey(UUID.randomUUID().toString());
        task.setRetrieveType((RetrieveType) JSON.toJavaObject(jsonObj.get("retrieveType"), RetrieveType.class));
        task.setRequestCategories((Set) JSON.toJavaObject(jsonObj.get("requestCategories"), Set.class));
        task.setProperties((Properties) JSON.toJavaObject(jsonObj.get("properties"), Properties.class));
        return task;
    }
}
