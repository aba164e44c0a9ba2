/*
 * Contract for producing a new reservation id as a string.
 */
package com.quasavex.nuke.common.adapter.rac;

public interface ReservationIdGenerator {

    String generate();

}
