package com.quasavex.nuke.example.ari.wire;

import com.quasavex.nuke.common.adapter.ari.avail.update.HotelConfiguration;
import com.quasavex.nuke.common.adapter.ari.avail.update.HotelConfigurationLoader;

import org.joda.time.DateTimeZone;

/** The example's hotels all sell in USD, stays of up to 7 nights, in UTC. */
public class ExampleHotelConfigurationLoader implements HotelConfigurationLoader {

    @Override
    public HotelConfiguration load(String hotelCode) {
        return new HotelConfiguration("USD", 7, DateTimeZone.UTC);
    }
}
