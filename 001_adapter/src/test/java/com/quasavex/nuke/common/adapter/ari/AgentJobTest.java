/*
 * Runs the agent side of a pull job in memory. builder() wires an AgentJobBuilder with a script
 * loader that serves the inline SCRIPTS and with a target getter. The first test has
 * ScriptRetrieveTaskConvertor turn a task into RetrieveChangeCriteria. The second has
 * UpdateTaskExecutor run the whole job and hand its result to a callback that copies it into a
 * map. Both tests build their task with TaskConversionTest.retrieveTask.
 */
package com.quasavex.nuke.common.adapter.ari;

import static org.junit.Assert.assertEquals;

import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTargetGetter;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateCallbacker;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.executor.UpdateTaskExecutor;
import com.quasavex.nuke.common.adapter.ari.retrieve.executor.support.AgentJobBuilder;
import com.quasavex.nuke.common.adapter.ari.retrieve.service.ProfileGetter;
import com.quasavex.nuke.common.adapter.ari.retrieve.service.RetrieveTarget;
import com.quasavex.nuke.common.adapter.ari.retrieve.service.ScriptRetrieveTaskConvertor;
import com.quasavex.nuke.common.module.script.IScriptLoader;
import com.quasavex.nuke.common.module.script.ScriptLoader;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * Pull v2, agent side run locally: the built job script (template + profile + criteria + retrieve + convert) feeds
 * the update scripts and the results go to the callback. The supplier retrieve and the user's convert/update scripts
 * are given inline.
 */
public class AgentJobTest {

    /**
     * Each script passes on what it got, so the final string shows the whole path: retrieve echoes
     * criteria fields, convert wraps them in one item whose key Push selects test:push, and push
     * names the hotel, categories, type and contract channel code.
     */
    private static final Map<String, String> SCRIPTS = ImmutableMap.of(
            "test:retrieve", "return [hotel: criteria.hotelCode, categories: criteria.requestCategories, type: criteria.type]",
            "test:convert", "return [[key: 'Push', hotel: data.hotel, categories: data.categories.join(','), type: data.type]]",
            "test:push", "return 'pushed ' + parameter.hotel + ' ' + parameter.categories + ' ' + parameter.type + ' to ' + properties['contract.channelCode']");

    private static AgentJobBuilder builder() {
        AgentJobBuilder builder = new AgentJobBuilder();
        builder.setScriptLoader(new IScriptLoader() {
            public String loadScript(String location) {
                // Locations not in SCRIPTS go to a ScriptLoader, so any script the builder loads
                // by another path comes from there.
                return SCRIPTS.containsKey(location) ? SCRIPTS.get(location) : new ScriptLoader().loadScript(location);
            }
        });
        builder.setRetrieveTargetGetter(new IRetrieveTargetGetter() {
            public RetrieveTarget getRetrieveTarget(IRetrieveTask task) {
                return new RetrieveTarget(task.getSupplierCode(), "http://127.0.0.1:1/ari", task.getRetrieveType());
            }

            public Map<IRetrieveTask, RetrieveTarget> getRetrieveTargets(Collection<IRetrieveTask> tasks) {
                return null;
            }
        });
        builder.setChannelCode("CH");
        builder.setGetProfileUrl("");
        builder.setGetProfileMethod("");
        builder.setRetrieveAvailabilityScriptPath("test:retrieve");
        builder.setAvailabilityConvertScriptPath("test:convert");
        // The key Push matches the key field set by test:convert, which is how a converted item
        // reaches test:push.
        builder.setUpdateScriptPaths(ImmutableMap.of("Push", "test:push"));
        return builder;
    }

    @Test
    public void criteriaScriptBuildsCriteriaFromJobPropertiesAndProfile() {
        ScriptRetrieveTaskConvertor convertor = new ScriptRetrieveTaskConvertor();
        convertor.setJobBuilder(builder());
        convertor.setProfileGetter(new ProfileGetter() {
            public Map<String, Map<String, Object>> getProfiles(Multimap<String, String> hotelCodes) {
                // Profiles are keyed by supplier SUP, then by hotel H1. maxLengthOfStay 3 is
                // expected to become LOS candidates 1, 2 and 3, and the text BAR, PKG the rate
                // plan set BAR and PKG with the space dropped.
                Map<String, Object> profile = ImmutableMap.<String, Object> of("maxLengthOfStay", 3, "ratePlanCodes", "BAR, PKG");
                return ImmutableMap.<String, Map<String, Object>> of("SUP", ImmutableMap.<String, Object> of("H1", profile));
            }
        });
        DateTime since = new DateTime().minusHours(1);
        RetrieveChangeCriteria criteria = convertor.toCriterias(
                Collections.<IRetrieveTask> singletonList(TaskConversionTest.retrieveTask(since))).get(0);

        assertEquals("H1", criteria.getHotelCode());
        assertEquals("Change", criteria.getType());
        // The since instant is carried as epoch milliseconds, and the span is expected to start
        // tomorrow by the local clock.
        assertEquals(Long.valueOf(since.getMillis()), criteria.getSince());
        assertEquals(new LocalDate().plusDays(1), criteria.getDateSpan().getStart());
        assertEquals(ImmutableSet.of(1, 2, 3), criteria.getLosCandidates());
        assertEquals(ImmutableSet.of("BAR", "PKG"), criteria.getRatePlanCodes());
        assertEquals(ImmutableSet.of("AvailabilityInventory"), criteria.getRequestCategories());
        assertEquals("1", criteria.getProperties().getProperty("a"));
    }

    @Test
    public void jobScriptRetrievesConvertsAndFeedsTheUpdateScripts() {
        AgentJobBuilder builder = builder();

        // Filled by the callback, which returns true for every result.
        final Map<String, Object> jobResult = new java.util.HashMap<String, Object>();
        UpdateTaskExecutor executor = new UpdateTaskExecutor();
        executor.setJobBuilder(builder);
        executor.setUpdateCallbacker(new IUpdateCallbacker() {
            public boolean callback(Map<String, Object> result) {
                jobResult.putAll(result);
                return true;
            }
        });

        UpdateTask task = new UpdateTask(TaskConversionTest.retrieveTask(new DateTime().minusHours(1)));
        task.setKey("job-1");
        executor.execute(task);

        assertEquals("job-1", jobResult.get("key"));
        // There is one result because test:convert returns one item. H1, AvailabilityInventory and
        // Change are the criteria values asserted in the first test, and CH is the channel code
        // set in builder().
        assertEquals(Collections.singletonList("pushed H1 AvailabilityInventory Change to CH"), jobResult.get("results"));
    }
}
