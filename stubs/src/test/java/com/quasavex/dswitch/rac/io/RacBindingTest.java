package com.quasavex.dswitch.rac.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.DateSpan;
import com.quasavex.dswitch.rac.model.Guest;
import com.quasavex.dswitch.rac.model.GuestCount;
import com.quasavex.dswitch.rac.model.Hotel;
import com.quasavex.dswitch.rac.model.Rate;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.RoomRate;
import com.quasavex.dswitch.rac.model.RoomStay;
import com.quasavex.dswitch.rac.model.ServiceContext;
import com.quasavex.dswitch.rac.soap.Body;
import com.quasavex.dswitch.rac.soap.Envelope;
import com.quasavex.dswitch.rac.wrap.BookReservationRequest;
import com.quasavex.dswitch.rac.wrap.BookReservationResponse;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.jibx.runtime.IMarshallingContext;
import org.junit.Test;

public class RacBindingTest {

    private static Envelope roundTrip(Object message) throws Exception {
        Envelope envelope = new Envelope();
        envelope.setBody(new Body());
        envelope.getBody().setMessage(message);
        StringWriter xml = new StringWriter();
        IMarshallingContext marshaller = JibxUtils.getIBindingFactory().createMarshallingContext();
        marshaller.setOutput(xml);
        marshaller.marshalDocument(envelope);
        return (Envelope) JibxUtils.getIBindingFactory().createUnmarshallingContext()
                .unmarshalDocument(new StringReader(xml.toString()));
    }

    @Test
    public void bookRequestSurvivesTheEnvelope() throws Exception {
        RoomStay roomStay = new RoomStay();
        roomStay.setRoomTypeCode("DBL");
        roomStay.setRoomCount(2);
        roomStay.setDateSpan(new DateSpan(new Date(1700000000000L), new Date(1700086400000L)));
        roomStay.setGuestCount(new GuestCount(2, null));
        RoomRate roomRate = new RoomRate();
        roomRate.setRate(new Rate("EUR", new BigDecimal("110.50"), new BigDecimal("100")));
        roomStay.setRoomRates(Collections.singletonList(roomRate));
        Reservation reservation = new Reservation();
        reservation.setReservationId("R1");
        reservation.setHotel(new Hotel());
        reservation.getHotel().setRoomStays(Collections.singletonList(roomStay));
        reservation.setCustomer(new Guest("Ann", "Lee", null, "a@b.c"));
        reservation.setComments(Arrays.asList("late", "quiet <room> & more"));
        reservation.setProperty("fee", "a=1;b=2");
        BookReservationRequest request = new BookReservationRequest();
        request.setToken("T1");
        request.setAction(ActionType.PREVIEW);
        request.setContract(new Contract());
        request.getContract().setChannelCode("CH");
        request.setReservation(reservation);

        BookReservationRequest back = (BookReservationRequest) roundTrip(request).getBody().getMessage();

        assertEquals("T1", back.getToken());
        assertEquals(ActionType.PREVIEW, back.getAction());
        assertEquals("CH", back.getContract().getChannelCode());
        assertNull(back.getContract().getSupplierCode());
        Reservation r = back.getReservation();
        assertEquals("R1", r.getReservationId());
        assertEquals("Ann", r.getCustomer().getGivenName());
        assertEquals("a@b.c", r.getCustomer().getEmail());
        assertEquals(reservation.getComments(), r.getComments());
        assertEquals("a=1;b=2", r.getProperty("fee"));
        RoomStay stay = r.getHotel().getRoomStays().get(0);
        assertEquals("DBL", stay.getRoomTypeCode());
        assertEquals(Integer.valueOf(2), stay.getRoomCount());
        assertEquals(roomStay.getDateSpan(), stay.getDateSpan());
        assertEquals(roomStay.getGuestCount(), stay.getGuestCount());
        Rate rate = stay.getRoomRates().get(0).getRate();
        assertEquals("EUR", rate.getCurrencyCode());
        assertEquals(new BigDecimal("110.50"), rate.getAmountAfterTax());
        assertEquals(new BigDecimal("100"), rate.getAmountBeforeTax());
        assertTrue(back.createResponse() instanceof BookReservationResponse);
    }

    @Test
    public void serviceErrorsAndFaultSurviveTheEnvelope() throws Exception {
        BookReservationResponse response = new BookReservationResponse();
        response.setToken("T2");
        response.setServiceErrors(new ServiceContext().toServiceErrors(new IllegalStateException("no rooms")));

        BookReservationResponse back = (BookReservationResponse) roundTrip(response).getBody().getMessage();

        assertEquals("T2", back.getToken());
        assertEquals(1, back.getServiceErrors().size());
        assertEquals(ServiceContext.ERROR_CODE_SYSTEM, back.getServiceErrors().get(0).getCode());
        assertEquals("no rooms", back.getServiceErrors().get(0).getValue());
        assertNull(back.getReservationConfirmation());

        Envelope fault = new Envelope();
        fault.setBody(new Body());
        fault.getBody().setFault(new com.quasavex.dswitch.rac.soap.Fault());
        fault.getBody().getFault().setCode("Server");
        fault.getBody().getFault().setString("trace");
        StringWriter xml = new StringWriter();
        IMarshallingContext marshaller = JibxUtils.getIBindingFactory().createMarshallingContext();
        marshaller.setOutput(xml);
        marshaller.marshalDocument(fault);
        Envelope faultBack = (Envelope) JibxUtils.getIBindingFactory().createUnmarshallingContext()
                .unmarshalDocument(new StringReader(xml.toString()));
        assertNull(faultBack.getBody().getMessage());
        assertEquals("Server", faultBack.getBody().getFault().getCode());
        assertEquals("trace", faultBack.getBody().getFault().getString());
    }
}
