/*
 * Builds one SingleDailyUpdate from one stored day. The room type and rate plan become the
 * category, the date becomes a one-day span, and the room count is copied. When occupancy rates
 * are present, each becomes one rate in the stored currency.
 */
package com.quasavex.nuke.example.storage;

import com.quasavex.nuke.ari.model.DateSpan;
import com.quasavex.nuke.ari.model.Rate;
import com.quasavex.nuke.ari.model.SingleDailyUpdate;
import com.quasavex.nuke.common.adapter.storage3v2.model.OccupancyRate;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;
import com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily.AbstractSingleDailyUpdateTranslator;

import java.util.ArrayList;
import java.util.List;

/** The example's mapping of one Storage day (v2 daily cache) to a nuke ARI daily update: rooms left and the rate per adult count. */
public class ExampleSingleDailyUpdateTranslator extends AbstractSingleDailyUpdateTranslator {

    @Override
    protected SingleDailyUpdate translate(String hotelCode, StorageDaily storageDaily) {
        SingleDailyUpdate update = new SingleDailyUpdate();
        update.setCategory(storageDaily.getRoomTypeCode(), storageDaily.getRatePlanCode());
        update.setDateSpan(DateSpan.same(storageDaily.getDate()));
        update.setRoomCount(storageDaily.getRoomCount());
        // Without occupancy rates no OccupancyRate is set, so the update carries only the room
        // count. For example, stored rates for 1 and 2 adults become two Rate entries, in the same
        // order, both in the day's currency code.
        if (storageDaily.getOccupancyRates() != null) {
            List<Rate> rates = new ArrayList<Rate>();
            for (OccupancyRate each : storageDaily.getOccupancyRates()) {
                rates.add(new Rate(each.getAmountBeforeTax(), each.getAmountAfterTax(), each.getAdultCount()));
            }
            // Fully qualified because the storage model's OccupancyRate is already imported under
            // the same simple name.
            update.setOccupancyRate(new com.quasavex.nuke.ari.model.OccupancyRate(storageDaily.getCurrencyCode(), rates));
        }
        return update;
    }
}
