package com.quasavex.dswitch.ari;

import static org.junit.Assert.assertEquals;

import com.quasavex.dswitch.ari.model.AvailabilityUpdate;
import com.quasavex.dswitch.ari.model.Contract;
import com.quasavex.dswitch.ari.model.DateSpan;
import com.quasavex.dswitch.ari.model.OccupancyRate;
import com.quasavex.dswitch.ari.model.Rate;
import com.quasavex.dswitch.ari.model.RoomRate;
import com.quasavex.dswitch.ari.model.RoomStay;
import com.quasavex.dswitch.ari.soap.Body;
import com.quasavex.dswitch.ari.soap.Envelope;
import com.quasavex.dswitch.ari.utils.EnvelopeSerializer;
import com.quasavex.dswitch.ari.wrap.GetChangeResponse;
import com.quasavex.dswitch.ari.wrap.UpdateAvailabilityRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.LocalDate;
import org.junit.Test;

public class DswitchAriBindingTest {

    private final EnvelopeSerializer serializer = new EnvelopeSerializer();

    private Object read(byte[] xml) throws Exception {
        return ((Envelope) serializer.unmarshal(new ByteArrayInputStream(xml), "UTF-8")).getBody().getMessage();
    }

    @Test
    public void requestEnvelopeRoundTrips() throws Exception {
        RoomStay stay = new RoomStay();
        stay.setCategory("DBL", "BAR");
        stay.setDateSpan(DateSpan.same(new LocalDate(2026, 3, 1)));
        stay.setLengthOfStay(1);
        stay.setRoomRates(new ArrayList<RoomRate>(Arrays.asList(new RoomRate(
                new OccupancyRate("USD", new ArrayList<Rate>(Arrays.asList(new Rate(new BigDecimal("10.5"), null, 2)))), 1))));
        UpdateAvailabilityRequest request = new UpdateAvailabilityRequest(
                new AvailabilityUpdate("H1", new ArrayList<RoomStay>(Arrays.asList(stay))), new Contract("CH", "SUP"));
        request.setToken("T-2");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        serializer.marshal(new Envelope(new Body(request)), out, "UTF-8");

        UpdateAvailabilityRequest back = (UpdateAvailabilityRequest) read(out.toByteArray());
        RoomStay backStay = back.getAvailabilityUpdate().getRoomStays().get(0);
        assertEquals(Arrays.asList("T-2", "CH", "SUP", "H1", "DBL", "BAR", stay.getDateSpan(), 1, null, stay.getRoomRates()),
                Arrays.asList(back.getToken(), back.getContract().getChannelCode(), back.getContract().getSupplierCode(),
                        back.getHotelCode(), backStay.getRoomTypeCode(), backStay.getRatePlanCode(), backStay.getDateSpan(),
                        backStay.getLengthOfStay(), backStay.getRoomCount(), backStay.getRoomRates()));
    }

    @Test
    public void readsTheErrorXmlOfDswitchARIRetrieveServiceServlet() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap11:Envelope xmlns=\"http://www.derbysoft.com/dswitch/ari\""
                + " xmlns:soap11=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap11:Body><GetChangeResponse Token=\"T-3\">"
                + "<ServiceErrors><ServiceError Code=\"NoHotel\" Value=\"H9\" /></ServiceErrors></GetChangeResponse>"
                + "</soap11:Body></soap11:Envelope>";
        GetChangeResponse response = (GetChangeResponse) read(xml.getBytes("UTF-8"));
        assertEquals("T-3", response.getToken());
        assertEquals("NoHotel", response.getServiceErrors().get(0).getCode());
        assertEquals("H9", response.getServiceErrors().get(0).getValue());
    }
}
