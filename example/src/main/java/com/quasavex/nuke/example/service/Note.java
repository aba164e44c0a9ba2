package com.quasavex.nuke.example.service;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * An example entity: a list of tags kept in one column as JSON text by the module's JSONListType.
 */
@Entity
@Table(name = "jobsb_note")
public class Note {

    @Id
    @GeneratedValue
    private Long id;

    /**
     * The whole list is one column of JSON text, so a single tag cannot be matched in a query
     * without parsing that text.
     */
    @Type(type = "com.quasavex.nuke.common.module.hibernate.JSONListType")
    private List<String> tags;

    /**
     * Hibernate needs this no-argument constructor to build entities when it loads them.
     */
    public Note() {
    }

    public Note(List<String> tags) {
        this.tags = tags;
    }

    public Long getId() {
        return id;
    }

    public List<String> getTags() {
        return tags;
    }
}
