/*
 * Loads a script's text as UTF-8 from a location string. Locations starting with "configpath:"
 * resolve to a file inside the directory named by a configuration property, and any other location
 * goes through Spring's DefaultResourceLoader. Any load failure is rethrown as an
 * IllegalStateException naming the location.
 */
package com.quasavex.nuke.common.module.script;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.config.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.UrlResource;
import org.springframework.util.StringUtils;

public class ScriptLoader implements IScriptLoader {

    private static final Logger log = LoggerFactory.getLogger(ScriptLoader.class);

    public static final String CONFIGPATH_URL_PREFIX = "configpath:";

    /**
     * Property key whose value is the config directory; setConfigPathProperty can change it.
     */
    private String configPathProperty = "application.config.directory";

    private Configuration configuration;

    public ScriptLoader() {
        // Takes the application-wide configuration; setConfiguration can replace it.
        this.configuration = ApplicationConfiguration.get();
    }

    @Override
    public String loadScript(String location) {
        InputStream inputStream = null;
        try {
            inputStream = getInputStream(location);
            String resource = IOUtils.toString(inputStream, "UTF-8");
            log.debug("Resouce in [{}] is: [{}]", location, resource);
            return resource;
        } catch (Exception e) {
            throw new IllegalStateException("Loading script in [" + location + "] failed", e);
        } finally {
            if (inputStream != null) {
                IOUtils.closeQuietly(inputStream);
            }
        }
    }

    protected InputStream getInputStream(String location) throws IOException {
        Resource resource = null;
        if (location.startsWith(CONFIGPATH_URL_PREFIX)) {
            resource = getConfigPathResource(location);
        } else {
            resource = getDefaultResource(location);
        }
        return resource.getInputStream();
    }

    /**
     * DefaultResourceLoader handles classpath: prefixes and URLs such as file:, and plain paths
     * are resolved on the classpath.
     */
    protected Resource getDefaultResource(String location) {
        ResourceLoader resourceLoader = new DefaultResourceLoader();
        return resourceLoader.getResource(location);
    }

    /**
     * For "configpath:scripts/a.groovy" and directory "/etc/app", cleanPath leaves the path as is,
     * the prefix is cut to "scripts/a.groovy", and the result is "file:/etc/app/scripts/a.groovy"
     * where the separator is "/".
     */
    protected Resource getConfigPathResource(String path) throws MalformedURLException {
        String directory = this.configuration.getProperty(this.configPathProperty);
        if (directory == null) {
            throw new IllegalStateException("Config direcotory with key [" + this.configPathProperty + "] is not found");
        }
        // cleanPath also collapses "." and ".." segments in the part after the prefix.
        String pathToUse = StringUtils.cleanPath(path);
        if (pathToUse.startsWith("/")) {
            pathToUse = pathToUse.substring(1);
        }
        pathToUse = pathToUse.substring(CONFIGPATH_URL_PREFIX.length());
        return new UrlResource("file:" + directory + File.separator + pathToUse);
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void setConfigPathProperty(String configPathProperty) {
        this.configPathProperty = configPathProperty;
    }
}
