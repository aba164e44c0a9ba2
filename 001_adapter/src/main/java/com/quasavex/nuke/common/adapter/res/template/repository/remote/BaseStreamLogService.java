/*
 * Collects the requests and responses sent while a reservation or reservation group is being
 * handled, grouped by derby reservation id and then by request id, until getAndRemoveStreamLogs
 * hands them over in one batch. Both notify methods key their entry on what ReservationCache.get()
 * holds at that moment, and they ignore the call when it holds neither a reservation nor a group.
 * A request must arrive before its response, because only the request creates a StreamLog.
 * Requests pass through the MessageFilter for their alias before being stored.
 */
package com.quasavex.nuke.common.adapter.res.template.repository.remote;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroup;
import com.quasavex.nuke.common.ws.client.StreamListener;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BaseStreamLogService implements StreamLogService, StreamListener {

    /**
     * Outer key is the derby reservation id and inner key is the request id; both levels are
     * concurrent maps, so notifications and draining can happen from several threads at once.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, StreamLog>> streamLogCache = new ConcurrentHashMap<String, ConcurrentHashMap<String, StreamLog>>();
    private MessageFilter messageFilter = new MessageFilter();

    @Override
    public Collection<StreamLog> getAndRemoveStreamLogs(String derbyReservationId) {
        // Removing the whole inner map makes the handover atomic: a later notification for the
        // same id starts a fresh map instead of adding to the collection already returned.
        ConcurrentHashMap<String, StreamLog> concurrentHashMap = streamLogCache.remove(derbyReservationId);
        return concurrentHashMap == null ? Lists.<StreamLog>newArrayList() : concurrentHashMap.values();
    }

    @Override
    public void requestNotify(String requestId, String request, String alias) {
        StreamLog.StreamLogKey streamLogKey = getStreamLogKey();
        if (streamLogKey == null) {
            return;
        }

        // request filter
        request = messageFilter.doFilter(request, alias);

        fillRequest(streamLogKey, requestId, request, alias);
    }

    @Override
    public void responseNotify(String requestId, String response, String alias) {
        StreamLog.StreamLogKey streamLogKey = getStreamLogKey();
        if (streamLogKey == null) {
            return;
        }

        fillResponse(streamLogKey, requestId, response, alias);
    }

    /**
     * A single reservation wins over a group when both are present; a group supplies its key as
     * the derby reservation id and no split id.
     */
    private StreamLog.StreamLogKey getStreamLogKey() {
        HotelReservation hotelReservation = ReservationCache.get().getHotelReservation();
        if (hotelReservation != null) {
            String derbyReservationId = hotelReservation.getDerbyReservationId();
            String splitDerbyReservationId = hotelReservation.getSplitDerbyReservationId();
            String operationId = hotelReservation.getOperationId();
            return new StreamLog.StreamLogKey(operationId, derbyReservationId, splitDerbyReservationId);
        }

        HotelReservationGroup hotelReservationGroup = ReservationCache.get().getHotelReservationGroup();
        if (hotelReservationGroup != null) {
            String derbyReservationId = hotelReservationGroup.getKey();
            String operationId = hotelReservationGroup.getOperationId();
            return new StreamLog.StreamLogKey(operationId, derbyReservationId, null);
        }

        return null;
    }

    private void fillRequest(StreamLog.StreamLogKey streamLogKey, String requestId, String request, String alias) {
        Map<String, StreamLog> streamLogMap = getStreamLogMap(streamLogKey.getDerbyReservationId());
        // A repeated request id replaces the earlier entry, along with any response already
        // attached to it.
        streamLogMap.put(requestId, new StreamLog(streamLogKey).bindRequest(requestId, request, alias));
    }

    private void fillResponse(StreamLog.StreamLogKey streamLogKey, String requestId, String response, String alias) {
        Map<String, StreamLog> streamLogMap = getStreamLogMap(streamLogKey.getDerbyReservationId());
        StreamLog streamLog = streamLogMap.get(requestId);
        // A response whose request was never recorded, or was already drained, is dropped.
        if (streamLog != null) {
            streamLog.setResponse(response);
        }
    }

    private Map<String, StreamLog> getStreamLogMap(String derbyReservationId) {
        ConcurrentHashMap<String, StreamLog> streamLogs = streamLogCache.get(derbyReservationId);
        if (streamLogs == null) {
            // Calling putIfAbsent and then get means every racing caller ends up with the same
            // inner map; a map created by a losing thread is discarded.
            streamLogCache.putIfAbsent(derbyReservationId, new ConcurrentHashMap<String, StreamLog>());
            streamLogs = streamLogCache.get(derbyReservationId);
        }
        return streamLogs;
    }

    public void setMessageFilter(MessageFilter messageFilter) {
        this.messageFilter = messageFilter;
    }
}
