/*
 * Saves hotel reservation groups through a HotelReservationRemoteService and reads earlier
 * reservations back from it, optionally falling back to a local HotelReservationService. save
 * pushes the group's reservations, then drains the stream logs recorded under the group's key and
 * sends those too. loadPrevious builds a new group from the remote reservations, copying key,
 * status and type from the group passed in.
 */
package com.quasavex.nuke.common.adapter.res.template.repository.remote;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroupFactory;
import com.quasavex.nuke.common.adapter.res.model.BaseHotelReservationGroupFactory;
import com.quasavex.nuke.common.adapter.res.template.HotelReservationService;
import com.quasavex.nuke.common.adapter.res.template.PreparedHotelReservationGroup;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class HotelReservationServiceRemoteWrapper implements HotelReservationService {

    private HotelReservationService hotelReservationService;
    private HotelReservationRemoteService hotelReservationRemoteService;
    /**
     * The default supplies no stream logs, so without a real StreamLogService only reservations
     * are sent.
     */
    private StreamLogService streamLogService = new NoopStreamLogService();
    /**
     * True by default, which means the local service is never consulted.
     */
    private boolean remoteOnly = true;
    protected HotelReservationGroupFactory hotelReservationGroupFactory = new BaseHotelReservationGroupFactory();

    public void setHotelReservationService(HotelReservationService hotelReservationService) {
        this.hotelReservationService = hotelReservationService;
    }

    @Override
    public void save(PreparedHotelReservationGroup preparedHotelReservationGroup) {
        HotelReservationGroup hotelReservationGroup = preparedHotelReservationGroup.getResult();
        List<HotelReservation> reservations = hotelReservationGroup.getReservations();
        String derbyReservationId = hotelReservationGroup.getKey();

        // Stream logs are drained only when there are reservations; for an empty group they stay
        // in the stream log service under its key.
        if (CollectionUtils.isNotEmpty(reservations)) {
            hotelReservationRemoteService.saveHotelReservations(reservations);
            // Logs go out after the reservations, in a second call, and only if any were
            // collected.
            Collection<StreamLog> streamLogs = streamLogService.getAndRemoveStreamLogs(derbyReservationId);
            if (CollectionUtils.isNotEmpty(streamLogs)) {
                hotelReservationRemoteService.saveStreamLogs(streamLogs);
            }
        }

    }

    @Override
    public HotelReservationGroup loadPrevious(HotelReservationGroup hotelReservationGroup) {
        String derbyReservationId = hotelReservationGroup.getKey();
        List<HotelReservation> previousReservations = Lists.newArrayList();
        // Copied into a new list, so the returned group holds its own list whatever the remote
        // service returns.
        for (HotelReservation previousHotelReservation : hotelReservationRemoteService.findHotelReservations(derbyReservationId)) {
            previousReservations.add(previousHotelReservation);
        }

        // Falls back to the local service only when remoteOnly is false and the remote store
        // returned nothing; with remoteOnly true, an empty remote result yields a group with no
        // reservations.
        if (!remoteOnly && !CollectionUtils.isNotEmpty(previousReservations)) {
            return hotelReservationService.loadPrevious(hotelReservationGroup);
        }

        HotelReservationGroup previousReservationGroup = hotelReservationGroupFactory.createHotelReservationGroup();
        previousReservationGroup.setKey(derbyReservationId);
        previousReservationGroup.setStatus(hotelReservationGroup.getStatus());
        previousReservationGroup.setType(hotelReservationGroup.getType());
        previousReservationGroup.setReservations(previousReservations);

        return previousReservationGroup;
    }

    public void setHotelReservationGroupFactory(HotelReservationGroupFactory hotelReservationGroupFactory) {
        this.hotelReservationGroupFactory = hotelReservationGroupFactory;
    }

    public void setHotelReservationRemoteService(HotelReservationRemoteService hotelReservationRemoteService) {
        this.hotelReservationRemoteService = hotelReservationRemoteService;
    }

    public void setStreamLogService(StreamLogService streamLogService) {
        this.streamLogService = streamLogService;
    }

    public void setRemoteOnly(boolean remoteOnly) {
        this.remoteOnly = remoteOnly;
    }

    public static class NoopStreamLogService implements StreamLogService {

        /**
         * The same empty list is returned on every call.
         */
        private List<StreamLog> empty = Lists.newArrayList();

        @Override
        public Collection<StreamLog> getAndRemoveStreamLogs(String derbyReservationId) {
            return empty;
        }
    }
}
