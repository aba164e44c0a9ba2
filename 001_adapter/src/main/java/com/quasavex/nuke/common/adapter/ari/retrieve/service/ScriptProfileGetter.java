/*
 * Fetches one profile per supplier and hotel pair by running a Groovy script on a shared thread
 * pool. Each call loads and builds the script once, then queues one task per hotel. It waits for
 * all tasks to finish and returns profiles grouped by supplier code. Every supplier gets an inner
 * map even when none of its hotels yields a profile, and null script results are left out.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.service;

import com.quasavex.nuke.common.adapter.ari.retrieve.executor.script.ScriptBuilder;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import com.quasavex.nuke.common.module.script.IScriptLoader;
import com.quasavex.nuke.common.module.script.ScriptExecuteHelper;
import com.quasavex.nuke.common.module.script.ScriptLoader;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScriptProfileGetter implements ProfileGetter {

	private static final String SCRIPT_PACKAGE = "classpath:com/quasavex/nuke/common/adapter/ari/retrieve/executor/script/";
	private String getProfileScriptPath = SCRIPT_PACKAGE + "GetProfile.groovy";
	private String getProfileUrl;
	private String getProfileMethod;
	private IScriptLoader scriptLoader = new ScriptLoader();
	/**
	 * Ten threads with core equal to max and an unbounded queue, so surplus tasks wait instead of
	 * being rejected. The pool lives with this object and is shared by all calls.
	 */
	protected final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(), new CustomizableThreadFactory("FetchProfileThread"));

	@Override
	public Map<String, Map<String, Object>> getProfiles(Multimap<String, String> hotelCodes) {

		// The script is reloaded on every call, so a new script path takes effect on the next
		// call; the one helper is shared by every worker thread.
		final ScriptExecuteHelper helper = new ScriptExecuteHelper("ProfileScript", new ScriptBuilder(scriptLoader
				.loadScript(getProfileScriptPath)).build());
		// Concurrent maps are used because worker threads write into them in parallel.
		final Map<String, Map<String, Object>> profiles = Maps.newConcurrentMap();

		List<Callable<Void>> tasks = Lists.newArrayList();
		for (final Map.Entry<String, Collection<String>> each : hotelCodes.asMap().entrySet()) {
			final String supplierCode = each.getKey();
			// Inner maps are created before any task runs, so tasks only read the outer map and
			// never add to it.
			profiles.put(supplierCode, Maps.<String, Object> newConcurrentMap());
			Collection<String> eachHotelCodes = each.getValue();
			for (final String hotelCode : eachHotelCodes) {
				tasks.add(new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						Object profile = doGetProfile(helper, supplierCode, hotelCode);
						if (profile != null)
							profiles.get(supplierCode).put(hotelCode, profile);
						return null;
					}
				});
			}
		}

		try {
			// invokeAll blocks until every task is done. The futures are then checked in
			// submission order and the first failure is rethrown, with a RuntimeException cause
			// unwrapped and any other cause wrapped in IllegalStateException.
			List<Future<Void>> futures = threadPool.invokeAll(tasks);
			for (Future<Void> future : futures) {
				future.get();
			}
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			throw new IllegalStateException(cause);
		}

		return profiles;
	}

	/**
	 * The hotel code is passed under both "hotelCode" and "retrieve.hotelCode". The URL and method
	 * properties are added only when they are configured.
	 */
	protected Object doGetProfile(ScriptExecuteHelper helper, String supplierCode, String hotelCode) {
		Properties properties = new Properties();
		properties.put("hotelCode", hotelCode);
		properties.put("retrieve.supplierCode", supplierCode);
		properties.put("retrieve.hotelCode", hotelCode);
		if (getProfileUrl != null) {
			properties.put("get.profile.url", getProfileUrl);
		}
		if (getProfileMethod != null) {
			properties.put("get.profile.method", getProfileMethod);
		}
		return helper.execute(ImmutableMap.of("properties", properties));
	}
	
	public void setGetProfileScriptPath(String getProfileScriptPath){
		this.getProfileScriptPath = getProfileScriptPath;
	}
	

	public void setGetProfileUrl(String getProfileUrl) {
		this.getProfileUrl = getProfileUrl;
	}

	public void setGetProfileMethod(String getProfileMethod) {
		this.getProfileMethod = getProfileMethod;
	}

	/**
	 * The max is raised first because ThreadPoolExecutor does not accept a core size above the
	 * max. Example: at 10/10 a size of 5 keeps max 10, sets core 5, then max 5; setting max 5
	 * first would fail while core is still 10.
	 */
	public void setGetProfileThreadSize(Integer threadSize) {
		threadPool.setMaximumPoolSize(Math.max(threadSize, threadPool.getMaximumPoolSize()));
		threadPool.setCorePoolSize(threadSize);
		threadPool.setMaximumPoolSize(threadSize);
	}

	public void setScriptLoader(IScriptLoader scriptLoader) {
		this.scriptLoader = scriptLoader;
	}

}
