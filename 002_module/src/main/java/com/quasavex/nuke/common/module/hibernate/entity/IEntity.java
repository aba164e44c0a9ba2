/*
 * Contract for entities that expose an identifier of a caller-chosen type.
 */
package com.quasavex.nuke.common.module.hibernate.entity;

public interface IEntity<ID> {

  public ID getId();
}
