/*
 * Checks the jobs of service.xml in the running example web application, whose base URL and Spring
 * context are set once before all tests. The tests cover a tick tracked in the action log and as a
 * call tree, the security center client, the MongoDB status, note tags stored in MariaDB, and mail
 * sent over SMTP and read over POP3S with GreenMail. Results are checked through in-memory log
 * appenders attached by logger name and through the /status page read by get. Polling loops of up
 * to 5 s cover work that completes on other threads.
 */
package com.quasavex.nuke.example.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.performance.log.ConfigPerfMessageBuilderRegister;
import com.quasavex.nuke.common.module.rpc.status.StatusAware;
import com.quasavex.nuke.common.module.rpc.status.StatusCenter;
import com.quasavex.nuke.common.module.sdc.SecurityCenterClient;
import com.quasavex.nuke.common.module.spring.ApplicationContextWrapper;
import com.quasavex.nuke.common.module.spring.DerbyMailReceiver;
import com.quasavex.nuke.common.module.spring.DerbyMailSender;
import com.quasavex.nuke.common.module.spring.MailAttachment;
import com.quasavex.nuke.example.ExampleApp;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeUtility;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.joda.time.DateTime;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The jobs of service.xml, run in the example web application.
 */
public class ExampleServiceTest {

    /**
     * Set in start and shared by every test; all status URLs and expected keys are built from it.
     */
    private static String baseUrl;

    private static ApplicationContext context;

    @BeforeClass
    public static void start() throws Exception {
        baseUrl = ExampleApp.start();
        context = ApplicationContextWrapper.getContext();
    }

    @Test
    public void tickWritesOneActionLineAndOneCallTreeAndIsTracked() throws Exception {
        // PerfTracer's recorders are global: other tests of this JVM may have replaced the application's
        context.getBean(ConfigPerfMessageBuilderRegister.class).notifyInit(ApplicationConfiguration.get());
        ListAppender<ILoggingEvent> perf = listen("perf"), action = listen("action");
        ListAppender<ILoggingEvent> trace = listen("com.quasavex.nuke.common.module.performance.TraceRecorder");
        assertEquals("tick from test", context.getBean(ExampleService.class).tick("test"));

        // ExampleTick is no process of perf.standard, so it is only in the action log (the schedulers tick too)
        List<String> lines = messages(action, "<source=test>");
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("<action=ExampleTick> <result=Success> <duration="));
        assertTrue(lines.get(0), lines.get(0).contains("<tick.pool.cnt=1>"));
        // ExampleTick must leave nothing in the perf log.
        assertTrue(messages(perf, "<source=test>").isEmpty());
        // the call and its two parts in the pool, in one tree
        String name = ExampleService.class.getName() + ".tick(test)";
        // The call tree is polled for up to 5 s; if it never appears, get(0) fails the test with
        // an exception.
        for (int i = 0; i < 50 && messages(trace, name).isEmpty(); i++) {
            Thread.sleep(100);
        }
        String tree = messages(trace, name).get(0);
        // The root line is "[name - 0]: N(N) ms", followed by two tab-indented child lines for
        // track and task; the (?s) flag lets the wildcards cross line breaks.
        assertTrue(tree, tree.matches("(?s).*\\[" + Pattern.quote(name) + " - 0\\]: \\d+\\(\\d+\\) ms\n\t.*\\[track - \\d+\\]: .*\n\t.*\\[task - \\d+\\]: .*"));
        // the status center
        assertTrue(get("/status?prefix=tracking").contains("1minutes.INFO=100.00%("));
    }

    @Test
    public void securityCenterReturnsWhatWasStoredAndTheCallsShowInHttpStatus() throws Exception {
        SecurityCenterClient client = context.getBean(SecurityCenterClient.class);
        // The stored text holds a non-ASCII é so the round trip also covers character encoding; it
        // expires one minute ahead.
        String uuid = client.store("card 4111 \u00e9", new DateTime().plusMinutes(1));
        assertEquals("card 4111 \u00e9", client.get(uuid));

        String status = get("/status?prefix=http-connect");
        String key = "total.1minute.security.center@" + baseUrl + "/sdc";
        // The exact counts "=1\n" require one store call to /sdc and one get call with the uuid in
        // its query.
        assertTrue(status, status.contains(key + ".200=1\n") && status.contains(key + "?uuid=" + uuid + ".200=1\n"));
        // and so do the calls of the clients that use the shared factory: the config keeper's polls
        String keeper = "total.1minute.config@" + baseUrl + "/configkeeper.rpc.200=";
        // The loop's update step fetches the status again after each 100 ms pause, for up to 50
        // rounds.
        for (int i = 0; i < 50 && !status.contains(keeper); i++, status = get("/status?prefix=http-connect")) {
            Thread.sleep(100);
        }
        assertTrue(status, status.contains(keeper));
    }

    @Test
    public void mongoDBStatusReportsTheServer() throws Exception {
        // An in-memory MongoDB server is bound to an ephemeral loopback port, and the port is
        // published as example.mongo.port before the status bean is registered and queried.
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        System.setProperty("example.mongo.port", String.valueOf(server.getLocalAddress().getPort()));
        try {
            StatusCenter.get().register(context.getBean("mongoDBStatus", StatusAware.class));
            String status = get("/status?prefix=mongo");
            assertTrue(status, status.contains("connectionsPerHost=") && status.contains("connection.current="));
        } finally {
            // Shutting the server down in finally stops the port from being held even when the
            // assertion fails.
            server.shutdownNow();
        }
    }

    @Test
    public void noteTagsGoToMariaDBAsJSONAndComeBackInOneSession() {
        ExampleService service = context.getBean(ExampleService.class);
        // The tag with an embedded quote checks that JSON escaping survives the save and the load.
        Long id = service.save(Arrays.asList("a", "b\"c"));
        assertEquals(Arrays.asList("a", "b\"c"), service.load(id));
    }

    @Test
    public void mailWithAttachmentIsSentAndReceived() throws Exception {
        // the receiver's SSL socket factory is the JVM's default: let it trust GreenMail's certificate
        KeyStore greenMailKeys = KeyStore.getInstance("PKCS12");
        greenMailKeys.load(GreenMail.class.getResourceAsStream("/greenmail.p12"), "changeit".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(greenMailKeys);
        SSLContext defaultSSL = SSLContext.getDefault(), ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(ssl);
        // Both ports come from briefly bound loopback sockets, so GreenMail can bind them right
        // after.
        int smtpPort = freePort(), pop3sPort = freePort();
        GreenMail greenMail = new GreenMail(new ServerSetup[] {
            new ServerSetup(smtpPort, "127.0.0.1", "smtp"), new ServerSetup(pop3sPort, "127.0.0.1", "pop3s") });
        greenMail.start();
        try {
            // The example account is the sender's SMTP login; the ops account receives the mail
            // and is read over POP3S.
            greenMail.setUser("example@localhost", "example", "example");
            greenMail.setUser("ops@example.com", "ops", "secret");
            // the mail sender's settings are configuration keys (config.xml: BeanConfigurableProperties)
            ApplicationConfiguration configuration = ApplicationConfiguration.get();
            // These keys are changed at runtime so that the sender uses this GreenMail server and
            // account.
            configuration.setProperty("mail.smtp.port", String.valueOf(smtpPort));
            configuration.setProperty("mail.username", "example");
            configuration.setProperty("mail.password", "example");
            File file = File.createTempFile("report", ".txt");
            Files.write(file.toPath(), "rates 42".getBytes(StandardCharsets.UTF_8));
            context.getBean(DerbyMailSender.class).send("ops@example.com", null, "Daily report", "see the file",
                    Collections.singleton(new MailAttachment(file, "report.txt", "text/plain")));

            final List<String> read = new ArrayList<String>();
            DerbyMailReceiver receiver = context.getBean(DerbyMailReceiver.class);
            // The receiver is pointed at the POP3S port, so it reads over SSL using the JVM
            // default trust set above.
            receiver.setPort(pop3sPort);
            receiver.receiveMail("ops", "secret", new DerbyMailReceiver.MessageFilter() {
                @Override
                public boolean accept(Message message) {
                    // Every message is accepted, so the read list would reveal any extra mail.
                    return true;
                }
            }, new DerbyMailReceiver.MessageProcessor() {
                @Override
                public void process(Message message) {
                    try {
                        // The subject is decoded in case it is MIME-encoded. Body parts count as
                        // attachments only by their ATTACHMENT disposition, and their text is read
                        // as the part's content.
                        read.add(MimeUtility.decodeText(message.getSubject()));
                        Multipart multipart = (Multipart) message.getContent();
                        for (int i = 0; i < multipart.getCount(); i++) {
                            BodyPart part = multipart.getBodyPart(i);
                            if (Part.ATTACHMENT.equals(part.getDisposition())) {
                                read.add(MimeUtility.decodeText(part.getFileName()) + ": " + part.getContent());
                            }
                        }
                    } catch (Exception e) {
                        // Checked exceptions are rethrown unchecked, so a failure here ends the
                        // test.
                        throw new IllegalStateException(e);
                    }
                }
            });
            // The exact list also proves the order: the subject first, then the single attachment.
            assertEquals(Arrays.asList("Daily report", "report.txt: rates 42"), read);
        } finally {
            SSLContext.setDefault(defaultSSL);
            greenMail.stop();
        }
    }

    private static ListAppender<ILoggingEvent> listen(String loggerName) {
        // The appender is started before it is attached, so it keeps every event from then on.
        ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();
        appender.start();
        ((Logger) LoggerFactory.getLogger(loggerName)).addAppender(appender);
        return appender;
    }

    private static List<String> messages(ListAppender<ILoggingEvent> appender, String part) {
        List<String> messages = new ArrayList<String>();
        // Iterating over a copy guards against events appended by other threads while the loop
        // runs.
        for (ILoggingEvent event : new ArrayList<ILoggingEvent>(appender.list)) {
            if (event.getFormattedMessage().contains(part)) {
                messages.add(event.getFormattedMessage());
            }
        }
        return messages;
    }

    private static int freePort() throws Exception {
        // The port is released when the socket closes, so the caller can bind it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }

    private static String get(String path) throws Exception {
        try (Scanner scanner = new Scanner(new java.net.URL(baseUrl + path).openStream(), "UTF-8")) {
            // The \A delimiter makes the whole response one token; an empty body makes next()
            // throw NoSuchElementException.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
