/*
 * Checks whether a reservation of either of two model types holds text outside the Basic Latin and
 * Small Form Variants blocks, and if so sends that text to a remote romanization endpoint and
 * writes the answer back. Segment enums copy field values into one map, the map is posted as form
 * data with a country code, and the JSON reply is parsed into a map that the same segments apply
 * back to the reservation. The setters give the HTTP client its form content type and encoding and
 * build the URL wrapper, which stays null until setRomanizationUrl or setUrlWrapper is called.
 */
package com.quasavex.nuke.common.adapter.res.romanization.service;

import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.nuke.common.ws.client.SimpleClient;
import com.quasavex.nuke.common.ws.client.SimpleClientImpl;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.plastosome.json.JSON;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RomanizationServiceImpl implements RomanizationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RomanizationServiceImpl.class);

    private static final String CHARSETNAME = "utf-8";

    private static final String CONTENTTYPE = "application/x-www-form-urlencoded";

    private SimpleClient simpleClient;

    private String romanizationUrl;

    private URLWrapper urlWrapper;

    public RomanizationServiceImpl() {
        // Goes through the setter so that the default client also gets the content type and
        // encoding.
        this.setSimpleClient(new SimpleClientImpl());
    }

    @Override
    public void romanizIfNecessary(Reservation reservation) {

        Map<String, String> source = this.getSource(reservation);

        // An empty source map has no values, so it also skips the remote call.
        if (!this.needRomaniz(source)) {
            return;
        }

        // Null when the reservation has no customer; buildPostData then sends an empty
        // countryCode.
        String countryCode = this.getCountryCode(reservation);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Country code " + countryCode);
        }

        // Any failure in the call or in applying results is logged and swallowed, so the caller is
        // not told. A failure partway through the segment loop leaves earlier segments already
        // romanized.
        try {
            Map<String, String> romanized = this.romanization(source, countryCode);
            for (RACRomanizationSegment each : RACRomanizationSegment.values()) {
                each.applyRomanized(reservation, romanized);
            }
        } catch (Exception e) {
            LOGGER.error("Romaniz error", e);
        }
    }

    @Override
    public void romanizIfNecessary(com.quasavex.dswitch.rad.model.Reservation reservation) {
        // Same flow as the RAC variant, using the RAD model and RADRomanizationSegment.
        Map<String, String> source = this.getSource(reservation);

        if (!this.needRomaniz(source)) {
            return;
        }

        String countryCode = this.getCountryCode(reservation);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Country code " + countryCode);
        }

        try {
            Map<String, String> romanized = this.romanization(source, countryCode);
            for (RADRomanizationSegment each : RADRomanizationSegment.values()) {
                each.applyRomanized(reservation, romanized);
            }
        } catch (Exception e) {
            LOGGER.error("Romaniz error", e);
        }
    }

    private String getCountryCode(com.quasavex.dswitch.rad.model.Reservation reservation) {
        return reservation.getCustomer() == null ? null : reservation.getCustomer().getProperty("country.code");
    }

    private String getCountryCode(Reservation reservation) {
        return reservation.getCustomer() == null ? null : reservation.getCustomer().getProperty("country.code");
    }

    private boolean needRomaniz(Map<String, String> source) {
        // Stops at the first value that is not base Latin, for example {"name":"Anna","city":"東京"}
        // gives true.
        for (String value : source.values()) {
            if (!this.isBaseLatin(value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Null or empty counts as base Latin. "Café" gives false, since 'é' sits in the Latin-1
     * Supplement block.
     */
    boolean isBaseLatin(String s) {
        if (StringUtils.isEmpty(s)) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            // Checked per UTF-16 char, so each half of a surrogate pair falls in a surrogate block
            // and fails the test.
            Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(s.charAt(i));
            if (!(Character.UnicodeBlock.BASIC_LATIN.equals(unicodeBlock) || Character.UnicodeBlock.SMALL_FORM_VARIANTS
                            .equals(unicodeBlock))) {
                return false;
            }
        }
        return true;
    }

    protected Map<String, String> getSource(com.quasavex.dswitch.rad.model.Reservation reservation) {
        Map<String, String> source = new HashMap<String, String>();
        for (RADRomanizationSegment each : RADRomanizationSegment.values()) {
            each.extractSource(reservation, source);
        }

        return source;
    }

    protected Map<String, String> getSource(Reservation reservation) {
        Map<String, String> source = new HashMap<String, String>();
        for (RACRomanizationSegment each : RACRomanizationSegment.values()) {
            each.extractSource(reservation, source);
        }

        return source;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, String> romanization(Map<String, String> source, String countryCode) throws Exception {
        // The reply is cast unchecked to a map of strings.
        String response = simpleClient.post(urlWrapper, this.buildPostData(source, countryCode));
        return (Map<String, String>) JSON.deserialize(new StringReader(response));
    }

    private String buildPostData(Map<String, String> map, String countryCode) throws Exception {
        StringWriter writer = new StringWriter();
        JSON.serialize(writer, map);
        // Trimmed so surrounding whitespace from the serializer is not sent.
        String source = StringUtils.trimToEmpty(writer.toString());
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Source : " + source);
        }
        // Encoding the JSON keeps characters such as & and = from breaking the form fields;
        // {"a":"b"} becomes %7B%22a%22%3A%22b%22%7D.
        source = URLEncoder.encode(source, CHARSETNAME);
        return "countryCode=" + URLEncoder.encode(StringUtils.trimToEmpty(countryCode), CHARSETNAME) + "&source=" + source;
    }

    public void setSimpleClient(SimpleClient simpleClient) {
        this.simpleClient = simpleClient;
        // Applied to whatever client is passed in, so a replacement client also posts form-encoded
        // UTF-8.
        this.simpleClient.setContentType(CONTENTTYPE);
        this.simpleClient.setEncoding(CHARSETNAME);
    }

    public void setRomanizationUrl(String romanizationUrl) {
        this.romanizationUrl = romanizationUrl;
        // Replaces any wrapper set through setUrlWrapper; whichever setter runs last wins.
        this.urlWrapper = new URLWrapper(this.romanizationUrl, "RomanizationUrl");
    }

    public void setUrlWrapper(URLWrapper urlWrapper) {
        this.urlWrapper = urlWrapper;
    }

}
