/*
 * Keeps a current hotel reservation and a current reservation group for each thread, reached
 * through one shared instance from get(). A value set on one thread is seen only by that thread. A
 * caller sets a value, reads it later on the same thread, and calls the matching remove method to
 * clear that thread's slot.
 */
package com.quasavex.nuke.common.adapter.res.template.repository.remote;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroup;

public class ReservationCache {

    private ReservationCache() {

    }

    /**
     * The holder class is initialised by the JVM on the first call to get(), so the single
     * instance is created lazily and only once.
     */
    private static class ReservationCacheHolder {
        private static final ReservationCache INSTANCE = new ReservationCache();
    }

    public static final ReservationCache get() {
        return ReservationCacheHolder.INSTANCE;
    }

    private ThreadLocal<HotelReservation> hotelReservations = new ThreadLocal();
    private ThreadLocal<HotelReservationGroup> hotelReservationGroups = new ThreadLocal();

    public HotelReservation getHotelReservation() {
        return hotelReservations.get();
    }

    public void setHotelReservation(HotelReservation hotelReservation) {
        hotelReservations.set(hotelReservation);
    }

    /**
     * After this call, getHotelReservation returns null on the current thread until a new value is
     * set.
     */
    public void removeHotelReservation() {
        hotelReservations.remove();
    }

    public HotelReservationGroup getHotelReservationGroup() {
        return hotelReservationGroups.get();
    }

    public void setHotelReservationGroup(HotelReservationGroup hotelReservationGroup) {
        hotelReservationGroups.set(hotelReservationGroup);
    }

    public void removeHotelReservationGroup() {
        hotelReservationGroups.remove();
    }

}
