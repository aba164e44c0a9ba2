/*
 * Handles the result of a finished job: it can release the job's lock in a locking queue, hands
 * the raw result to a Groovy callback script, and writes the status, message and properties the
 * script returns onto the matching update task. Tasks are looked up and saved through the injected
 * task repository, keyed by the result's "key" entry. The script helper is built when the object
 * is created and again whenever the script loader or script path changes, so setters can be called
 * in either order.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.service;

import com.quasavex.nuke.common.adapter.NukePerfErrorTracer;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateCallbacker;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.adapter.ari.retrieve.executor.script.ScriptBuilder;
import com.quasavex.nuke.common.adapter.ari.retrieve.executor.support.ILockingQueue;
import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfParameter;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.script.IScriptLoader;
import com.quasavex.nuke.common.module.script.ScriptExecuteHelper;
import com.quasavex.nuke.common.module.script.ScriptLoader;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class UpdateCallbacker implements IUpdateCallbacker {

    private static final Logger log = LoggerFactory.getLogger(UpdateCallbacker.class);

    private static final String DEFAULT_CALLBACK_SCRIPT_PATH =
            "classpath:com/quasavex/nuke/common/adapter/ari/retrieve/service/UpdateResultCallback.groovy";

    private ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository;

    private ILockingQueue lockingQueue;

    /**
     * When true and a locking queue is set, each callback first releases the lock held for the
     * job.
     */
    private boolean lock = false;

    private String callbackScriptPath = DEFAULT_CALLBACK_SCRIPT_PATH;

    private IScriptLoader scriptLoader = new ScriptLoader();

    /**
     * Field initializers run in declaration order, so scriptLoader and callbackScriptPath must
     * stay declared above this line or the first build would see nulls.
     */
    private ScriptExecuteHelper scriptHelper = buildScriptHelper();

    @Override
    @Perf(operation = "TaskCallback", errorTracer = NukePerfErrorTracer.class)
    @PerfParameter(name = "key", value = "key")
    public boolean callback(Map<String, Object> jobResult) {
        log.debug("Lock :{}, lockingQueue: {}", lock, lockingQueue);

        // The release comes before the script runs, so it still happens if the script or the save
        // below throws.
        if (lock && lockingQueue != null) {
            lockingQueue.releaseLock(jobResult);
        }

        // let the callback script interpret the job result
        Map<String, ?> result = (Map<String, ?>) scriptHelper.execute(ImmutableMap.of("jobResult", jobResult));

        // The script must return a map whose "status" is a Status, whose "errorMessage" is a
        // String and whose "properties" is a map, or these casts fail.
        Status status = (Status) result.get("status");
        String errorMessage = (String) result.get("errorMessage");
        Map<String, Object> properties = (Map<String, Object>) result.get("properties");

        PerfTracer.get().message("task.result", status);
        // Line breaks are removed so the message is recorded on one line; a null message stays
        // null.
        PerfTracer.get().message("task.message", StringUtils.replace(errorMessage, "\n", ""));
        PerfTracer.get().message("task.properties", properties);

        Object identity = jobResult.get("key");
        IUpdateTask updateTask = null;
        if (identity != null) {
            updateTask = taskRepository.getUpdateTask(identity);
        }
        // A result with no "key", or with an unknown key, changes nothing; it still counts as
        // handled unless the script reported Fail, in which case the error message is thrown.
        if (updateTask == null) {
            log.warn("Update task [" + identity + "] is not found");
            if (status == Status.Fail) {
                throw new IllegalStateException(errorMessage);
            }
            return true;
        }
        // The status is always overwritten, while the message is set only when the script supplied
        // non-blank text, so an earlier message is kept otherwise.
        updateTask.setStatus(status);

        if (StringUtils.isNotBlank(errorMessage)) {
            updateTask.setMessage(errorMessage);
        }
        // New properties are merged over the task's existing ones, so keys the script did not
        // return keep their old values.
        if (properties != null && !properties.isEmpty()) {
            Properties taskProperties = updateTask.getProperties();
            if (taskProperties == null) {
                taskProperties = new Properties();
            }
            taskProperties.putAll(properties);
            updateTask.setProperties(taskProperties);
        }
        // Saves the changed task through the repository as a single-item list.
        taskRepository.persistent(Lists.newArrayList(updateTask));

        return true;
    }

    /**
     * Loads the script from callbackScriptPath through scriptLoader on every call, so each setter
     * below reads the script again.
     */
    protected ScriptExecuteHelper buildScriptHelper() {
        return new ScriptExecuteHelper("CallbackScript", new ScriptBuilder(scriptLoader.loadScript(callbackScriptPath)).build());
    }

    @Required
    public void setTaskRepository(ITaskRepository<IRetrieveTask, IUpdateTask> taskRepository) {
        this.taskRepository = taskRepository;
    }

    public void setLockingQueue(ILockingQueue lockingQueue) {
        this.lockingQueue = lockingQueue;
    }

    /**
     * Rebuilds the helper right away so the new loader is used for the current path.
     */
    public void setScriptLoader(IScriptLoader scriptLoader) {
        this.scriptLoader = scriptLoader;
        this.scriptHelper = buildScriptHelper();
    }

    /**
     * Rebuilds the helper right away; a path the loader cannot read fails here, not at callback
     * time.
     */
    public void setCallbackScriptPath(String callbackScriptPath) {
        log.info("Register callback script with [{}]", callbackScriptPath);
        this.callbackScriptPath = callbackScriptPath;
        this.scriptHelper = buildScriptHelper();
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
