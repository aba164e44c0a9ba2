/*
 * Hands out a fixed number of sockets per broker, creating them when a broker is first asked for
 * and lending them through a blocking queue. Callers borrow with get and must give the socket back
 * with release, which puts it back on its broker's queue. Every socket created is also kept in a
 * flat list so that other components can enumerate all sockets.
 */
package com.quasavex.nuke.common.module.kafka.client;

import com.quasavex.nuke.common.module.kafka.meta.Broker;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class KafkaSocketPool {
    private Map<Broker, BlockingQueue<KafkaSocket>> pool = Maps.newHashMap();
    private List<KafkaSocket> kafkaSockets = Lists.newArrayList();
    private int poolSize = 1;

    public KafkaSocketPool(int poolSize) {
        this.poolSize = poolSize;
    }

    /**
     * Blocks on take until a socket for this broker is free. An interrupt or any other failure is
     * rethrown as IllegalStateException with the cause attached.
     */
    public KafkaSocket get(Broker broker) {
        try {
            KafkaSocket kafkaSocket = getQueue(broker).take();
            return kafkaSocket;
        } catch (Exception e) {
            throw new IllegalStateException("Get [KafkaSocket] failed for broker: " + broker, e);
        }
    }

    public void release(KafkaSocket kafkaSocket) {
        getQueue(kafkaSocket.getBroker()).add(kafkaSocket);
    }

    /**
     * Synchronized so that two first callers for the same broker cannot both build a queue. The
     * first call creates poolSize sockets, so a poolSize of 3 gives three free sockets.
     */
    private synchronized BlockingQueue<KafkaSocket> getQueue(Broker broker) {
        BlockingQueue<KafkaSocket> queue = pool.get(broker);
        if (queue == null) {
            queue = new LinkedBlockingQueue<KafkaSocket>();
            //Initialize sockets for one broker
            for (int i = 0; i < poolSize; i++) {
                KafkaSocket kafkaSocket = new KafkaSocket(broker, this);
                kafkaSockets.add(kafkaSocket);
                queue.add(kafkaSocket);
            }
            pool.put(broker, queue);
        }
        return queue;
    }

    public synchronized List<KafkaSocket> getKafkaSockets() {
        return Lists.newArrayList(kafkaSockets);
    }
}
