/*
 * Handles a RAD reservation notification by splitting the incoming reservation into hotel
 * reservations, grouping them, running the group through the process template and merging one
 * confirmation per resulting reservation into a single answer. toHotelReservationGroup stamps
 * supplier code, channel code and one generated operation id on the reservation before the split,
 * and puts the same id on every split reservation and on the group. The id generator and group
 * factory have defaults; the converter, template, merge service and splitter must be injected
 * through their setters before sendReservation is called.
 */
package com.quasavex.nuke.common.adapter.res.processer.rad;

import com.quasavex.dswitch.rad.ReservationNotificationService;
import com.quasavex.dswitch.rad.model.Contract;
import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;
import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroupFactory;
import com.quasavex.nuke.common.adapter.res.ReservationProcessTemplate;
import com.quasavex.nuke.common.adapter.res.generator.OperationIdGenerator;
import com.quasavex.nuke.common.adapter.res.generator.OperationIdGeneratorTimestampImpl;
import com.quasavex.nuke.common.adapter.res.model.BaseHotelReservationGroupFactory;
import com.quasavex.nuke.common.adapter.res.splitter.rad.RADReservationSplitter;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class RADSplitSupportService implements ReservationNotificationService {

    protected RADReservationConverter radReservationConverter;

    protected ReservationProcessTemplate reservationProcessTemplate;

    protected RADResponseMergeService radResponseMergeService;

    protected RADReservationSplitter radReservationSplitter;

    /**
     * Default id source; it is asked for exactly one id per sendReservation call, and the setter
     * can replace it.
     */
    protected OperationIdGenerator operationIdGenerator = new OperationIdGeneratorTimestampImpl();

    protected HotelReservationGroupFactory hotelReservationGroupFactory = new BaseHotelReservationGroupFactory();

    @Override
    public ReservationNotificationConfirmation sendReservation(Reservation reservation, Contract contract) {
        HotelReservationGroup hotelReservationGroup = toHotelReservationGroup(reservation, contract);
        HotelReservationGroup hotelReservationGroupResult = reservationProcessTemplate.process(hotelReservationGroup);
        return toConfirmation(hotelReservationGroupResult);
    }

    /**
     * Converts the processed group back into confirmations. When the group holds reservations,
     * each is converted unless the group is not "Cancelled" while that reservation is; for example
     * a "Confirmed" group with children "Confirmed" and "Cancelled" yields one confirmation. When
     * the list is null or empty, the ignored reservations are converted instead. Status
     * comparisons are exact and case-sensitive.
     */
    protected ReservationNotificationConfirmation toConfirmation(HotelReservationGroup hotelReservationGroupResult) {
        List<ReservationNotificationConfirmation> reservationNotificationConfirmations = Lists.newArrayList();
        List<HotelReservation> reservations = hotelReservationGroupResult.getReservations();
        if(CollectionUtils.isNotEmpty(reservations)){
            for (HotelReservation hotelReservation : reservations) {
                //skip reservation if parent is not cancelled but child reservation is cancelled.
                if(!"Cancelled".equals(hotelReservationGroupResult.getStatus()) && "Cancelled".equals(hotelReservation.getStatus())){
                    continue;
                }
                ReservationNotificationConfirmation reservationNotificationConfirmation = radReservationConverter.toReservationNotificationConfirmation(hotelReservation);
                reservationNotificationConfirmations.add(reservationNotificationConfirmation);
            }
        } else {
            // Iterating a null ignore list here would throw NullPointerException, so the group
            // must return a list even when it is empty.
            for (HotelReservation hotelReservation : hotelReservationGroupResult.getIgnoreReservations()) {
                ReservationNotificationConfirmation reservationNotificationConfirmation = radReservationConverter.toReservationNotificationConfirmation(hotelReservation);
                reservationNotificationConfirmations.add(reservationNotificationConfirmation);
            }
        }

        // The list handed to merge can be empty, for instance when every reservation was skipped
        // above.
        return radResponseMergeService.merge(reservationNotificationConfirmations);
    }


    protected HotelReservationGroup toHotelReservationGroup(Reservation reservation, Contract contract) {
        // These properties are set before split so the reservation the splitter reads already
        // carries them.
        reservation.setProperty("supplier.code", contract.getSupplierCode());
        reservation.setProperty("channel.code", contract.getChannelCode());
        String operationId = operationIdGenerator.generateOperationId();
        reservation.setProperty("operation.id", operationId);
        List<HotelReservation> splitHotelReservations = radReservationSplitter.split(reservation);
        for (HotelReservation hotelReservation : splitHotelReservations) {
            hotelReservation.setOperationId(operationId);
        }
        HotelReservationGroup hotelReservationGroup = hotelReservationGroupFactory.createHotelReservationGroup();
        // The group status comes from the first split reservation; an empty split result makes
        // get(0) throw IndexOutOfBoundsException.
        hotelReservationGroup.setStatus(splitHotelReservations.get(0).getStatus());
        hotelReservationGroup.setType("RAD");
        hotelReservationGroup.setReservations(splitHotelReservations);
        // The group is keyed by the incoming reservation id, and shares the operation id with all
        // of its split reservations.
        hotelReservationGroup.setKey(reservation.getReservationId());
        hotelReservationGroup.setOperationId(operationId);
        return hotelReservationGroup;
    }

    public void setRadReservationConverter(RADReservationConverter radReservationConverter) {
        this.radReservationConverter = radReservationConverter;
    }

    public void setReservationProcessTemplate(ReservationProcessTemplate reservationProcessTemplate) {
        this.reservationProcessTemplate = reservationProcessTemplate;
    }

    public void setRadResponseMergeService(RADResponseMergeService radResponseMergeService) {
        this.radResponseMergeService = radResponseMergeService;
    }

    public void setRadReservationSplitter(RADReservationSplitter radReservationSplitter) {
        this.radReservationSplitter = radReservationSplitter;
    }

    public void setHotelReservationGroupFactory(HotelReservationGroupFactory hotelReservationGroupFactory) {
        this.hotelReservationGroupFactory = hotelReservationGroupFactory;
    }

    public void setOperationIdGenerator(OperationIdGenerator operationIdGenerator) {
        this.operationIdGenerator = operationIdGenerator;
    }
}
