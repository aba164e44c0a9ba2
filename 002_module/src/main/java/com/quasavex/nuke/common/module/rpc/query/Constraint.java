/*
 * A filter condition that isNot can mark as negated.
 */
package com.quasavex.nuke.common.module.rpc.query;

/**
 * 数据对象过滤条件。
 */
public interface Constraint {

    boolean isNot();

    void setNot(boolean not);

}
