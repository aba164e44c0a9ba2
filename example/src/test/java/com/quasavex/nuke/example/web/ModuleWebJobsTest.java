/*
 * Exercises the example's request filters, servlets, OWL authentication, notification fan-out and
 * XML message queue jobs over real HTTP. It then checks the effects in database tables, a daily
 * query log file and service replies. call() returns the status code and trimmed body as one
 * string, such as "200 pong", so each assertion checks both at once. sql() runs a query or an
 * update on a new connection. await() polls for about 15 seconds and ignores errors while the
 * tables may not exist yet. A random ref tags each test's data, and today names the date-suffixed
 * message tables.
 */
package com.quasavex.nuke.example.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.common.module.owl.JWTSigner;
import com.quasavex.nuke.example.ExampleApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * The module's web, OWL, notification and XML message queue jobs, run in the example.
 */
public class ModuleWebJobsTest {

    /**
     * A random value per test, so LIKE and equality checks only match this test's rows and
     * replies.
     */
    private final String ref = UUID.randomUUID().toString();

    /**
     * Eight digits, year then month then day, matching the suffix of the daily xml_messages
     * tables.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @Test
    public void requestFiltersAndServlets() throws Exception {
        String base = ExampleApp.start();
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer; the request needs this to be a complete gzip
        // body.
        GZIPOutputStream gzip = new GZIPOutputStream(gzipped);
        gzip.write(("hello " + ref).getBytes(StandardCharsets.UTF_8));
        gzip.close();

        // The echo reply must be plain text, so the request was inflated before it reached the
        // servlet; the stream log then stores the inflated text.
        assertEquals("200 hello " + ref, call("POST", base + "/svc/echo?ref=" + ref, gzipped.toByteArray(), "Content-Encoding", "gzip"));
        assertEquals(1, sql("select count(*) from stream_log where request_stream = ?", "hello " + ref));
        assertEquals(1, sql("select count(*) from query_log where query_string = ?", "ref=" + ref));
        // One log file per day under the temp directory, named with a yyyy_MM_dd date; each line
        // holds the path and query joined by a comma.
        File queryFile = new File(System.getProperty("java.io.tmpdir"), "nuke-example/query-log/" + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".log");
        assertTrue(FileUtils.readFileToString(queryFile, "UTF-8").contains("/example/svc/echo,ref=" + ref));
        assertEquals("200 pong", call("GET", base + "/static/ping", null));
        assertTrue(call("GET", base + "/xmlmessage/status", null).startsWith("200 queueStatus groups=["));
    }

    @Test
    public void owlFiltersAskTheTokenServer() throws Exception {
        String base = ExampleApp.start();
        // A token signed with the right secret passes, one signed with another secret gets
        // InvalidSignature, and no header at all gets InvalidToken.
        assertEquals("200 pong", call("GET", base + "/secure/bearer/ping", null,
                "Authorization", "Bearer " + JWTSigner.sign(ref, "example-key", "example-secret")));
        assertEquals("401 InvalidSignature: signature does not match", call("GET", base + "/secure/bearer/ping", null,
                "Authorization", "Bearer " + JWTSigner.sign(ref, "example-key", "guessed")));
        assertEquals("401 InvalidToken: not a JWT", call("GET", base + "/secure/bearer/ping", null));
        // Basic credentials are three colon-separated parts: ref, client key and secret.
        assertEquals("200 pong", call("GET", base + "/secure/basic/ping", null, "Authorization", basic(ref + ":example-key:example-secret")));
        assertEquals("401 UnknownClient: unknown client key other-key", call("GET", base + "/secure/basic/ping", null,
                "Authorization", basic(ref + ":other-key:example-secret")));
    }

    @Test
    public void notificationReachesEachSubscriber() throws Exception {
        final String base = ExampleApp.start();
        assertEquals("200 ok", call("GET", base + "/nq/hotel?hotel=" + ref, null));
        // Both subscriber URIs must have received the same hotel parameter.
        await(() -> call("GET", base + "/svc/nq/last?uri=/subscriber/nq/hotel", null).equals("200 {hotel=" + ref + "}")
                && call("GET", base + "/svc/nq/last?uri=/mirror/nq/hotel", null).equals("200 {hotel=" + ref + "}"));
        // a posted form's parameters still reach the service after the stream log has read the body
        assertEquals("200 {hotel=" + ref + "}", call("POST", base + "/svc/nq/last", "uri=/subscriber/nq/hotel".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void xmlMessageIsQueuedHandledAndCarried() throws Exception {
        String base = ExampleApp.start();
        String rs = call("POST", base + "/xmlmessage/receive", ("<HotelAvailNotifRQ xmlns=\"http://www.opentravel.org/OTA/2003/05\" EchoToken=\""
                + ref + "\"/>").getBytes(StandardCharsets.UTF_8), "Content-Type", "text/xml");
        // The reply must be filled-in XML with Success and no #TimeStamp# placeholder left in it.
        assertTrue(rs, rs.startsWith("200 <?xml") && rs.contains("<Success/>") && !rs.contains("#TimeStamp#"));
        // Passes once the message sits Processed in today's history table; the queue must then no
        // longer hold it.
        await(() -> sql("select count(*) from xml_messages_history_" + today + " where process_status = 'Processed' and payload like ?", "%" + ref + "%") == 1);
        assertEquals(0, sql("select count(*) from xml_messages_queue where payload like ?", "%" + ref + "%"));
    }

    @Test
    public void waitingV1MessageIsMoved() throws Exception {
        ExampleApp.start();
        // A Waiting row in the v1 table must be moved to today's table as Processed and removed
        // from the source table.
        sql("insert into xml_messages (payload, message_type, process_status, timestamp) values (?, 'HotelRateNotifRQ', 'Waiting', ?)",
                "<HotelRateNotifRQ EchoToken=\"" + ref + "\"/>", new java.sql.Timestamp(System.currentTimeMillis()));
        await(() -> sql("select count(*) from xml_messages_" + today + " where process_status = 'Processed' and payload like ?", "%" + ref + "%") == 1);
        assertEquals(0, sql("select count(*) from xml_messages where payload like ?", "%" + ref + "%"));
    }

    private static String basic(String credentials) {
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }

    private static String call(String method, String url, byte[] body, String... headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        // Headers are given as name/value pairs, so an odd count throws.
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        // Statuses of 400 and above are read from the error stream so that the 401 messages can be
        // compared; a null stream gives an empty body.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return connection.getResponseCode() + " " + (in == null ? "" : IOUtils.toString(in, "UTF-8").trim());
    }

    /** @return the first column of a query's row, or the update count */
    private static long sql(String sql, Object... args) throws Exception {
        try (Connection connection = DriverManager.getConnection(System.getProperty("nuke.db.url", "jdbc:mariadb://127.0.0.1:3306/nuke_test"), "nuke", "nuke");
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            // execute() returns false for updates, so the update count is returned instead of a
            // row.
            if (!statement.execute()) {
                return statement.getUpdateCount();
            }
            ResultSet resultSet = statement.getResultSet();
            resultSet.next();
            return resultSet.getLong(1);
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // 75 checks 200 ms apart, about 15 s in all.
        for (int i = 0; i < 75; i++) {
            try {
                if (condition.call()) {
                    return;
                }
            } catch (Exception notYet) {
                // e.g. the history table is made by the first carry
            }
            Thread.sleep(200);
        }
        // The last check runs outside the try, so a condition that still fails or throws fails the
        // test.
        assertTrue(condition.call());
    }
}
