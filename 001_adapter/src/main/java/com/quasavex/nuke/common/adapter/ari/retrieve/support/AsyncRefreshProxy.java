/*
 * Wraps a RefreshProxy so refresh requests run on one background thread instead of the caller's
 * thread. Each refresh overload packs its arguments into a task that first records them on the
 * PerfTracer and then calls the same overload on the wrapped proxy. Every task runs inside a
 * PerfTemplate named "Refresh2Plugin". The executor has a single thread, so submitted refreshes
 * run one at a time in submission order. The setters pass configuration straight through to the
 * wrapped proxy.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.support;

import com.quasavex.nuke.common.module.performance.log.PerfTemplate;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.Config;
import com.quasavex.nuke.common.ws.client.ParameterClient;

import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.LocalDate;

public class AsyncRefreshProxy implements IRefreshService {
    private final ExecutorService threadExecutor;
    private final RefreshProxy proxy;

    public AsyncRefreshProxy() {
        this.threadExecutor = Executors.newSingleThreadExecutor();
        this.proxy = new RefreshProxy();
    }

    @Override
    public void refresh(final String supplierCode, final String hotelCode, final String type, final LocalDate start, final LocalDate end, final String reservationId) {
        // Returns as soon as the task is queued; the tracer messages and the HTTP call both happen
        // later, on the worker thread.
        refreshWithTemplate(new Runnable() {
            @Override
            public void run() {
                PerfTracer.get().message("supplier", supplierCode);
                PerfTracer.get().message("hotel", hotelCode);
                PerfTracer.get().message("start", start);
                PerfTracer.get().message("end", end);
                PerfTracer.get().message("res.id", reservationId);

                proxy.refresh(supplierCode, hotelCode, type, start, end, reservationId);
            }
        });
    }

    @Override
    public void refresh(final String supplierCode, final String hotelCode, final String type, final LocalDate start, final LocalDate end, final Properties properties) {
        // Records the same tracer fields as the other overload except the reservation id, which
        // this overload does not have.
        refreshWithTemplate(new Runnable() {
            @Override
            public void run() {
                PerfTracer.get().message("supplier", supplierCode);
                PerfTracer.get().message("hotel", hotelCode);
                PerfTracer.get().message("start", start);
                PerfTracer.get().message("end", end);

                proxy.refresh(supplierCode, hotelCode, type, start, end, properties);
            }
        });
    }

    /**
     * The Future returned by submit is not kept. Any exception thrown by the task, including the
     * argument checks in RefreshProxy, is therefore held in that Future and never reaches the
     * caller.
     */
    protected void refreshWithTemplate(final Runnable runnable) {
        threadExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                new PerfTemplate("Refresh2Plugin").invoke(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        runnable.run();

                        return null;
                    }
                });

                return null;
            }
        });
    }

    /**
     * The URL is stored on the wrapped proxy, which is what actually sends the request.
     */
    @Config("ari.refresh.notify.url")
    public void setUrl(String url) {
        proxy.setUrl(url);
    }

    public void setClient(ParameterClient client) {
        proxy.setClient(client);
    }
}
