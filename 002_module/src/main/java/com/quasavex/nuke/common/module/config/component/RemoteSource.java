/*
 * A thin JSON-RPC client for a remote configuration service. Each method calls one remote method
 * of the same name on the "config" endpoint under sourceUrl, always passing sourceKey as the first
 * argument. A null reply is turned into 0 for the timestamp and false for availability.
 */
package com.quasavex.nuke.common.module.config.component;

import com.quasavex.nuke.common.ws.client.JSONRPCClient;
import com.quasavex.nuke.common.ws.client.RetryExecutor;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 从远端获取配置的
 * 
 */
public class RemoteSource {
	/**
	 * JSONRPCClient
	 */
	private JSONRPCClient	jsonrpcClient	= new JSONRPCClient();
	/**
	 * sourceUrl
	 */
	private String			sourceUrl;
	/**
	 * sourceKey
	 */
	private String			sourceKey;

	/**
	 * constructor
	 * 
	 * @param sourceUrl
	 * @param sourceKey
	 */
	public RemoteSource(String sourceUrl, String sourceKey) {
		this.jsonrpcClient.setExecutor(new RetryExecutor(1, 0));
		this.sourceUrl = sourceUrl;
		this.sourceKey = sourceKey;
	}

	/**
	 * 获取去远端上次更新配置的时间戳
	 * 
	 * @return timestamp
	 */
	protected long getCurrentTimestamp() {
		// The reply is cast to BigDecimal; toBigInteger drops any fraction, and longValue keeps
		// only the low 64 bits of a larger number.
		BigDecimal currentTimstamp = (BigDecimal) jsonrpcClient.service(new URLWrapper(sourceUrl, "config"), "getCurrentTimestamp", new Object[] { sourceKey });
		return currentTimstamp == null ? 0 : currentTimstamp.toBigInteger().longValue();
	}

	/**
	 * 获取所有配置
	 * 
	 * @return Map<String, String>
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, String> getAll() {
		// The unchecked cast does not look at the map's contents, so a wrong element type only
		// fails later, when an entry is used.
		return (Map<String, String>) jsonrpcClient.service(new URLWrapper(sourceUrl, "config"), "getAll", new Object[] { sourceKey });
	}

	/**
	 * 判断配置源在远端是否可用
	 * 
	 * @return Boolean
	 */
	public boolean available() {
		Boolean isAvailable = (Boolean) jsonrpcClient.service(new URLWrapper(sourceUrl, "config"), "available", new Object[] { sourceKey });
		// A null reply counts as unavailable.
		return isAvailable != null ? isAvailable : false;
	}

	/**
	 * 设置配置到远端
	 * 
	 * @param key
	 * @param value
	 */
	public void setProperty(String key, String value) {
		jsonrpcClient.service(new URLWrapper(sourceUrl, "config"), "setProperty", new Object[] { sourceKey, key, value });
	}
}
