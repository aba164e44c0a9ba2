/*
 * Keeps a map from setting key to URLSetting, read from the application configuration. At init it
 * reads the key list "http.url.settings", loads each "http.url.setting.<key>" object, skips null
 * results, and passes the map to every HttpConnectionFactory. Later ConfigChangeEvents whose key
 * starts with the prefix replace single entries in this same map.
 */
package com.quasavex.nuke.common.module.spring;

import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionFactory;
import com.quasavex.nuke.common.ws.client.http.URLSetting;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationListener;

/**
 * Http URL setting holder, loading URL settings from the application configuration
 *
 */
public class URLSettingHolder implements ApplicationListener<ConfigChangeEvent>, InitializingBean {

	public static final String HTTP_URL_SETTING_PREFIX ="http.url.setting.";

	/**
	 * getSettings returns this map itself, and change events mutate it in place.
	 */
	private HashMap<String, URLSetting> settings =new HashMap<>();

	private ApplicationConfiguration applicationConfiguration;

	/**
	 * must not be null when settings are configured, or initialization fails
	 */
	private List<HttpConnectionFactory> httpConnectionFactoryList;
	public void setHttpConnectionFactoryList(List<HttpConnectionFactory> httpConnectionFactoryList) {
		this.httpConnectionFactoryList = httpConnectionFactoryList;
	}

	public HashMap<String, URLSetting> getSettings() {
		return settings;
	}

	public void setSettings(HashMap<String, URLSetting> settings) {
		this.settings = settings;
	}

	public void setApplicationConfiguration(ApplicationConfiguration applicationConfiguration) {
		this.applicationConfiguration = applicationConfiguration;
	}

	/**
	 * monitor HTTP url change
	 * @param configChangeEvent
	 */
	@Override
	public void onApplicationEvent(ConfigChangeEvent configChangeEvent) {
		String key = configChangeEvent.getKey();

		// Events for other configuration keys are ignored.
		if (!key.startsWith(HTTP_URL_SETTING_PREFIX)) {
			return;
		}

		// For example, "http.url.setting.orders" becomes the entry key "orders".
		String settingKey = key.substring(HTTP_URL_SETTING_PREFIX.length());
		URLSetting urlSetting = applicationConfiguration.getObject(key, URLSetting.class);
		// A key that resolves to null is stored as a null entry here, whereas init skips it.
		settings.put(settingKey, urlSetting);
	}

	/**
	 * init urlSettings
	 * @throws Exception
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		List<String> settingKeys = applicationConfiguration.getList("http.url.settings");

		// A missing or empty key list returns before any factory is touched, so the factories
		// never receive the map.
		if(CollectionUtils.isEmpty(settingKeys)){
			return;
		}

		for(String settingKey:settingKeys){
			URLSetting urlSetting = applicationConfiguration.getObject(HTTP_URL_SETTING_PREFIX + settingKey, URLSetting.class);
			if(urlSetting == null){
				continue;
			}

			settings.put(settingKey, urlSetting);
		}

		// This is reached whenever at least one key is listed, even if every listed key resolved
		// to null and the map is empty.
		for(HttpConnectionFactory httpConnectionFactory : httpConnectionFactoryList){
			httpConnectionFactory.setSettings(settings);
		}
	}
}
