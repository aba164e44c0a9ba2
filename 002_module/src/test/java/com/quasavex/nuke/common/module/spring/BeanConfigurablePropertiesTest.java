package com.quasavex.nuke.common.module.spring;

import static org.junit.Assert.assertEquals;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;

import java.util.Properties;

import org.junit.Test;

public class BeanConfigurablePropertiesTest {

    public static class Settings {
        private final Properties received = new Properties();

        public void update(Properties properties) {
            received.putAll(properties);
        }
    }

    /** A bean that takes no values at its start (init false) still gets each change of a key under the prefix. */
    @Test
    public void changesReachTheBeanAlsoWithoutValuesAtStart() {
        Settings settings = new Settings();
        BeanConfigurableProperties configurable = new BeanConfigurableProperties("mail.", "settings", "update", false);
        configurable.postProcessBeforeInitialization(settings, "settings");
        configurable.onApplicationEvent(new ConfigChangeEvent(ApplicationConfiguration.get(), "mail.smtp.port", "2525"));
        assertEquals("2525", settings.received.getProperty("mail.smtp.port"));
    }
}
