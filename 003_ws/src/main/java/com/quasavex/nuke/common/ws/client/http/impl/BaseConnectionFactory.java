/*
 * Holds the per-site URL setting map shared by connection factories and resolves a site id to a
 * setting. A lazily created default setting is returned whenever no map is configured or the site
 * id is missing. Subclasses supply the connection creation itself.
 */
package com.quasavex.nuke.common.ws.client.http.impl;

import com.quasavex.nuke.common.ws.client.http.HttpConnectionFactory;
import com.quasavex.nuke.common.ws.client.http.URLSetting;

import java.util.HashMap;

public abstract class BaseConnectionFactory implements HttpConnectionFactory {
    protected HashMap<String, URLSetting> settings;
    protected URLSetting defaultSetting;

    @Override
    public HashMap<String, URLSetting> getSettings() {
        return this.settings;
    }

    @Override
    public void setSettings(HashMap<String, URLSetting> settings) {
        this.settings = settings;
    }

    /**
     * Synchronized so that concurrent first calls create and share a single default instance; the
     * default uses timeout 180 and connect timeout 3.
     */
    public synchronized URLSetting getDefaultSetting() {
        if (this.defaultSetting == null) {
            this.defaultSetting = new URLSetting();
            // default timeouts
            this.defaultSetting.setTimeout(180);
            this.defaultSetting.setConnectTimeout(3);
        }
        return defaultSetting;
    }

    @Override
    public URLSetting getURLSetting(String siteId) {

        // if settings not config, return default
        if (this.settings == null) {
            return getDefaultSetting();
        }

        // A null site id is a legal HashMap key, so it falls through to the default unless the map
        // holds a null-key entry.
        URLSetting setting = getSettings().get(siteId);
        //if settings not contain this siteId,return default
        if (setting == null) {
            setting = getDefaultSetting();
        }
        return setting;
    }

    /**
     * Replacing the default affects only later lookups; settings already returned to callers keep
     * the old object.
     */
    public synchronized void setDefaultSetting(URLSetting defaultSettingURL) {
        this.defaultSetting = defaultSettingURL;
    }

}
