/*
 * Mapped superclass that gives each entity a Long id produced by the database's identity column,
 * plus two timestamp columns, create_date and last_modify_date.
 */
package com.quasavex.nuke.common.module.hibernate.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.UpdateTimestamp;

/**
 * Base entity: a generated id, the creation date and the date of the last change
 * (set by Hibernate each time the entity is written).
 */
@MappedSuperclass
public abstract class DomainObject implements IEntity<Long>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * With IDENTITY the id stays null until the row is inserted; Hibernate inserts at save() to
     * learn it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * Filled from the JVM's clock when the object is constructed; a loaded entity gets the stored
     * value instead, so this marks first construction, not the insert.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "create_date")
    private Date createDate = new Date();

    @UpdateTimestamp
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "last_modify_date")
    private Date lastModifyDate;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(Date lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }
}
