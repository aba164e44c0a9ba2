/*
 * Carries one change notification for a hotel, a start-to-end range and a type as a Spring
 * application event; NotifyChangeEventListener reads these four values and forwards them.
 */
package com.quasavex.nuke.common.adapter.ari.notify;

import org.springframework.context.ApplicationEvent;

public class NotifyChangeEvent extends ApplicationEvent {

    private static final long serialVersionUID = -1751449652752090554L;
    private final String hotel;
    private final String start;
    private final String end;
    private final String type;

    /**
     * Stores the four strings as given, with no null or format checks.
     */
    public NotifyChangeEvent(Object source, String hotel, String start, String end, String type) {
        super(source);
        this.hotel = hotel;
        this.start = start;
        this.end = end;
        this.type = type;
    }

    public String getHotel() {
        return this.hotel;
    }

    public String getStart() {
        return this.start;
    }

    public String getEnd() {
        return this.end;
    }

    public String getType() {
        return type;
    }
}
