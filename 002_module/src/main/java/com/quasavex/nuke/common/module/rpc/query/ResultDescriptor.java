package com.quasavex.nuke.common.module.rpc.query;

/**
 * What a query returns (parameter type of {@link QueryService#query}).
 */
public class ResultDescriptor {
}
