/*
 * Client-side AvailabilityService that sends each availability query over the envelope transport
 * in RACBaseProxy. It checks both arguments, wraps them in an AvailabilityRequest, sends it
 * through invoke and returns the Availability taken from the reply.
 */
package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.dswitch.rac.AvailabilityService;
import com.quasavex.dswitch.rac.model.Availability;
import com.quasavex.dswitch.rac.model.AvailabilityCriteria;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.wrap.AvailabilityRequest;
import com.quasavex.dswitch.rac.wrap.AvailabilityResponse;

public class RACAvailabilityServiceProxy extends RACBaseProxy implements AvailabilityService {

	public Availability getAvailability(AvailabilityCriteria availabilityCriteria, Contract contract) {
		// Null arguments fail here, before a token is chosen or anything is sent.
		if (availabilityCriteria == null) {
            throw new IllegalArgumentException("availabilityCriteria must not be null!");
		}

		if (contract == null) {
            throw new IllegalArgumentException("contract must not be null!");
		}

		AvailabilityRequest availabilityRequest = new AvailabilityRequest();
		availabilityRequest.setAvailabilityCriteria(availabilityCriteria);
		availabilityRequest.setContract(contract);
		// The cast expects an AvailabilityResponse. Service errors in the reply have already been
		// thrown by invoke as a BusinessException.
		AvailabilityResponse availabilityResponse = (AvailabilityResponse) invoke(availabilityRequest);
		return availabilityResponse.getAvailability();
	}

}
