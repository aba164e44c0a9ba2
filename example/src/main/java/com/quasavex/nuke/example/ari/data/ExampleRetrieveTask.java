package com.quasavex.nuke.example.ari.data;

import com.quasavex.nuke.common.adapter.ari.avail.retrieve.domain.AbstractRetrieveTask;

import javax.persistence.Entity;
import javax.persistence.Table;

/** The example's pull v1 retrieve task: the entity the library leaves to its user. */
@Entity
@Table(name = "example_retrieve_task")
public class ExampleRetrieveTask extends AbstractRetrieveTask {
    /**
     * This class declares no fields of its own; all of its state is inherited from
     * AbstractRetrieveTask.
     */
    private static final long serialVersionUID = 1L;
}
