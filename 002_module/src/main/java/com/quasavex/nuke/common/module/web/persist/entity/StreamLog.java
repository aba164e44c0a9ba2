/*
 * JPA entity for table stream_log: one row holds a request URI and the request body as text, with
 * a database-generated id and a creation time taken when the object is built.
 */
package com.quasavex.nuke.common.module.web.persist.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The body of a request, kept by RequestStreamLogFilter through HibernatePersistService.
 */
@Entity
@Table(name = "stream_log")
public class StreamLog {

    /**
     * Generated by the database on insert; it is null before persisting and no code here sets it.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * The mapping limits it to 1024 characters, unlike the body below.
     */
    @Column(name = "request_uri", length = 1024)
    private String requestURI;

    /**
     * Mapped as a large object, so a body of any size is kept as a single string column.
     */
    @Lob
    @Column(name = "request_stream")
    private String requestStream;

    /**
     * No setter exists, so the value is always the object's construction time.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "create_date")
    private Date createDate = new Date();

    public Long getId() {
        return id;
    }

    public String getRequestURI() {
        return requestURI;
    }

    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    public String getRequestStream() {
        return requestStream;
    }

    public void setRequestStream(String requestStream) {
        this.requestStream = requestStream;
    }

    public Date getCreateDate() {
        return createDate;
    }
}
