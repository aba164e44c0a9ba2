/*
 * Sends a refresh request to a configured URL as a flat map of string parameters, through a
 * ParameterClient. The reservation-id overload turns its arguments into Properties and delegates
 * to the properties overload. That overload checks the required arguments, serializes the
 * properties to JSON text and calls the client. setUrl must be called before any refresh, because
 * urlWrapper starts out null and is only set there.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.support;

import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.performance.log.PerfParameter;
import com.quasavex.nuke.common.module.performance.log.PerfParameters;
import com.quasavex.nuke.common.module.spring.annotation.Config;
import com.quasavex.nuke.common.ws.client.ParameterClient;
import com.quasavex.nuke.common.ws.client.ParameterClientImpl;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import net.sourceforge.plastosome.json.JSON;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.util.Assert;

public class RefreshProxy implements IRefreshService {
    private URLWrapper urlWrapper;
    /**
     * Defaults to a ParameterClientImpl; setClient replaces it.
     */
    private ParameterClient client = new ParameterClientImpl();

    @PerfDuration(action = "req", target = "DistributorPlugin")
    @PerfParameters({@PerfParameter(name = "refresh.type", value = "{2}"),
                     @PerfParameter(name = "res.id", value = "{5}")})
    public void refresh(String supplierCode, String hotelCode, String type, LocalDate start, LocalDate end, String reservationId){
        // Always asks for a forced retrieve. A null, empty or whitespace-only reservation id is
        // left out, so the properties then hold only force.retrieve.
        Properties properties = new Properties();
        properties.put("force.retrieve", "true");
        if (StringUtils.isNotBlank(reservationId)) {
            properties.put("res.id", reservationId);
        }

        this.refresh(supplierCode, hotelCode, type, start, end, properties);
    }

    @PerfDuration(action = "req", target = "DistributorPlugin")
    @PerfParameters({@PerfParameter(name = "refresh.type", value = "{2}")})
    public void refresh(String supplierCode, String hotelCode, String type, LocalDate start, LocalDate end, Properties properties) {
        // Spring's Assert throws IllegalArgumentException when a code is null or empty, or a date
        // is null, before any request is built.
        Assert.hasLength(supplierCode, "supplierCode is required");
        Assert.hasLength(hotelCode, "hotelCode is required");
        Assert.hasLength(type, "type is required");
        Assert.notNull(start, "start is required");
        Assert.notNull(end, "end is required");

        String propertiesText = buildPropertiesText(properties);

        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("supplier", supplierCode);
        parameters.put("hotel", hotelCode);
        parameters.put("type", type);
        // The dates are sent as LocalDate strings in ISO year-month-day form.
        parameters.put("start", start.toString());
        parameters.put("end", end.toString());
        // When there are no properties, the key is left out of the request entirely rather than
        // sent empty.
        if (propertiesText != null) {
            parameters.put("properties", propertiesText);
        }

        client.service(urlWrapper, parameters);
    }

    /**
     * Returns null for null or empty properties. Otherwise it returns the JSON text of the
     * properties map.
     */
    protected String buildPropertiesText(Properties properties) {
        if (MapUtils.isEmpty(properties)) {
            return null;
        }

        try {
            StringWriter writer = new StringWriter();
            JSON.serialize(writer, properties);

            return writer.toString();
        } catch (IOException e) {
            // A StringWriter target is not expected to fail, so an IOException is rethrown
            // unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }

    @Config("ari.refresh.notify.url")
    public void setUrl(String url) {
        // The wrapper is given the config key name along with the URL.
        urlWrapper = new URLWrapper(url, "ari.refresh.notify.url");
    }

    public void setClient(ParameterClient client) {
        this.client = client;
    }
}
