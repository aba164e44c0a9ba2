package com.quasavex.nuke.ari;

import static org.junit.Assert.assertEquals;

import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.DateSpan;
import com.quasavex.nuke.ari.model.OccupancyRate;
import com.quasavex.nuke.ari.model.Rate;
import com.quasavex.nuke.ari.model.RoomRate;
import com.quasavex.nuke.ari.model.RoomStay;
import com.quasavex.nuke.ari.soap.Body;
import com.quasavex.nuke.ari.soap.Envelope;
import com.quasavex.nuke.ari.utils.JibxUtils;
import com.quasavex.nuke.ari.wrap.GetAvailabilityChangeResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import org.jibx.runtime.IBindingFactory;
import org.joda.time.LocalDate;
import org.junit.Test;

public class NukeAriBindingTest {

    @Test
    public void responseEnvelopeRoundTrips() throws Exception {
        RoomStay stay = new RoomStay();
        stay.setCategory("DBL", "BAR");
        stay.setDateSpan(new DateSpan(new LocalDate(2026, 3, 1), new LocalDate(2026, 3, 4)));
        stay.setLengthOfStay(2);
        stay.setRoomCount(5);
        Properties properties = new Properties();
        properties.setProperty("meal", "breakfast");
        stay.setProperties(properties);
        OccupancyRate rate = new OccupancyRate("EUR", new ArrayList<Rate>(Arrays.asList(
                new Rate(new BigDecimal("90.50"), new BigDecimal("99.55"), 2), new Rate(new BigDecimal("80"), null, 1))));
        stay.setRoomRates(new ArrayList<RoomRate>(Arrays.asList(new RoomRate(rate, 1, 2))));
        GetAvailabilityChangeResponse response = new GetAvailabilityChangeResponse();
        response.setToken("T-1");
        response.setAvailabilityUpdate(new AvailabilityUpdate("H1", stay));

        IBindingFactory factory = JibxUtils.getIBindingFactory();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        factory.createMarshallingContext().marshalDocument(new Envelope(new Body(response)), "UTF-8", null, out);
        Envelope read = (Envelope) factory.createUnmarshallingContext()
                .unmarshalDocument(new ByteArrayInputStream(out.toByteArray()), "UTF-8");

        GetAvailabilityChangeResponse back = (GetAvailabilityChangeResponse) read.getBody().getMessage();
        assertEquals("T-1", back.getToken());
        assertEquals("H1", back.getAvailabilityUpdate().getHotelCode());
        RoomStay backStay = back.getAvailabilityUpdate().getRoomStays().get(0);
        assertEquals(Arrays.asList("DBL", "BAR", stay.getDateSpan(), 2, 5, properties, stay.getRoomRates()),
                Arrays.asList(backStay.getRoomTypeCode(), backStay.getRatePlanCode(), backStay.getDateSpan(),
                        backStay.getLengthOfStay(), backStay.getRoomCount(), backStay.getProperties(), backStay.getRoomRates()));
    }
}
