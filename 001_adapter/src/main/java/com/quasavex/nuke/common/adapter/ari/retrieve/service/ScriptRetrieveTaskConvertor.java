package com.quasavex.nuke.common.adapter.ari.retrieve.service;

import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.executor.script.ScriptBuilder;
import com.quasavex.nuke.common.adapter.ari.retrieve.executor.support.IAgentJobBuilder;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.script.IScriptLoader;
import com.quasavex.nuke.common.module.script.ScriptExecuteHelper;
import com.quasavex.nuke.common.module.script.ScriptLoader;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.quasavex.nuke.common.tracking.support.Trackers;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import net.sourceforge.plastosome.json.JSON;

import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class ScriptRetrieveTaskConvertor extends AbstractRetrieveTaskConvertor {

	private static final String SCRIPT_PACKAGE = "classpath:com/quasavex/nuke/common/adapter/ari/retrieve/executor/script/";
	private String buildRetrieveCriteriaPath = SCRIPT_PACKAGE + "BuildRetrieveCriteria.groovy";
	private IAgentJobBuilder jobBuilder;
	private ProfileGetter profileGetter;
	private IScriptLoader scriptLoader = new ScriptLoader();

	@Override
	@PerfDuration(action = "convert", target = "Task")
	public List<RetrieveChangeCriteria> toCriterias(Collection<IRetrieveTask> tasks) {
		// The HashMultimap drops duplicate supplier and hotel pairs, so a hotel shared by many
		// tasks is fetched once.
		Multimap<String, String> hotelCodes = HashMultimap.create();

		for (IRetrieveTask task : tasks) {
			hotelCodes.put(task.getSupplierCode(), task.getHotelCode());
		}

		// The script is built once per call and shared by every task in the loop.
		final String script = buildScript();
		final Map<String, Map<String, Object>> profiles = getProfiles(hotelCodes);

		ScriptExecuteHelper helper = new ScriptExecuteHelper("Profile2CriteriaScript", script);
		List<RetrieveChangeCriteria> criterias = Lists.newArrayList();
		for (IRetrieveTask task : tasks) {
			Map<String, Object> eachProfiles = profiles.get(task.getSupplierCode());
			Object profile = null;
			if (eachProfiles != null) {
				profile = eachProfiles.get(task.getHotelCode());
			}
			// Tasks without a profile are skipped with a warning. The returned list can be shorter
			// than the input and does not line up with it by index.
			if (profile == null) {
				Trackers.getTracker().warn("Profile not found by hotel [" + task.getHotelCode() + "]");
				continue;
			}
			Properties properties = jobBuilder.buildProperties(task, "");
			Object object = executeScript(helper, properties, profile);
			// The script's result is mapped to RetrieveChangeCriteria through JSON, so its field
			// names must match the criteria properties.
			RetrieveChangeCriteria criteria = JSON.toJavaObject(JSON.toJSONObject(object), RetrieveChangeCriteria.class);
			criterias.add(criteria);
		}
		return criterias;
	}

	/**
	 * Each script run, the script build and the profile fetch are timed separately under their own
	 * PerfTracer action and target names.
	 */
	protected Object executeScript(final ScriptExecuteHelper helper, final Properties properties, final Object profile) {
		return PerfTracer.get().duration("execute", "script", new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return helper.execute(ImmutableMap.of("properties", properties, "profile", profile));
			}
		});
	}

	protected String buildScript() {
		return PerfTracer.get().duration("build", "Script", new Callable<String>() {
			@Override
			public String call() throws Exception {
				return new ScriptBuilder(scriptLoader.loadScript(buildRetrieveCriteriaPath)).build();
			}
		});
	}

	protected Map<String, Map<String, Object>> getProfiles(final Multimap<String, String> hotelCodes) {
		return PerfTracer.get().duration("fetch", "profile",
				new Callable<Map<String, Map<String, Object>>>() {
					@Override
					public Map<String, Map<String, Object>> call() throws Exception {
						return profileGetter.getProfiles(hotelCodes);
					}
				});
	}

	public void setBuildRetrieveCriteriaPath(String buildRetrieveCriteriaPath){
		this.buildRetrieveCriteriaPath = buildRetrieveCriteriaPath;
	}

	/**
	 * Spring requires this to be set, since toCriterias calls it for every task that has a
	 * profile.
	 */
	@Required
	public void setJobBuilder(IAgentJobBuilder jobBuilder) {
		this.jobBuilder = jobBuilder;
	}

	@Required
	public void setProfileGetter(ProfileGetter profileGetter) {
		this.profileGetter = profileGetter;
	}

	public void setScriptLoader(IScriptLoader scriptLoader) {
		this.scriptLoader = scriptLoader;
	}

}
