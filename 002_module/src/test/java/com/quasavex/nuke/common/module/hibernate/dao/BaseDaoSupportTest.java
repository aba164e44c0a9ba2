/*
 * Runs a BaseDaoSupport subclass and two message-queue DAOs against one Hibernate session factory,
 * doing each step in its own Spring transaction. The schema is created when the factory is built
 * and dropped when it closes. Each test starts by bulk-deleting all three entities, so no test
 * sees another's rows. The tests cover saving, criteria and HQL lookups, bulk updates, Joda-Time
 * and map column types, the last-modify date, and the queue DAOs' group and unprocessed lookups.
 */
package com.quasavex.nuke.common.module.hibernate.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.common.module.hibernate.DetachedQueryFactory;
import com.quasavex.nuke.common.module.hibernate.entity.DomainObject;
import com.quasavex.nuke.common.module.xmlmessage.XMLMessage;
import com.quasavex.nuke.common.module.xmlmessage.service.XMLMessageDaoImpl;
import com.quasavex.nuke.common.module.xmlmessageV2.XmlMessage;
import com.quasavex.nuke.common.module.xmlmessageV2.service.XmlMessageDaoImpl;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.SessionFactory;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.criterion.Restrictions;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBuilder;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * A DAO on BaseDaoSupport against MariaDB, in Spring transactions as the adapter DAOs run.
 */
public class BaseDaoSupportTest {

    /**
     * The HQL strings below refer to the entity name "Item", not the table name.
     */
    @Entity(name = "Item")
    @Table(name = "nuke_test_dao_item")
    public static class Item extends DomainObject {
        @Column(name = "name")
        private String name;

        /**
         * Stored through a custom user type for a Joda LocalDate; the test expects to read back
         * the same day it saved.
         */
        @Column(name = "day")
        @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentLocalDate")
        private LocalDate day;

        @Column(name = "last_executed_date")
        @Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentDateTime")
        private DateTime lastExecutedDate;

        /**
         * A map column handled by DataMapUserType, whose keyType and valueType parameters give
         * String keys and Integer values.
         */
        @Column(name = "data_map")
        @Type(type = "com.quasavex.nuke.common.module.hibernate.DataMapUserType", parameters = {
                @Parameter(name = "keyType", value = "java.lang.String"), @Parameter(name = "valueType", value = "java.lang.Integer") })
        private Map<String, Integer> values = new HashMap<String, Integer>();
    }

    public static class ItemDao extends BaseDaoSupport<Item> {
    }

    private static SessionFactory sessionFactory;

    private static TransactionTemplate tx;

    /**
     * The DAOs are plain objects that receive the session factory by hand in createTable.
     */
    private static ItemDao dao = new ItemDao();

    private static XmlMessageDaoImpl queueDao = new XmlMessageDaoImpl();

    private static XMLMessageDaoImpl v1QueueDao = new XMLMessageDaoImpl();

    @BeforeClass
    public static void createTable() {
        DriverManagerDataSource dataSource = new DriverManagerDataSource(
                System.getProperty("nuke.db.url", "jdbc:mariadb://127.0.0.1:3306/nuke_test"), "nuke", "nuke");
        dataSource.setDriverClassName("org.mariadb.jdbc.Driver");
        LocalSessionFactoryBuilder builder = new LocalSessionFactoryBuilder(dataSource);
        builder.addAnnotatedClasses(Item.class, XmlMessage.class, XMLMessage.class);
        builder.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL57InnoDBDialect");
        // create-drop builds the tables for the three annotated classes when the factory is built
        // and drops them when dropTable closes it.
        builder.setProperty("hibernate.hbm2ddl.auto", "create-drop");
        sessionFactory = builder.buildSessionFactory();
        dao.setSessionFactory(sessionFactory);
        queueDao.setSessionFactory(sessionFactory);
        v1QueueDao.setSessionFactory(sessionFactory);
        // TransactionTemplate with a HibernateTransactionManager runs each callback in a
        // transaction with a Hibernate session bound to the thread.
        tx = new TransactionTemplate(new HibernateTransactionManager(sessionFactory));
    }

    @AfterClass
    public static void dropTable() {
        sessionFactory.close();
    }

    @Before
    public void deleteAll() {
        inTx(new TransactionCallback<Object>() {
            public Object doInTransaction(TransactionStatus status) {
                // Bulk HQL deletes by entity name, all in one transaction before every test.
                queueDao.executeUpdate(DetachedQueryFactory.create("delete XmlMessage"));
                v1QueueDao.executeUpdate(DetachedQueryFactory.create("delete XMLMessage"));
                return dao.executeUpdate(DetachedQueryFactory.create("delete Item"));
            }
        });
    }

    @Test
    public void savedEntitiesAreFoundByCriteriaAndQueryAndBulkUpdated() {
        final Item saved = new Item();
        saved.name = "a";
        saved.day = new LocalDate(2026, 2, 28);
        saved.values.put("rooms", 3);
        inTx(new TransactionCallback<Object>() {
            public Object doInTransaction(TransactionStatus status) {
                dao.save(saved);
                Item other = new Item();
                other.name = "b";
                dao.save(other);
                return null;
            }
        });
        // After the commit, the id is expected to be set on the same object that was saved.
        assertNotNull(saved.getId());
        final DateTime executed = new DateTime(2026, 3, 1, 10, 30, 0);
        inTx(new TransactionCallback<Object>() {
            public Object doInTransaction(TransactionStatus status) {
                assertEquals(2, dao.queryAll().size());
                // A unique result is expected because only one row is named "a".
                Item found = (Item) dao.findUniqueResultByCriteria(dao.createDetachedCriteria().add(Restrictions.eq("name", "a")));
                assertEquals(new LocalDate(2026, 2, 28), found.day);
                assertEquals(Integer.valueOf(3), found.values.get("rooms"));
                // The test never sets the last-modify date, so it is expected to be filled in on
                // save.
                assertNotNull(found.getLastModifyDate());
                // setParameterList expands the list into the in clause. Ordering by name makes
                // both.get(1) the item "b".
                List<Item> both = dao.findByQuery(DetachedQueryFactory.create("from Item where name in (:names) order by name")
                        .setParameterList("names", Arrays.asList("a", "b")));
                assertEquals(2, both.size());
                // The bulk update of both ids is expected to report 2 affected rows.
                assertEquals(2, dao.executeUpdate(DetachedQueryFactory.create("update Item set lastExecutedDate = :executed where id in (:ids)")
                        .setParameter("executed", executed).setParameterList("ids", Arrays.asList(saved.getId(), both.get(1).getId()))));
                return null;
            }
        });
        inTx(new TransactionCallback<Object>() {
            public Object doInTransaction(TransactionStatus status) {
                // Runs in a fresh transaction, so the rows are read after the bulk update has
                // committed.
                List<Item> items = dao.findByCriteria(dao.createDetachedCriteria().add(Restrictions.eq("lastExecutedDate", executed)));
                assertEquals(2, items.size());
                return null;
            }
        });
    }

    @Test
    public void anUpdateMovesTheLastModifyDate() throws Exception {
        final Item item = new Item();
        item.name = "c";
        inTx(new TransactionCallback<Object>() {
            public Object doInTransaction(TransactionStatus status) {
                dao.save(item);
                return null;
            }
        });
        final Date saved = item.getLastModifyDate();
        // A short pause lets the update's last-modify date be strictly later than the saved one.
        Thread.sleep(5);
        Item changed = inTx(new TransactionCallback<Item>() {
            public Item doInTransaction(TransactionStatus status) {
                Item loaded = dao.getById(item.getId());
                // There is no explicit save here. Hibernate flushes the change to the loaded
                // entity when the transaction commits, and that flush is expected to move the
                // last-modify date.
                loaded.name = "d";
                return loaded;
            }
        });
        assertTrue(changed.getLastModifyDate().after(saved));
    }

    @Test
    public void queuedXmlMessagesAreReadBackByTheQueueDaos() {
        inTx(new TransactionCallback<Object>() {
            public Object doInTransaction(TransactionStatus status) {
                // Three messages in two groups, two of them in g1.
                for (String group : Arrays.asList("g1", "g2", "g1")) {
                    XmlMessage message = new XmlMessage();
                    message.setGroupId(group);
                    message.setPayload("<Rq/>");
                    queueDao.save(message);
                }
                v1QueueDao.save(new XMLMessage());
                return null;
            }
        });
        inTx(new TransactionCallback<Object>() {
            public Object doInTransaction(TransactionStatus status) {
                assertEquals(new HashSet<String>(Arrays.asList("g1", "g2")), queueDao.getGroupIds());
                // The second argument caps how many messages come back: 1 returns one of the two
                // g1 messages, and 5 returns both.
                assertEquals(1, queueDao.findXMLMessagesByGroupId("g1", 1).size());
                assertEquals(2, queueDao.findXMLMessagesByGroupId("g1", 5).size());
                // The single V1 message, saved with default values, is expected to count as
                // unprocessed.
                assertEquals(1, v1QueueDao.findUnprocessedXMLMessages(5).size());
                return null;
            }
        });
    }

    /**
     * Runs the callback in a transaction and returns its result. TransactionTemplate commits
     * unless the callback throws.
     */
    private static <T> T inTx(TransactionCallback<T> callback) {
        return tx.execute(callback);
    }
}
