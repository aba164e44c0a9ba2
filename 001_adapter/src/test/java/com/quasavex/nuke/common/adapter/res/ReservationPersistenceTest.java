package com.quasavex.nuke.common.adapter.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quasavex.dswitch.rac.model.Guest;
import com.quasavex.nuke.common.adapter.rac.ActionState;
import com.quasavex.nuke.common.adapter.rac.ReservationState;
import com.quasavex.nuke.common.adapter.rac.domain.GuestDomain;
import com.quasavex.nuke.common.adapter.rac.domain.RateDomain;
import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;
import com.quasavex.nuke.common.adapter.rac.domain.RoomStayDomain;
import com.quasavex.nuke.common.adapter.rac.domain.dao.ReservationDomainDaoImpl;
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
import java.util.List;
import java.util.Properties;

import org.hibernate.SessionFactory;
import org.joda.time.LocalDate;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBuilder;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/** The reservation entities on MariaDB, with the tables of schema/res.sql */
public class ReservationPersistenceTest {

    private static SessionFactory sessionFactory;

    private static TransactionTemplate tx;

    @BeforeClass
    public static void createTables() throws Exception {
        DriverManagerDataSource dataSource = new DriverManagerDataSource(System.getProperty("nuke.db.url", "jdbc:mariadb://127.0.0.1:3306/nuke_test"), "nuke", "nuke");
        try (Connection connection = dataSource.getConnection()) {
            ScriptUtils.executeSqlScript(connection, new ClassPathResource("schema/res.sql"));
        }
        sessionFactory = new LocalSessionFactoryBuilder(dataSource)
                .addAnnotatedClasses(HotelReservationEntity.class, HotelReservationHistoryEntity.class, HotelReservationResultEntity.class, ReservationDomain.class)
                .setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect").buildSessionFactory();
        tx = new TransactionTemplate(new HibernateTransactionManager(sessionFactory));
    }

    private static <T> T inTransaction(TransactionCallback<T> callback) {
        return tx.execute(callback);
    }

    @Test
    public void splitReservationsAreStoredWithHistoryAndResultAndLoadedBack() {
        final String id = "T" + System.nanoTime();
        BaseHotelReservation split = new BaseHotelReservation();
        split.setDerbyReservationId(id);
        split.setSplitDerbyReservationId(id + "-1");
        split.setStatus("Confirmed");
        split.setProcessStatus("Success");
        split.setCheckIn(new LocalDate(2026, 12, 20));
        split.setDailyRatesBeforeTax(Lists.newArrayList(new BigDecimal("100.00"), new BigDecimal("90.50")));
        split.setComments(Lists.newArrayList("late arrival"));
        split.setProperty("guarantee", "{\"card\":\"4111\"}");
        split.setProperty("room.view", "sea = yes");
        final BasePreparedHotelReservationGroup group = new BasePreparedHotelReservationGroup();
        group.setKey(id);
        group.addConfirm(split);

        final BaseHotelReservationHistoryAndResultService service = new BaseHotelReservationHistoryAndResultService();
        BaseHotelReservationRepository repository = new BaseHotelReservationRepository();
        repository.setSessionFactory(sessionFactory);
        BaseHotelReservationHistoryRepository historyRepository = new BaseHotelReservationHistoryRepository();
        historyRepository.setSessionFactory(sessionFactory);
        final BaseHotelReservationResultRepository resultRepository = new BaseHotelReservationResultRepository();
        resultRepository.setSessionFactory(sessionFactory);
        service.setHotelReservationRepository(repository);
        service.setHotelReservationHistoryRepository(historyRepository);
        service.setHotelReservationResultRepository(resultRepository);

        HotelReservationGroup previous = inTransaction(new TransactionCallback<HotelReservationGroup>() {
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
        assertEquals(0, new BigDecimal("90.5").compareTo(loaded.getDailyRatesBeforeTax().get(1)));
        assertEquals(Lists.newArrayList("late arrival"), loaded.getComments());
        // the guarantee is never stored
        assertNull(loaded.getProperty("guarantee"));
        assertEquals("sea = yes", loaded.getProperty("room.view"));

        // a cancel updates the same row and the single result row
        split.setStatus("Cancelled");
        HotelReservationResultEntity result = inTransaction(new TransactionCallback<HotelReservationResultEntity>() {
            @Override
            public HotelReservationResultEntity doInTransaction(TransactionStatus status) {
                service.save(group);
                return resultRepository.findBySplitDerbyReservationId(id + "-1");
            }
        });
        assertEquals("Cancelled", result.getStatus());
        assertEquals("Success", result.getProcessStatus());
        assertTrue(inTransaction(new TransactionCallback<List<HotelReservationEntity>>() {
            @Override
            public List<HotelReservationEntity> doInTransaction(TransactionStatus status) {
                return new BaseHotelReservationRepository() {
                    {
                        setSessionFactory(sessionFactory);
                    }
                }.loadAllValid(id);
            }
        }).isEmpty());
    }

    @Test
    public void racReservationDomainKeepsItsRoomStaysGuestsAndStates() {
        final String id = "R" + System.nanoTime();
        ReservationDomain domain = new ReservationDomain();
        domain.setReservationId(id);
        domain.setSplitReservationId(id + "-A");
        domain.setReservationState(ReservationState.Confirmed);
        domain.setActionState(ActionState.Initializing);
        domain.setCustomer(new GuestDomain(new Guest("A", "One", "123", null)));
        domain.setGuests(Lists.newArrayList(new GuestDomain(new Guest("B", "Two", null, null)), new GuestDomain(new Guest("C", "Three", null, null))));
        domain.setTotal(new RateDomain(new BigDecimal("200"), new BigDecimal("220"), "USD"));
        RoomStayDomain roomStay = new RoomStayDomain();
        roomStay.setRoomTypeCode("RT");
        roomStay.setCheckin(new LocalDate(2026, 12, 20));
        roomStay.setRoomCount(1);
        roomStay.setDailyRates(Lists.newArrayList(new RateDomain(new BigDecimal("100"), null, "USD"), new RateDomain(new BigDecimal("100"), new BigDecimal("110"), "USD")));
        Properties properties = new Properties();
        properties.setProperty("fee", "VAT:PerRoomPerNight:Percent:10");
        roomStay.setProperties(properties);
        domain.setRoomStays(Lists.newArrayList(roomStay));

        final ReservationDomainDaoImpl<ReservationDomain> dao = new ReservationDomainDaoImpl<ReservationDomain>();
        dao.setEntityClass(ReservationDomain.class);
        dao.setSessionFactory(sessionFactory);
        final List<ReservationDomain> domains = Lists.newArrayList(domain);
        // the DAO's @Transactional needs a proxy: run it in a transaction
        inTransaction(new TransactionCallback<Object>() {
            @Override
            public Object doInTransaction(TransactionStatus status) {
                dao.persistent(domains);
                return null;
            }
        });
        List<ReservationDomain> loaded = inTransaction(new TransactionCallback<List<ReservationDomain>>() {
            @Override
            public List<ReservationDomain> doInTransaction(TransactionStatus status) {
                return dao.getReservationDomains(id);
            }
        });
        assertEquals(1, loaded.size());
        ReservationDomain stored = loaded.get(0);
        assertEquals(domain.getRoomStays(), stored.getRoomStays());
        assertEquals(domain.getGuests(), stored.getGuests());
        assertEquals(domain.getCustomer(), stored.getCustomer());
        assertEquals(domain.getTotal(), stored.getTotal());
        assertEquals(ActionState.Initializing, stored.getActionState());
        assertEquals(id + "-A", stored.getSplitReservationId());
    }

}
