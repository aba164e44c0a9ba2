/*
 * Sends each HotelReservationRemoteService call as a JSON-RPC request through JSONRPCClient, using
 * the method name as the remote operation and the arguments as a one-element array. setUrl must be
 * called first, because every call passes urlWrapper.
 */
package com.quasavex.nuke.common.adapter.res.template.repository.remote;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.model.BaseHotelReservation;
import com.quasavex.nuke.common.ws.client.JSONRPCClient;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sourceforge.plastosome.json.JSON;

public class HotelReservationRemoteServiceProxy implements HotelReservationRemoteService {

    private static final String NEST_SERVICE = "nest.service";

    private JSONRPCClient jsonrpcClient;
    private URLWrapper urlWrapper;

    public HotelReservationRemoteServiceProxy() {
        jsonrpcClient = new JSONRPCClient();
    }

    @Override
    public List<HotelReservation> findHotelReservations(String derbyResId) {
        // The reply is cast to a list of JSON maps, and each map is converted into a
        // BaseHotelReservation.
        return toReservations((List<Map<String, Object>>) jsonrpcClient.service(urlWrapper, "findHotelReservations", new Object[]{derbyResId}));
    }

    @Override
    public void saveHotelReservations(Collection<HotelReservation> hotelReservations) {
        jsonrpcClient.service(urlWrapper, "saveHotelReservations", new Object[]{hotelReservations});
    }

    @Override
    public void saveStreamLogs(Collection<StreamLog> streamLogs) {
        jsonrpcClient.service(urlWrapper, "saveStreamLogs", new Object[]{streamLogs});
    }

    private List<HotelReservation> toReservations(List<Map<String, Object>> jsonData) {
        List<HotelReservation> hotelReservations = Lists.newArrayList();
        for (Map<String, Object> json : jsonData) {
            hotelReservations.add((HotelReservation) JSON.toJavaObject(json, BaseHotelReservation.class));
        }
        return hotelReservations;
    }

    public void setUrl(String url) {
        // A base url U becomes the endpoint U/supplier.rpc, addressed to the service named by
        // NEST_SERVICE.
        this.urlWrapper = new URLWrapper(url + "/supplier.rpc", NEST_SERVICE);
    }

    /**
     * Replaces the client built in the constructor.
     */
    public void setJsonrpcClient(JSONRPCClient jsonrpcClient) {
        this.jsonrpcClient = jsonrpcClient;
    }
}
