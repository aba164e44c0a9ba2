/*
 * Turns each published NotifyChangeEvent into a NotificationService call. onApplicationEvent pulls
 * hotel, start, end and type from the event and adds the supplier and channel set on this
 * listener. notify then builds a map and sends it to the configured uri. The uri, supplier and
 * channel are set through setters and are shared by every event.
 */
package com.quasavex.nuke.common.adapter.ari.notify;

import com.quasavex.nuke.common.module.nq.NotificationService;
import com.google.common.collect.Maps;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;

public class NotifyChangeEventListener implements ApplicationListener<NotifyChangeEvent> {

    /**
     * Must be injected before the first event arrives, since notify calls it without a null check.
     */
    private NotificationService notificationService;
    private String uri;
    private String supplier;
    private String channel;

    @Autowired
    public void setNotificationService(NotificationService notificationService) {
        this.notificationService = notificationService;
    }

    @Override
    public void onApplicationEvent(NotifyChangeEvent event) {
        String hotelCode = event.getHotel();
        String start = event.getStart();
        String end = event.getEnd();
        String type = event.getType();
        notify(hotelCode, start, end, type, supplier, channel);
    }

    /**
     * The four event keys are always put, even when their values are null; the supplier and
     * channel keys appear only when they are set.
     */
    protected void notify(String hotelCode, String start, String end, String type, String supplier, String channel) {
        Map<String, Object> values = Maps.newHashMap();
        values.put("hotel", hotelCode);
        values.put("start", start);
        values.put("end", end);
        values.put("type", type);

        if (supplier != null) {
            values.put("supplier", supplier);
        }

        if (channel != null) {
            values.put("channel", channel);
        }

        notificationService.notify(uri, values);
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }
}
