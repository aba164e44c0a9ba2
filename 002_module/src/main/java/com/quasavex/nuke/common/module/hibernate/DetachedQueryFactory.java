/*
 * Static entry point that builds a DetachedQuery for an HQL string.
 */
package com.quasavex.nuke.common.module.hibernate;

public class DetachedQueryFactory {

    private DetachedQueryFactory() {
    }

    public static DetachedQuery create(String hql) {
        return new DetachedQuery(hql);
    }
}
