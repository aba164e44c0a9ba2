/*
 * Holds one broker's node id, host and port as immutable values. Equality and the hash both use
 * all three fields, so two entries with the same node id but a different host or port are unequal.
 */
package com.quasavex.nuke.common.module.kafka.meta;

/**
 * A Kafka broker as the Metadata response names it.
 */
public class Broker {

    private final int id;

    private final String host;

    private final int port;

    public Broker(int id, String host, int port) {
        this.id = id;
        this.host = host;
        this.port = port;
    }

    public int getId() {
        return id;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Broker)) {
            return false;
        }
        Broker broker = (Broker) o;
        return id == broker.id && port == broker.port && host.equals(broker.host);
    }

    @Override
    public int hashCode() {
        // Combines the fields in the order equals compares them; for id 1, host hash h and port
        // 9092 the result is 31 * (31 + h) + 9092.
        return 31 * (31 * id + host.hashCode()) + port;
    }

    @Override
    public String toString() {
        return id + "@" + host + ":" + port;
    }
}
