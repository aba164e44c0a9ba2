/*
 * Runs a traced and tracked tick for its callers, and stores and reads Notes. tick sends two
 * pieces of work, one after the other, to one single-thread executor and blocks on each with
 * get(). So the tracking write is finished before the task that builds the return value starts.
 * Both pieces are wrapped with the injected Tracing. save and load go only through the injected
 * NoteDao, so setTracing and setNoteDao must be called before any of these methods is used.
 */
package com.quasavex.nuke.example.service;

import com.quasavex.nuke.common.module.concurrent.Task;
import com.quasavex.nuke.common.module.performance.TraceRunnable;
import com.quasavex.nuke.common.module.performance.TraceTask;
import com.quasavex.nuke.common.module.performance.Tracing;
import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.performance.log.PerfParameter;
import com.quasavex.nuke.common.module.spring.annotation.SingleSession;
import com.quasavex.nuke.common.module.spring.annotation.TraceParameter;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.quasavex.nuke.common.tracking.Tracker;
import com.quasavex.nuke.common.tracking.support.TrackingCallback;
import com.quasavex.nuke.common.tracking.support.TrackingTemplate;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.transaction.annotation.Transactional;

/**
 * The example's own service. The schedulers of service.xml call {@link #tick(String)}, which the perf and trace
 * interceptors wrap; its parts run in a pool thread, traced into the caller's call tree and tracked for TrackingStatus.
 * {@link #save(List)} and {@link #load(Long)} reach MariaDB through {@link NoteDao}.
 */
public class ExampleService {

    /**
     * One worker thread serves every tick call, so concurrent ticks queue behind each other and
     * each part runs in the order it was submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Tracing tracing;

    private NoteDao noteDao;

    @Perf(operation = "ExampleTick")
    @PerfParameter(name = "source", value = "{0}")
    @PerfDuration(action = "tick", target = "pool")
    @TraceWatch
    @TraceParameter("{0}")
    public String tick(final String source) throws Exception {
        // Waiting with get() before the second submit makes the Tracker message land before the
        // result task runs. A failure in this part leaves tick as an ExecutionException.
        executor.submit(new TraceRunnable(new Runnable() {
            @Override
            public void run() {
                new TrackingTemplate("ExampleTick").execute(new TrackingCallback<Void>() {
                    @Override
                    public Void doInTracker(Tracker tracker) {
                        tracker.info("tick from " + source);
                        return null;
                    }
                });
            }
        }, "track", tracing).synchronize(true)).get();
        // The value comes from the task's call(). For example, source "cron" returns "tick from
        // cron". The task gives source as its key and a fixed priority of 0.
        return executor.submit(new TraceTask<String, String>(new Task<String, String>() {
            @Override
            public String call() {
                return "tick from " + source;
            }

            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public String getKey() {
                return source;
            }
        }, "task", tracing).synchronize(true)).get();
    }

    /**
     * The id is read from the same Note instance after noteDao.save, so the generated id must
     * already be set on it by then. Under Spring's default propagation, the insert joins the
     * caller's transaction or starts a new one.
     */
    @Transactional
    public Long save(List<String> tags) {
        Note note = new Note(tags);
        noteDao.save(note);
        return note.getId();
    }

    /**
     * @return the tags, or null if the two reads did not meet the same Session
     */
    @SingleSession
    public List<String> load(Long id) {
        // The == compares instances, not contents. Two getById calls served by one Hibernate
        // Session give back the same cached Note, while separate Sessions give two objects and so
        // the result is null.
        Note note = noteDao.getById(id);
        return note == noteDao.getById(id) ? note.getTags() : null;
    }

    public void setTracing(Tracing tracing) {
        this.tracing = tracing;
    }

    public void setNoteDao(NoteDao noteDao) {
        this.noteDao = noteDao;
    }
}
