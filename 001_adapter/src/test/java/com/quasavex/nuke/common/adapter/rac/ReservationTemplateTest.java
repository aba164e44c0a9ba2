/*
 * Runs a booking and a cancellation end to end through ReservationTemplateService against a real
 * database. A Spring context built from the nested Database configuration creates the schema, the
 * Hibernate session factory, the transaction manager and the DAO. wire() gives the confirmation
 * and cancellation processors the same split strategy, supplier stub, DAO, convertor and id
 * generator, so the splits stored while booking are the ones found when cancelling. The supplier
 * stub logs each call in calls, and the test checks those entries, the merged confirmations and
 * the stored rows.
 */
package com.quasavex.nuke.common.adapter.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.ReservationService;
import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.Guarantee;
import com.quasavex.dswitch.rac.model.Guest;
import com.quasavex.dswitch.rac.model.PaymentCard;
import com.quasavex.dswitch.rac.model.Rate;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.nuke.common.adapter.rac.defaults.DefaultReservationConvertor;
import com.quasavex.nuke.common.adapter.rac.defaults.DefaultReservationIdGenerator;
import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;
import com.quasavex.nuke.common.adapter.rac.domain.dao.ReservationDomainDao;
import com.quasavex.nuke.common.adapter.rac.domain.dao.ReservationDomainDaoImpl;
import com.quasavex.nuke.common.adapter.rac.process.DefaultCancellationProcessor;
import com.quasavex.nuke.common.adapter.rac.process.DefaultConfirmationProcessor;
import com.quasavex.nuke.common.adapter.rac.process.ProcessorTemplate;
import com.quasavex.nuke.common.adapter.rac.split.RoomCountReservationStrategy;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBuilder;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/** Book and cancel through the reservation template, with the splits stored on MariaDB (tables of schema/res.sql) */
public class ReservationTemplateTest {

    @Configuration
    @EnableTransactionManagement
    static class Database {
        @Bean
        public DataSource dataSource() throws Exception {
            // The JDBC URL comes from the nuke.db.url system property, with a local test database
            // as the fallback.
            DataSource dataSource = new DriverManagerDataSource(System.getProperty("nuke.db.url", "jdbc:mariadb://127.0.0.1:3306/nuke_test"), "nuke", "nuke");
            try (Connection connection = dataSource.getConnection()) {
                // The schema script runs on a first connection before the bean is returned, so the
                // tables exist before Hibernate uses them; try-with-resources closes that
                // connection.
                ScriptUtils.executeSqlScript(connection, new ClassPathResource("schema/res.sql"));
            }
            return dataSource;
        }

        @Bean
        public SessionFactory sessionFactory() throws Exception {
            // sessionFactory() calls dataSource() directly; in a @Configuration class Spring
            // routes that call to the container's singleton, so the schema script does not run a
            // second time. Only ReservationDomain is mapped, with Hibernate's MySQL InnoDB
            // dialect.
            return new LocalSessionFactoryBuilder(dataSource()).addAnnotatedClasses(ReservationDomain.class)
                    .setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect").buildSessionFactory();
        }

        @Bean
        public HibernateTransactionManager transactionManager() throws Exception {
            // The same routed call ties the transaction manager to the one session factory that
            // the DAO also uses.
            return new HibernateTransactionManager(sessionFactory());
        }

        @Bean
        public ReservationDomainDaoImpl<ReservationDomain> reservationDomainDao() throws Exception {
            // The bean's type is the implementation, but the test fetches it by the
            // ReservationDomainDao interface, which the context resolves by assignable type.
            ReservationDomainDaoImpl<ReservationDomain> dao = new ReservationDomainDaoImpl<ReservationDomain>();
            dao.setSessionFactory(sessionFactory());
            return dao;
        }
    }

    /** the supplier records the split reservation ids and room counts it receives */
    private final List<String> calls = Collections.synchronizedList(Lists.<String> newArrayList());

    /**
     * Supplier stub shared by both processors. Each booking answers supplier id S with a total of
     * 200 before and 220 after tax per split. modifyReservation throws, because modify is not part
     * of the flow under test.
     */
    private final ReservationService supplier = new ReservationService() {
        @Override
        public ReservationConfirmation bookReservation(Reservation reservation, Contract contract, ActionType actionType) {
            // The entry holds the split id found in internal.split.reservation.id and the split's
            // room count, which the test matches against each stored row.
            calls.add("book " + reservation.getProperty("internal.split.reservation.id") + " " + reservation.getHotel().getRoomStays().get(0).getRoomCount());
            ReservationConfirmation confirmation = new ReservationConfirmation();
            confirmation.setSupplierReservationId("S");
            confirmation.setTotal(new Rate("USD", new BigDecimal("220"), new BigDecimal("200")));
            return confirmation;
        }

        @Override
        public ReservationConfirmation modifyReservation(Reservation reservation, Contract contract) {
            throw new UnsupportedOperationException();
        }

        @Override
        public CancelConfirmation cancelReservation(String splitReservationId, Contract contract) {
            // Cancels arrive with the split id alone, so the log shows which stored split was
            // cancelled.
            calls.add("cancel " + splitReservationId);
            CancelConfirmation confirmation = new CancelConfirmation();
            confirmation.setProperties(new Properties());
            // Each cancel answers C under cancel.confirmation.id; for two splits the merged value
            // is C;C.
            confirmation.setProperty("cancel.confirmation.id", "C");
            return confirmation;
        }
    };

    /**
     * Gives either processor its shared collaborators and returns it as its own type, so the
     * caller can add settings that only one processor has, such as the checking service. The
     * prefix T is what the generated reservation id starts with, and
     * RoomCountReservationStrategy(1) makes one split per room.
     */
    @SuppressWarnings("unchecked")
    private <T extends ProcessorTemplate<ReservationDomain>> T wire(T processor, ReservationDomainDao<ReservationDomain> dao) {
        DefaultReservationIdGenerator idGenerator = new DefaultReservationIdGenerator();
        idGenerator.setPrefix("T");
        processor.setReservationSplitStrategy(new RoomCountReservationStrategy(1));
        processor.setReservationService(supplier);
        processor.setReservationDomainDao(dao);
        processor.setReservationConvertor(new DefaultReservationConvertor());
        processor.setReservationIdGenerator(idGenerator);
        return processor;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachSplitIsStoredThenCommittedAndCancelled() {
        // Creating the context connects to the database and runs the schema script; the finally
        // block closes it whatever the outcome.
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Database.class);
        try {
            ReservationDomainDao<ReservationDomain> dao = context.getBean(ReservationDomainDao.class);
            DefaultConfirmationProcessor<ReservationDomain> confirmation = wire(new DefaultConfirmationProcessor<ReservationDomain>(), dao);
            // Only the confirmation processor is given a checking service, here offering five
            // rooms for the two requested.
            confirmation.setReservationCheckingService(ReservationCheckAndSplitTest.checker(5, null));
            ReservationTemplateService service = new ReservationTemplateService();
            service.setConfirmationProcessor(confirmation);
            service.setCancellationProcessor(wire(new DefaultCancellationProcessor<ReservationDomain>(), dao));

            Reservation reservation = ReservationCheckAndSplitTest.reservation();
            // A null id makes the generator assign one, which is why the booked id starts with T.
            reservation.setReservationId(null);
            reservation.setCustomer(new Guest("A", "One", null, null));
            reservation.setGuarantee(new Guarantee(new PaymentCard(), null));
            reservation.setProperty("channel.total.currency", "USD");
            // The channel total before tax, 400, equals 2 rooms x 2 nights x 100, so the rate
            // check passes.
            reservation.setProperty("channel.total.before.tax", "400");
            ReservationConfirmation booked = service.bookReservation(reservation, new Contract(), ActionType.COMMIT);

            assertTrue(booked.getReservationId().startsWith("T"));
            // 400 matches both the channel total and the sum of two supplier confirmations of 200
            // before tax each.
            assertEquals(new BigDecimal("400"), booked.getTotal().getAmountBeforeTax());
            // The supplier id S of each split is joined with a semicolon in the merged
            // confirmation.
            assertEquals("S;S", booked.getSupplierReservationId());
            // Both split rows are stored under the booked reservation id; each must be committed
            // and must have reached the supplier with one room.
            List<ReservationDomain> stored = dao.getReservationDomains(booked.getReservationId());
            assertEquals(2, stored.size());
            for (ReservationDomain split : stored) {
                assertEquals(ActionState.Commited, split.getActionState());
                assertTrue(calls.contains("book " + split.getSplitReservationId() + " 1"));
            }

            // Cancelling by the booked id reaches every stored split: the confirmations merge to
            // C;C, the log holds the second split's id, and afterwards the DAO returns no rows for
            // that id. stored was loaded before the cancel, so its split ids can still be read.
            CancelConfirmation cancelled = service.cancelReservation(booked.getReservationId(), new Contract());
            assertEquals("C;C", cancelled.getProperty("cancel.confirmation.id"));
            assertTrue(calls.contains("cancel " + stored.get(1).getSplitReservationId()));
            assertTrue(dao.getReservationDomains(booked.getReservationId()).isEmpty());
        } finally {
            context.close();
        }
    }

}
