/*
 * JPA entity mapped to table query_log: one row holds a request URI and its query string, with an
 * id the database assigns and a creation time fixed when the object is built.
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
 * The query string of a request, kept by RequestQueryLogFilter through HibernatePersistService.
 */
@Entity
@Table(name = "query_log")
public class QueryLog {

    /**
     * Identity column, so the id stays null until the row is inserted; there is no setter.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "id")
    private Long id;

    /**
     * The column holds up to 1024 characters; the query string below is a Lob and has no such
     * length in its mapping.
     */
    @Column(name = "request_uri", length = 1024)
    private String requestURI;

    @Lob
    @Column(name = "query_string")
    private String queryString;

    /**
     * Set at construction and without a setter, so it records when the entity was made, not when
     * it was flushed.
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

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public Date getCreateDate() {
        return createDate;
    }
}
