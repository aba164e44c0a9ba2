/*
 * Records an HQL string and a list of parameter bindings while no Session is open. It then replays
 * them on a fresh Query each time getExecutableQuery is called with a Session.
 */
package com.quasavex.nuke.common.module.hibernate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * An HQL query with its parameters, built without a Session and bound to one later
 * (as DetachedCriteria is for criteria).
 */
public class DetachedQuery {

    private final String hql;

    /**
     * Each setter appends a binding and returns this for chaining; bindings run in the order they
     * were added, so setting one name twice binds it twice, with the last call applied last.
     */
    private final List<Binding> bindings = new ArrayList<Binding>();

    public DetachedQuery(String hql) {
        this.hql = hql;
    }

    public DetachedQuery setParameter(final String name, final Object value) {
        bindings.add(new Binding() {
            public void bind(Query query) {
                query.setParameter(name, value);
            }
        });
        return this;
    }

    public DetachedQuery setParameterList(final String name, final Collection<?> values) {
        bindings.add(new Binding() {
            public void bind(Query query) {
                // The collection is captured by reference, so elements added after this call are
                // still bound when the query is executed.
                query.setParameterList(name, values);
            }
        });
        return this;
    }

    public DetachedQuery setTimestamp(final String name, final Date value) {
        bindings.add(new Binding() {
            public void bind(Query query) {
                query.setTimestamp(name, value);
            }
        });
        return this;
    }

    public DetachedQuery setString(final String name, final String value) {
        bindings.add(new Binding() {
            public void bind(Query query) {
                query.setString(name, value);
            }
        });
        return this;
    }

    /**
     * Create the query in this Session and bind the parameters to it.
     */
    public Query getExecutableQuery(Session session) {
        // A new Query is created on each call, so one DetachedQuery can be run again in another
        // Session.
        Query query = session.createQuery(hql);
        for (Binding binding : bindings) {
            binding.bind(query);
        }
        return query;
    }

    private interface Binding {
        void bind(Query query);
    }
}
