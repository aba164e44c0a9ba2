package com.quasavex.nuke.common.module.hibernate.entity;

public interface IEntity {

  public Long getId();
}
