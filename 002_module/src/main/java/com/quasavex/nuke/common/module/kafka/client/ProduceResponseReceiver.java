/*
 * A single scheduled thread, starting 5 seconds in and then every 5 seconds, takes the pool's
 * current socket list and starts a listener task for each socket it has not seen yet. Each
 * listener loops on its socket, reading a ProduceResponse and logging it at debug level. It sleeps
 * 3 seconds while the socket is unavailable and records errors without stopping.
 */
package com.quasavex.nuke.common.module.kafka.client;

import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import com.quasavex.nuke.common.module.kafka.ExceptionHolder;
import com.quasavex.nuke.common.module.kafka.protocol.ProduceResponse;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProduceResponseReceiver {
    private static final Logger logger = LoggerFactory.getLogger(ProduceResponseReceiver.class);
    private ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(new CustomizableThreadFactory("Check-KafkaSocket-"));
    private ExecutorService receiveProduceResponseExecutorService = Executors.newCachedThreadPool(new CustomizableThreadFactory("Receive-ProduceRequest-"));
    /**
     * Touched only from the scheduler thread, and entries are never removed, so each socket gets
     * exactly one listener for the life of this receiver.
     */
    private List<KafkaSocket> listeningKafkaSockets = Lists.newArrayList();
    private KafkaSocketPool kafkaSocketPool;
    private boolean closed;

    public ProduceResponseReceiver(KafkaSocketPool kafkaSocketPool) {
        this.kafkaSocketPool = kafkaSocketPool;
    }

    public void start() {
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            public void run() {
                try {
                    // Takes a copy from the pool, so sockets the pool creates later are picked up
                    // on a later scan.
                    List<KafkaSocket> kafkaSockets = kafkaSocketPool.getKafkaSockets();
                    for (KafkaSocket kafkaSocket : kafkaSockets) {
                        if (listeningKafkaSockets.contains(kafkaSocket)) {
                            continue;
                        }
                        //listen to kafka socket
                        listen(kafkaSocket);
                    }
                } catch (Exception e) {
                    ExceptionHolder.getInstance().add(e);
                }
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    /**
     * The listener ends only when it sees closed. Its loop runs whether or not the socket is
     * currently borrowed from the pool.
     */
    private void listen(final KafkaSocket kafkaSocket) {
        receiveProduceResponseExecutorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                while (!closed) {
                    try {
                        if (!kafkaSocket.isAvailable()) {
                            TimeUnit.SECONDS.sleep(3);
                            continue;
                        }
                        ProduceResponse produceResponse = kafkaSocket.receiveResponse(ProduceResponse.class);
                        logger.debug("Receive produce response: {}", produceResponse);
                    } catch (Exception e) {
                        ExceptionHolder.getInstance().add(e);
                    }
                }
                return null;
            }
        });
        // Marked only after the task is submitted, so the next scan skips this socket.
        listeningKafkaSockets.add(kafkaSocket);
    }

    public void close() {
        scheduledExecutorService.shutdown();
        // Listeners exit once they next check the flag, which happens after a blocking receive
        // returns.
        closed = true;
    }
}
