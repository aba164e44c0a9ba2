/*
 * Runs the v2 TaskRepository and the v1 DefaultRetrieveTaskRepository against the database at
 * AriDatabase.URL, through one Hibernate session factory shared by both tests. The table for the
 * v1 entity HotelRetrieveTask is created by hand before the factory opens. Each repository step
 * runs inside a transaction from tx(), and steps that read back what was written clear the session
 * first. Rows are tagged with fresh hotel codes built from System.nanoTime, so runs don't see each
 * other's tasks, and the v2 rows are deleted after the class.
 */
package com.quasavex.nuke.common.adapter.ari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.common.adapter.ari.avail.retrieve.domain.AbstractRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.domain.ErrorMessage;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.defaults.DefaultRetrieveTaskRepository;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.defaults.ErrorMessageDaoImpl;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.defaults.RetrieveTaskDaoImpl;
import com.quasavex.nuke.common.adapter.ari.retrieve.RetrieveType;
import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.RetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.dao.RetrieveTaskDao;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.dao.UpdateTaskDao;
import com.quasavex.nuke.common.adapter.ari.retrieve.service.TaskRepository;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.concurrent.Callable;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.SessionFactory;
import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Pull v1/v2 persistence: cron-due retrieve tasks, update task life cycle, v1 task bookkeeping and errors. */
public class TaskRepositoryJobTest {

    /** The application's own v1 retrieve task entity. */
    @Entity(name = "HotelRetrieveTask")
    @Table(name = "ari_test_retrieve_task")
    public static class HotelRetrieveTask extends AbstractRetrieveTask {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Opened once before all tests and closed after them; tx() and every DAO here use it.
     */
    private static SessionFactory sessionFactory;

    /** the hotel of the v2 tasks, whose tables the example application's schedulers also read */
    private static final String HOTEL = "ARI" + System.nanoTime();

    @BeforeClass
    public static void open() throws Exception {
        Connection connection = DriverManager.getConnection(AriDatabase.URL, "nuke", "nuke");
        // CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so reruns reuse it;
        // DATETIME(3) columns keep milliseconds.
        connection.createStatement().execute("CREATE TABLE IF NOT EXISTS ari_test_retrieve_task (id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,"
                + " create_date DATETIME(3), last_modify_date DATETIME(3), supplier_code VARCHAR(128) NOT NULL, hotel_code VARCHAR(128) NOT NULL,"
                + " type VARCHAR(32), start_day INT, end_day INT, max_length_of_stay INT, priority INT, room_type_codes VARCHAR(255),"
                + " rate_plan_codes VARCHAR(255), properties TEXT, cron_expression VARCHAR(128) NOT NULL, last_executed_date DATETIME(3),"
                + " last_retrieved_date DATETIME(3))");
        connection.close();
        // Maps the two v2 entities, the v1 entity and ErrorMessage.
        sessionFactory = AriDatabase.open(RetrieveTask.class, UpdateTask.class, HotelRetrieveTask.class, ErrorMessage.class);
    }

    @AfterClass
    public static void close() throws Exception {
        sessionFactory.close();
        try (Connection connection = DriverManager.getConnection(AriDatabase.URL, "nuke", "nuke")) {
            // Only rows of this run's hotel are deleted, since other readers use the same tables.
            // HOTEL is ARI followed by digits, so the concatenation stays a plain literal.
            connection.createStatement().execute("delete from update_task where hotel_code = '" + HOTEL + "'");
            connection.createStatement().execute("delete from retrieve_task where hotel_code = '" + HOTEL + "'");
        }
    }

    private static <T> T tx(Callable<T> work) throws Exception {
        // The callables call getCurrentSession(), which needs this transaction around them.
        return AriDatabase.inTransaction(sessionFactory, work);
    }

    @Test
    public void dueRetrieveTasksAndUpdateTaskLifeCycle() throws Exception {
        RetrieveTaskDao retrieveTaskDao = new RetrieveTaskDao();
        retrieveTaskDao.setSessionFactory(sessionFactory);
        final UpdateTaskDao updateTaskDao = new UpdateTaskDao();
        updateTaskDao.setSessionFactory(sessionFactory);
        final TaskRepository repository = new TaskRepository();
        repository.setRetrieveTaskDao(retrieveTaskDao);
        repository.setUpdateTaskDao(updateTaskDao);

        final String hotel = HOTEL;
        // Last retrieved at the epoch, far in the past. The Quartz-style cron fires at second 0 of
        // minute 0 of every hour.
        final RetrieveTask task = TaskConversionTest.retrieveTask(new DateTime(0L));
        task.setHotelCode(hotel);
        task.setCronExpression("0 0 * * * ?");
        tx(new Callable<Void>() {
            public Void call() {
                sessionFactory.getCurrentSession().save(task);
                return null;
            }
        });
        // The saved task must be among the active retrieve tasks. Other rows may be there too, so
        // it is looked up by id.
        assertTrue(tx(new Callable<Boolean>() {
            public Boolean call() {
                for (RetrieveTask each : repository.getActiveRetrieveTasks()) {
                    if (each.getId().equals(task.getId())) {
                        return true;
                    }
                }
                return false;
            }
        }));
        final RetrieveTask loaded = tx(new Callable<RetrieveTask>() {
            public RetrieveTask call() {
                RetrieveTask loaded = repository.getRetrieveTasksByHotelCode(hotel).get(0);
                // Records both the execution and the retrieval as now on the loaded task.
                repository.updateExecutedTime(Lists.newArrayList(loaded), new DateTime());
                repository.updateRetrievedTime(Lists.newArrayList(loaded), new DateTime());
                return loaded;
            }
        });
        assertEquals(task.getId(), loaded.getId());
        List<RetrieveTask> reloaded = tx(new Callable<List<RetrieveTask>>() {
            public List<RetrieveTask> call() {
                // Clearing the session makes the query load fresh entities from the database
                // instead of the instances already held in the session.
                sessionFactory.getCurrentSession().clear();
                return repository.getRetrieveTasksByHotelCode(hotel);
            }
        });
        // The reload shows the stored times: the next cron fire lies ahead, and since is the
        // retrieve time just written.
        assertTrue(reloaded.get(0).nextFireTime().isAfterNow());
        assertTrue(reloaded.get(0).getSince().isAfter(new DateTime().minusMinutes(1)));

        // Builds the update task from the reloaded retrieve task; a unique key keeps it apart from
        // tasks of other runs.
        final UpdateTask updateTask = new UpdateTask(reloaded.get(0));
        updateTask.setKey("k" + System.nanoTime());
        UpdateTask found = tx(new Callable<UpdateTask>() {
            public UpdateTask call() {
                repository.persistent(Lists.newArrayList(updateTask));
                repository.updateStatus(Lists.newArrayList(updateTask), Status.Processing);
                // The cutoff is a minute ahead, so the task just set to Processing is older than
                // it and turns Timeout.
                repository.timeoutProcessingUpdateTask(new DateTime().plusMinutes(1));
                sessionFactory.getCurrentSession().clear();
                return (UpdateTask) repository.getUpdateTask(updateTask.getKey());
            }
        });
        assertEquals(Status.Timeout, found.getStatus());
        assertEquals(hotel, found.getHotelCode());
        assertEquals(RetrieveType.Availability, found.getRetrieveType());
        assertEquals(updateTask.getRequestCategories(), found.getRequestCategories());
        assertTrue(tx(new Callable<Boolean>() {
            public Boolean call() {
                // Counts cover all rows, so at least one Timeout is expected; the task loaded
                // again must also be among the active update tasks.
                return repository.countUpdateTasks().get(Status.Timeout) >= 1
                        && repository.getActiveUpdateTasks().contains(updateTaskDao.getUpdateTask(updateTask.getKey()));
            }
        }));
    }

    @Test
    public void v1RepositoryRecordsRetrievesAndFailures() throws Exception {
        final RetrieveTaskDaoImpl<HotelRetrieveTask> taskDao = new RetrieveTaskDaoImpl<HotelRetrieveTask>();
        taskDao.setSessionFactory(sessionFactory);
        // Called by hand because no container runs this DAO's setup.
        taskDao.afterPropertiesSet();
        ErrorMessageDaoImpl errorDao = new ErrorMessageDaoImpl();
        errorDao.setSessionFactory(sessionFactory);
        final DefaultRetrieveTaskRepository<HotelRetrieveTask> repository = new DefaultRetrieveTaskRepository<HotelRetrieveTask>();
        repository.setRetrieveTaskDao(taskDao);
        repository.setErrorMessageDao(errorDao);

        final HotelRetrieveTask task = new HotelRetrieveTask();
        task.setSupplierCode("SUP");
        task.setHotelCode("ARI" + System.nanoTime());
        task.setCronExpression("0 0 * * * ?");
        // Milliseconds are zeroed, and the reloaded last retrieved time must equal this value
        // exactly.
        final DateTime fireTime = new DateTime().withMillisOfSecond(0);
        HotelRetrieveTask stored = tx(new Callable<HotelRetrieveTask>() {
            public HotelRetrieveTask call() {
                sessionFactory.getCurrentSession().save(task);
                // Writes the insert before the active-task query runs.
                sessionFactory.getCurrentSession().flush();
                assertTrue(repository.getActiveTasks().contains(task));
                // success stores fireTime as the last retrieved time. The fail that follows
                // records an ErrorMessage, and the task is expected to drop out of the active
                // tasks.
                repository.success(task, fireTime);
                repository.updateExecutedTime(Lists.newArrayList(task), fireTime);
                repository.fail(task, "RetrieveChanges", new IllegalStateException("no address"));
                sessionFactory.getCurrentSession().clear();
                return taskDao.getById(task.getId());
            }
        });
        assertEquals(fireTime, stored.getLastRetrievedTime());
        assertFalse(tx(new Callable<Boolean>() {
            public Boolean call() {
                return repository.getActiveTasks().contains(taskDao.getById(task.getId()));
            }
        }));
        Number errors = tx(new Callable<Number>() {
            public Number call() {
                // Counts error rows for this task by its unique hotel code, its id as the key and
                // supplier SUP; the single fail call should leave exactly one.
                return (Number) sessionFactory.getCurrentSession()
                        .createQuery("select count(*) from ErrorMessage where hotel = :hotel and key = :key and supplier = 'SUP'")
                        .setParameter("hotel", task.getHotelCode()).setParameter("key", String.valueOf(task.getId())).uniqueResult();
            }
        });
        assertEquals(1, errors.intValue());
    }
}
