/*
 * Checks how AbstractRetrieveTaskConvertor turns a stored retrieve task into an update task and
 * into change criteria. It also checks how UpdateCallbacker applies an agent callback to the
 * matching update task. retrieveTask() builds the shared fixture, which TaskRepositoryJobTest also
 * uses. The callback test swaps the task repository for a reflection proxy that serves one task
 * and records what is persisted.
 */
package com.quasavex.nuke.common.adapter.ari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.ITaskRepository;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.RetrieveType;
import com.quasavex.nuke.common.adapter.ari.retrieve.Status;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.RetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.service.AbstractRetrieveTaskConvertor;
import com.quasavex.nuke.common.adapter.ari.retrieve.service.UpdateCallbacker;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

/** Rules of pull v2: retrieve task -> update task and criteria, agent callback -> task status. */
public class TaskConversionTest {

    /**
     * An empty anonymous subclass is enough to reach the convertor's concrete methods.
     */
    private final AbstractRetrieveTaskConvertor convertor = new AbstractRetrieveTaskConvertor() {
    };

    static RetrieveTask retrieveTask(DateTime lastRetrieved) {
        RetrieveTask task = new RetrieveTask();
        task.setSupplierCode("SUP");
        task.setHotelCode("H1");
        task.setType("Change");
        task.setRetrieveType(RetrieveType.Availability);
        // Start and end days are offsets from today: 1 and 30 become tomorrow and today plus 30
        // days.
        task.setStartDay(1);
        task.setEndDay(30);
        task.setPriority(3);
        task.setRequestCategories(ImmutableSet.of("Inventory"));
        Properties properties = new Properties();
        properties.setProperty("a", "1");
        task.setProperties(properties);
        task.setLastRetrievedDate(lastRetrieved);
        return task;
    }

    @Test
    public void updateTaskCopiesTheRetrieveTaskUnderANewKey() {
        DateTime since = new DateTime().minusHours(1);
        RetrieveTask task = retrieveTask(since);
        UpdateTask first = (UpdateTask) convertor.toUpdateTask(task);
        UpdateTask second = (UpdateTask) convertor.toUpdateTask(task);

        // Each conversion draws a new key, so converting one retrieve task twice gives two
        // distinct update tasks; the key doubles as the identity.
        assertFalse(first.getKey().equals(second.getKey()));
        assertEquals(first.getKey(), first.getIdentity());
        assertEquals(Status.Pending, first.getStatus());
        assertEquals(new LocalDate().plusDays(1), first.getStart());
        assertEquals(new LocalDate().plusDays(30), first.getEnd());
        // The update task's since is the retrieve task's last retrieved time.
        assertEquals(since, first.getSince());
        assertEquals(Integer.valueOf(3), first.getPriority());
        assertEquals(RetrieveType.Availability, first.getRetrieveType());
        assertEquals(ImmutableSet.of("Inventory"), first.getRequestCategories());
        assertEquals(task.getProperties(), first.getProperties());
    }

    @Test
    public void criteriaAskChangesSinceTheLastRetrieveOrAllAfterMaxHours() {
        DateTime since = new DateTime().minusHours(1);
        // One task was retrieved an hour ago and one 25 hours ago, to land on either side of the
        // age after which a full retrieve is asked for.
        List<RetrieveChangeCriteria> criterias = convertor.toCriterias(Lists.<IRetrieveTask> newArrayList(
                retrieveTask(since), retrieveTask(new DateTime().minusHours(25))));

        assertEquals("Change", criterias.get(0).getType());
        // Since backs off 60 seconds: an hour-old last retrieve becomes that time minus one
        // minute, in epoch milliseconds.
        assertEquals(Long.valueOf(since.minusSeconds(60).getMillis()), criterias.get(0).getSince());
        assertEquals(new LocalDate().plusDays(30), criterias.get(0).getDateSpan().getEnd());
        // Categories are prefixed with the retrieve type, so Inventory becomes
        // AvailabilityInventory.
        assertEquals(ImmutableSet.of("AvailabilityInventory"), criterias.get(0).getRequestCategories());
        // The 25-hour-old task gets a full retrieve, with no since.
        assertEquals("All", criterias.get(1).getType());
        assertNull(criterias.get(1).getSince());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void callbackScriptSetsStatusMessageAndProperties() {
        final UpdateTask task = (UpdateTask) convertor.toUpdateTask(retrieveTask(null));
        final List<Object> persisted = Lists.newArrayList();
        UpdateCallbacker callbacker = new UpdateCallbacker();
        callbacker.setTaskRepository((ITaskRepository<IRetrieveTask, IUpdateTask>) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ITaskRepository.class }, new InvocationHandler() {
                    // getUpdateTask answers only for this task's key. Every other call is taken to
                    // carry a collection of tasks as its first argument, which is recorded as
                    // persisted.
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getUpdateTask")) {
                            return task.getKey().equals(args[0]) ? task : null;
                        }
                        persisted.addAll((Collection<Object>) args[0]);
                        return null;
                    }
                }));

        // An errorMessage marks the task Fail and stores the message. The properties map is merged
        // into the task's properties: retry is added while a, from the fixture, stays.
        callbacker.callback(ImmutableMap.<String, Object> of("key", task.getKey(), "errorMessage", "supplier down",
                "properties", ImmutableMap.of("retry", "2")));
        assertEquals(Status.Fail, task.getStatus());
        assertEquals("supplier down", task.getMessage());
        assertEquals("2", task.getProperties().getProperty("retry"));
        assertEquals("1", task.getProperties().getProperty("a"));

        // A callback with only the key and no errorMessage marks the task Success.
        callbacker.callback(ImmutableMap.<String, Object> of("key", task.getKey()));
        assertEquals(Status.Success, task.getStatus());
        // Each callback persisted the task once, so it appears twice.
        assertEquals(Lists.newArrayList(task, task), persisted);
    }
}
