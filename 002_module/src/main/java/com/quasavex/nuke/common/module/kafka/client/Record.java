package com.quasavex.nuke.common.module.kafka.client;

/**
 * A key/value pair queued for the producer: the key is the topic, the value the message.
 */
public class Record<K, V> {

    private final K key;

    private final V value;

    public Record(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }
}
