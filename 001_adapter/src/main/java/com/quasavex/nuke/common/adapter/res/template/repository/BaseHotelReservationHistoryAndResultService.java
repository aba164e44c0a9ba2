/*
 * Extends the history-saving service so that each history record written also updates a
 * per-reservation result record. doSaveHistory, called once per reservation by the inherited save,
 * first stores the history row; then doSaveResult looks up the result by split id, creates one
 * when none exists, copies the history's fields into it with mergeResult and saves it. The result
 * repository is set by setter injection and must be in place before any save.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import com.quasavex.nuke.common.adapter.res.template.HotelReservationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BaseHotelReservationHistoryAndResultService
	extends BaseHotelReservationHistoryService
	implements HotelReservationService {

	/**
	 * Injected through the setter below; doSaveResult dereferences it, so it stays null and fails
	 * until Spring wires it.
	 */
	protected HotelReservationResultRepository<HotelReservationResultEntity> hotelReservationResultRepository;

	@Override
	protected void doSaveHistory(HotelReservationHistoryEntity hotelReservationHistoryEntity) {
		// History is written first and the result second, both inside the transaction opened by
		// the inherited save, so both writes commit together with it.
		super.doSaveHistory(hotelReservationHistoryEntity);
		doSaveResult(hotelReservationHistoryEntity);
	}

	//for cancel case or modify case, there may exists more than 1 history items for the same reservation
	//but in table HotelReservationResult, there should only be 1 active item in that table, for a specific reservation

	protected void doSaveResult(HotelReservationHistoryEntity hotelReservationHistoryEntity) {
		//get HotelReservationResult object
		String splitDerbyReservationId = hotelReservationHistoryEntity.getSplitDerbyReservationId();
		// The split id is the lookup key, so repeated history rows for one split reservation, such
		// as a booking followed by its cancel, all fold into the same result entity.
		HotelReservationResultEntity hotelReservationResultEntity = hotelReservationResultRepository.findBySplitDerbyReservationId(splitDerbyReservationId);

		//Merge history to reservation result
		if(hotelReservationResultEntity == null) {
			// A null lookup means this split id has no result yet, so a fresh entity is filled and
			// saved; otherwise the loaded entity is reused so saveOrUpdate writes over it.
			hotelReservationResultEntity = new HotelReservationResultEntity();
        } 
		// Merging before the save means the stored row reflects the newest history, including its
		// status.
		mergeResult(hotelReservationResultEntity, hotelReservationHistoryEntity);

		//Save reservation result
		hotelReservationResultRepository.saveOrUpdate(hotelReservationResultEntity);
	}

	/**
	 * Overwrites each listed field of the result with the history's value, nulls included, so a
	 * field left empty in the latest history clears the earlier one; the history's createDate and
	 * lastModifyDate replace the result's as well.
	 */
	protected void mergeResult(HotelReservationResultEntity hotelReservationResultEntity, HotelReservationHistoryEntity hotelReservationHistoryEntity) {
		hotelReservationResultEntity.setAdultCount(hotelReservationHistoryEntity.getAdultCount());
		hotelReservationResultEntity.setCancelConfirmationId(hotelReservationHistoryEntity.getCancelConfirmationId());
		hotelReservationResultEntity.setCancelPolicy(hotelReservationHistoryEntity.getCancelPolicy());
		hotelReservationResultEntity.setChannelCode(hotelReservationHistoryEntity.getChannelCode());
		hotelReservationResultEntity.setChannelReservationId(hotelReservationHistoryEntity.getChannelReservationId());
		hotelReservationResultEntity.setCheckIn(hotelReservationHistoryEntity.getCheckIn());
		hotelReservationResultEntity.setCheckOut(hotelReservationHistoryEntity.getCheckOut());
		hotelReservationResultEntity.setChildCount(hotelReservationHistoryEntity.getChildCount());
		hotelReservationResultEntity.setComments(hotelReservationHistoryEntity.getComments());
		hotelReservationResultEntity.setCreateDate(hotelReservationHistoryEntity.getCreateDate());
		hotelReservationResultEntity.setCurrencyCode(hotelReservationHistoryEntity.getCurrencyCode());
		hotelReservationResultEntity.setCustomerGivenName(hotelReservationHistoryEntity.getCustomerGivenName());
		hotelReservationResultEntity.setCustomerSurname(hotelReservationHistoryEntity.getCustomerSurname());
		hotelReservationResultEntity.setDailyRatesAfterTax(hotelReservationHistoryEntity.getDailyRatesAfterTax());
		hotelReservationResultEntity.setDailyRatesBeforeTax(hotelReservationHistoryEntity.getDailyRatesBeforeTax());
		hotelReservationResultEntity.setDerbyReservationId(hotelReservationHistoryEntity.getDerbyReservationId());
		hotelReservationResultEntity.setErrorCode(hotelReservationHistoryEntity.getErrorCode());
		hotelReservationResultEntity.setErrorMessage(hotelReservationHistoryEntity.getErrorMessage());
		hotelReservationResultEntity.setFeePolicy(hotelReservationHistoryEntity.getFeePolicy());
		hotelReservationResultEntity.setGuestGivenName(hotelReservationHistoryEntity.getGuestGivenName());
		hotelReservationResultEntity.setGuestSurname(hotelReservationHistoryEntity.getGuestSurname());
		hotelReservationResultEntity.setHotelCode(hotelReservationHistoryEntity.getHotelCode());
		hotelReservationResultEntity.setIata(hotelReservationHistoryEntity.getIata());
		hotelReservationResultEntity.setLastModifyDate(hotelReservationHistoryEntity.getLastModifyDate());
		hotelReservationResultEntity.setProcessStatus(hotelReservationHistoryEntity.getProcessStatus());
		hotelReservationResultEntity.setProperties(hotelReservationHistoryEntity.getProperties());
		hotelReservationResultEntity.setRatePlanCode(hotelReservationHistoryEntity.getRatePlanCode());
		// Properties and return properties are handed over as the history holds them, with no
		// further cloning here.
		hotelReservationResultEntity.setReturnProperties(hotelReservationHistoryEntity.getReturnProperties()); 
		hotelReservationResultEntity.setRoomCount(hotelReservationHistoryEntity.getRoomCount());
		hotelReservationResultEntity.setRoomTypeCode(hotelReservationHistoryEntity.getRoomTypeCode());
		hotelReservationResultEntity.setSplitChannelReservationId(hotelReservationHistoryEntity.getSplitChannelReservationId());
		hotelReservationResultEntity.setSplitDerbyReservationId(hotelReservationHistoryEntity.getSplitDerbyReservationId());
		hotelReservationResultEntity.setStatus(hotelReservationHistoryEntity.getStatus());
		hotelReservationResultEntity.setSupplierReservationId(hotelReservationHistoryEntity.getSupplierReservationId()); 
		hotelReservationResultEntity.setTotalRateAfterTax(hotelReservationHistoryEntity.getTotalRateAfterTax());
		hotelReservationResultEntity.setTotalRateBeforeTax(hotelReservationHistoryEntity.getTotalRateBeforeTax());
		hotelReservationResultEntity.setType(hotelReservationHistoryEntity.getType());
	}

	/**
	 * Setter injection of the result repository; Spring calls it after construction, before the
	 * bean serves saves.
	 */
	@Autowired
	public void setHotelReservationResultRepository(HotelReservationResultRepository<HotelReservationResultEntity> hotelReservationResultRepository) {
		this.hotelReservationResultRepository = hotelReservationResultRepository;
	}

	
}
