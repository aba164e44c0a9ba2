/*
 * Fee convertor that names each fee from the FEE_TYPE_CODE entry of the charge item's TPA
 * extensions. It falls back to "UNKNOWN" when that entry is missing or blank. Taxes and service
 * charges are handled the same way: invalid items are skipped, the fee is built by the shared
 * convert and put under every date from getDateSpan. Unlike position-based naming, codes can
 * repeat; two taxes without the extension both get UNKNOWN.
 */
package com.quasavex.nuke.common.adapter.storage3v2.service.convertor;

import com.quasavex.nuke.common.adapter.storage3v2.model.Fee;
import com.quasavex.nuke.common.adapter.storage3v2.service.FeeConvertor;
import com.quasavex.nuke.common.adapter.storage3v2.utils.StorageUtils;
import com.derbysoft.dswitch.dto.hotel.common.ChargeItemDTO;
import com.derbysoft.dswitch.dto.hotel.common.DateRangeDTO;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;

public class FeeConvertorDefaultImpl extends AbstractFeeConvertor implements FeeConvertor {

    /**
     * Key looked up in the map built from a charge item's TPA extensions.
     */
    protected static final String PROPERTY_KET_FEE_TYPE_CODE = "FEE_TYPE_CODE";
    protected static final String DEFAULT_FEE_TYPE_CODE = "UNKNOWN";

    @Override
    protected ListMultimap<LocalDate, Fee> convertTaxes(List<ChargeItemDTO> taxesList, DateRangeDTO defaultDateRange) {
        if (CollectionUtils.isEmpty(taxesList)) {
            return ArrayListMultimap.create();
        }
        ListMultimap<LocalDate, Fee> returnFeeMap = ArrayListMultimap.create();
        for (int i = 0; i < taxesList.size(); i++) {

            ChargeItemDTO chargeItemDTO = taxesList.get(i);
            if (!isValid(chargeItemDTO)) {
                continue;
            }

            Fee fee = convert(chargeItemDTO);

            String feeTypeCode = getFeeCode(chargeItemDTO);
            fee.setCode(feeTypeCode);

            for(LocalDate date : getDateSpan(chargeItemDTO, defaultDateRange)) {
                // Each date gets the same Fee instance for this item.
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
        // The index is used only to read the item; unlike the index-based convertor, position
        // plays no part in the code.
        for (int i = 0; i < serviceChargesList.size(); i++) {

            ChargeItemDTO chargeItemDTO = serviceChargesList.get(i);
            if (!isValid(chargeItemDTO)) {
                continue;
            }

            Fee fee = convert(chargeItemDTO);

            String feeTypeCode = getFeeCode(chargeItemDTO);
            fee.setCode(feeTypeCode);

            for(LocalDate date : getDateSpan(chargeItemDTO, defaultDateRange)) {
                returnFeeMap.put(date, fee);
            }
        }
        return returnFeeMap;
    }

    /**
     * StringUtils.isBlank is true for null, empty and whitespace-only values, so an extension
     * value of "  " or no entry at all both yield UNKNOWN.
     */
    protected String getFeeCode(ChargeItemDTO chargeItemDTO) {
        Map<String, String> tpaExtensions = StorageUtils.toMap(chargeItemDTO.getTpaExtensions());
        String feeTypeCode = tpaExtensions.get(PROPERTY_KET_FEE_TYPE_CODE);
        if(StringUtils.isBlank(feeTypeCode)) {
            feeTypeCode = DEFAULT_FEE_TYPE_CODE;
        }
        return feeTypeCode;
    }
}
