package com.quasavex.nuke.common.module.kafka.meta;

/**
 * A partition of a topic and the id of its leader broker (-1 when it has none).
 */
public class Partition {

    private final int partId;

    private final int leader;

    public Partition(int partId, int leader) {
        this.partId = partId;
        this.leader = leader;
    }

    public int getPartId() {
        return partId;
    }

    public int getLeader() {
        return leader;
    }

    @Override
    public String toString() {
        return "Partition[" + partId + ", leader=" + leader + "]";
    }
}
