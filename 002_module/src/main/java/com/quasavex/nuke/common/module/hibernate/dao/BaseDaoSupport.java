/*
 * Gives DAOs save, read, update and delete for one entity class through the SessionFactory's
 * current Session, and runs DetachedCriteria and DetachedQuery objects in that Session. The entity
 * class is resolved once from the subclass's type argument. getById, loadById and
 * createDetachedCriteria then reuse it.
 */
package com.quasavex.nuke.common.module.hibernate.dao;

import com.quasavex.nuke.common.module.hibernate.DetachedQuery;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;

/**
 * Base of the Hibernate DAOs: CRUD on the entity class T through the current Session of the
 * SessionFactory (the one Spring's transaction or SingleSessionExecutor binds to the thread).
 * The entity class is the type argument a subclass gives to T, unless getEntityClass() is overridden.
 */
@SuppressWarnings("unchecked")
public abstract class BaseDaoSupport<T> implements CrudDao<T> {

    private SessionFactory sessionFactory;

    private Class<T> entityClass;

    public Class<T> getEntityClass() {
        if (entityClass == null) {
            // Resolved from the declared type argument: for class UserDao extends
            // BaseDaoSupport<User>, this yields User.class.
            entityClass = (Class<T>) GenericTypeResolver.resolveTypeArgument(getClass(), BaseDaoSupport.class);
        }
        return entityClass;
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    @Autowired
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public Session getSession() {
        // Every method here relies on a Session being bound in the SessionFactory's
        // current-session context, for example by a Spring transaction.
        return getSessionFactory().getCurrentSession();
    }

    @Override
    public void save(T entity) {
        getSession().save(entity);
    }

    @Override
    public void update(T entity) {
        getSession().update(entity);
    }

    @Override
    public void saveOrUpdate(T entity) {
        getSession().saveOrUpdate(entity);
    }

    @Override
    public void delete(T entity) {
        getSession().delete(entity);
    }

    @Override
    public T getById(Long id) {
        // get queries at once and returns null when no row has the id.
        return (T) getSession().get(getEntityClass(), id);
    }

    @Override
    public T loadById(Long id) {
        // load may return an uninitialized proxy without querying; a missing row then shows up as
        // ObjectNotFoundException on first use, not as null.
        return (T) getSession().load(getEntityClass(), id);
    }

    @Override
    public List<T> queryAll() {
        return findByCriteria(createDetachedCriteria());
    }

    public DetachedCriteria createDetachedCriteria() {
        return DetachedCriteria.forClass(getEntityClass());
    }

    public List findByCriteria(DetachedCriteria criteria) {
        return criteria.getExecutableCriteria(getSession()).list();
    }

    public Object findUniqueResultByCriteria(DetachedCriteria criteria) {
        return criteria.getExecutableCriteria(getSession()).uniqueResult();
    }

    public List findByQuery(DetachedQuery query) {
        return query.getExecutableQuery(getSession()).list();
    }

    public int executeUpdate(DetachedQuery query) {
        // Returns the number of rows the HQL update or delete touched.
        return query.getExecutableQuery(getSession()).executeUpdate();
    }
}
