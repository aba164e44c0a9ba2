package com.quasavex.nuke.common.module.config;

import com.quasavex.nuke.common.module.config.component.BaseConfiguration;
import com.quasavex.nuke.common.module.config.component.ReloadableConfiguration;
import com.quasavex.nuke.common.module.config.component.RemoteConfiguration;
import com.quasavex.nuke.common.module.config.component.RemoteSource;
import com.quasavex.nuke.common.module.config.component.ServletContextConfiguration;
import com.quasavex.nuke.common.module.config.component.ServletContextResourceConfiguration;
import com.quasavex.nuke.common.module.lang.SortStringMap;

import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.ServletContext;

import net.sourceforge.plastosome.json.JSON;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application's configuration (one per class loader, {@link #get()}; in Spring
 * <code>factory-method="get"</code>): layers of configurations, a key's value comes from the last layer added that
 * holds it, values set on this object itself win over all layers.
 * <p>
 * {@link #init(ServletContext)} stacks, from the bottom: the servlet context parameters; the properties files named
 * (webapp paths, comma separated) by the parameter {@value #CONFIG_RESOURCES_KEY}; the config keeper at
 * <code>configkeeper.url</code> (source key: <code>application.name</code>, polled for changes). It then creates the
 * listeners named (class names, comma separated) by {@value #CONFIG_LISTENERS_KEY} and tells every listener that the
 * configuration is ready. Further layers (e.g. a DatabaseConfiguration) can be added with
 * {@link #addConfiguration(BaseConfiguration)}. A change in any layer reaches the listeners as an update of this
 * configuration.
 */
public class ApplicationConfiguration extends BaseConfiguration {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationConfiguration.class);

    public static final String CONFIG_RESOURCES_KEY = "application.config.resources";

    public static final String CONFIG_LISTENERS_KEY = "application.config.listeners";

    public static final String CONFIGKEEPER_URL_KEY = "configkeeper.url";

    private static final ApplicationConfiguration INSTANCE = new ApplicationConfiguration();

    /**
     * bottom first
     */
    private final List<BaseConfiguration> layers = new CopyOnWriteArrayList<BaseConfiguration>();

    private final ConfigurationListener layerListener = new ConfigurationListener() {
        @Override
        public void notifyInit(Configuration configuration) {
        }

        @Override
        public void notifyUpdate(Configuration configuration, String key) {
            fireUpdate(key);
        }
    };

    protected ApplicationConfiguration() {
        super("application");
    }

    public static ApplicationConfiguration get() {
        return INSTANCE;
    }

    public synchronized void init(ServletContext servletContext) {
        ServletContextConfiguration servletConfiguration = new ServletContextConfiguration(servletContext);
        servletConfiguration.init();
        addConfiguration(servletConfiguration);
        List<String> resources = getList(CONFIG_RESOURCES_KEY);
        if (resources != null) {
            for (String resource : resources) {
                ServletContextResourceConfiguration resourceConfiguration = new ServletContextResourceConfiguration(servletContext, resource);
                resourceConfiguration.init();
                addConfiguration(resourceConfiguration);
            }
        }
        String configkeeperUrl = getProperty(CONFIGKEEPER_URL_KEY);
        if (StringUtils.isNotBlank(configkeeperUrl)) {
            String sourceKey = getProperty(ServletContextConfiguration.APPLICATION_NAME_PROPERTY);
            RemoteConfiguration remoteConfiguration = new RemoteConfiguration("configkeeper: " + sourceKey, new RemoteSource(configkeeperUrl, sourceKey), true);
            remoteConfiguration.init();
            addConfiguration(remoteConfiguration);
        }
        List<String> listeners = getList(CONFIG_LISTENERS_KEY);
        if (listeners != null) {
            for (String listener : listeners) {
                try {
                    addListener((ConfigurationListener) Class.forName(listener, true, Thread.currentThread().getContextClassLoader()).newInstance());
                } catch (Exception e) {
                    throw new IllegalArgumentException("Create configuration listener [" + listener + "] failed", e);
                }
            }
        }
        init();
        logger.info("Application configuration initialized with {}", layers);
    }

    /**
     * Adds a layer on top of the others (initializing it if not yet done); once this configuration is initialized,
     * listeners get an update for each key of the new layer.
     */
    public void addConfiguration(BaseConfiguration configuration) {
        if (!configuration.isInitialized()) {
            configuration.init();
        }
        layers.add(configuration);
        configuration.addListener(layerListener);
        for (String key : configuration.toStringMap().keySet()) {
            fireUpdate(key);
        }
    }

    /**
     * A listener added after initialization is told at once that the configuration is ready.
     */
    @Override
    public void addListener(ConfigurationListener listener) {
        super.addListener(listener);
        if (isInitialized()) {
            listener.notifyInit(this);
        }
    }

    /**
     * Stops the reloading layers and forgets all layers and listeners.
     */
    public synchronized void destroy() {
        for (BaseConfiguration layer : layers) {
            if (layer instanceof ReloadableConfiguration) {
                ((ReloadableConfiguration) layer).destroy();
            }
        }
        layers.clear();
        reset();
    }

    /**
     * @return the value (JSON text) converted to the type, null when the key is absent
     */
    public <T> T getObject(String key, Class<T> type) {
        String value = getProperty(key);
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            return JSON.toJavaObject(JSON.deserialize(new StringReader(value)), type);
        } catch (Exception e) {
            throw new IllegalArgumentException("Convert configuration [" + key + "] to " + type.getName() + " failed: " + value, e);
        }
    }

    @Override
    public boolean containsKey(String key) {
        if (stringMap.containsKey(key)) {
            return true;
        }
        for (BaseConfiguration layer : layers) {
            if (layer.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getProperty(String key) {
        if (stringMap.containsKey(key)) {
            return stringMap.get(key);
        }
        Object[] snapshot = layers.toArray();
        for (int i = snapshot.length - 1; i >= 0; i--) {
            BaseConfiguration layer = (BaseConfiguration) snapshot[i];
            if (layer.containsKey(key)) {
                return layer.getProperty(key);
            }
        }
        return null;
    }

    @Override
    public Map<String, String> toStringMap() {
        Map<String, String> map = new SortStringMap();
        for (BaseConfiguration layer : layers) {
            map.putAll(layer.toStringMap());
        }
        map.putAll(stringMap);
        return Collections.unmodifiableMap(map);
    }
}
