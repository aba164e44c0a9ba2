/*
 * Runs a DatabaseConfiguration against a freshly built table with name, value and timestamp
 * columns. The test loads it and then adds, changes and removes rows, moving one timestamp
 * forward. It then calls checkReload and expects one update for each affected key. The database
 * URL comes from the system property nuke.db.url, or a local default when that is unset.
 */
package com.quasavex.nuke.common.module.config.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quasavex.nuke.common.module.config.Configuration;
import com.quasavex.nuke.common.module.config.ConfigurationListener;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * DatabaseConfiguration (a ReloadableConfiguration) on a MariaDB table.
 */
public class DatabaseConfigurationTest {

    private DriverManagerDataSource dataSource;

    private JdbcTemplate jdbc;

    @Before
    public void createTable() {
        dataSource = new DriverManagerDataSource(System.getProperty("nuke.db.url", "jdbc:mariadb://127.0.0.1:3306/nuke_test"), "nuke", "nuke");
        jdbc = new JdbcTemplate(dataSource);
        // Dropping the table first means each run starts from the same two rows, whatever an
        // earlier run left behind.
        jdbc.execute("drop table if exists nuke_test_config");
        jdbc.execute("create table nuke_test_config (name varchar(100) primary key, value varchar(255), timestamp timestamp not null)");
        jdbc.update("insert into nuke_test_config values ('a', '1', '2020-01-01 00:00:00'), ('b', 'x,y', '2020-01-01 00:00:00')");
    }

    /** A newer table timestamp reloads the values and tells listeners each added, changed and removed key. */
    @Test
    public void reloadsChangedKeys() {
        // The table and its three column names are passed exactly as created above.
        DatabaseConfiguration configuration = new DatabaseConfiguration("db", dataSource, "nuke_test_config", "name", "value", "timestamp", false);
        final Set<String> updated = new TreeSet<String>();
        configuration.addListener(new ConfigurationListener() {
            public void notifyInit(Configuration c) {
                updated.add("init");
            }

            public void notifyUpdate(Configuration c, String key) {
                updated.add(key + "=" + c.getString(key));
            }
        });
        configuration.init();
        assertEquals(Integer.valueOf(1), configuration.getInteger("a"));
        // The comma in "x,y" yields a two-element list.
        assertEquals(Arrays.asList("x", "y"), configuration.getList("b"));
        assertEquals(new TreeSet<String>(Arrays.asList("init")), updated);

        // Only row a gets a later timestamp. The insert of c keeps the old timestamp and the
        // delete of b leaves no row, yet all three keys are expected to be reported.
        jdbc.update("update nuke_test_config set value = '2', timestamp = '2020-01-02 00:00:00' where name = 'a'");
        jdbc.update("insert into nuke_test_config values ('c', 'true', '2020-01-01 00:00:00')");
        jdbc.update("delete from nuke_test_config where name = 'b'");
        configuration.checkReload();
        // A removed key is reported with its now-missing value, which shows up as "b=null".
        assertEquals(new TreeSet<String>(Arrays.asList("init", "a=2", "b=null", "c=true")), updated);
        assertEquals(Boolean.TRUE, configuration.getBoolean("c", false));
        assertNull(configuration.getList("b"));
        List<String> keys = new java.util.ArrayList<String>();
        for (String key : configuration.getKeys("")) {
            keys.add(key);
        }
        // getKeys("") is expected to list the remaining keys in this order, without b.
        assertEquals(Arrays.asList("a", "c"), keys);
    }
}
