/*
 * Periodically runs a configured check script against every update task in Checking status. Each
 * task is checked in parallel on a small thread pool. A task is persisted only when the script
 * returns Boolean.TRUE. The script is loaded from checkScriptPath through scriptLoader and wrapped
 * in a ScriptExecuteHelper, which is rebuilt whenever either setter changes. When the path is
 * blank, startup does nothing, so neither the schedule nor the pool exists.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.scheduling;

import com.quasavex.nuke.common.adapter.NukePerfErrorTracer;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.RetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.executor.script.ScriptBuilder;
import com.quasavex.nuke.common.module.concurrent.Task;
import com.quasavex.nuke.common.module.concurrent.TaskExecuteManager;
import com.quasavex.nuke.common.module.concurrent.ThreadPoolTaskExecuteManager;
import com.quasavex.nuke.common.module.config.Configuration;
import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfParameter;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.script.IScriptLoader;
import com.quasavex.nuke.common.module.script.ScriptExecuteHelper;
import com.quasavex.nuke.common.module.script.ScriptLoader;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Required;

/**
 * 属性：
 * check.extra.properties 执行check脚本的时候新增的参数
 * {@link #checkScriptPath} check脚本路径
 */
public class CheckScheduler extends AbstractScheduler {
    private static final int THREAD_SIZE = 5;
    private ITaskRepository<RetrieveTask, UpdateTask> taskRepository;
    private String checkScriptPath;
    private IScriptLoader scriptLoader = new ScriptLoader();
    /**
     * Rebuilt by setCheckScriptPath and setScriptLoader. Whichever is called last produces a
     * helper from the final path and loader.
     */
    private ScriptExecuteHelper scriptHelper;
    /**
     * Pool size used when startup creates the executor, and pushed to the live pool by
     * setThreadSize afterwards.
     */
    private int threadSize = THREAD_SIZE;
    private TaskExecuteManager<String> executor;
    private Configuration configuration;

    @Override
    public void startup() {
        if (StringUtils.isBlank(checkScriptPath)) {
            log.info(getScheduleName() + " is closed");
            return;
        }
        super.startup();
        // The pool is created after the schedule is started. Runs only begin after initialDelay,
        // which is 60 seconds by default, so the first execute() normally finds the executor set.
        executor = new ThreadPoolTaskExecuteManager(threadSize, "CheckingThread");
    }

    @Override
    public void execute() {
        List<UpdateTask> updateTasks = taskRepository.getUpdateTasks(Status.Checking);
        // The total is recorded before the empty check, so runs with no Checking tasks still
        // report zero.
        PerfTracer.get().count("total.task", updateTasks.size());

        if (CollectionUtils.isEmpty(updateTasks))
            return;

        // Each update task becomes one Task keyed and prioritised by the update task itself. All
        // of them are handed to the pool in a single invokeAll call.
        List<Task<String, Void>> tasks = Lists.newArrayList();
        for (final UpdateTask updateTask : updateTasks) {
            tasks.add(new Task<String, Void>() {
                @Override
                public Void call() throws Exception {
                    checkTask(updateTask);
                    return null;
                }

                @Override
                public String getKey() {
                    return updateTask.getKey();
                }

                public int getPriority() {
                    return updateTask.getPriority();
                }
            });
        }
        executor.invokeAll(tasks);
    }

    @Perf(operation = "CheckUpdate", errorTracer = NukePerfErrorTracer.class)
    @PerfParameter(name = "key", value = "key")
    protected void checkTask(UpdateTask task) {
        try {
            // The script receives two bindings: "task", the UpdateTask, and "properties", freshly
            // built for each task.
            Object result = scriptHelper.execute(ImmutableMap.of(
                "task", (Object) task,
                "properties", buildProperties()));

            if (Boolean.TRUE.equals(result)) {
                taskRepository.persistent(Lists.newArrayList(task));
            }
        } catch (RuntimeException e) {
            log.error("Check failed on task [" + task.getKey() + "]", e);
            throw e;
        }
    }

    /**
     * Reads the key set named by "check.extra.properties" and copies each key's configured value
     * into the result. For example, keys {a, b} give a=value of a and b=value of b. With no keys
     * listed, the result is empty. Properties rejects null values like any Hashtable, so each
     * listed key needs a value.
     */
    protected Properties buildProperties() {
        Properties properties = new Properties();
        Set<String> keys = configuration.getSet("check.extra.properties");
        if (CollectionUtils.isNotEmpty(keys)) {
            for (String key : keys) {
                properties.put(key, configuration.getProperty(key));
            }
        }
        return properties;
    }

    /**
     * Loads and builds the script on every call. It returns null while the path is blank.
     */
    protected ScriptExecuteHelper buildScriptHelper() {
        if (StringUtils.isBlank(checkScriptPath))
            return null;

        return new ScriptExecuteHelper(
            "CheckScript",
            new ScriptBuilder(scriptLoader.loadScript(checkScriptPath)).build()
        );
    }

    @Required
    public void setTaskRepository(
        ITaskRepository<RetrieveTask, UpdateTask> taskRepository) {
        this.taskRepository = taskRepository;
    }

    public void setCheckScriptPath(String checkScriptPath) {
        log.info("Register check script with [{}]", checkScriptPath);
        this.checkScriptPath = checkScriptPath;
        this.scriptHelper = buildScriptHelper();
    }

    public void setScriptLoader(IScriptLoader scriptLoader) {
        this.scriptLoader = scriptLoader;
        this.scriptHelper = buildScriptHelper();
    }

    /**
     * Before startup only the field changes. Once a ThreadPoolTaskExecuteManager exists, its
     * maximum thread count is updated in place.
     */
    public void setThreadSize(int threadSize) {
        log.info("Set thread size to [{}]", threadSize);
        this.threadSize = threadSize;
        if (this.executor instanceof ThreadPoolTaskExecuteManager) {
            ((ThreadPoolTaskExecuteManager) executor).setMaxThreadSize(threadSize);
        }
    }

    @Required
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }
}
