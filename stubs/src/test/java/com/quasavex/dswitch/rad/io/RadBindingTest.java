package com.quasavex.dswitch.rad.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quasavex.dswitch.rad.model.Contract;
import com.quasavex.dswitch.rad.model.DateSpan;
import com.quasavex.dswitch.rad.model.Guarantee;
import com.quasavex.dswitch.rad.model.Hotel;
import com.quasavex.dswitch.rad.model.PaymentCard;
import com.quasavex.dswitch.rad.model.Rate;
import com.quasavex.dswitch.rad.model.Reservation;
import com.quasavex.dswitch.rad.model.ReservationNotificationConfirmation;
import com.quasavex.dswitch.rad.model.RoomStay;
import com.quasavex.dswitch.rad.soap.Body;
import com.quasavex.dswitch.rad.soap.Envelope;
import com.quasavex.dswitch.rad.wrap.SendReservationRequest;
import com.quasavex.dswitch.rad.wrap.SendReservationResponse;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import org.jibx.runtime.IMarshallingContext;
import org.junit.Test;

public class RadBindingTest {

    private static Object roundTrip(Object message) throws Exception {
        Envelope envelope = new Envelope();
        envelope.setBody(new Body());
        envelope.getBody().setMessage(message);
        StringWriter xml = new StringWriter();
        IMarshallingContext marshaller = JibxUtils.getIBindingFactory().createMarshallingContext();
        marshaller.setOutput(xml);
        marshaller.marshalDocument(envelope);
        Envelope back = (Envelope) JibxUtils.getIBindingFactory().createUnmarshallingContext()
                .unmarshalDocument(new StringReader(xml.toString()));
        assertNull(back.getBody().getFault());
        return back.getBody().getMessage();
    }

    @Test
    public void sendReservationRequestAndResponseSurviveTheEnvelope() throws Exception {
        RoomStay roomStay = new RoomStay();
        roomStay.setRatePlanCode("BAR");
        roomStay.setDateSpan(new DateSpan());
        roomStay.getDateSpan().setStartDate(new Date(1700000000000L));
        Reservation reservation = new Reservation();
        reservation.setStatus("cancelled");
        reservation.setHotel(new Hotel());
        reservation.getHotel().setCode("H1");
        reservation.getHotel().setRoomStays(Collections.singletonList(roomStay));
        reservation.setGuarantee(new Guarantee());
        reservation.getGuarantee().setPaymentCard(new PaymentCard());
        reservation.getGuarantee().getPaymentCard().setCardNumber("4111");
        reservation.setTotal(new Rate());
        reservation.getTotal().setAmountAfterTax(new BigDecimal("99.90"));
        reservation.setProperty("cancel.confirmation.id", "C9");
        SendReservationRequest request = new SendReservationRequest();
        request.setToken("T1");
        request.setContract(new Contract());
        request.getContract().setSupplierCode("SUP");
        request.setReservation(reservation);

        SendReservationRequest back = (SendReservationRequest) roundTrip(request);

        assertEquals("T1", back.getToken());
        assertEquals("SUP", back.getContract().getSupplierCode());
        Reservation r = back.getReservation();
        assertEquals("cancelled", r.getStatus());
        assertEquals("H1", r.getHotel().getCode());
        assertEquals("BAR", r.getHotel().getRoomStays().get(0).getRatePlanCode());
        assertEquals(roomStay.getDateSpan().getStartDate(), r.getHotel().getRoomStays().get(0).getDateSpan().getStartDate());
        assertEquals("4111", r.getGuarantee().getPaymentCard().getCardNumber());
        assertEquals(new BigDecimal("99.90"), r.getTotal().getAmountAfterTax());
        assertEquals("C9", r.getProperties().getProperty("cancel.confirmation.id"));

        ReservationNotificationConfirmation confirmation = new ReservationNotificationConfirmation();
        confirmation.setSupplierReservationId("S1");
        confirmation.setProperty("k", "v");
        SendReservationResponse response = new SendReservationResponse();
        response.setReservationNotificationConfirmation(confirmation);

        SendReservationResponse responseBack = (SendReservationResponse) roundTrip(response);

        assertEquals("S1", responseBack.getReservationNotificationConfirmation().getSupplierReservationId());
        assertEquals("v", responseBack.getReservationNotificationConfirmation().getProperty("k"));
        assertNull(responseBack.getServiceErrors());
    }
}
