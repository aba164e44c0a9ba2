package com.quasavex.nuke.common.adapter.rac;

import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.Rate;
import com.quasavex.dswitch.rac.model.Reservation;

import java.util.Properties;

/**
 * Checks a reservation against the supplier before it is booked
 */
public interface ReservationCheckService {

    CheckResult check(Reservation reservation, Contract contract);

    /**
     * Total rate given by the hotel and the properties to carry into the confirmation
     */
    static class CheckResult {

        private Rate rate;

        private Properties properties;

        public Rate getRate() {
            return rate;
        }

        public void setRate(Rate rate) {
            this.rate = rate;
        }

        public Properties getProperties() {
            return properties;
        }

        public void setProperties(Properties properties) {
            this.properties = properties;
        }

    }

}
