/* Stand-in for the DerbySoft DSwitch Storage API's DefaultHotelBuyerRemoteService, written from its callers in nuke-common. */
package com.derbysoft.dswitch.remote.hotel.buyer;

import com.derbysoft.dswitch.remote.hotel.dto.HotelAvailRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelAvailResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelAvailStatusChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelAvailStatusChangeResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelChangeResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelDailyRateChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelDailyRateChangeResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelInventoryChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelInventoryChangeResponse;
import com.derbysoft.dswitch.remote.hotel.dto.HotelLOSRateChangeRequest;
import com.derbysoft.dswitch.remote.hotel.dto.HotelLOSRateChangeResponse;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Calls the Storage service over HTTP: each operation POSTs its request as JSON to
 * {@code <remoteAddress>/<operation name>} (e.g. {@code .../getHotelChange}) and reads the JSON response.
 */
public class DefaultHotelBuyerRemoteService implements HotelBuyerRemoteService {

    public static final String CONTENT_TYPE = "application/json; charset=UTF-8";

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

    private final String remoteAddress;

    private int connectTimeout = 30000;

    private int readTimeout = 60000;

    public DefaultHotelBuyerRemoteService(String remoteAddress) {
        if (remoteAddress == null || remoteAddress.trim().isEmpty()) {
            throw new IllegalArgumentException("remoteAddress must not be blank");
        }
        this.remoteAddress = remoteAddress.trim().replaceAll("/+$", "");
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    @Override
    public HotelChangeResponse getHotelChange(HotelChangeRequest request) {
        return call("getHotelChange", request, HotelChangeResponse.class);
    }

    @Override
    public HotelAvailResponse getAvailability(HotelAvailRequest request) {
        return call("getAvailability", request, HotelAvailResponse.class);
    }

    @Override
    public HotelLOSRateChangeResponse getLOSRateChange(HotelLOSRateChangeRequest request) {
        return call("getLOSRateChange", request, HotelLOSRateChangeResponse.class);
    }

    @Override
    public HotelInventoryChangeResponse getInventoryChange(HotelInventoryChangeRequest request) {
        return call("getInventoryChange", request, HotelInventoryChangeResponse.class);
    }

    @Override
    public HotelDailyRateChangeResponse getDailyRateChange(HotelDailyRateChangeRequest request) {
        return call("getDailyRateChange", request, HotelDailyRateChangeResponse.class);
    }

    @Override
    public HotelAvailStatusChangeResponse getAvailStatusChange(HotelAvailStatusChangeRequest request) {
        return call("getAvailStatusChange", request, HotelAvailStatusChangeResponse.class);
    }

    protected <T> T call(String operation, Object request, Class<T> responseType) {
        String url = remoteAddress + "/" + operation;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", CONTENT_TYPE);
            connection.setRequestProperty("Accept", "application/json");
            OutputStream out = connection.getOutputStream();
            try {
                MAPPER.writeValue(out, request);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("Storage call [" + url + "] failed with HTTP " + status + ": "
                        + read(connection.getErrorStream()));
            }
            InputStream in = connection.getInputStream();
            try {
                return MAPPER.readValue(in, responseType);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Storage call [" + url + "] failed: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
