/*
 * Declares conversion of a retrieve task into a job map, and into Properties built from the task
 * and a given value.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.executor.support;

import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;

import java.util.Map;
import java.util.Properties;

public abstract interface IAgentJobBuilder {
  public abstract Map<String, Object> buildJob(IRetrieveTask task);

  public abstract Properties buildProperties(IRetrieveTask task, String value);
}
