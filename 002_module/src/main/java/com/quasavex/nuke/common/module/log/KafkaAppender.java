/*
 * Formats each logback event with a pattern layout and sends it to a Kafka topic through one
 * static producer shared by all instances. create builds an appender from a flat Properties map
 * keyed by the appender's name. start and stop join and leave the shared producer, so calls must
 * pair up for the last stop to close it.
 */
package com.quasavex.nuke.common.module.log;

import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import com.quasavex.nuke.common.module.kafka.KafkaConfiguration;
import com.quasavex.nuke.common.module.kafka.client.KafkaProducer;

import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class KafkaAppender extends AppenderBase<ILoggingEvent> {
    public static final String PROP_KAFKA_CLIENT_PREFIX = "log.kafka.client.config.";
    public static final String PROP_APP_NAME = "application.name";
    private static KafkaProducer kafkaProducer = null;
    // the appenders started on the shared producer: the last one to stop closes it
    private static int startedAppenders = 0;
    private PatternLayout patternLayout;
    private Properties properties;

    /**
     * Counts every call, but only the first one builds the producer, so later callers' client
     * settings are ignored. Prefixed keys are passed on without the prefix, e.g.
     * log.kafka.client.config.acks becomes acks, and "My App" gives client id
     * logback.appender.my.app.
     */
    private static synchronized void initProducer(Properties props) {
        startedAppenders++;
        if (kafkaProducer != null) {
            return;
        }
        String appName = props.getProperty(PROP_APP_NAME);
        Properties kafkaProps = new Properties();
        kafkaProps.setProperty(KafkaConfiguration.ProduceRequestClientId.getName(), "logback.appender."
                + appName.replaceAll(" ", ".").toLowerCase());
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith(PROP_KAFKA_CLIENT_PREFIX)) {
                kafkaProps.put(name.replaceAll(PROP_KAFKA_CLIENT_PREFIX, ""), props.getProperty(name));
            }
        }
        kafkaProducer = new KafkaProducer(kafkaProps);
        kafkaProducer.start();
    }

    /**
     * The producer is closed and cleared only when the count reaches zero, so a later start builds
     * a new one.
     */
    private static synchronized void closeProducer() {
        if (--startedAppenders == 0) {
            kafkaProducer.close();
            kafkaProducer = null;
        }
    }

    /**
     * An explicit log.<name>.topic wins; otherwise type app and name "Order Service" give
     * app_Order_Service_raw.
     */
    private String getTopic() {
        String prop = "log." + getName() + ".topic";
        String val = properties.getProperty(prop);
        if (StringUtils.isNotBlank(val)) {
            return val;
        }
        String appName = properties.getProperty(PROP_APP_NAME);
        String type = getType();
        return (type + "_" + appName + "_raw").replaceAll(" ", "_");
    }

    private String getType() {
        String prop = "log." + getName() + ".type";
        String val = properties.getProperty(prop);
        if (StringUtils.isBlank(val)) {
            val = "app";
        }
        return val;
    }

    /**
     * The layout needs the logback context before it starts; the producer is joined last.
     */
    public void start() {
        super.start();
        patternLayout.setContext(getContext());
        patternLayout.start();
        initProducer(properties);
    }

    public void stop() {
        super.stop();
        closeProducer();
        patternLayout.stop();
    }

    protected void append(ILoggingEvent event) {
        // dynamic add properties
        Properties mdcExtraProps = new Properties();
        // These values reach the layout through the event wrapper, and the type and topic are
        // looked up again for every event.
        mdcExtraProps.setProperty("app.name", properties.getProperty(PROP_APP_NAME));
        mdcExtraProps.setProperty("host", properties.getProperty("host"));
        mdcExtraProps.setProperty("type", getType());
        String message = patternLayout.doLayout(new KafkaAppenderLoggingEventWrapper(event, mdcExtraProps));
        kafkaProducer.send(getTopic(), message);
    }

    public void setPatternLayout(PatternLayout patternLayout) {
        this.patternLayout = patternLayout;
    }

    public PatternLayout getPatternLayout() {
        return patternLayout;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * A blank or "json" formatter selects the JSON layout with pattern %msg; any other value
     * leaves a plain PatternLayout with no pattern. A non-blank log.<name>.formatter.pattern
     * overrides either.
     */
    public static KafkaAppender create(String name, Properties props) {
        String propName = "log." + name + ".formatter";
        String formatter = props.getProperty(propName);

        propName = propName + ".pattern";
        String pattern = props.getProperty(propName);

        PatternLayout layout = new PatternLayout();
        if (StringUtils.isBlank(formatter) || "json".equalsIgnoreCase(formatter)) {
            layout = new KafkaAppenderJsonPatternLayout();
            layout.setPattern("%msg");
        }
        if (StringUtils.isNotBlank(pattern)) {
            layout.setPattern(pattern);
        }
        KafkaAppender kafkaAppender = new KafkaAppender();
        kafkaAppender.setName(name);
        kafkaAppender.setPatternLayout(layout);
        kafkaAppender.setProperties(props);
        return kafkaAppender;
    }

}
