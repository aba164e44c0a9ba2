/*
 * Buffers log events in the inherited bufferLogMessages and posts each batch over HTTP to the
 * configured url. writeLog drains the buffer under its lock and serializes it. When the content
 * type is "text/xml" it uses LogMessageMarshaller; otherwise it writes a LogMessageRequest as
 * JSON. It then calls sendLog outside the lock, so the buffer lock is not held during the HTTP
 * call. sendLog posts the gzip-compressed text and retries by recursion on any exception.
 * initLogMessageSendScheduler is called both in the constructor and again in start.
 */
package com.quasavex.nuke.common.module.log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import net.sourceforge.plastosome.json.JSON;

import org.apache.commons.io.IOUtils;

public class WebServiceLogAppender<E> extends BaseLogAppender<E> {
    /**
     * Timeouts are not milliseconds. sendLog multiplies the connect timeout by 1000 and the read
     * timeout by 60 * 1000, so the defaults become 5000 ms and 600000 ms.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 5;
    public static final int DEFAULT_READ_TIMEOUT = 10;
    /**
     * With the default of 2, sendLog makes up to four attempts, because it keeps retrying while
     * its count is zero or more.
     */
    public static final int DEFAULT_RETRY_TIMTES = 2;
    public static final String DEFAULT_CONTEXT_TYPE = "text/xml";
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int readTimeout = DEFAULT_READ_TIMEOUT;
    private int retryTimes = DEFAULT_RETRY_TIMTES;
    private String url;
    /**
     * Starts as "text/plain", which differs from DEFAULT_CONTEXT_TYPE, so writeLog takes the JSON
     * branch unless setContextType("text/xml") is called. The same value is also sent as the
     * Content-type header.
     */
    private String contextType = "text/plain";


    public WebServiceLogAppender() {
        initLogMessageSendScheduler();
    }

    @Override
    public void start() {
        // the interval settings are given after the constructor
        initLogMessageSendScheduler();
        super.start();
    }

    @Override
    public void writeLog() {
        String responseText = null;
        synchronized (bufferLogMessages){
            if (bufferLogMessages.size() > 0) {
                if(DEFAULT_CONTEXT_TYPE.equals(getContextType())) {
                    responseText = new LogMessageMarshaller().marshall(bufferLogMessages);
                }else{
                    LogMessageRequest request = new LogMessageRequest();
                    request.setLogMessages(bufferLogMessages);
                    StringWriter writer = null;
                    try {
                        writer = new StringWriter();
                        JSON.serialize(writer, JSON.toJSONObject(request));
                        responseText = writer.toString();
                    } catch(IOException e) {
                        // On a serialization failure responseText stays null, yet the buffer is
                        // still cleared below, so that batch is dropped without a send.
                        addError("Serialize log messages error", e);
                    } finally {
                        IOUtils.closeQuietly(writer);
                    }

                }
                bufferLogMessages.clear();
            }
        }

        if (responseText != null) {
            // Passes the instance settings as arguments; sendLog decrements only its own
            // parameter, so retries never change the retryTimes field.
            sendLog(responseText, url, connectTimeout, readTimeout, retryTimes);
        }
    }

    public void sendLog(String xml, String url, int connectTimeout, int readTimeout, int retryTimes) {
        HttpURLConnection connection = null;
        try {
            URL dlogUrl = new URL(url);
            connection = (HttpURLConnection) dlogUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(connectTimeout * 1000);
            connection.setReadTimeout(readTimeout * 60 * 1000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-type", getContextType()+"; charset=utf-8");
            connection.setRequestProperty("Content-Encoding", "gzip");
            // The body is gzip-compressed to match the Content-Encoding header. Closing the stream
            // writes the gzip trailer before the response is requested.
            OutputStream out = new GZIPOutputStream(connection.getOutputStream());
            out.write(xml.getBytes("utf-8"));
            out.flush();
            out.close();
            // Asking for the response code makes the connection send the request and wait for the
            // reply. The code itself is not checked, so only exceptions lead to a retry.
            connection.getResponseCode();
        } catch (Exception e) {
            addError("Send log message to server error", e);
            // Trace with retryTimes 2: failures recurse with 1, 0 and -1, and the fourth failure
            // stops. Each failed attempt logs its own error and disconnects its own connection.
            if (retryTimes >= 0) {
                retryTimes--;
                sendLog(xml, url, connectTimeout, readTimeout, retryTimes);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void setUrl(String url){
        this.url = url;
    }

    public String getUrl(){
        return this.url;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public int getRetryTimes(){
        return this.retryTimes;
    }

    public void setContextType(String contextType) {
        this.contextType = contextType;
    }

    public String getContextType(){
        return this.contextType;
    }

}
