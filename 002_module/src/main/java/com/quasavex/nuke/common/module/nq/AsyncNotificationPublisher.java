/*
 * Fans a notification out to every configured subscriber URL. It builds one target per subscriber
 * from the base URL plus the given URI and hands each call to the shared thread pool, so notify
 * does not wait for the calls. setThreads resizes that pool at runtime.
 */
package com.quasavex.nuke.common.module.nq;

import com.quasavex.nuke.common.ws.client.ParameterClient;
import com.quasavex.nuke.common.ws.client.http.URLWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.collections.CollectionUtils;

/**
 * Notification publisher, notify subscribers.
 * Will broadcast notification to subscribers async
 *
 */
public class AsyncNotificationPublisher implements NotificationService {
    private ThreadPoolExecutor threadPoolExecutor;

    private ParameterClient parameterClient;

    private List<String> subscriberUrls = new ArrayList<String>();

    public AsyncNotificationPublisher(ParameterClient parameterClient, ThreadPoolExecutor threadPoolExecutor) {
        this.parameterClient = parameterClient;
        this.threadPoolExecutor = threadPoolExecutor;
    }

    @Override
    public void notify(String uri, final Map<String, Object> values) {
        // A null or empty subscriber list means nothing is sent.
        if (CollectionUtils.isEmpty(subscriberUrls)) {
            return;
        }
        for (String subscriberUrl : subscriberUrls) {
            // Avoids a doubled slash: base "/nq/" with uri "/ping" gives "/nq/ping". Only the loop
            // variable changes, never the stored list.
            if (uri.startsWith("/") && subscriberUrl.endsWith("/")) {
                subscriberUrl += uri.substring(1);
            } else {
                subscriberUrl += uri;
            }
            submitNotify(subscriberUrl, values);
        }
    }
    private void submitNotify(final String subscriberUrl, final Map<String, Object> values) {
        // The Future returned by submit is discarded, so an exception thrown by the call is held
        // in it and not reported here.
        threadPoolExecutor.submit(new Runnable() {
            @Override
            public void run() {
                notifySubscriber(subscriberUrl, values);
            }
        });
    }

    /**
     * Being protected, this method can be overridden to change how a single subscriber is called.
     */
    protected void notifySubscriber(String subscriberUrl, Map<String, Object> values) {
        parameterClient.service(new URLWrapper(subscriberUrl, "broadcast"), values);
    }

    public void setSubscriberUrls(List<String> subscriberUrls) {
        this.subscriberUrls = subscriberUrls;
    }

    /**
     * Sets core and maximum to the same count; raising the maximum first keeps the core from ever
     * exceeding it.
     */
    public void setThreads(int threads) {
        if (threads > threadPoolExecutor.getMaximumPoolSize()) { // since Java 9 a core size above the maximum is refused
            threadPoolExecutor.setMaximumPoolSize(threads);
        }
        threadPoolExecutor.setCorePoolSize(threads);
        threadPoolExecutor.setMaximumPoolSize(threads);
    }
}
