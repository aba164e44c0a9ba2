/*
 * Turns RAC book, modify and cancel requests into a group of split hotel reservations, passes that
 * group to the process template, and merges the results for each split entry back into one RAC
 * response. Each public entry point calls toHotelReservationGroup with its own status string,
 * hands the group to reservationProcessTemplate.process, then converts the returned group through
 * racReservationConverter and racResponseMergeService. Booking first writes a new id from
 * idGenerator and prefix onto the request, so that id becomes the group key. Modify and cancel
 * keep the id already on the request. The converter, template, merge service, splitter,
 * idGenerator and prefix must be set through their setters before use; only the group factory and
 * operation id generator have defaults.
 */
package com.quasavex.nuke.common.adapter.res.processer.rac;

import com.quasavex.dswitch.rac.ActionType;
import com.quasavex.dswitch.rac.ReservationService;
import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.Contract;
import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroupFactory;
import com.quasavex.nuke.common.adapter.res.ReservationProcessTemplate;
import com.quasavex.nuke.common.adapter.res.generator.IdGenerator;
import com.quasavex.nuke.common.adapter.res.generator.OperationIdGenerator;
import com.quasavex.nuke.common.adapter.res.generator.OperationIdGeneratorTimestampImpl;
import com.quasavex.nuke.common.adapter.res.model.BaseHotelReservationGroupFactory;
import com.quasavex.nuke.common.adapter.res.splitter.rac.RACReservationSplitter;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 该类用于支持split后的变为group在RAC的处理</br>
 */
public class RACSplitSupportService implements ReservationService {

	/**
	 * 将hotelReservation转换为RAC的返回结果
	 */
	protected RACReservationConverter racReservationConverter;

	/**
	 * 完成confirm,modify,cancel流程的处理
	 */
	protected ReservationProcessTemplate reservationProcessTemplate;

	/**
	 * 合并拆分后各房间的返回结果
	 */
	protected RACResponseMergeService racResponseMergeService;

	/**
	 * 拆房
	 */
	protected RACReservationSplitter racReservationSplitter;

	/**
	 * Default factory; the setter can replace it.
	 */
	protected HotelReservationGroupFactory hotelReservationGroupFactory = new BaseHotelReservationGroupFactory();

	/**
	 * Default generator; each call to toHotelReservationGroup takes exactly one id from it.
	 */
	protected OperationIdGenerator operationIdGenerator = new OperationIdGeneratorTimestampImpl();

	/**
	 * 该generator用于订房时reservation.id的生成
	 */
	protected IdGenerator idGenerator;

	/**
	 * 同上。不过是reservation.id的前缀
	 */
	protected String prefix;

	/**
	 * PREVIEW is rejected before any id is generated, so a preview neither takes an id nor changes
	 * the caller's Reservation.
	 */
	@Override
	public ReservationConfirmation bookReservation(Reservation reservation, Contract contract, ActionType actionType) {
		if (actionType == ActionType.PREVIEW) {
			throw new IllegalStateException("Don't support action type preview!");
		}
		// The new id is written into the caller's Reservation before splitting, so both the
		// splitter and the group key at the setKey call see it.
		String reservationId = this.idGenerator.generateId(this.prefix);
		reservation.setReservationId(reservationId);
		HotelReservationGroup hotelReservationGroup = this.toHotelReservationGroup(reservation, contract, "Confirmed");
		HotelReservationGroup hotelReservationGroupResult = this.reservationProcessTemplate.process(hotelReservationGroup);
		return this.toReservationConfirmation(hotelReservationGroupResult);
	}

	@Override
	public ReservationConfirmation modifyReservation(Reservation reservation, Contract contract) {
		// Unlike booking, no new id is made and no action type is checked; the group key is the id
		// the caller sent.
		HotelReservationGroup hotelReservationGroup = this.toHotelReservationGroup(reservation, contract, "Modified");
		HotelReservationGroup hotelReservationGroupResult = this.reservationProcessTemplate.process(hotelReservationGroup);
		return this.toReservationConfirmation(hotelReservationGroupResult);
	}

	@Override
	public CancelConfirmation cancelReservation(String reservationId, Contract contract) {
		// cancel由于只有这一个字段，只能这样生成了
		Reservation reservation = new Reservation();
		// Only the id is set, so besides it the splitter sees just the supplier code, channel code
		// and operation id that toHotelReservationGroup adds.
		reservation.setReservationId(reservationId);
		HotelReservationGroup hotelReservationGroup = this.toHotelReservationGroup(reservation, contract, "Cancelled");
		HotelReservationGroup hotelReservationGroupResult = this.reservationProcessTemplate.process(hotelReservationGroup);
		return this.toCancelConfirmation(hotelReservationGroupResult);
	}

	/**
	 * Changes the caller's Reservation: the three properties are set before split so they are
	 * already on it when the splitter reads it.
	 */
	@SuppressWarnings("unchecked")
	protected HotelReservationGroup toHotelReservationGroup(Reservation reservation, Contract contract, String status) {
		reservation.setProperty("supplier.code", contract.getSupplierCode());
		reservation.setProperty("channel.code", contract.getChannelCode());
		// One operation id per request is stored on the reservation property, on every split entry
		// and on the group, so all parts of one request carry the same value.
		String operationId = this.operationIdGenerator.generateOperationId();
		reservation.setProperty("operation.id", operationId);
		List<HotelReservation> splitHotelReservations = this.racReservationSplitter.split(reservation);
		// Every split entry's status is overwritten with the request status; for example a
		// two-room modify gives two entries, both "Modified", sharing one operation id.
		for (HotelReservation hotelReservation : splitHotelReservations) {
			hotelReservation.setOperationId(operationId);
			hotelReservation.setStatus(status);
		}
		HotelReservationGroup hotelReservationGroup = this.hotelReservationGroupFactory.createHotelReservationGroup();
		hotelReservationGroup.setStatus(status);
		hotelReservationGroup.setType("RAC");
		hotelReservationGroup.setReservations(splitHotelReservations);// 放入这些hotelReservation
		// The key is read after splitting, so for a booking it is the id generated in
		// bookReservation.
		hotelReservationGroup.setKey(reservation.getReservationId());
		hotelReservationGroup.setOperationId(operationId);
		return hotelReservationGroup;
	}

	/**
	 * Builds the booking or modify answer from the processed group, converting each entry and
	 * merging the results into one confirmation.
	 */
	protected ReservationConfirmation toReservationConfirmation(HotelReservationGroup hotelReservationGroupResult) {
		List<HotelReservation> reservations = hotelReservationGroupResult.getReservations();
		List<ReservationConfirmation> reservationConfirmations = Lists.newArrayList();
		for (HotelReservation hotelReservation : reservations) {
			// Entries whose status is "Cancelled" after processing are left out; for example three
			// entries with one cancelled give the merge service two confirmations, and if every
			// entry is cancelled it receives an empty list.
			if ("Cancelled".equals(hotelReservation.getStatus())) {
				continue;
			}
			ReservationConfirmation reservationConfirmation = this.racReservationConverter.toReservationConfirmation(hotelReservation);
			reservationConfirmations.add(reservationConfirmation);
		}
		return this.racResponseMergeService.mergeReservationConfirmation(reservationConfirmations);
	}

	/**
	 * Unlike toReservationConfirmation, no entry is skipped by status here.
	 */
	protected CancelConfirmation toCancelConfirmation(HotelReservationGroup hotelReservationGroupResult) {
		List<CancelConfirmation> cancelConfirmations = Lists.newArrayList();
		List<HotelReservation> reservations = hotelReservationGroupResult.getReservations();
		// 如果reservation不为空，说明是正常取消了
		if (CollectionUtils.isNotEmpty(reservations)) {
			for (HotelReservation hotelReservation : reservations) {
				CancelConfirmation cancelConfirmation = this.racReservationConverter.toCancelConfirmation(hotelReservation);
				cancelConfirmations.add(cancelConfirmation);
			}
		} else {// 否则取消ignore里面的
			for (HotelReservation hotelReservation : hotelReservationGroupResult.getIgnoreReservations()) {
				CancelConfirmation cancelConfirmation = this.racReservationConverter.toCancelConfirmation(hotelReservation);
				cancelConfirmations.add(cancelConfirmation);
			}
		}
		return this.racResponseMergeService.mergeCancelConfirmation(cancelConfirmations);
	}

	public void setRacReservationConverter(RACReservationConverter racReservationConverter) {
		this.racReservationConverter = racReservationConverter;
	}

	public void setReservationProcessTemplate(ReservationProcessTemplate reservationProcessTemplate) {
		this.reservationProcessTemplate = reservationProcessTemplate;
	}

	public void setRacResponseMergeService(RACResponseMergeService racResponseMergeService) {
		this.racResponseMergeService = racResponseMergeService;
	}

	public void setRacReservationSplitter(RACReservationSplitter racReservationSplitter) {
		this.racReservationSplitter = racReservationSplitter;
	}

	public void setIdGenerator(IdGenerator idGenerator) {
		this.idGenerator = idGenerator;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setHotelReservationGroupFactory(HotelReservationGroupFactory hotelReservationGroupFactory) {
		this.hotelReservationGroupFactory = hotelReservationGroupFactory;
	}

	public void setOperationIdGenerator(OperationIdGenerator operationIdGenerator) {
		this.operationIdGenerator = operationIdGenerator;
	}

}
