/* Stand-in for the agent that runs the Groovy jobs of ARI pull v2 (JSON-RPC), written from its callers in nuke-common (UpdateTaskExecutor, AgentJobBuilder, UpdateCallbacker). */
package com.quasavex.stubserver.agent;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * POST {"method": "submit", "params": [job]}, job = {key, script, taskScripts: {name: script}, callback, priority,
 * properties}: answers {"result": true} and runs the job on a thread of its own. The script (binding "properties")
 * returns the update messages; each is a map whose "key" names the task script run on it (binding "properties",
 * "parameter"). The job result {key, results} - or {key, status: "Fail", errorMessage} when a script throws - goes to
 * the job's callback URL as the JSON-RPC call callback(jobResult). Gzip requests are read.
 */
public class AgentServlet extends HttpServlet {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final Map<String, Map<String, Object>> FINISHED = new ConcurrentHashMap<String, Map<String, Object>>();

    private final ExecutorService jobs = Executors.newFixedThreadPool(2);

    /** The result of the finished job with this key (as sent to its callback), or null. */
    public static Map<String, Object> finished(String key) {
        return FINISHED.get(key);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        InputStream in = req.getInputStream();
        if ("gzip".equalsIgnoreCase(req.getHeader("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        Map<?, ?> call = MAPPER.readValue(in, Map.class);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if ("submit".equals(call.get("method"))) {
            final Map<?, ?> job = (Map<?, ?>) ((List<?>) call.get("params")).get(0);
            jobs.submit(new Runnable() {
                @Override
                public void run() {
                    callback((String) job.get("callback"), runJob(job));
                }
            });
            reply.put("result", Boolean.TRUE);
        } else {
            Map<String, String> error = new LinkedHashMap<String, String>();
            error.put("type", "NoSuchMethodException");
            error.put("message", "no method " + call.get("method"));
            reply.put("error", error);
        }
        resp.setContentType("text/json;charset=UTF-8");
        MAPPER.writeValue(resp.getOutputStream(), reply);
    }

    @Override
    public void destroy() {
        jobs.shutdownNow();
    }

    private Map<String, Object> runJob(Map<?, ?> job) {
        Map<String, Object> jobResult = new LinkedHashMap<String, Object>();
        jobResult.put("key", String.valueOf(job.get("key")));
        try {
            Object properties = job.get("properties");
            Object messages = run((String) job.get("script"), Collections.singletonMap("properties", properties));
            Map<?, ?> taskScripts = (Map<?, ?>) job.get("taskScripts");
            List<Object> results = new ArrayList<Object>();
            for (Object message : messages instanceof List ? (List<?>) messages : Collections.emptyList()) {
                Map<String, Object> binding = new LinkedHashMap<String, Object>();
                binding.put("properties", properties);
                binding.put("parameter", message);
                results.add(run((String) taskScripts.get(((Map<?, ?>) message).get("key")), binding));
            }
            jobResult.put("results", results);
        } catch (RuntimeException e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            jobResult.put("status", "Fail");
            jobResult.put("errorMessage", trace.toString());
        }
        FINISHED.put((String) jobResult.get("key"), jobResult);
        return jobResult;
    }

    private Object run(String script, Map<String, ?> variables) {
        if (script == null) {
            throw new IllegalArgumentException("no script to run");
        }
        return new GroovyShell(getClass().getClassLoader(), new Binding(new LinkedHashMap<String, Object>(variables))).evaluate(script);
    }

    private void callback(String url, Map<String, Object> jobResult) {
        if (url == null) {
            return;
        }
        Map<String, Object> call = new LinkedHashMap<String, Object>();
        call.put("method", "callback");
        call.put("params", Collections.singletonList(jobResult));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/json;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                MAPPER.writeValue(out, call);
            }
            connection.getInputStream().close();
        } catch (IOException e) {
            log("callback to " + url + " failed", e);
        }
    }
}
