/*
 * Writes a fixed set of sample messages at every level through several logger names, both at init
 * and after each configuration update. The output shows which levels and appenders the current
 * settings let through for each logger.
 */
package com.quasavex.nuke.common.module.config;

import java.util.UUID;

import org.slf4j.LoggerFactory;

public class LoggerDebugConfigurationListener implements ConfigurationListener {


    @Override
    public void notifyInit(Configuration configuration) {
        log();
    }

    private void log() {
        // "test" and its child "test.ABC" each log at all five levels, so the lines that appear
        // show whether a "logger.test.ABC" level overrides the inherited one.
        LoggerFactory.getLogger("test").error("error");
        LoggerFactory.getLogger("test").info("info");
        LoggerFactory.getLogger("test").warn("warn");
        LoggerFactory.getLogger("test").debug("debug");
        LoggerFactory.getLogger("test").trace("trace");
        LoggerFactory.getLogger("test.ABC").error("error");
        LoggerFactory.getLogger("test.ABC").info("info");
        LoggerFactory.getLogger("test.ABC").warn("warn");
        LoggerFactory.getLogger("test.ABC").debug("debug");
        LoggerFactory.getLogger("test.ABC").trace("trace");

        LoggerFactory.getLogger("http.AccessLog").debug("www.google.com|203.0.113.11 \"Get /\" 200 1000 rt=60000 2000");
        // A random UUID, upper-cased and stripped of dashes to 32 hex characters, is shared by the
        // request and response lines so the two can be paired.
        String requestId = UUID.randomUUID().toString().toUpperCase().replaceAll("-", "");
        LoggerFactory.getLogger("http.StreamLog.test").info(requestId + " request >| " + "<test></test>");
        LoggerFactory.getLogger("http.StreamLog.test").info(requestId + " response >| " + "<test></test>");

        // The code is appended to the logger name, giving one logger per hotel under
        // "hotel.AvailLog" and "hotel.ResLog".
        String hotelCode = "ABCDE";
        LoggerFactory.getLogger("hotel.AvailLog." + hotelCode).info("RoomCode RateCode Avail | 2012-01-01 | USD 200");
        LoggerFactory.getLogger("hotel.ResLog." + hotelCode).info("1234567 RoomCode RateCode | 2012-01-01 7D | USD 200,100,200,100,200,100,200");
        LoggerFactory.getLogger("perf.Log").info("<test=123>");
        LoggerFactory.getLogger("perf.ResLog").info("<test=123>");
    }

    @Override
    public void notifyUpdate(Configuration configuration, String key) {
        log();
    }
}
