/*
 * Runs book, modify and cancel through RACSplitSupportService with every collaborator real except
 * the supplier and the reservation store, which are in-memory stubs. The splitter breaks a
 * two-room reservation into one-room parts. ModifyTemplate loads the parts saved earlier through
 * the store stub and works with SequenceMatcher, and RACSingleReservationProcesser sends each part
 * to the supplier. The log and the store are instance fields, so the test starts with both empty
 * and each step sees what earlier steps left.
 */
package com.quasavex.nuke.common.adapter.res;

import static org.junit.Assert.assertEquals;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.ReservationService;
import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.DateSpan;
import com.quasavex.dswitch.rac.model.Guarantee;
import com.quasavex.dswitch.rac.model.Guest;
import com.quasavex.dswitch.rac.model.GuestCount;
import com.quasavex.dswitch.rac.model.Hotel;
import com.quasavex.dswitch.rac.model.PaymentCard;
import com.quasavex.dswitch.rac.model.Rate;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.dswitch.rac.model.RoomStay;
import com.quasavex.nuke.common.adapter.res.generator.IdGeneratorUUIDImpl;
import com.quasavex.nuke.common.adapter.res.generator.SplitIdGeneratorSurfixImpl;
import com.quasavex.nuke.common.adapter.res.model.BaseHotelReservationFactory;
import com.quasavex.nuke.common.adapter.res.model.BaseHotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.processer.rac.BaseRACReservationConverter;
import com.quasavex.nuke.common.adapter.res.processer.rac.RACResponseMergeServiceImpl;
import com.quasavex.nuke.common.adapter.res.processer.rac.RACSingleReservationProcesser;
import com.quasavex.nuke.common.adapter.res.processer.rac.RACSplitSupportService;
import com.quasavex.nuke.common.adapter.res.splitter.rac.RACReservationRoomSplitter;
import com.quasavex.nuke.common.adapter.res.template.HotelReservationService;
import com.quasavex.nuke.common.adapter.res.template.ModifyTemplate;
import com.quasavex.nuke.common.adapter.res.template.PreparedHotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.template.matcher.SequenceMatcher;
import com.quasavex.nuke.common.adapter.res.template.model.BasePreparedHotelReservationGroupFactory;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.joda.time.LocalDate;
import org.junit.Test;

public class RACSplitSupportTest {

    /** the supplier: records the reservation ids it receives */
    private final List<String> calls = Lists.newArrayList();

    private final ReservationService supplier = new ReservationService() {
        @Override
        public ReservationConfirmation bookReservation(Reservation reservation, Contract contract, ActionType actionType) {
            return confirm("book", reservation);
        }

        @Override
        public ReservationConfirmation modifyReservation(Reservation reservation, Contract contract) {
            return confirm("modify", reservation);
        }

        @Override
        public CancelConfirmation cancelReservation(String reservationId, Contract contract) {
            calls.add("cancel " + reservationId);
            return new CancelConfirmation();
        }

        // Each call is logged as action, reservation id, room count, checkout date and card
        // number, so the final assertion can see which split went out, with how many rooms, for
        // which span and with which guarantee. The supplier id is S plus the log size after the
        // add: the first modify is the third call and yields S3.
        private ReservationConfirmation confirm(String action, Reservation reservation) {
            RoomStay roomStay = reservation.getHotel().getRoomStays().get(0);
            calls.add(action + " " + reservation.getReservationId() + " " + roomStay.getRoomCount() + " "
                    + new LocalDate(roomStay.getDateSpan().getEndDate()) + " " + reservation.getGuarantee().getPaymentCard().getCardNumber());
            ReservationConfirmation confirmation = new ReservationConfirmation();
            confirmation.setSupplierReservationId("S" + calls.size());
            // Only the before-tax amount is set, 100 per split, so the merged booking total is 2 x
            // 100 = 200.
            confirmation.setTotal(new Rate("USD", null, new BigDecimal("100")));
            confirmation.setProperties(new Properties());
            return confirmation;
        }
    };

    /** the stored splits of each reservation */
    private final Map<String, List<HotelReservation>> store = Maps.newHashMap();

    /**
     * Store stub keyed by group key. loadPrevious answers an empty list for a key never saved,
     * which is what a first booking sees. save replaces the whole list with the group's result, so
     * the map holds the latest outcome of each split.
     */
    private final HotelReservationService hotelReservationService = new HotelReservationService() {
        @Override
        public HotelReservationGroup loadPrevious(HotelReservationGroup group) {
            BaseHotelReservationGroup previous = new BaseHotelReservationGroup();
            previous.setKey(group.getKey());
            previous.setReservations(store.containsKey(group.getKey()) ? store.get(group.getKey()) : Lists.<HotelReservation> newArrayList());
            return previous;
        }

        @Override
        public void save(PreparedHotelReservationGroup group) {
            store.put(group.getKey(), group.getResult().getReservations());
        }
    };

    /**
     * Assembles the chain. The factory's SplitIdGeneratorSurfixImpl yields split ids of the form
     * id-1 and id-2, as the log shows. RACReservationRoomSplitter(1) makes one split per room, and
     * the processer converts each split and calls the supplier. The template and the matcher each
     * get a prepared-group factory, and the top service gets a UUID generator with prefix T for
     * new reservation ids.
     */
    private RACSplitSupportService service() {
        BaseHotelReservationFactory factory = new BaseHotelReservationFactory();
        factory.setDerbySplitIdGenerator(new SplitIdGeneratorSurfixImpl());
        RACReservationRoomSplitter splitter = new RACReservationRoomSplitter(1);
        splitter.setHotelReservationFactory(factory);
        RACSingleReservationProcesser processer = new RACSingleReservationProcesser();
        processer.setRacReservationConverter(new BaseRACReservationConverter());
        processer.setReservationService(supplier);
        SequenceMatcher matcher = new SequenceMatcher();
        matcher.setPreparedHotelReservationGroupFactory(new BasePreparedHotelReservationGroupFactory());
        ModifyTemplate template = new ModifyTemplate();
        template.setReservationMatcher(matcher);
        template.setPreparedHotelReservationGroupFactory(new BasePreparedHotelReservationGroupFactory());
        template.setHotelReservationService(hotelReservationService);
        template.setSingleReservationProcesser(processer);

        RACSplitSupportService service = new RACSplitSupportService();
        service.setRacReservationSplitter(splitter);
        service.setRacReservationConverter(new BaseRACReservationConverter());
        service.setRacResponseMergeService(new RACResponseMergeServiceImpl());
        service.setReservationProcessTemplate(template);
        service.setIdGenerator(new IdGeneratorUUIDImpl());
        service.setPrefix("T");
        return service;
    }

    /**
     * Builds a channel reservation of two rooms for two adults that checks out nights days after
     * check-in, with a card guarantee. A null id means a new booking; a booked id turns it into a
     * modify of that booking.
     */
    private static Reservation reservation(String id, int nights) {
        LocalDate checkin = new LocalDate(2026, 12, 20);
        RoomStay roomStay = new RoomStay();
        roomStay.setRoomTypeCode("RT");
        roomStay.setRatePlanCode("RP");
        roomStay.setRoomCount(2);
        roomStay.setGuestCount(new GuestCount(2, 0));
        roomStay.setDateSpan(new DateSpan(checkin.toDate(), checkin.plusDays(nights).toDate()));
        Hotel hotel = new Hotel();
        hotel.setCode("H1");
        hotel.setRoomStays(Lists.newArrayList(roomStay));
        PaymentCard card = new PaymentCard();
        card.setCardNumber("4111111111111111");
        Reservation reservation = new Reservation();
        reservation.setReservationId(id);
        reservation.setHotel(hotel);
        reservation.setCustomer(new Guest("A", "One", null, null));
        reservation.setGuarantee(new Guarantee(card, "card"));
        return reservation;
    }

    @Test
    public void eachRoomIsBookedThenModifiedAndCancelledUnderItsOwnSplitId() {
        RACSplitSupportService service = service();
        Contract contract = new Contract();
        contract.setChannelCode("CH");
        contract.setSupplierCode("SU");
        // A null id makes the service assign one; the two splits confirm at 100 before tax each,
        // which merge to 200.
        ReservationConfirmation booked = service.bookReservation(reservation(null, 2), contract, ActionType.COMMIT);
        String id = booked.getReservationId();
        assertEquals(new BigDecimal("200"), booked.getTotal().getAmountBeforeTax());

        // The same reservation with three nights instead of two, under the booked id, so each
        // split is modified and checkout moves one day later.
        service.modifyReservation(reservation(id, 3), contract);
        service.cancelReservation(id, contract);

        // The log fixes the order: at each step split 1 goes before split 2, each with one room
        // and the card, and the modifies carry the later checkout.
        assertEquals(Lists.newArrayList(
                "book " + id + "-1 1 2026-12-22 4111111111111111", "book " + id + "-2 1 2026-12-22 4111111111111111",
                "modify " + id + "-1 1 2026-12-23 4111111111111111", "modify " + id + "-2 1 2026-12-23 4111111111111111",
                "cancel " + id + "-1", "cancel " + id + "-2"), calls);
        // After the cancel the first stored split still holds S3 from its modify, the third call.
        // The book's S1 was replaced, and the stub's cancel confirmation sets no supplier id.
        assertEquals("S3", store.get(id).get(0).getSupplierReservationId());
    }

}
