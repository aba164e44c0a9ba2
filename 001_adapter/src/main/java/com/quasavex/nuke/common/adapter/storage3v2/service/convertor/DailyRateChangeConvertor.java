/*
 * Converts a daily rate-change response into one StorageDaily per date, room type and rate plan,
 * carrying occupancy rates, extra-guest amounts, occupancy limits, currency, meal plan, cancel
 * policy and fees. For each change it builds the occupancy rates once, from base-by-guest amounts
 * when they are present and otherwise from the occupancy-rate list, and asks the injected
 * FeeConvertor for a date-keyed fee map. It then copies these values onto a new StorageDaily for
 * each date in the change's range. The FeeConvertor, set through the required setter, decides
 * which fees and codes appear. Entries are keyed by DailyRoomCategory, so a later change for the
 * same date, room type and rate plan overwrites the earlier one.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.convertor;

import com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.model.DateSpan;
import com.quasavex.nuke.common.adapter.storage3v2.model.Fee;
import com.quasavex.nuke.common.adapter.storage3v2.model.OccupancyRate;
import com.quasavex.nuke.common.adapter.storage3v2.model.StorageDaily;
import com.quasavex.nuke.common.adapter.storage3v2.service.DailyChangeConvertor;
import com.quasavex.nuke.common.adapter.storage3v2.service.FeeConvertor;
import com.quasavex.nuke.common.adapter.storage3v2.utils.StorageUtils;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeDTO;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeRS;
import com.derbysoft.dswitch.dto.hotel.cds.OccupancyRateDTO;
import com.derbysoft.dswitch.dto.hotel.common.BaseByGuestAmtDTO;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Required;

public class DailyRateChangeConvertor implements DailyChangeConvertor<DailyRateChangeRS> {

    /**
     * Supplies the per-date fees; buildFees calls it without a null check, so it must be set
     * before convert runs.
     */
    private FeeConvertor feeConvertor;

    @Override
    @PerfDuration(action = "convert", target = "DailyRateChangeRS")
    public Map<DailyRoomCategory, StorageDaily> convert(String hotelCode, DailyRateChangeRS dailyRateChangeRS) {
        // A null response or an empty change list gives a new, empty map rather than null.
        if (dailyRateChangeRS == null || CollectionUtils.isEmpty(dailyRateChangeRS.getDailyRateChangesList())) {
            return Maps.newHashMap();
        }
        List<DailyRateChangeDTO> dailyRateChanges = dailyRateChangeRS.getDailyRateChangesList();
        Map<DailyRoomCategory, StorageDaily> storageDailyMap = Maps.newHashMap();

        for (DailyRateChangeDTO dailyRateChange : dailyRateChanges) {

            String roomTypeCode = dailyRateChange.getRoomTypeCode();
            String ratePlanCode = dailyRateChange.getRatePlanCode();
            // When neither rate source is present, each date gets an empty occupancy list and null
            // extra-adult and extra-child amounts.
            List<OccupancyRate> occupancyRates = Lists.newArrayList();
            BigDecimal extraAdultAmount = null;
            BigDecimal extraChildAmount = null;

            // Base-by-guest amounts take precedence, and the occupancy-rate list is ignored
            // whenever they are present. The extra adult and child amounts are only filled on this
            // path.
            if (dailyRateChange.getBaseByGuestAmts() != null) {
                occupancyRates = buildOccupancyRatesWithBaseByGuestAmt(dailyRateChange.getBaseByGuestAmts().getBaseByGuestAmtsList());

                extraAdultAmount = StorageUtils.newBigDecimal(dailyRateChange.getBaseByGuestAmts().getExtraAdultAmt());

                extraChildAmount = StorageUtils.newBigDecimal(dailyRateChange.getBaseByGuestAmts().getExtraChildAmt());
            } else if (dailyRateChange.getOccupancyRatesList() != null) {
                occupancyRates = buildOccupancyRates(dailyRateChange.getOccupancyRatesList());
            }

            String cancelPolicyCode = dailyRateChange.getCancelPolicy();
            // Fees are converted once per change for its whole date range, then looked up per date
            // inside the loop below.
            ListMultimap<LocalDate, Fee> feeMap = buildFees(dailyRateChange);

            Integer maxOccupancy = dailyRateChange.getMaxOccupancy();
            Integer maxAdult = dailyRateChange.getMaxAdult();
            Integer maxChild = dailyRateChange.getMaxChild();
            String currencyCode = dailyRateChange.getCurrency();
            String mealPlanCode = dailyRateChange.getMealPlan();


            // Every value read above is the same for all dates of this change; only the date and
            // the fee list vary from one record to the next.
            for (LocalDate date : new DateSpan(dailyRateChange.getDateRange())) {
                StorageDaily storageDaily = new StorageDaily();
                storageDaily.setDate(date);
                storageDaily.setRoomTypeCode(roomTypeCode);
                storageDaily.setRatePlanCode(ratePlanCode);

                storageDaily.setExtraAdultAmount(extraAdultAmount);
                storageDaily.setExtraChildAmount(extraChildAmount);
                storageDaily.setOccupancyRates(occupancyRates);

                storageDaily.setCurrencyCode(currencyCode);
                storageDaily.setMaxOccupancy(maxOccupancy);
                storageDaily.setMaxAdult(maxAdult);
                storageDaily.setMaxChild(maxChild);

                storageDaily.setCancelPolicyCode(cancelPolicyCode);
                storageDaily.setMealPlanCode(mealPlanCode);


                // For a date with no fees, ListMultimap.get returns an empty list, so the fee list
                // is never null.
                storageDaily.setFees(feeMap.get(date));

                storageDailyMap.put(new DailyRoomCategory(date, roomTypeCode, ratePlanCode), storageDaily);
            }
        }
        return storageDailyMap;
    }

    /**
     * Subclasses can override this hook to change how fees are built; by default it delegates to
     * the injected FeeConvertor.
     */
    protected ListMultimap<LocalDate, Fee> buildFees(DailyRateChangeDTO dailyRateChange) {
        return feeConvertor.convert(dailyRateChange);
    }

    /**
     * Maps each DTO one-to-one and in the same order, converting both amounts through
     * StorageUtils.newBigDecimal.
     */
    protected List<OccupancyRate> buildOccupancyRates(List<OccupancyRateDTO> occupancyRatesList) {
        List<OccupancyRate> occupancyRates = Lists.newArrayList();
        for (OccupancyRateDTO occupancyRateDTO : occupancyRatesList) {
            Integer adultCount = occupancyRateDTO.getAdult();
            Integer childCount = occupancyRateDTO.getChild();
            BigDecimal amountBeforeTax = StorageUtils.newBigDecimal(occupancyRateDTO.getAmountBeforeTax());
            BigDecimal amountAfterTax = StorageUtils.newBigDecimal(occupancyRateDTO.getAmountAfterTax());

            OccupancyRate occupancyRate = new OccupancyRate();
            occupancyRate.setAdultCount(adultCount);
            occupancyRate.setChildCount(childCount);
            occupancyRate.setAmountBeforeTax(amountBeforeTax);
            occupancyRate.setAmountAfterTax(amountAfterTax);

            occupancyRates.add(occupancyRate);
        }
        return occupancyRates;
    }

    /**
     * Base-by-guest entries give only an adult count here, so the child count is fixed at 0; for
     * example, an entry for 2 adults becomes an OccupancyRate with 2 adults and 0 children.
     */
    protected List<OccupancyRate> buildOccupancyRatesWithBaseByGuestAmt(List<BaseByGuestAmtDTO> baseByGuestAmtsList) {
        List<OccupancyRate> occupancyRates = Lists.newArrayList();
        for (BaseByGuestAmtDTO baseByGuestAmt : baseByGuestAmtsList) {
            Integer adultCount = baseByGuestAmt.getAdult();
            BigDecimal amountBeforeTax = StorageUtils.newBigDecimal(baseByGuestAmt.getAmountBeforeTax());
            BigDecimal amountAfterTax = StorageUtils.newBigDecimal(baseByGuestAmt.getAmountAfterTax());

            OccupancyRate occupancyRate = new OccupancyRate();
            occupancyRate.setAdultCount(adultCount);
            occupancyRate.setChildCount(0);
            occupancyRate.setAmountBeforeTax(amountBeforeTax);
            occupancyRate.setAmountAfterTax(amountAfterTax);

            occupancyRates.add(occupancyRate);
        }

        return occupancyRates;
    }

    @Required
    public void setFeeConvertor(FeeConvertor feeConvertor) {
        this.feeConvertor = feeConvertor;
    }
}
