/*
 * Turns a hotel's daily rate change records into a map from check-in date to a DailyCache for that
 * date. converter walks each record's inclusive date range and, for each day, stores one
 * DailyCacheValue per room type and rate plan pair, holding per-adult-count rates, extra adult and
 * child amounts and the fees built by getFees. getFees merges tax and service charge items into
 * Fee objects, reading an optional fee type code from the items' key-value extensions. Rate
 * amounts are always rounded to two decimals, while fee values use feeScale, which setFeeScale can
 * replace from configuration.
 */
package com.quasavex.nuke.common.adapter.storage3.fetch.service.impl;

import com.quasavex.nuke.common.adapter.ari.avail.Rate;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCache;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.DailyCacheValue;
import com.quasavex.nuke.common.adapter.storage3.cache.domain.Fee;
import com.quasavex.nuke.common.adapter.storage3.fetch.service.DailyRateChangeConverter;
import com.quasavex.nuke.common.module.spring.annotation.Config;
import com.derbysoft.dswitch.dto.common.KeyValue;
import com.derbysoft.dswitch.dto.common.TPAExtensionsDTO;
import com.derbysoft.dswitch.dto.hotel.cds.BaseByGuestAmtsDTO;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeDTO;
import com.derbysoft.dswitch.dto.hotel.common.BaseByGuestAmtDTO;
import com.derbysoft.dswitch.dto.hotel.common.ChargeItemDTO;
import com.derbysoft.dswitch.dto.hotel.common.DateRangeDTO;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("dailyRateChangeConverter")
public class DailyRateChangeConverterImpl implements DailyRateChangeConverter {

    /**
     * Fee code used when a charge item carries no non-blank FEE_TYPE_CODE extension.
     */
    private static final String DEFAULT_FEE_TYPE_CODE = "17";

    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Decimal places for fee values only; stays 2 unless setFeeScale receives a non-null value.
     */
    private int feeScale = 2;

    @Override
    public Map<LocalDate, DailyCache> converter(String hotelCode, List<DailyRateChangeDTO> dailyRateChanges) {

        // Keyed by check-in day; a record spanning several days adds or updates one entry per day.
        Map<LocalDate, DailyCache> groupByCheckIn = new HashMap<>();

        if (CollectionUtils.isEmpty(dailyRateChanges)) {
            logger.info("No Daily Rate Changes for Hotel[{}]", hotelCode);
            return groupByCheckIn;
        }
        for (DailyRateChangeDTO dailyRateChange : dailyRateChanges) {
            String roomTypeCode = dailyRateChange.getRoomTypeCode();
            String ratePlanCode = dailyRateChange.getRatePlanCode();
            // Identifies the slot within a day's values, so a later record with the same room
            // type, rate plan and overlapping dates replaces the earlier value for those days.
            RoomCategory roomCategory = new RoomCategory(roomTypeCode, ratePlanCode);

            // Keyed by adult count; if two amounts share an adult count, the later one wins.
            Map<Integer, Rate> rateMap = new HashMap<>();
            BaseByGuestAmtsDTO baseByGuestAmts = dailyRateChange.getBaseByGuestAmts();
            if (baseByGuestAmts != null) {
                List<BaseByGuestAmtDTO> baseByGuestAmtsList = baseByGuestAmts.getBaseByGuestAmtsList();
                for (BaseByGuestAmtDTO baseByGuestAmt : baseByGuestAmtsList) {
                    Integer adult = baseByGuestAmt.getAdult();
                    BigDecimal amountBeforeTax = newBigDecimal(baseByGuestAmt.getAmountBeforeTax());
                    BigDecimal amountAfterTax = newBigDecimal(baseByGuestAmt.getAmountAfterTax());
                    rateMap.put(adult, new Rate(amountBeforeTax, amountAfterTax));
                }
            }

            // Absent when the record has no guest amounts; the null then flows into the cache
            // value unchanged.
            BigDecimal extraAdultAmt = baseByGuestAmts != null ? newBigDecimal(baseByGuestAmts.getExtraAdultAmt()) : null;
            BigDecimal extraChildAmt = baseByGuestAmts != null ? newBigDecimal(baseByGuestAmts.getExtraChildAmt()) : null;

            DateRangeDTO dateRange = dailyRateChange.getDateRange();
            // The date range is read without a null check, so every record must carry one.
            LocalDate start = new LocalDate(dateRange.getStart());
            LocalDate end = new LocalDate(dateRange.getEnd());
            // Both ends are included, e.g. start 1st and end 3rd gives three days; an end before
            // the start adds nothing.
            for (LocalDate date = start; !date.isAfter(end); date = date.plusDays(1)) {
                DailyCache dailyCache = groupByCheckIn.get(date);
                if (dailyCache == null) {
                    dailyCache = new DailyCache();
                    dailyCache.setHotelCode(hotelCode);
                    dailyCache.setCheckIn(date);
                    groupByCheckIn.put(date, dailyCache);
                }
                Map<RoomCategory, DailyCacheValue> values = dailyCache.getValues();
                // Each day gets its own value object, though all days of one record share the same
                // rateMap instance.
                DailyCacheValue dailyCacheValue = DailyCacheValue.forOnlyRates(rateMap);
                dailyCacheValue.setExtraChildAmt(extraChildAmt);
                dailyCacheValue.setExtraAdultAmt(extraAdultAmt);
                //--->get Fee base infos<---
                Set<Fee> fees = getFees(dailyRateChange);
                dailyCacheValue.setFees(fees);
                values.put(roomCategory, dailyCacheValue);
            }
        }
        return groupByCheckIn;
    }


    /**
     * Returns an empty set when the record has neither taxes nor service charges.
     */
    protected Set<Fee> getFees(DailyRateChangeDTO dailyRateChange) {
        Set<Fee> fees = Sets.newHashSet();
        // Merging into a set means items that are equal under ChargeItemDTO equality appear once
        // even if listed in both lists.
        Set<ChargeItemDTO> chargeItems = Sets.newHashSet();
        List<ChargeItemDTO> taxesList = dailyRateChange.getTaxesList();
        if (CollectionUtils.isNotEmpty(taxesList)) {
            chargeItems.addAll(taxesList);
        }
        List<ChargeItemDTO> serviceChargesList = dailyRateChange.getServiceChargesList();
        if (CollectionUtils.isNotEmpty(serviceChargesList)) {
            chargeItems.addAll(serviceChargesList);
        }

        for (ChargeItemDTO chargeItemDTO : chargeItems) {
            // TaxCode
            Map<String, String> tpaExtensions = getMapFrom(chargeItemDTO.getTpaExtensions());
            String feeTypeCode = tpaExtensions.get("FEE_TYPE_CODE");
            if (StringUtils.isBlank(feeTypeCode)) {
                feeTypeCode = DEFAULT_FEE_TYPE_CODE;
            }

            // ChargeType
            String chargeType = chargeItemDTO.getType().name();
            // Value
            BigDecimal value = newBigDecimal(chargeItemDTO.getValue(), feeScale);
            // Inclusive
            boolean inclusive = chargeItemDTO.getInclusive() != null ? chargeItemDTO.getInclusive() : false;
            // ChargeUnit
            Fee.ChargeUnit chargeUnit = Fee.ChargeUnit.valueOf(chargeItemDTO.getUnit().name());

            //build fee
            Fee fee = new Fee();
            fee.setCode(feeTypeCode);
            fee.setChargeType(chargeType);
            fee.setInclusive(inclusive);
            fee.setValue(value);
            fee.setChargeUnit(chargeUnit);

            // Fees are also collected in a hash set, so equal Fee objects collapse to one.
            fees.add(fee);
        }
        return fees;
    }

    /**
     * Flattens extension key-value pairs into a map; a null or empty extension gives an empty map,
     * and a repeated key keeps its last value.
     */
    private Map<String, String> getMapFrom(TPAExtensionsDTO tpaExtensionsDTO) {
        Map<String, String> map = Maps.newHashMap();
        if (tpaExtensionsDTO != null && CollectionUtils.isNotEmpty(tpaExtensionsDTO.getElementsList())) {
            for (KeyValue keyValue : tpaExtensionsDTO.getElementsList()) {
                map.put(keyValue.getKey(), keyValue.getValue());
            }
        }
        return map;
    }

    /**
     * A null setting keeps the default of 2; a non-numeric string makes Integer.valueOf throw
     * NumberFormatException.
     */
    @Config("fee.scale")
    public void setFeeScale(String feeScale) {
        if (feeScale == null) {
            logger.warn("feeScale is not configed, will use default vaule[2] instead");
        } else {
            this.feeScale = Integer.valueOf(feeScale);
        }
    }

    /**
     * Fixed two-decimal scale, used for rate and extra amounts regardless of feeScale.
     */
    protected BigDecimal newBigDecimal(Double amount) {
        return newBigDecimal(amount, 2);
    }

    protected BigDecimal newBigDecimal(Double amount, int scale) {
        if (amount != null) {
            // Rounds half up at the given scale, e.g. 99.999 at scale 2 becomes 100.00; a null
            // amount yields null rather than zero.
            return new BigDecimal(amount).setScale(scale, RoundingMode.HALF_UP);
        }
        return null;
    }
}
