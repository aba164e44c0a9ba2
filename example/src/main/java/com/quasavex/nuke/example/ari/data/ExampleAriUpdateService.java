/*
 * Logs the hotel code of each availability and daily update it is handed, then appends the update
 * to one list that getReceived exposes.
 */
package com.quasavex.nuke.example.ari.data;

import com.quasavex.nuke.ari.UpdateAvailabilityService;
import com.quasavex.nuke.ari.UpdateDailyService;
import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.DailyUpdate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The example's channel-side writer that pull v1 delivers to: it keeps every update it receives. */
public class ExampleAriUpdateService implements UpdateAvailabilityService, UpdateDailyService {
    private static final Logger log = LoggerFactory.getLogger(ExampleAriUpdateService.class);

    /**
     * A copy-on-write list lets updates be added while other threads iterate it without locking;
     * getReceived returns this live list, not a snapshot.
     */
    private final List<Object> received = new CopyOnWriteArrayList<Object>();

    @Override
    public void updateAvailability(AvailabilityUpdate availabilityUpdate, Contract contract) {
        log.info("Received availability of hotel [{}]: {}", availabilityUpdate.getHotelCode(), availabilityUpdate.getRoomStays());
        received.add(availabilityUpdate);
    }

    @Override
    public void updateDaily(DailyUpdate dailyUpdate, Contract contract) {
        log.info("Received daily update of hotel [{}]", dailyUpdate.getHotelCode());
        received.add(dailyUpdate);
    }

    public List<Object> getReceived() {
        return received;
    }
}
