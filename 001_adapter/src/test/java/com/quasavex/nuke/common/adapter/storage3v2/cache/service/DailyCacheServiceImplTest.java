/*
 * Integration test against a MariaDB database whose URL comes from the nuke.db.url system
 * property, falling back to a local database. Setup runs the schema script, clears this hotel's
 * cache rows, and builds a Hibernate session factory in validate mode over both the v2 entities
 * and the storage3 entities. If any mapping disagrees with the schema, building the factory fails.
 * The test then saves caches through the service, loads a date span back, and checks that each
 * value map survives the round trip and that an edited cache is updated when saved again.
 */
package com.quasavex.nuke.common.adapter.storage3v2.cache.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.common.adapter.storage3.cache.domain.Hotel;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRatePattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.RestrictionsPattern;
import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.RoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.cache.repository.DailyCacheRepositoryImpl;
import com.quasavex.nuke.common.adapter.storage3v2.model.OccupancyRate;
import com.quasavex.nuke.common.adapter.storage3v2.model.Restrictions;
import com.quasavex.nuke.common.adapter.storage3v2.task.domain.FetchTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.domain.HotelChangeTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.domain.RefreshTask;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.joda.time.LocalDate;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBuilder;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The Storage entities against schema/storage.sql on MariaDB (validated by Hibernate), and the
 * v2 daily cache rows the scheduled pipeline keeps.
 */
public class DailyCacheServiceImplTest {

    private static final String HOTEL = "STORAGE_TEST";
    private static final LocalDate DAY = new LocalDate(2030, 3, 1);
    private static final RoomCategory CATEGORY = new RoomCategory("KING", "BAR");

    private static TransactionTemplate tx;
    private static DailyCacheServiceImpl dailyCacheService = new DailyCacheServiceImpl();

    @BeforeClass
    public static void setUp() {
        // The URL can be overridden with -Dnuke.db.url; user and password are both fixed to nuke.
        DriverManagerDataSource dataSource = new DriverManagerDataSource(
                System.getProperty("nuke.db.url", "jdbc:mariadb://127.0.0.1:3306/nuke_test"), "nuke", "nuke");
        dataSource.setDriverClassName("org.mariadb.jdbc.Driver");
        // The schema script runs every time the class runs, before any entity is validated.
        new ResourceDatabasePopulator(new ClassPathResource("schema/storage.sql")).execute(dataSource);
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // Removes rows left by earlier runs, so each load sees only the rows this test saved.
        jdbc.update("delete from storage_daily_cache where hotel_code = ?", HOTEL);

        LocalSessionFactoryBuilder builder = new LocalSessionFactoryBuilder(dataSource);
        // Both the v2 and the storage3 entity classes are listed, so validation covers both
        // mappings against the same schema.
        builder.addAnnotatedClasses(DailyCache.class, FetchTask.class, HotelChangeTask.class, RefreshTask.class, Hotel.class,
                com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache.class,
                com.quasavex.nuke.common.adapter.storage3.task.entity.FetchTask.class);
        builder.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL57InnoDBDialect");
        // validate only checks that mapped tables and columns exist; it never creates or changes
        // them.
        builder.setProperty("hibernate.hbm2ddl.auto", "validate");
        SessionFactory sessionFactory = builder.buildSessionFactory();
        // Each service call below is wrapped in tx.execute so that it runs inside a Hibernate
        // transaction on this factory.
        tx = new TransactionTemplate(new HibernateTransactionManager(sessionFactory));
        DailyCacheRepositoryImpl dailyCacheRepository = new DailyCacheRepositoryImpl();
        dailyCacheRepository.setSessionFactory(sessionFactory);
        dailyCacheService.setDailyCacheRepository(dailyCacheRepository);
    }

    @Test
    public void cacheIsReadBackWithItsValuesWithinTheSpanAndUpdatedInPlace() {
        Restrictions restrictions = new Restrictions();
        restrictions.setMinStayThrough(2);
        restrictions.setClose(false);
        OccupancyRate rate = new OccupancyRate();
        rate.setAdultCount(1);
        rate.setChildCount(0);
        rate.setAmountBeforeTax(new BigDecimal("100.00"));
        // Fills restrictions, inventory, rates and cancel policy for one category, and leaves fees
        // empty.
        DailyCache cache = cache(DAY);
        cache.getRestrictions().put(CATEGORY, new RestrictionsPattern(restrictions));
        cache.getInventories().put(CATEGORY, 5);
        cache.getRates().put(CATEGORY, new DailyRatePattern(Lists.newArrayList(rate), null, null, "USD", "RO"));
        cache.getCancelPolicies().put(CATEGORY, "CP1");
        // Saves DAY with values and DAY+5 with none, in one transaction.
        tx.execute(s -> { dailyCacheService.saveOrUpdate(Lists.newArrayList(cache, cache(DAY.plusDays(5)))); return null; });

        // The span DAY..DAY+1 leaves out DAY+5, so only DAY must come back.
        Map<LocalDate, DailyCache> loaded = tx.execute(s -> dailyCacheService.loadByDateSpan(HOTEL, DAY, DAY.plusDays(1)));
        assertEquals(Collections.singleton(DAY), loaded.keySet());
        DailyCache read = loaded.get(DAY);
        assertEquals(cache.getRestrictions(), read.getRestrictions());
        assertEquals(cache.getInventories(), read.getInventories());
        assertEquals(cache.getRates(), read.getRates());
        assertEquals(cache.getCancelPolicies(), read.getCancelPolicies());
        // Fees were never set, and they read back as an empty map rather than null.
        assertTrue(read.getFees().isEmpty());

        // Edits the loaded entity itself and saves it back.
        read.getInventories().put(CATEGORY, 0);
        tx.execute(s -> { dailyCacheService.saveOrUpdate(Collections.singleton(read)); return null; });
        // Widening the span to DAY+5 brings back both dates, so the end of the span is inclusive.
        Map<LocalDate, DailyCache> updated = tx.execute(s -> dailyCacheService.loadByDateSpan(HOTEL, DAY, DAY.plusDays(5)));
        assertEquals(2, updated.size());
        // The edited inventory of 0 is what is read back for DAY.
        assertEquals(Integer.valueOf(0), updated.get(DAY).getInventories().get(CATEGORY));
    }

    private static DailyCache cache(LocalDate date) {
        DailyCache cache = new DailyCache();
        cache.setHotelCode(HOTEL);
        cache.setDate(date);
        return cache;
    }
}
