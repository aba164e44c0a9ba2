/* Stand-in for the plastosome JSON-RPC client proxy, written from its callers in nuke-common. */
package net.sourceforge.plastosome.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sourceforge.plastosome.json.JSON;
import net.sourceforge.plastosome.json.JSONParseException;

/**
 * Calls one JSON-RPC method: POSTs {"method": m, "params": [...]} and returns "result";
 * an "error" reply or a failed exchange throws IllegalStateException.
 */
public class JSONRPCProxy {
    private String method;
    private int timeout;
    private String url;

    public Object invoke(Object[] parameters) {
        Map<String, Object> request = new LinkedHashMap<String, Object>();
        request.put("method", method);
        request.put("params", parameters == null ? null : Arrays.asList(parameters));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/json; charset=UTF-8");
            Writer writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            JSON.serialize(writer, request);
            writer.close();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IllegalStateException("[" + url + "] JSON-RPC " + method + " got HTTP " + code);
            }
            InputStream inputStream = connection.getInputStream();
            Map<?, ?> response = (Map<?, ?>) JSON.deserialize(new InputStreamReader(inputStream, "UTF-8"));
            if (response != null && response.get("error") != null) {
                throw new IllegalStateException("[" + url + "] JSON-RPC " + method + " error: " + response.get("error"));
            }
            return response == null ? null : response.get("result");
        } catch (IOException e) {
            throw new IllegalStateException("[" + url + "] JSON-RPC " + method + " failed", e);
        } catch (JSONParseException e) {
            throw new IllegalStateException("[" + url + "] JSON-RPC " + method + " bad reply", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
