/*
 * Assembles the job map that UpdateTaskExecutor either sends to an agent or runs itself: a
 * combined retrieve script, a map of update scripts keyed by item key, a callback URL, the task
 * priority and a Properties set describing the retrieval. Script text is pulled through
 * scriptLoader. The retrieve script is reassembled from a template and sub-scripts on every
 * buildJob call, while update scripts are loaded once when setUpdateScriptPaths runs and only
 * rebuilt per call. The task's retrieve type picks the convert, retrieve and fill-all sub-scripts.
 * buildProperties layers fixed keys, task data, configuration values and the extendProperties
 * hook, with later layers overwriting earlier ones.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.executor.support;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTargetGetter;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.RetrieveType;
import com.quasavex.nuke.common.adapter.ari.retrieve.executor.script.ScriptBuilder;
import com.quasavex.nuke.common.adapter.ari.retrieve.service.RetrieveTarget;
import com.quasavex.nuke.common.module.config.ApplicationConfiguration;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.script.IScriptLoader;
import com.quasavex.nuke.common.module.script.ScriptLoader;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class AgentJobBuilder implements IAgentJobBuilder {

	private static final Logger log = LoggerFactory.getLogger(AgentJobBuilder.class);
	private static final String SCRIPT_PACKAGE = "classpath:com/quasavex/nuke/common/adapter/ari/retrieve/executor/script/";

	/**
	 * Defaults point at scripts bundled on the classpath in the script package; setters can
	 * redirect each one. The convert and fill-all paths below have no default.
	 */
	private String scriptTemplate = SCRIPT_PACKAGE + "script.template";
	private String retrieveDailyScriptPath = SCRIPT_PACKAGE + "RetrieveDaily.groovy";
	private String retrieveOldAvailabilityScriptPath = SCRIPT_PACKAGE + "RetrieveOldAvailability.groovy";
	private String retrieveAvailabilityScriptPath = SCRIPT_PACKAGE + "RetrieveAvailability.groovy";
	private String getProfileScriptPath = SCRIPT_PACKAGE + "GetProfile.groovy";
	private String buildRetrieveCriteriaScriptPath = SCRIPT_PACKAGE + "BuildRetrieveCriteria.groovy";

	/**
	 * Taken from ApplicationConfiguration.get() at construction; setting it to null turns off the
	 * extraProperties lookup in buildProperties.
	 */
	private ApplicationConfiguration configuration = ApplicationConfiguration.get();
	private IRetrieveTargetGetter retrieveTargetGetter;
	private IScriptLoader scriptLoader = new ScriptLoader();

	/**
	 * Holds loaded script text, not paths, keyed by the item key that the retrieve script emits;
	 * replaced wholesale by setUpdateScriptPaths.
	 */
	private Map<String, String> updateScripts = Maps.newHashMap();

	private String availabilityConvertScriptPath;
	private String dailyConvertScriptPath;
	private String callbackUrl;
	/**
	 * batch and sequence are sent as the strings "true" or "false" in the job properties.
	 */
	private boolean batch = true;
	private boolean sequence = false;
	private String getProfileUrl;
	private String getProfileMethod;

	private String channelCode;
	private Set<String> extraProperties;
	private String dailyFillAllScriptPath;
	private String availabilityFillAllScriptPath;

	@Override
	public Map<String, Object> buildJob(IRetrieveTask task) {

		// The target is resolved first because its address becomes the retrieve.address property.
		RetrieveTarget retrieveTarget = retrieveTargetGetter.getRetrieveTarget(task);

		Properties properties = buildProperties(task, retrieveTarget.getAddress());

		// "script", "taskScripts" and "properties" are the keys UpdateTaskExecutor.execute reads
		// back when running a job locally.
		Map<String, Object> job = Maps.newHashMap();
		job.put("key", task.getIdentity());
		job.put("script", buildRetrieveScript(task));
		job.put("taskScripts", buildUpdateScripts(task));
		job.put("callback", callbackUrl);
		job.put("priority", task.getPriority());
		job.put("properties", properties);

		return job;
	}

	@Override
	public Properties buildProperties(IRetrieveTask task, String address) {

		// Properties is a Hashtable and rejects null values, which is why optional values such as
		// since, channelCode and the profile settings are checked before being put; the remaining
		// task getters must not return null here.
		Properties properties = new Properties();
		properties.put("retrieve.address", address);
		properties.put("task.description", buildDescription(task));
		properties.put("batch", String.valueOf(batch));
		properties.put("sequence", String.valueOf(sequence));

		// add retrieve properties
		properties.put("retrieve.supplierCode", task.getSupplierCode());
		properties.put("retrieve.hotelCode", task.getHotelCode());
		properties.put("retrieve.start", task.getStart());
		properties.put("retrieve.end", task.getEnd());
		properties.put("retrieve.type", task.getType());

		// add job name
		properties.put("jobName", "BatchARIRequest");

		if (task.getSince() != null) {
			properties.put("retrieve.since", task.getSince());
		}

		// Daily keeps categories as given; other types prefix any category lacking "Availability",
		// e.g. [Rate, AvailabilityInventory] becomes "AvailabilityRate,AvailabilityInventory".
		if (CollectionUtils.isNotEmpty(task.getRequestCategories())) {
			if (RetrieveType.Daily == task.getRetrieveType()) {
				properties.put("retrieve.request.categories", Joiner.on(",").join(task.getRequestCategories()));
			} else {
				List<String> requestCategories = Lists.newArrayList();
				for (String each : task.getRequestCategories()) {
					if (each.contains("Availability")) {
						requestCategories.add(each);
					} else {
						requestCategories.add("Availability" + each);
					}
				}
				properties.put("retrieve.request.categories", Joiner.on(",").join(requestCategories));
			}
		}

		Properties taskProperties = task.getProperties();
		if (MapUtils.isNotEmpty(taskProperties)) {
			for (String key : taskProperties.stringPropertyNames()) {

				// The bare and the "retrieve."-prefixed spellings land on one key; if a task
				// carries both, whichever stringPropertyNames yields last wins. Any other key is
				// namespaced, e.g. "foo" becomes retrieve.properties.foo.
				if ("roomTypeCodes".equals(key) || "retrieve.roomTypeCodes".equals(key)) {
					properties.put("retrieve.roomTypeCodes", taskProperties.getProperty(key));
					continue;
				}
				if ("ratePlanCodes".equals(key) || "retrieve.ratePlanCodes".equals(key)) {
					properties.put("retrieve.ratePlanCodes", taskProperties.getProperty(key));
					continue;
				}

				properties.put("retrieve.properties." + key, taskProperties.getProperty(key));
			}
		}

		// The channel is recorded in the trace even when null, but only a non-null channel goes
		// into the properties.
		PerfTracer.get().message("channel", channelCode);
		if (channelCode != null) {
			properties.put("contract.channelCode", channelCode);
		}
		properties.put("contract.supplierCode", task.getSupplierCode());
		properties.put("advanceCallback", "true");

		if (getProfileUrl != null) {
			properties.put("get.profile.url", getProfileUrl);
		}
		if (getProfileMethod != null) {
			properties.put("get.profile.method", getProfileMethod);
		}

		// Each named key is copied from the application configuration only when it has a value
		// there, and may overwrite a key set above.
		if (this.configuration != null && CollectionUtils.isNotEmpty(extraProperties)) {
			for (String key : this.extraProperties) {
				String value = this.configuration.getProperty(key);
				if (value != null) {
					properties.put(key, value);
				}
			}
		}

		// Applied last, so a subclass's extra properties override every value built above.
		Properties extendProperties = extendProperties(task);
		if (MapUtils.isNotEmpty(extendProperties)) {
			properties.putAll(extendProperties);
		}

		return properties;
	}

	/**
	 * Hook for subclasses; the default null means nothing is added.
	 */
	protected Properties extendProperties(IRetrieveTask task) {
		return null;
	}

	protected String buildDescription(IRetrieveTask task) {
		// Example: supplier S1, hotel H1, type T, no since, start a, end b and categories [X] give
		// "S1-H1-T-null[a~b]-" followed by the retrieve type and "[X]"; without categories the
		// string ends with the retrieve type.
		return String.format("%s-%s-%s-%s[%s~%s]-%s%s", task.getSupplierCode(), task.getHotelCode(), task.getType(),
				task.getSince(), task.getStart(), task.getEnd(), task.getRetrieveType(),
				task.getRequestCategories() == null ? "" : task.getRequestCategories());
	}

	public String buildRetrieveScript(IRetrieveTask task) {

		// Every call reloads the template and all sub-scripts through scriptLoader, so a caching
		// loader decides how often the underlying files are read.
		String template = scriptLoader.loadScript(scriptTemplate);
		String convertScript = buildConvertScript(task);
		String retrieveScript = getRetrieveScript(task);
		String fillAllScript = getFillAllScript(task);
		String getProfileScript = scriptLoader.loadScript(getProfileScriptPath);
		String buildRetrieveCriteriaScript = scriptLoader.loadScript(buildRetrieveCriteriaScriptPath);

		// Each sub-script is registered under the name the template refers to; the fill-all part
		// may be an empty string when no path is configured.
		ScriptBuilder scriptBuilder = new ScriptBuilder(template).addSubScript("ConvertScript", convertScript)
				.addSubScript("RetrieveScript", retrieveScript).addSubScript("GetProfileScript", getProfileScript)
				.addSubScript("BuildRetrieveCriteriaScript", buildRetrieveCriteriaScript)
				.addSubScript("FillAllScript", fillAllScript);

		String script = scriptBuilder.build();
		log.debug("Script is [{}]", script);

		return script;
	}

	/**
	 * The task is not consulted: every task gets the same scripts, each passed through
	 * ScriptBuilder with no sub-scripts and collected into a new map per call.
	 */
	public Map<String, String> buildUpdateScripts(IRetrieveTask task) {

		Map<String, String> updateScripts = Maps.newHashMap();

		Iterator<Map.Entry<String, String>> it = this.updateScripts.entrySet().iterator();
		while (it.hasNext()) {

			Map.Entry<String, String> entry = it.next();
			updateScripts.put(entry.getKey(), new ScriptBuilder(entry.getValue()).build());
		}

		return updateScripts;
	}

	protected String buildConvertScript(IRetrieveTask task) {
		// Daily uses the daily converter; every other type, Availability and OldAvailability
		// alike, uses the availability converter.
		if (RetrieveType.Daily == task.getRetrieveType()) {
			return scriptLoader.loadScript(dailyConvertScriptPath);
		}

		return scriptLoader.loadScript(availabilityConvertScriptPath);
	}

	protected String getRetrieveScript(IRetrieveTask task) {
		// Any type other than Availability and OldAvailability, Daily included, falls through to
		// the daily retrieve script.
		if (RetrieveType.Availability == task.getRetrieveType()) {
			return scriptLoader.loadScript(retrieveAvailabilityScriptPath);
		}
		if (RetrieveType.OldAvailability == task.getRetrieveType()) {
			return scriptLoader.loadScript(retrieveOldAvailabilityScriptPath);
		}

		return scriptLoader.loadScript(retrieveDailyScriptPath);
	}

	protected String getFillAllScript(IRetrieveTask task) {
		// Daily and non-daily types each have an optional fill-all script; an unset path yields an
		// empty string instead of a load.
		if (RetrieveType.Daily == task.getRetrieveType()) {

			if (dailyFillAllScriptPath == null) {
				return "";
			}

			return scriptLoader.loadScript(dailyFillAllScriptPath);
		}

		if (availabilityFillAllScriptPath == null) {
			return "";
		}

		return scriptLoader.loadScript(availabilityFillAllScriptPath);
	}

	public void setRetrieveDailyScriptPath(String retrieveDailyScriptPath) {
		log.info("Register retrieve daily script with [" + retrieveDailyScriptPath + "]");
		this.retrieveDailyScriptPath = retrieveDailyScriptPath;
	}

	public void setRetrieveOldAvailabilityScriptPath(String retrieveOldAvailabilityScriptPath) {
		log.info("Register retrieve old availability script with [" + retrieveOldAvailabilityScriptPath + "]");
		this.retrieveOldAvailabilityScriptPath = retrieveOldAvailabilityScriptPath;
	}

	public void setRetrieveAvailabilityScriptPath(String retrieveAvailabilityScriptPath) {
		log.info("Register retrieve availability script with [" + retrieveAvailabilityScriptPath + "]");
		this.retrieveAvailabilityScriptPath = retrieveAvailabilityScriptPath;
	}

	@Required
	public void setRetrieveTargetGetter(IRetrieveTargetGetter retrieveTargetGetter) {
		this.retrieveTargetGetter = retrieveTargetGetter;
	}

	public void setCallbackUrl(String callbackUrl) {
		log.info("Register callback url with [" + callbackUrl + "]");
		this.callbackUrl = callbackUrl;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public void setAvailabilityConvertScriptPath(String availabilityConvertScriptPath) {
		log.info("Register availability convert script with [" + availabilityConvertScriptPath + "]");
		this.availabilityConvertScriptPath = availabilityConvertScriptPath;
	}

	public void setDailyConvertScriptPath(String dailyConvertScriptPath) {
		log.info("Register daily convert script with [" + dailyConvertScriptPath + "]");
		this.dailyConvertScriptPath = dailyConvertScriptPath;
	}

	/**
	 * Scripts are read immediately through the current scriptLoader and their text is kept. A
	 * custom loader must therefore be set with setScriptLoader before this runs to be used here.
	 * Later changes to the script files are not picked up until this setter runs again. An empty
	 * or null map clears all update scripts.
	 */
	public void setUpdateScriptPaths(Map<String, String> updateScriptPaths) {

		Map<String, String> scripts = Maps.newHashMap();

		if (MapUtils.isNotEmpty(updateScriptPaths)) {

			Iterator<Map.Entry<String, String>> it = updateScriptPaths.entrySet().iterator();
			while (it.hasNext()) {

				Map.Entry<String, String> entry = it.next();
				scripts.put(entry.getKey(), scriptLoader.loadScript(entry.getValue()));
			}
		}

		this.updateScripts = scripts;
	}

	public void setConfiguration(ApplicationConfiguration configuration) {
		this.configuration = configuration;
	}

	public void setExtraProperties(Set<String> extraProperties) {
		this.extraProperties = extraProperties;
	}

	public void setBatch(boolean batch) {
		this.batch = batch;
	}

	public void setSequence(boolean sequence) {
		this.sequence = sequence;
	}

	public void setGetProfileMethod(String getProfileMethod) {
		log.info("Register get profile method with [" + getProfileMethod + "]");
		this.getProfileMethod = getProfileMethod;
	}

	public void setGetProfileScriptPath(String getProfileScriptPath) {
		log.info("Register get profile script with [" + getProfileScriptPath + "]");
		this.getProfileScriptPath = getProfileScriptPath;
	}

	public void setGetProfileUrl(String getProfileUrl) {
		log.info("Register get profile url with [" + getProfileUrl + "]");
		this.getProfileUrl = getProfileUrl;
	}

	public void setScriptTemplate(String scriptTemplate) {
		log.info("Register script template with [" + scriptTemplate + "]");
		this.scriptTemplate = scriptTemplate;
	}

	public void setBuildRetrieveCriteriaScriptPath(String buildRetrieveCriteriaScriptPath) {
		log.info("Register build retrieve criteria script with [" + buildRetrieveCriteriaScriptPath + "]");
		this.buildRetrieveCriteriaScriptPath = buildRetrieveCriteriaScriptPath;
	}

	public void setDailyFillAllScriptPath(String dailyFillAllScriptPath) {
		log.info("Register daily fill all script with [" + dailyFillAllScriptPath + "]");
		this.dailyFillAllScriptPath = dailyFillAllScriptPath;
	}

	public void setAvailabilityFillAllScriptPath(String availabilityFillAllScriptPath) {
		log.info("Register availability fill all script with [" + availabilityFillAllScriptPath + "]");
		this.availabilityFillAllScriptPath = availabilityFillAllScriptPath;
	}

	/**
	 * Affects later loads only; update scripts already loaded by setUpdateScriptPaths keep the
	 * text they were read with.
	 */
	public void setScriptLoader(IScriptLoader scriptLoader) {
		this.scriptLoader = scriptLoader;
	}

}
