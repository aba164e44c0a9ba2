/*
 * Gives the ARI tests a Hibernate SessionFactory on MariaDB. open replays the schema script over
 * plain JDBC, then registers the given entity classes. inTransaction runs work inside a
 * transaction of the thread's current session.
 */
package com.quasavex.nuke.common.adapter.ari;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.Callable;

import org.apache.commons.io.IOUtils;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/** MariaDB session factory over the shipped schema/ari.sql, for the ARI tests. */
final class AriDatabase {

    /**
     * Set the system property nuke.db.url to use another database; the user and password are fixed
     * to nuke.
     */
    static final String URL = System.getProperty("nuke.db.url", "jdbc:mariadb://127.0.0.1:3306/nuke_test");

    private AriDatabase() {
    }

    static SessionFactory open(Class<?>... entities) throws Exception {
        InputStream in = AriDatabase.class.getResourceAsStream("/schema/ari.sql");
        // Whole-line -- comments are removed before the split on semicolons, so a semicolon inside
        // such a comment cannot cut a statement.
        String sql = IOUtils.toString(in, "UTF-8").replaceAll("(?m)^--.*$", "");
        in.close();
        Connection connection = DriverManager.getConnection(URL, "nuke", "nuke");
        try {
            Statement statement = connection.createStatement();
            for (String each : sql.split(";")) {
                // Skips the blank piece after the last semicolon.
                if (each.trim().length() > 0) {
                    statement.execute(each);
                }
            }
        } finally {
            connection.close();
        }
        // The thread-bound session context set here is what lets inTransaction call
        // getCurrentSession, so the work must run on the calling thread.
        Configuration configuration = new Configuration()
                .setProperty("hibernate.connection.driver_class", "org.mariadb.jdbc.Driver")
                .setProperty("hibernate.connection.url", URL)
                .setProperty("hibernate.connection.username", "nuke")
                .setProperty("hibernate.connection.password", "nuke")
                .setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect")
                .setProperty("hibernate.id.new_generator_mappings", "false")
                .setProperty("hibernate.current_session_context_class", "thread");
        for (Class<?> entity : entities) {
            configuration.addAnnotatedClass(entity);
        }
        return configuration.buildSessionFactory();
    }

    static <T> T inTransaction(SessionFactory sessionFactory, Callable<T> work) throws Exception {
        Transaction transaction = sessionFactory.getCurrentSession().beginTransaction();
        try {
            T result = work.call();
            transaction.commit();
            return result;
        } catch (Exception e) {
            // Only Exception is caught: the transaction is rolled back and the same exception is
            // rethrown.
            transaction.rollback();
            throw e;
        }
    }
}
