/*
 * Caches script text by path in front of another IScriptLoader, loading through it on a miss, and
 * lets callers list or evict cached paths through CacheOperation.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.executor.support;

import com.quasavex.nuke.common.adapter.ari.retrieve.service.CacheOperation;
import com.quasavex.nuke.common.module.script.IScriptLoader;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Required;

public class CacheScriptLoader implements IScriptLoader, CacheOperation {

	private static final int DEFAULT_CACHE_DURATION = 60;

	private Integer cacheDuration = DEFAULT_CACHE_DURATION;

	/**
	 * Entries expire a fixed number of seconds after being loaded; field order makes this use the
	 * 60-second default.
	 */
	private Cache<String, String> cache = buildCache(cacheDuration);

	private IScriptLoader scriptLoader;

	@Override
	public String loadScript(final String path) {

		try {
			return cache.get(path, new Callable<String>() {
				@Override
				public String call() throws Exception {
					return scriptLoader.loadScript(path);
				}
			});
		} catch (ExecutionException e) {
			// Checked load failures arrive wrapped; a runtime cause is rethrown as is, and any
			// other is wrapped in IllegalStateException.
			Throwable cause = e.getCause();

			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}

			throw new IllegalStateException(cause);
		}
	}

	@Override
	public void invalidate(String key) {
		cache.invalidate(key);
	}

	@Override
	public void invalidateAll() {
		cache.invalidateAll();
	}

	@Override
	public Set<String> getCacheKeys() {
		return cache.asMap().keySet();
	}

	protected Cache<String, String> buildCache(Integer duration) {
		return CacheBuilder.newBuilder().expireAfterWrite(duration, TimeUnit.SECONDS).build();
	}

	@Required
	public void setScriptLoader(IScriptLoader scriptLoader) {
		this.scriptLoader = scriptLoader;
	}

	public void setCacheDuration(Integer cacheDuration) {
		this.cacheDuration = cacheDuration;

		// A new empty cache replaces the old one, so changing the duration also drops every cached
		// script.
		cache.cleanUp();
		cache = buildCache(cacheDuration);
	}

}
