/*
 * Connects the filtered performance logging to the configuration system as a listener. On
 * initialization it applies alias rules from perf.alias, optionally loads the perf.standard field
 * whitelist from a remote configuration source, and installs two recorders on PerfTracer. Later
 * change notifications update the same shared builder in place.
 */
package com.quasavex.nuke.common.module.performance.log;

import com.quasavex.nuke.common.module.config.Configuration;
import com.quasavex.nuke.common.module.config.ConfigurationListener;
import com.quasavex.nuke.common.module.config.component.RemoteConfiguration;
import com.quasavex.nuke.common.module.config.component.RemoteSource;
import com.google.common.collect.Lists;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigPerfMessageBuilderRegister implements ConfigurationListener {

    private static final Logger log = LoggerFactory.getLogger(ConfigPerfMessageBuilderRegister.class);

    private static final String PERF_STANDARD = "perf.standard";
    private static final String PERF_ALIAS    = "perf.alias";
    private static final String CONFIGKEEPER_URL = "configkeeper.url";


    /**
     * One builder instance is shared by the perf recorder and by both notification methods, so
     * updates affect later log lines without rebuilding the recorders.
     */
    private FilterPerfMessageBuilder builder = new FilterPerfMessageBuilder();

    private PerfLogRecorder perfLogRecorder = new DefaultPerfLogRecorder(builder, "perf");
    /**
     * Action lines use the unfiltered ActionMessageBuilder, so aliases and the field whitelist
     * apply only to the perf recorder.
     */
    private PerfLogRecorder actionLogRecorder = new DefaultPerfLogRecorder(new ActionMessageBuilder(), "action");

    private RemoteConfiguration standardConfiguration;

    @Override
    public void notifyInit(Configuration configuration) {
        if(configuration.getString(PERF_ALIAS) != null) {
            builder.setRules(configuration.getString(PERF_ALIAS));
        }

        if(configuration.getString(CONFIGKEEPER_URL) != null) {
            log.info("Init standard perf log properties from configkeeper [{}]", PERF_STANDARD);
            // Registers this object as a listener on the remote configuration so its later changes
            // reach notifyUpdate, where the identity check against this field routes them.
            standardConfiguration = new RemoteConfiguration(PERF_STANDARD, new RemoteSource(configuration.getString(CONFIGKEEPER_URL), PERF_STANDARD), true);
            standardConfiguration.addListener(this);
            standardConfiguration.init();
            // Replaces the bundled default whitelist with the remote one. The remote map must
            // contain process and err.code entries, because setStandardProperties splits both.
            builder.setStandardProperties(standardConfiguration.toStringMap());
        }

        // Runs even without a remote source, in which case the builder keeps the defaults from
        // standard.properties.
        PerfTracer.setRecorders(Lists.newArrayList(perfLogRecorder, actionLogRecorder));
    }

    @Override
    public void notifyUpdate(Configuration configuration, String key) {
        // A perf.alias change re-parses the whole rule set, whichever configuration reported it;
        // other keys matter only when they come from the remote standard configuration.
        if(PERF_ALIAS.equals(key)) {
            builder.setRules(configuration.getString(PERF_ALIAS));
        } else if(configuration == standardConfiguration) {
            builder.setProperty(key, configuration.getString(key));
        }
    }

    /**
     * Standalone helper that reads the bundled standard.properties and writes each entry to the
     * remote source for perf.standard.
     */
    public static void main(String[] args) throws Exception {
        Properties p = new Properties();
        p.load(ConfigPerfMessageBuilderRegister.class.getResourceAsStream("standard.properties"));
        RemoteSource source = new RemoteSource("http://config.example/configkeeper/configkeeper.rpc", PERF_STANDARD);
        for(String key:p.stringPropertyNames()) {
            source.setProperty(key, p.getProperty(key));
        }
    }
}
