/*
 * Saves one split through BaseHotelReservationHistoryAndResultService and reads it back from the
 * database named by nuke.db.url. The service gets three repositories on one Hibernate session
 * factory, for the split entity, its history and its result, and each step runs inside a
 * TransactionTemplate. The first transaction saves and reloads the split to check which fields
 * round-trip. The second saves it again as cancelled, then reads the valid splits and the result
 * row.
 */
package com.quasavex.nuke.common.adapter.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quasavex.nuke.common.adapter.res.model.BaseHotelReservation;
import com.quasavex.nuke.common.adapter.res.model.BaseHotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.template.model.BasePreparedHotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.template.repository.BaseHotelReservationHistoryAndResultService;
import com.quasavex.nuke.common.adapter.res.template.repository.BaseHotelReservationHistoryRepository;
import com.quasavex.nuke.common.adapter.res.template.repository.BaseHotelReservationRepository;
import com.quasavex.nuke.common.adapter.res.template.repository.BaseHotelReservationResultRepository;
import com.quasavex.nuke.common.adapter.res.template.repository.HotelReservationEntity;
import com.quasavex.nuke.common.adapter.res.template.repository.HotelReservationHistoryEntity;
import com.quasavex.nuke.common.adapter.res.template.repository.HotelReservationResultEntity;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.sql.Connection;

import org.hibernate.SessionFactory;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBuilder;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/** Split reservations stored on MariaDB, in the tables of schema/res.sql */
public class ReservationPersistenceTest {

    @Test
    public void splitsAreStoredWithHistoryAndResultAndLoadedBack() throws Exception {
        DriverManagerDataSource dataSource = new DriverManagerDataSource(System.getProperty("nuke.db.url", "jdbc:mariadb://127.0.0.1:3306/nuke_test"), "nuke", "nuke");
        try (Connection connection = dataSource.getConnection()) {
            // The schema script runs before the session factory is built, so the three mapped
            // tables exist when Hibernate starts.
            ScriptUtils.executeSqlScript(connection, new ClassPathResource("schema/res.sql"));
        }
        SessionFactory sessionFactory = new LocalSessionFactoryBuilder(dataSource)
                .addAnnotatedClasses(HotelReservationEntity.class, HotelReservationHistoryEntity.class, HotelReservationResultEntity.class)
                .setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect").buildSessionFactory();
        // Each execute call runs its callback inside one Hibernate transaction opened by this
        // manager.
        TransactionTemplate tx = new TransactionTemplate(new HibernateTransactionManager(sessionFactory));
        final BaseHotelReservationRepository repository = new BaseHotelReservationRepository();
        repository.setSessionFactory(sessionFactory);
        BaseHotelReservationHistoryRepository historyRepository = new BaseHotelReservationHistoryRepository();
        historyRepository.setSessionFactory(sessionFactory);
        final BaseHotelReservationResultRepository resultRepository = new BaseHotelReservationResultRepository();
        resultRepository.setSessionFactory(sessionFactory);
        final BaseHotelReservationHistoryAndResultService service = new BaseHotelReservationHistoryAndResultService();
        service.setHotelReservationRepository(repository);
        service.setHotelReservationHistoryRepository(historyRepository);
        service.setHotelReservationResultRepository(resultRepository);

        // A nanoTime suffix gives each run its own reservation key, so rows left in the shared
        // database by earlier runs do not join the loaded group.
        final String id = "T" + System.nanoTime();
        BaseHotelReservation split = new BaseHotelReservation();
        split.setDerbyReservationId(id);
        split.setSplitDerbyReservationId(id + "-1");
        split.setStatus("Confirmed");
        split.setProcessStatus("Success");
        split.setCheckIn(new LocalDate(2026, 12, 20));
        // Two daily rates at scale 2; the read-back is compared with compareTo because
        // BigDecimal.equals also compares scale, so 90.50 and 90.5 would differ.
        split.setDailyRatesBeforeTax(Lists.newArrayList(new BigDecimal("100.00"), new BigDecimal("90.50")));
        split.setComments(Lists.newArrayList("late arrival"));
        // guarantee holds a JSON value and room.view a value with an equals sign and spaces; the
        // assertions below show the first dropped and the second returned unchanged.
        split.setProperty("guarantee", "{\"card\":\"4111\"}");
        split.setProperty("room.view", "sea = yes");
        final BasePreparedHotelReservationGroup group = new BasePreparedHotelReservationGroup();
        group.setKey(id);
        group.addConfirm(split);

        // Save and load run in one transaction, so the load sees the saved split before any
        // commit.
        HotelReservationGroup previous = tx.execute(new TransactionCallback<HotelReservationGroup>() {
            @Override
            public HotelReservationGroup doInTransaction(TransactionStatus status) {
                service.save(group);
                BaseHotelReservationGroup current = new BaseHotelReservationGroup();
                current.setKey(id);
                return service.loadPrevious(current);
            }
        });
        HotelReservation loaded = previous.getReservations().get(0);
        assertEquals(id + "-1", loaded.getSplitDerbyReservationId());
        assertEquals(new LocalDate(2026, 12, 20), loaded.getCheckIn());
        // Index 1 is the second daily rate; compareTo gives 0 for values that are equal in number.
        assertEquals(0, new BigDecimal("90.5").compareTo(loaded.getDailyRatesBeforeTax().get(1)));
        assertEquals(Lists.newArrayList("late arrival"), loaded.getComments());
        // the guarantee is never stored
        assertNull(loaded.getProperty("guarantee"));
        assertEquals("sea = yes", loaded.getProperty("room.view"));

        // a cancel updates the same row and the single result row
        split.setStatus("Cancelled");
        // The same group is saved again with only the status changed. Afterwards loadAllValid
        // finds nothing for the key, so a cancelled split no longer counts as valid, and the
        // result row found by split id reports Cancelled with process status Success.
        HotelReservationResultEntity result = tx.execute(new TransactionCallback<HotelReservationResultEntity>() {
            @Override
            public HotelReservationResultEntity doInTransaction(TransactionStatus status) {
                service.save(group);
                assertTrue(repository.loadAllValid(id).isEmpty());
                return resultRepository.findBySplitDerbyReservationId(id + "-1");
            }
        });
        assertEquals("Cancelled", result.getStatus());
        assertEquals("Success", result.getProcessStatus());
        sessionFactory.close();
    }

}
