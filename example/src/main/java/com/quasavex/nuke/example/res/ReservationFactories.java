/*
 * Static lookups, by bean name, of the reservation services in the Spring context that
 * ApplicationContextWrapper returns. Each call asks the context again, so the object returned
 * follows the scope that context gives the bean. A name the context lacks fails with Spring's
 * lookup exception.
 */
package com.quasavex.nuke.example.res;

import com.quasavex.nuke.common.module.spring.ApplicationContextWrapper;

/**
 * The rac.service.factory / rad.service.factory of the reservation servlets: the services wired in
 * WEB-INF/spring/reservations.xml.
 */
public final class ReservationFactories {

    /**
     * No instances are made: only the static methods are used.
     */
    private ReservationFactories() {
    }

    public static Object racAvailability() {
        return ApplicationContextWrapper.getContext().getBean("racAvailabilityService");
    }

    public static Object racReservation() {
        return ApplicationContextWrapper.getContext().getBean("racReservationService");
    }

    public static Object racTemplate() {
        return ApplicationContextWrapper.getContext().getBean("racTemplateReservationService");
    }

    public static Object radNotification() {
        return ApplicationContextWrapper.getContext().getBean("radNotificationService");
    }
}
