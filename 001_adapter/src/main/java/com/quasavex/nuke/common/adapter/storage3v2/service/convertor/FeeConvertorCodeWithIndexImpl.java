/*
 * Fee convertor that names each fee by a prefix plus the item's 1-based position in its source
 * list. Taxes use feeCodePrefixTax, "T" by default, and service charges use
 * feeCodePrefixServiceCharge, "SC" by default. Both hooks skip invalid items with isValid, build
 * the Fee with the shared convert, and add that fee under every date from getDateSpan.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.convertor;

import com.quasavex.nuke.common.adapter.storage3v2.model.Fee;
import com.quasavex.nuke.common.adapter.storage3v2.service.FeeConvertor;
import com.derbysoft.dswitch.dto.hotel.common.ChargeItemDTO;
import com.derbysoft.dswitch.dto.hotel.common.DateRangeDTO;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.LocalDate;

public class FeeConvertorCodeWithIndexImpl extends AbstractFeeConvertor implements FeeConvertor {
    protected static final String DEFAULT_FEE_CODE_PREFIX_TAX = "T";
    protected static final String DEFAULT_FEE_CODE_PREFIX_SERVICE_CHARGE = "SC";

    protected String feeCodePrefixTax = DEFAULT_FEE_CODE_PREFIX_TAX;
    protected String feeCodePrefixServiceCharge = DEFAULT_FEE_CODE_PREFIX_SERVICE_CHARGE;

    @Override
    protected ListMultimap<LocalDate, Fee> convertTaxes(List<ChargeItemDTO> taxesList, DateRangeDTO defaultDateRange) {
        if (CollectionUtils.isEmpty(taxesList)) {
            return ArrayListMultimap.create();
        }
        ListMultimap<LocalDate, Fee> returnFeeMap = ArrayListMultimap.create();
        // The index also counts skipped items, so codes can have gaps. For example, the taxes
        // [NONE, VAT, city] give codes T2 and T3, and no fee gets T1.
        for (int i = 0; i < taxesList.size(); i ++) {

            ChargeItemDTO chargeItemDTO = taxesList.get(i);
            if (!isValid(chargeItemDTO)) {
                continue;
            }

            Fee fee = convert(chargeItemDTO);

            String feeTypeCode = feeCodePrefixTax + (i+1);
            fee.setCode(feeTypeCode);

            for(LocalDate date : getDateSpan(chargeItemDTO, defaultDateRange)) {
                // The same Fee object is added for every date, so all dates share one instance per
                // item.
                returnFeeMap.put(date, fee);
            }
        }
        return returnFeeMap;
    }

    @Override
    protected ListMultimap<LocalDate, Fee> convertServiceCharges(List<ChargeItemDTO> serviceChargesList, DateRangeDTO defaultDateRange) {
        if (CollectionUtils.isEmpty(serviceChargesList)) {
            return ArrayListMultimap.create();
        }
        ListMultimap<LocalDate, Fee> returnFeeMap = ArrayListMultimap.create();
        // Numbering starts again at 1 for service charges, so the prefix alone keeps tax and
        // service-charge codes apart.
        for (int i = 0; i < serviceChargesList.size(); i ++) {

            ChargeItemDTO chargeItemDTO = serviceChargesList.get(i);
            if (!isValid(chargeItemDTO)) {
                continue;
            }

            Fee fee = convert(chargeItemDTO);

            String feeTypeCode = feeCodePrefixServiceCharge + (i+1);
            fee.setCode(feeTypeCode);

            for(LocalDate date : getDateSpan(chargeItemDTO, defaultDateRange)) {
                returnFeeMap.put(date, fee);
            }
        }
        return returnFeeMap;
    }

    /**
     * Replaces the "T" prefix; it affects only fees converted after the call.
     */
    public void setFeeCodePrefixTax(String feeCodePrefixTax) {
        this.feeCodePrefixTax = feeCodePrefixTax;
    }

    public void setFeeCodePrefixServiceCharge(String feeCodePrefixServiceCharge) {
        this.feeCodePrefixServiceCharge = feeCodePrefixServiceCharge;
    }
}
