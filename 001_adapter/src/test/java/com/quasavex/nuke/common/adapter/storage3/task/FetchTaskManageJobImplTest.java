/*
 * Tests the fetch job and the cron check in the fetch task repository. The first test submits one
 * task to a job built from stub collaborators and waits for it on a queue, because the task runs
 * on another thread. It then checks three things: the fetch conditions are built from the task's
 * day offsets relative to today and from its old timestamp; the update type comes from the task's
 * properties; and the timestamp returned by the fetch replaces the task's timestamp before the
 * task is finished. The second test checks when a daily cron task counts as active.
 */
package com.quasavex.nuke.common.adapter.storage3.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.common.adapter.storage3.fetch.service.Conditions;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.FetchAndSyncChangeService;
import com.quasavex.nuke.common.adapter.storage3.task.entity.FetchTask;
import com.quasavex.nuke.common.adapter.storage3.task.entity.TaskType;
import com.quasavex.nuke.common.adapter.storage3.task.fetch.DefaultFetchTaskRepository;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

public class FetchTaskManageJobImplTest {

    @Test
    public void submittedTaskFetchesItsSpanSinceItsTimestampAndKeepsTheNewOne() throws Exception {
        // These are blocking queues because the stubs are called from the job's worker thread, not
        // the test thread.
        final BlockingQueue<Object[]> fetches = new LinkedBlockingQueue<Object[]>();
        final BlockingQueue<FetchTask> finished = new LinkedBlockingQueue<FetchTask>();
        FetchTaskManageJobImpl job = new FetchTaskManageJobImpl();
        job.setFetchTaskRepository(new TaskRepository<FetchTask>() {
            // The repository stub reports no active tasks and records each finished task for the
            // assertions.
            public List<FetchTask> getActiveTaskList() {
                return Collections.emptyList();
            }

            public void finishTask(FetchTask task) {
                finished.add(task);
            }
        });
        job.setFetchAndSyncChangeService(new FetchAndSyncChangeService() {
            public String fetchAndSyncChange(Conditions conditions, TaskType taskType, String updateType) {
                fetches.add(new Object[] { conditions, taskType, updateType });
                // This returned value is what the test later expects as the task's new timestamp.
                return "T2";
            }
        });
        // The job is started before any submit, and destroy in the finally block releases it even
        // when an assertion fails.
        job.afterPropertiesSet();
        try {
            FetchTask task = new FetchTask();
            task.setHotelCode("H1");
            task.setType(TaskType.Rate);
            // Start and end are day offsets from today: 1 means tomorrow and 30 means today plus
            // 30, as checked below.
            task.setStartDay(1);
            task.setEndDay(30);
            task.setTimestamp("T1");
            Properties properties = new Properties();
            properties.setProperty("UpdateType", "Overlay");
            task.setProperties(properties);

            assertTrue(job.submitTask(task));

            // Waits up to 10 seconds; assertSame requires the very instance that was submitted.
            assertSame(task, finished.poll(10, TimeUnit.SECONDS));
            assertEquals("T2", task.getTimestamp());
            // A plain poll is enough here, because the finished task already carries the fetch
            // result T2, so the fetch has already run.
            Object[] fetch = fetches.poll();
            Conditions conditions = (Conditions) fetch[0];
            assertEquals("H1", conditions.getHotelCode());
            assertEquals(new LocalDate().plusDays(1), conditions.getStart());
            assertEquals(new LocalDate().plusDays(30), conditions.getEnd());
            // The conditions carry the timestamp from before the run, T1.
            assertEquals("T1", conditions.getTimestamp());
            assertEquals(TaskType.Rate, fetch[1]);
            // The UpdateType property is passed on as the third argument.
            assertEquals("Overlay", fetch[2]);
        } finally {
            job.destroy();
        }
    }

    @Test
    public void taskIsActiveOnceItsCronFiredSinceItsLastExecution() {
        DefaultFetchTaskRepository repository = new DefaultFetchTaskRepository();
        FetchTask task = new FetchTask();
        // Fires once a day at midnight.
        task.setCronExpression("0 0 0 * * ?");

        // A task that has never been executed counts as active.
        assertTrue(repository.isActive(task));
        task.setLastExecutedDate(new DateTime().minusDays(2).toDate());
        // A midnight has passed since two days ago, so the task is due.
        assertTrue(repository.isActive(task));
        task.setLastExecutedDate(new Date());
        // An execution right now means no midnight has fired since, so the task is not active.
        assertFalse(repository.isActive(task));
    }
}
