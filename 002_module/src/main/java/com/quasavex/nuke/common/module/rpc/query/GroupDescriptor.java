package com.quasavex.nuke.common.module.rpc.query;

/**
 * How a query groups its results (parameter type of {@link QueryService#group}).
 */
public class GroupDescriptor {
}
