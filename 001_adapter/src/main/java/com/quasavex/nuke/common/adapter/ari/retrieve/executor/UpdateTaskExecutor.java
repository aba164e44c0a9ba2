/*
 * Runs update tasks in two ways: submit sends a freshly built job to a remote agent over RPC,
 * while execute runs the same kind of job locally through scripts and reports the outcome through
 * the callbacker. Both paths start from jobBuilder.buildJob, so the retrieve script, the per-key
 * update scripts and the properties come from one place. The agent endpoint is chosen per supplier
 * code from agentUrls, falling back to defaultAgentUrl. When lock is on, lockingQueue.tryLock
 * gates each submission. A task whose submission the agent accepts is marked Processing and saved
 * through taskRepository.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.executor;

import com.quasavex.nuke.common.adapter.NukePerfErrorTracer;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateCallbacker;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTaskExecutor;
import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.adapter.ari.retrieve.executor.support.IAgentJobBuilder;
import com.quasavex.nuke.common.adapter.ari.retrieve.executor.support.ILockingQueue;
import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfParameter;
import com.quasavex.nuke.common.module.performance.log.PerfParameters;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.script.ScriptExecuteHelper;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.quasavex.nuke.common.ws.client.JSONRPCClient;
import com.quasavex.nuke.common.ws.client.RPCClient;
import com.quasavex.nuke.common.ws.client.http.HttpConnectionContext;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.sourceforge.plastosome.json.JSON;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class UpdateTaskExecutor implements IUpdateTaskExecutor {

	private static final Logger log = LoggerFactory.getLogger(UpdateTaskExecutor.class);
	private IAgentJobBuilder jobBuilder;
	private IUpdateCallbacker updateCallbacker;
	private ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository;
	private ILockingQueue lockingQueue;
	private String defaultAgentUrl;
	
	/**
	 * When false, submit never consults lockingQueue, so lockingQueue may be left unset; when
	 * true, a task is sent only if tryLock returns true.
	 */
	private boolean lock = false;
	/**
	 * Agent endpoints keyed by upper-cased supplier code, filled by setAgentUrls and read by
	 * getAgentUrl.
	 */
	private final Map<String, String> agentUrls = Maps.newHashMap();
	@SuppressWarnings("deprecation")
	private RPCClient agentClient = new JSONRPCClient();

	/**
	 * Only Boolean.TRUE selects the gzip request path in submit; false or null use the plain call.
	 */
	private Boolean gzip = false;

	@Override
	@Perf(operation = "BatchARIRequest", errorTracer = NukePerfErrorTracer.class)
	@PerfParameters(value = { @PerfParameter(name = "identity", value = "identity"),
			@PerfParameter(name = "supplier", value = "supplierCode"),
			@PerfParameter(name = "hotel", value = "hotelCode"),
			@PerfParameter(name = "type", value = "type"),
			@PerfParameter(name = "retrieve.type", value = "retrieveType"),
			@PerfParameter(name = "start.date", value = "start"),
			@PerfParameter(name = "end.date", value = "end"),
			@PerfParameter(name = "request.categories", value = "requestCategories")
	})
	public void execute(final IUpdateTask task) {

		Map<String, Object> job = jobBuilder.buildJob(task);
		// The job's properties are converted to a JSON object so that the same value can be bound
		// as "properties" into both the retrieve script and every update script.
		Object properties = JSON.toJSONObject(job.get("properties"));
		String retrieveScript = (String) job.get("script");

		// The retrieve script must return a list of maps; each map is one retrieved item whose
		// "key" entry names the update script that will consume it.
		List<Map<String, Object>> retrieveDatas = (List<Map<String, Object>>)
				 new ScriptExecuteHelper("RetrieveScript", retrieveScript).execute(ImmutableMap.of("properties", properties));

		log.info("Retrieve [{}] datas", retrieveDatas.size());
		if (log.isDebugEnabled()) {
			for (Map<String, Object> each : retrieveDatas) {
				log.debug("Retrieve results : [{}]", each);
			}
		}

		final List<Object> updateResults = Lists.newArrayList();
		final Map<String, String> updateScripts = (Map<String, String>) job.get("taskScripts");
		Object updateResult;

		// With no update scripts or no retrieved items the loop is skipped, yet the callback below
		// still fires with an empty results list.
		if (MapUtils.isNotEmpty(updateScripts) && CollectionUtils.isNotEmpty(retrieveDatas)) {
			for (final Map<String, Object> retrieveData : retrieveDatas) {

				// Each update runs as its own timed "message" step in the current performance
				// trace; results are appended in retrieve order, so results[i] belongs to
				// retrieveDatas[i].
				updateResult = PerfTracer.get().duration(null, "message", new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						// The item's key selects its script, e.g. an item with key "Rate" runs
						// taskScripts.get("Rate") under the name UpdateScript_Rate, with the item
						// itself bound as "parameter".
						String key = (String) retrieveData.get("key");
						String updateScript = updateScripts.get(key);

						Object updateResult = new ScriptExecuteHelper("UpdateScript_" + key, updateScript)
								.execute(ImmutableMap.of("properties", properties, "parameter", (Object) retrieveData));

						return updateResult;
					}
				}, true);
				updateResults.add(updateResult);
			}
		}

		// The callback payload pairs the task identity with the full job and the ordered update
		// results.
		Map<String, Object> jobResult = Maps.newHashMap();
		jobResult.put("key", task.getIdentity());
		jobResult.put("job", job);
		jobResult.put("results", updateResults);

		updateCallbacker.callback(jobResult);
	}

	@Override
	public void submit(IUpdateTask task) {

		// Defaults to sending; only an enabled lock with a failed tryLock causes the task to be
		// skipped and logged.
		boolean submitEnable = true;
		if (Boolean.TRUE.equals(lock)) {
			submitEnable = lockingQueue.tryLock(task);
		}
		
		if (!submitEnable) {
			log.info("Task [{}] with hotel [{}] is locking and ignore to submit to agent", task.getIdentity(), task.getHotelCode());
			return ;
		}

		Boolean submitted = false;

		// The gzip path wraps the URL and passes a connection context set to gzip; both paths
		// build a new job from the task and call the agent's "submit" method.
		if (Boolean.TRUE.equals(gzip)) {
			HttpConnectionContext context = new HttpConnectionContext();
			context.setZipType("gzip");
			submitted = (Boolean) agentClient.service(new URLWrapper(getAgentUrl(task), "agent.url"), "submit", context,
					(Object) jobBuilder.buildJob(task));
		} else {
			submitted = (Boolean) agentClient.service(getAgentUrl(task), "submit", (Object) jobBuilder.buildJob(task));
		}

		// Only an explicit Boolean.TRUE reply counts as accepted; false or null leave the task's
		// status and stored state untouched.
		if (Boolean.TRUE.equals(submitted)) {
			task.setStatus(Status.Processing);
			taskRepository.persistent(Lists.newArrayList(task));
		}
	}

	protected String getAgentUrl(IUpdateTask task) {

		// Keys were upper-cased when registered, so matching ignores the case of the supplier
		// code: supplier "abc" matches an entry registered as " abc ". A missing or blank entry
		// returns defaultAgentUrl.
		String agentUrl = agentUrls.get(StringUtils.upperCase(task.getSupplierCode()));
		if (StringUtils.isBlank(agentUrl)) {
			return defaultAgentUrl;
		}

		return agentUrl;
	}

	@Required
	public void setTaskRepository(ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository) {
		this.taskRepository = taskRepository;
	}

	@Required
	public void setJobBuilder(IAgentJobBuilder jobBuilder) {
		this.jobBuilder = jobBuilder;
	}

	public void setUpdateCallbacker(IUpdateCallbacker updateCallbacker) {
		this.updateCallbacker = updateCallbacker;
	}

	public void setAgentClient(RPCClient agentClient) {
		this.agentClient = agentClient;
	}

	@Deprecated
	public void setDefaultAgentURL(String defaultAgentURL) {
		setDefaultAgentUrl(defaultAgentURL);
	}

	public void setAgentUrls(String agentUrls) {
		log.info("Register agent urls with [" + agentUrls + "]");
		// Clearing first makes each call replace the whole mapping; a blank argument leaves it
		// empty, so every supplier goes to the default URL.
		this.agentUrls.clear();

		if (StringUtils.isBlank(agentUrls)) {
			return;
		}

		// Entries are comma separated as key->url, e.g. " abc -> urlA ,def->urlB" gives ABC=urlA
		// and DEF=urlB; a repeated key keeps the last url.
		String[] strings = agentUrls.split(",");

		for (String each : strings) {
			int indexOf = each.indexOf("->");
			if (indexOf < 0) {
				// Entries before the one lacking "->" have already been put, so the map keeps them
				// when this is thrown.
				throw new IllegalArgumentException("[" + agentUrls + "] is invalid");
			}
			String key = each.substring(0, indexOf);
			String value = each.substring(indexOf + 2);

			this.agentUrls.put(StringUtils.upperCase(StringUtils.trim(key)), StringUtils.trim(value));
		}

	}

	public void setDefaultAgentUrl(String defaultAgentUrl) {
		log.info("Register default agent url with [" + defaultAgentUrl + "]");
		this.defaultAgentUrl = defaultAgentUrl;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public void setLockingQueue(ILockingQueue lockingQueue) {
		this.lockingQueue = lockingQueue;
	}
	
	public void setGzip(Boolean gzip) {
		this.gzip = gzip;
	}
}
