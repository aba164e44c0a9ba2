/*
 * Extends the base reservation service so that saving a prepared group also writes one history
 * record per reservation in its result. save runs the inherited save first, then converts each
 * reservation into a new history entity with buildHotelReservationHistoryEntity and hands it to
 * doSaveHistory, a hook subclasses override to add further writes. The whole sequence runs in one
 * Spring transaction.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.template.PreparedHotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.utils.CloneUtils;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BaseHotelReservationHistoryService
	extends BaseHotelReservationService {

	/**
	 * Raw-typed repository set by setter injection; doSaveHistory uses it, so it must be wired
	 * before save runs.
	 */
	protected HotelReservationHistoryRepository hotelReservationHistoryRepository;

	@Transactional
	@Override
	public void save(PreparedHotelReservationGroup preparedHotelReservationGroup) {
		super.save(preparedHotelReservationGroup);

		// The group's result must be non-null and hold a non-null reservation list, or the loop
		// throws NullPointerException; an empty list writes no history.
		List<HotelReservation> reservations = preparedHotelReservationGroup.getResult().getReservations();
		for(HotelReservation reservation : reservations) {
			HotelReservationHistoryEntity hotelReservationHistoryEntity = buildHotelReservationHistoryEntity(reservation);
			// A fresh entity object is built for every reservation on every call; subclasses hook
			// in through doSaveHistory rather than this loop.
			doSaveHistory(hotelReservationHistoryEntity);
		}
	}

	/**
	 * Overridable hook for a single built history entity; the base version only stores it.
	 */
	protected void doSaveHistory(HotelReservationHistoryEntity hotelReservationHistoryEntity) {
		hotelReservationHistoryRepository.save(hotelReservationHistoryEntity);
	}

	/**
	 * Copies the reservation's fields onto a new history entity; createDate and lastModifyDate are
	 * not set here.
	 */
	protected HotelReservationHistoryEntity buildHotelReservationHistoryEntity(HotelReservation hotelReservation) {
		HotelReservationHistoryEntity hotelReservationHistoryEntity = new HotelReservationHistoryEntity();

		hotelReservationHistoryEntity.setHotelCode(hotelReservation.getHotelCode());
		hotelReservationHistoryEntity.setStatus(hotelReservation.getStatus());
		hotelReservationHistoryEntity.setType(hotelReservation.getType());
		hotelReservationHistoryEntity.setProcessStatus(hotelReservation.getProcessStatus());
		
		hotelReservationHistoryEntity.setChannelReservationId(hotelReservation.getChannelReservationId());
		hotelReservationHistoryEntity.setSplitChannelReservationId(hotelReservation.getSplitChannelReservationId());
		hotelReservationHistoryEntity.setDerbyReservationId(hotelReservation.getDerbyReservationId());
		hotelReservationHistoryEntity.setSplitDerbyReservationId(hotelReservation.getSplitDerbyReservationId());
		hotelReservationHistoryEntity.setSupplierReservationId(hotelReservation.getSupplierReservationId());

		hotelReservationHistoryEntity.setAdultCount(hotelReservation.getAdultCount());
		hotelReservationHistoryEntity.setChildCount(hotelReservation.getChildCount());
		hotelReservationHistoryEntity.setCustomerGivenName(hotelReservation.getCustomerGivenName());
		hotelReservationHistoryEntity.setCustomerSurname(hotelReservation.getCustomerSurname());
		hotelReservationHistoryEntity.setCheckOut(hotelReservation.getCheckOut());
		hotelReservationHistoryEntity.setGuestGivenName(hotelReservation.getGuestGivenName());
		hotelReservationHistoryEntity.setGuestSurname(hotelReservation.getGuestSurname());
		hotelReservationHistoryEntity.setRatePlanCode(hotelReservation.getRatePlanCode());
		hotelReservationHistoryEntity.setRoomCount(hotelReservation.getRoomCount());
		hotelReservationHistoryEntity.setRoomTypeCode(hotelReservation.getRoomTypeCode());

		hotelReservationHistoryEntity.setCheckIn(hotelReservation.getCheckIn());
		hotelReservationHistoryEntity.setCancelPolicy(hotelReservation.getCancelPolicy());
		hotelReservationHistoryEntity.setFeePolicy(hotelReservation.getFeePolicy());
		hotelReservationHistoryEntity.setCancelConfirmationId(hotelReservation.getCancelConfirmationId());
		hotelReservationHistoryEntity.setComments(hotelReservation.getComments());
		hotelReservationHistoryEntity.setIata(hotelReservation.getIata());

		hotelReservationHistoryEntity.setChannelCode(hotelReservation.getChannelCode());
		hotelReservationHistoryEntity.setCurrencyCode(hotelReservation.getCurrencyCode());

		hotelReservationHistoryEntity.setTotalRateBeforeTax(hotelReservation.getTotalRateBeforeTax());
		hotelReservationHistoryEntity.setTotalRateAfterTax(hotelReservation.getTotalRateAfterTax());

		List<BigDecimal> dailyRatesBeforeTax = hotelReservation.getDailyRatesBeforeTax();
		// The daily rate lists are copied into new lists, so later changes to the reservation's
		// lists leave the history untouched; a null list stays null.
		hotelReservationHistoryEntity.setDailyRatesBeforeTax(dailyRatesBeforeTax == null ? null : Lists.newArrayList(dailyRatesBeforeTax));

		List<BigDecimal> dailyRatesAfterTax = hotelReservation.getDailyRatesAfterTax();
		hotelReservationHistoryEntity.setDailyRatesAfterTax(dailyRatesAfterTax == null ? null : Lists.newArrayList(dailyRatesAfterTax));

		// Properties pass through clonePropertiesWithoutGuarantee before storing, while
		// returnProperties go through CloneUtils.cloneProperies.
		Properties cloneProperties = clonePropertiesWithoutGuarantee(hotelReservation.getProperties());
		hotelReservationHistoryEntity.setProperties(cloneProperties);

		hotelReservationHistoryEntity.setReturnProperties(CloneUtils.cloneProperies(hotelReservation.getReturnProperties()));

		// error code
		Properties returnProperties = hotelReservation.getReturnProperties();

		// Error fields are read from the reservation's own returnProperties, not the clone; when
		// those are null both fields stay unset, and a missing key gives null through getProperty.
		if(returnProperties != null) {
			String errorCode = returnProperties.getProperty("error.code");
			String errorMessage = returnProperties.getProperty("error.message");

			hotelReservationHistoryEntity.setErrorCode(errorCode);
			hotelReservationHistoryEntity.setErrorMessage(errorMessage);
		}

		return hotelReservationHistoryEntity;
	}

	/**
	 * Spring injects the history repository here after construction.
	 */
	@Autowired
	public void setHotelReservationHistoryRepository(HotelReservationHistoryRepository hotelReservationHistoryRepository) {
		this.hotelReservationHistoryRepository = hotelReservationHistoryRepository;
	}

}
