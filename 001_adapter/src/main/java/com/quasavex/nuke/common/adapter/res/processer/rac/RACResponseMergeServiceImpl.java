/*
 * Merges the confirmations returned for several parts of one request into a single confirmation.
 * Each merge method rejects a null or empty list and returns a lone element unchanged. Otherwise
 * it folds every element into collectors: StringMergeBuilder for text fields, a LinkedHashSet for
 * comments and PropertiesMergeBuilder for the property map. The handler map held by the instance
 * is handed to every PropertiesMergeBuilder, so keys listed there are merged by their handler, and
 * PropertiesMergeBuilder decides how all other keys are combined. Replacing the map through
 * setPropertyMergeHandlers changes how later merges treat properties.
 */
package com.quasavex.nuke.common.adapter.res.processer.rac;

import com.quasavex.dswitch.rac.model.CancelConfirmation;
import com.quasavex.dswitch.rac.model.CancelPolicy;
import com.quasavex.dswitch.rac.model.Rate;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.nuke.common.adapter.res.processer.merge.BigDecimalPropertyMergeHandler;
import com.quasavex.nuke.common.adapter.res.processer.merge.PropertiesMergeBuilder;
import com.quasavex.nuke.common.adapter.res.processer.merge.PropertyMergeHandler;
import com.quasavex.nuke.common.adapter.res.processer.merge.StringMergeBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p> 调用RAC服务返回值合并
 */
public class RACResponseMergeServiceImpl implements RACResponseMergeService {

    private static final Log log = LogFactory.getLog(
            RACResponseMergeServiceImpl.class);

    /**
     * Keyed by property name; this one map object is handed to each PropertiesMergeBuilder a merge
     * creates.
     */
    private Map<String, PropertyMergeHandler> propertyMergeHandlers = new HashMap<>();

    /**
     * Registers one shared BigDecimalPropertyMergeHandler for six amount keys, including the
     * confirm.total key names that BaseRACReservationConverter writes.
     */
    public RACResponseMergeServiceImpl() {
        BigDecimalPropertyMergeHandler bigDecimalPropertyMergeHandler =
                        new BigDecimalPropertyMergeHandler();
        propertyMergeHandlers.put("service.amount", bigDecimalPropertyMergeHandler);
        propertyMergeHandlers.put("tax.amount", bigDecimalPropertyMergeHandler);
        propertyMergeHandlers.put("total.amount.before.tax", bigDecimalPropertyMergeHandler);
        propertyMergeHandlers.put("total.amount.after.tax", bigDecimalPropertyMergeHandler);
        propertyMergeHandlers.put("confirm.total.amount.before.tax", bigDecimalPropertyMergeHandler);
        propertyMergeHandlers.put("confirm.total.amount.after.tax", bigDecimalPropertyMergeHandler);

    }

    /**
     * Only the first element supplies the language code, the reservation id and the currency.
     * Every element's total is dereferenced, so each element must carry a non-null Rate.
     */
    @Override
    public ReservationConfirmation mergeReservationConfirmation(
                    List<ReservationConfirmation> list) {
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException("the argument 'list' cannot be empty");
        }
        // A single reply is returned as the same object rather than as a merged result, so the
        // caller gets back the list's own instance.
        if (list.size() == 1) {
            return list.get(0);
        }

        if (log.isDebugEnabled()) {
            log.debug("merge ReservationConfirmation size [" + list.size() + "]");
        }

        ReservationConfirmation reservationConfirmation = null;
        BigDecimal amountBeforeTax = null;
        BigDecimal amountAfterTax = null;
        StringMergeBuilder supplierReservationIdMergeBulder = new StringMergeBuilder();
        StringMergeBuilder cancelPoliceMergeBuilder = new StringMergeBuilder();
        StringMergeBuilder guaranteeDescriptionMergeBuilder = new StringMergeBuilder();
        Set<String> commentSet = new LinkedHashSet<>();

        PropertiesMergeBuilder propertiesMergeBuilder = new PropertiesMergeBuilder();
        propertiesMergeBuilder.setHandlers(propertyMergeHandlers);

        for (ReservationConfirmation each : list) {
            supplierReservationIdMergeBulder
                            .append(each.getSupplierReservationId());
            Rate eachTotal = each.getTotal();
            // The result is created on the first pass. Because the list is non-empty, it is never
            // null after the loop.
            if (reservationConfirmation == null) {
                reservationConfirmation = new ReservationConfirmation();
                reservationConfirmation.setLanguageCode(
                                each.getLanguageCode());
                reservationConfirmation.setReservationId(
                                each.getReservationId());
                // 保证total一定不为空
                Rate total = new Rate();
                total.setCurrencyCode(eachTotal.getCurrencyCode());
                reservationConfirmation.setTotal(total);
            }

            // Amounts are summed only over elements that have them. For example, after-tax totals
            // of 100.00 and 50.50 give 150.50. If no element has a before-tax amount, that sum
            // stays null rather than zero.
            BigDecimal eachAmountBeforeTax = eachTotal.getAmountBeforeTax();
            if (eachAmountBeforeTax != null) {
                if (amountBeforeTax == null) {
                    amountBeforeTax = eachAmountBeforeTax;
                } else {
                    amountBeforeTax = amountBeforeTax
                                    .add(eachAmountBeforeTax);
                }
            }
            BigDecimal eachAmountAfterTax = eachTotal.getAmountAfterTax();
            if (eachAmountAfterTax != null) {
                if (amountAfterTax == null) {
                    amountAfterTax = eachAmountAfterTax;
                } else {
                    amountAfterTax = amountAfterTax.add(eachAmountAfterTax);
                }
            }

            // Elements without a cancel policy add nothing to that builder. Supplier ids and
            // guarantee descriptions are appended for every element, null or not, and
            // StringMergeBuilder decides how nulls are handled.
            CancelPolicy eachCancelPolicy = each.getCancelPolicy();
            if (eachCancelPolicy != null) {
                cancelPoliceMergeBuilder.append(
                                eachCancelPolicy.getDescription());
            }

            guaranteeDescriptionMergeBuilder
                            .append(each.getGuaranteeDescription());

            // The set drops repeated comments but keeps the order in which they were first seen;
            // for example, [a, b] and [b, c] merge to [a, b, c].
            if (each.getComments() != null) {
                commentSet.addAll(each.getComments());
            }

            propertiesMergeBuilder.append(each.getProperties());

        }
        // 当前只支持单币种
        reservationConfirmation.getTotal().setAmountAfterTax(amountAfterTax);
        reservationConfirmation.getTotal().setAmountBeforeTax(amountBeforeTax);

        if (log.isDebugEnabled()) {
            log.debug("merged amount after tax [" + amountAfterTax
                            + "], amount before tax [" + amountBeforeTax
                            + "]");
        }

        // The cancel policy, guarantee description, comments and properties are set only when
        // something was collected, and stay unset on the result otherwise. The supplier
        // reservation id is always set from its builder.
        if (!cancelPoliceMergeBuilder.isEmpty()) {
            CancelPolicy cancelPolicy = new CancelPolicy();
            cancelPolicy.setDescription(cancelPoliceMergeBuilder.merge());
            reservationConfirmation.setCancelPolicy(cancelPolicy);
        }

        if (!guaranteeDescriptionMergeBuilder.isEmpty()) {
            reservationConfirmation.setGuaranteeDescription(
                            guaranteeDescriptionMergeBuilder.merge());
        }

        if (!commentSet.isEmpty()) {
            reservationConfirmation.setComments(new ArrayList<>(commentSet));
        }
        reservationConfirmation.setSupplierReservationId(
                        supplierReservationIdMergeBulder.merge());

        if (!propertiesMergeBuilder.isEmpty()) {
            reservationConfirmation.setProperties(
                            propertiesMergeBuilder.merge());
        }

        return reservationConfirmation;
    }

    /**
     * Only the language code comes from the first element. Everything else, including any cancel
     * confirmation id held in the properties, is merged through the property builder and the
     * comment set. Unlike the reservation merge, there are no totals to sum.
     */
    @Override
    public CancelConfirmation mergeCancelConfirmation(
                    List<CancelConfirmation> list) {
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException("the argument 'list' cannot be empty");
        }

        if (list.size() == 1) {
            return list.get(0);
        }

        if (log.isDebugEnabled()) {
            log.debug("merge CancelConfirmation size [" + list.size() + "]");
        }

        CancelConfirmation cancelConfirmation = null;
        PropertiesMergeBuilder propertiesMergeBuilder = new PropertiesMergeBuilder();
        propertiesMergeBuilder.setHandlers(propertyMergeHandlers);
        Set<String> commentSet = new LinkedHashSet<>();

        for (CancelConfirmation each : list) {
            if (cancelConfirmation == null) {
                cancelConfirmation = new CancelConfirmation();
                cancelConfirmation.setLanguageCode(each.getLanguageCode());
            }

            propertiesMergeBuilder.append(each.getProperties());

            if (each.getComments() != null) {
                commentSet.addAll(each.getComments());
            }
        }

        if (!commentSet.isEmpty()) {
            cancelConfirmation.setComments(new ArrayList<>(commentSet));
        }

        if (!propertiesMergeBuilder.isEmpty()) {
            cancelConfirmation.setProperties(propertiesMergeBuilder.merge());
        }

        return cancelConfirmation;
    }

    /**
     * Rejects null but accepts an empty map. The given map is stored by reference and replaces the
     * constructor defaults for every merge call made afterwards.
     */
    public void setPropertyMergeHandlers(Map<String, PropertyMergeHandler> propertyMergeHandlers) {
        if (propertyMergeHandlers == null) {
            throw new IllegalArgumentException("the argument 'propertyMergeHandlers' cannot be null");
        }
        this.propertyMergeHandlers = propertyMergeHandlers;
    }

}
