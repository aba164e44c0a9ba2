/*
 * Turns the tax and service-charge items of one daily rate change into fees keyed by date. convert
 * asks the subclass hooks convertTaxes and convertServiceCharges for one multimap each. It then
 * walks the dates of the change's own date range and copies, per date, the tax fees first and the
 * service-charge fees after them. The shared helpers isValid, convert(ChargeItemDTO) and
 * getDateSpan let subclasses filter items, build a Fee at the configured scale and spread it over
 * dates, leaving only the fee code to each subclass.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.convertor;

import com.quasavex.nuke.common.adapter.storage3v2.model.ChargeType;
import com.quasavex.nuke.common.adapter.storage3v2.model.ChargeUnit;
import com.quasavex.nuke.common.adapter.storage3v2.model.DateSpan;
import com.quasavex.nuke.common.adapter.storage3v2.model.Fee;
import com.quasavex.nuke.common.adapter.storage3v2.service.FeeConvertor;
import com.quasavex.nuke.common.adapter.storage3v2.utils.StorageUtils;
import com.derbysoft.dswitch.dto.hotel.cds.DailyRateChangeDTO;
import com.derbysoft.dswitch.dto.hotel.common.ChargeItemDTO;
import com.derbysoft.dswitch.dto.hotel.common.DateRangeDTO;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractFeeConvertor implements FeeConvertor {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    protected static final int DEFAULT_FEE_SCALE = 4;
    /**
     * Scale passed to StorageUtils.newBigDecimal for every fee value; it starts at 4 and can be
     * changed through setFeeScale.
     */
    protected int feeScale = DEFAULT_FEE_SCALE;

    @Override
    public ListMultimap<LocalDate, Fee> convert(DailyRateChangeDTO dailyRateChange) {
        // Both hooks get the same date range, which they use as the default span for every item.
        ListMultimap<LocalDate, Fee> feeMapConvertByTaxes = convertTaxes(dailyRateChange.getTaxesList(), dailyRateChange.getDateRange());
        ListMultimap<LocalDate, Fee> feeMapConvertByServiceCharges = convertServiceCharges(dailyRateChange.getServiceChargesList(), dailyRateChange.getDateRange());

        ListMultimap<LocalDate, Fee> returnFeeMap = ArrayListMultimap.create();

        // Only dates of the change's own range are copied, so a hook entry on any other date would
        // not reach the result; get on a ListMultimap yields an empty list for a date with no
        // fees, so putAll then adds nothing.
        for (LocalDate date : new DateSpan(dailyRateChange.getDateRange())) {
            List<Fee> feeListConvertByTaxes = feeMapConvertByTaxes.get(date);
            // Tax fees go in before service-charge fees, which fixes their order in each date's
            // list.
            returnFeeMap.putAll(date, feeListConvertByTaxes);

            List<Fee> feeListConvertByServiceCharges = feeMapConvertByServiceCharges.get(date);
            returnFeeMap.putAll(date, feeListConvertByServiceCharges);
        }

        return returnFeeMap;
    }

    protected abstract ListMultimap<LocalDate, Fee> convertTaxes(List<ChargeItemDTO> taxesList, DateRangeDTO defaultDateRange);

    protected abstract ListMultimap<LocalDate, Fee> convertServiceCharges(List<ChargeItemDTO> serviceChargesList, DateRangeDTO defaultDateRange);

    /**
     * Items of type NONE or DESCRIPTION are skipped by both hooks in every subclass shown; every
     * other type becomes a fee.
     */
    protected boolean isValid(ChargeItemDTO chargeItemDTO) {
        return ChargeItemDTO.ChargeType.NONE != chargeItemDTO.getType()
                && ChargeItemDTO.ChargeType.DESCRIPTION != chargeItemDTO.getType();
    }

    /**
     * Type and unit are mapped to the local enums by constant name, so valueOf throws
     * IllegalArgumentException if a name has no local match. The fee code is not set here; each
     * caller sets it afterwards.
     */
    protected Fee convert(ChargeItemDTO chargeItemDTO) {

        ChargeType chargeType = ChargeType.valueOf(chargeItemDTO.getType().name());
        BigDecimal value = StorageUtils.newBigDecimal(chargeItemDTO.getValue(), feeScale);
        ChargeUnit chargeUnit = ChargeUnit.valueOf(chargeItemDTO.getUnit().name());

        Fee fee = new Fee();
        fee.setChargeType(chargeType);
        fee.setInclusive(chargeItemDTO.getInclusive());
        fee.setValue(value);
        fee.setChargeUnit(chargeUnit);

        return fee;
    }

    protected DateSpan getDateSpan(ChargeItemDTO chargeItemDTO, DateRangeDTO defaultDateRange) {
        // The charge item's own time span is not used; every fee covers the default date range.
        return new DateSpan(defaultDateRange);
    }

    public void setFeeScale(Integer feeScale) {
        this.feeScale = feeScale;
    }
}
