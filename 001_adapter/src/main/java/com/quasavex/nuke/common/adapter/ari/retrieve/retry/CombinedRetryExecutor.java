/*
 * Routes each failed update task to one of several retry executors by matching a text description
 * of the task against regular expressions, then calls each executor once with its whole group. The
 * pattern-to-executor map is ordered and the first matching pattern wins, so more specific
 * patterns must come earlier. The map is filled from the JSON property retry.executors, an object
 * mapping patterns to bean names resolved through the Spring application context, at startup by
 * afterPropertiesSet or later by setRetryExecutors, which rebuilds it.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.retry;

import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;
import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.config.Configuration;
import com.quasavex.nuke.common.module.lang.SimpleParameterizedType;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.Config;
import com.google.common.base.Joiner;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.io.StringReader;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import net.sourceforge.plastosome.json.JSON;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class CombinedRetryExecutor implements IRetryExecutor, InitializingBean, ApplicationContextAware {
	
	private static final Logger log = LoggerFactory.getLogger(CombinedRetryExecutor.class);
	
	protected Map<String, IRetryExecutor> retryExecutors = new LinkedHashMap<>();
	
	private Configuration configuration = ApplicationConfiguration.get();
	
	private ApplicationContext applicationContext;
	
	@Override
	public void execute(Collection<UpdateTask> tasks) {
		Multimap<IRetryExecutor, UpdateTask> groupedTasks = HashMultimap.create();
		for (UpdateTask task : tasks) {
			// The description has the form retrieveType-supplierCode-hotelCode-type, for example
			// "Rate-S01-H42-Full"; Guava's Joiner throws NullPointerException if any part is null.
			String description = toTaskDescription(task);
			for (Entry<String, IRetryExecutor> entry : retryExecutors.entrySet()) {
				Pattern pattern = Pattern.compile(entry.getKey());
				// matches() requires the whole description to fit the pattern, not just a
				// substring; a task that fits no pattern joins no group and is handed to no
				// executor.
				if (pattern.matcher(description).matches()) {
					groupedTasks.put(entry.getValue(), task);
					break;
				}
			}
		}
		// The multimap is hash based, so executors run in no fixed order, and a bean registered
		// under two patterns gets one call with both groups merged.
		for (Entry<IRetryExecutor, Collection<UpdateTask>> entry : groupedTasks.asMap().entrySet()) {
			log.debug("Total {} tasks for {}", entry.getValue().size(), entry.getKey());
			PerfTracer.get().count(entry.getKey().getClass().getSimpleName(), entry.getValue().size());
			entry.getKey().execute(entry.getValue());
		}
	}
	
	protected String toTaskDescription(UpdateTask task) {
		return Joiner.on("-").join(task.getRetrieveType(), task.getSupplierCode(), task.getHotelCode(), task.getType());
	}
	
	public void addRetryExecutor(String pattern, IRetryExecutor retryExecutor) {
		retryExecutors.put(pattern, retryExecutor);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		String property = configuration.getProperty("retry.executors");
		if (StringUtils.isEmpty(property)) {
			return;
		}
		// LinkedHashMap keeps the JSON key order, which decides the order in which patterns are
		// tried.
		Map<String, String> settings = JSON.toJavaObject(JSON.deserialize(new StringReader(property)), SimpleParameterizedType.createMapType(LinkedHashMap.class, String.class, String.class));
		if (MapUtils.isEmpty(settings)) {
			return;
		}
		for (Entry<String, String> entry : settings.entrySet()) {
			IRetryExecutor retryExecutor = applicationContext.getBean(entry.getValue(), IRetryExecutor.class);
			if (retryExecutor == null) {
				log.warn("Bean {} by type IRetryExecutor.class not found", entry.getValue());
				continue;
			}
			log.warn("Registor RetryExecutor {} by pattern {}", entry.getValue(), entry.getKey());
			// Appends to the current map, so these entries come after any added earlier; a
			// repeated pattern keeps its old position but takes the new executor.
			addRetryExecutor(entry.getKey(), retryExecutor);
		}
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}
	
	/**
	 * Unlike afterPropertiesSet, this builds a fresh map and replaces the old one in a single
	 * assignment, so earlier entries, including those from addRetryExecutor, are discarded and an
	 * empty property clears all routing; the application context must already be set.
	 */
	@Config("retry.executors")
	public void setRetryExecutors(String property) throws Exception {
		if (StringUtils.isEmpty(property)) {
			this.retryExecutors = new LinkedHashMap<>();
			return;
		}
		Map<String, String> settings = JSON.toJavaObject(JSON.deserialize(new StringReader(property)), SimpleParameterizedType.createMapType(LinkedHashMap.class, String.class, String.class));
		Map<String, IRetryExecutor> retryExecutors = new LinkedHashMap<>();
		if (MapUtils.isNotEmpty(settings)) {
			for (Entry<String, String> entry : settings.entrySet()) {
				IRetryExecutor retryExecutor = applicationContext.getBean(entry.getValue(), IRetryExecutor.class);
				if (retryExecutor == null) {
					log.warn("Bean {} by type IRetryExecutor.class not found", entry.getValue());
					continue;
				}
				log.warn("Registor RetryExecutor {} by pattern {}", entry.getValue(), entry.getKey());
				retryExecutors.put(entry.getKey(), retryExecutor);
			}
		}
		this.retryExecutors = retryExecutors;
	}
}
