/*
 * Runs Groovy scripts through the ScriptLoader bean of the example application. A classpath
 * greeting script gets one argument and returns a string. A configpath summary script gets a list
 * of items, an object path, three resource service beans and an in-memory logger, and returns a
 * map. The test checks the totals read back through the S3 and local services, the written texts,
 * and the single log line.
 */
package com.quasavex.nuke.example.script;

import com.quasavex.nuke.example.ExampleApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.google.common.collect.ImmutableMap;
import com.quasavex.nuke.common.module.groovy.MemoryWriterLogger;
import com.quasavex.nuke.common.module.script.ScriptExecuteHelper;
import com.quasavex.nuke.common.module.script.ScriptLoader;

/**
 * Scripts loaded by the example's ScriptLoader run with their arguments and the example's resource services.
 */
public class ScriptJobsTest {

    @Test
    public void scriptRunsWithArgumentsAndTheResourceServices() throws Exception {
        ScriptLoader scriptLoader = ExampleApp.bean("scriptLoader", ScriptLoader.class);
        // The greeting script receives only the name argument and returns the formatted greeting.
        assertEquals("Hello, Ann!", new ScriptExecuteHelper(scriptLoader.loadScript("classpath:scripts/greeting.groovy"))
                .execute(ImmutableMap.<String, Object>of("name", "Ann")));

        StringWriter logText = new StringWriter();
        Map<String, Object> arguments = new HashMap<String, Object>();
        // Two items with amounts 2 and 3 give count 2 and total 5.
        arguments.put("items", Arrays.asList(ImmutableMap.of("amount", 2), ImmutableMap.of("amount", 3)));
        // A nanoTime-based path gives each run its own object.
        arguments.put("path", "/orders/" + System.nanoTime() + ".json");
        // The beans are handed to the script as plain Objects; the test never calls them itself.
        arguments.put("s3", ExampleApp.bean("s3ResourceService", Object.class));
        arguments.put("local", ExampleApp.bean("localResourceService", Object.class));
        arguments.put("temp", ExampleApp.bean("tempFileService", Object.class));
        // The logger writes into logText, so the line the script logs can be matched exactly.
        arguments.put("log", new MemoryWriterLogger(logText));
        Map<?, ?> result = (Map<?, ?>) new ScriptExecuteHelper("Summary", scriptLoader.loadScript("configpath:WEB-INF/scripts/summary.groovy"))
                .execute(arguments);

        assertEquals("5", String.valueOf(result.get("s3Total")));
        assertEquals("5", String.valueOf(result.get("localTotal")));
        assertEquals("total=5", result.get("s3Text"));
        assertEquals("total=5", result.get("fileText"));
        // The regex requires exactly one line: level, a timestamp made of digits, dashes, colons
        // and spaces, then the path and the summary map, ending in a newline.
        assertTrue(logText.toString(), logText.toString().matches("INFO \\| [-0-9: ]+ \\| summary of /orders/\\d+\\.json: \\{count=2, total=5\\}\n"));
    }
}
