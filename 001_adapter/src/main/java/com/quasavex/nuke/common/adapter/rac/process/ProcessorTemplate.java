/*
 * Base for reservation processors that holds Spring-injected collaborators and offers helpers to
 * build and combine confirmations. mergeConfirmations walks the parts in order, sums totals, joins
 * supplier ids with semicolons and passes every part's properties to the merge service.
 * buildReservationConfirmation maps one domain record, and copyInternalProperties rewrites each
 * domain's request properties. The five setters marked @Required must be wired before a helper
 * uses those fields; the merge service has a default.
 */
package com.quasavex.nuke.common.adapter.rac.process;

import com.quasavex.dswitch.rac.ReservationService;
import com.quasavex.dswitch.rac.model.ReservationConfirmation;
import com.quasavex.nuke.common.adapter.rac.ReservationConvertor;
import com.quasavex.nuke.common.adapter.rac.ReservationIdGenerator;
import com.quasavex.nuke.common.adapter.rac.ReservationSplitStrategy;
import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;
import com.quasavex.nuke.common.adapter.rac.domain.dao.ReservationDomainDao;
import com.quasavex.nuke.common.adapter.rac.util.PropertiesUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

public class ProcessorTemplate<T extends ReservationDomain> extends ConcurrentTaskExecutingTemplate {
    protected final Logger log = LoggerFactory.getLogger(getClass());
    protected ReservationSplitStrategy reservationSplitStrategy;
    protected ReservationService reservationService;
    protected ReservationDomainDao<T> reservationDomainDao;
    protected ReservationConvertor<T> reservationConvertor;
    protected ReservationIdGenerator reservationIdGenerator;
    /**
     * Default merge service, built with one key set holding the cancel confirmation id and one
     * holding both total amount keys; DefaultPropertiesMergeService decides how each set is
     * treated, and setPropertiesMergeService replaces it.
     */
    protected PropertiesMergeService propertiesMergeService = new DefaultPropertiesMergeService(Sets.newHashSet("cancel.confirmation.id"),
                                                                                                Sets.newHashSet("total.amount.after.tax", "total.amount.before.tax"));

    /**
     * Null parts are skipped, and an empty list gives a confirmation with no ids or total. Each
     * non-null part overwrites the reservation id, so the last one wins. Example: after-tax totals
     * of 100 and 50 merge to 150.
     */
    protected ReservationConfirmation mergeConfirmations(List<ReservationConfirmation> confirmations) {
        ReservationConfirmation confirmation = new ReservationConfirmation();
        List<Properties> propertiesCollection = Lists.newArrayList();

        for (ReservationConfirmation each : confirmations) {
            if (each == null) {
                continue;
            }

            confirmation.setReservationId(each.getReservationId());

            // The first non-null total becomes the running total, and later totals are added into
            // it field by field.
            if (confirmation.getTotal() == null) {
                confirmation.setTotal(each.getTotal());
            } else if (each.getTotal() != null) {
                BigDecimal amountAfterTax = confirmation.getTotal().getAmountAfterTax();
                BigDecimal amountBeforeTax = confirmation.getTotal().getAmountBeforeTax();

                // A null amount never cancels the sum: a null running amount takes the incoming
                // one, and a null incoming amount leaves it as is.
                if (each.getTotal().getAmountAfterTax() != null) {
                    if (amountAfterTax == null) {
                        amountAfterTax = each.getTotal().getAmountAfterTax();
                    } else {
                        amountAfterTax = amountAfterTax.add(each.getTotal().getAmountAfterTax());
                    }
                }

                if (each.getTotal().getAmountBeforeTax() != null) {
                    if (amountBeforeTax == null) {
                        amountBeforeTax = each.getTotal().getAmountBeforeTax();
                    } else {
                        amountBeforeTax = amountBeforeTax.add(each.getTotal().getAmountBeforeTax());
                    }
                }

                // Each later part that has a total overwrites the currency, with no conversion, so
                // the last such part decides it.
                confirmation.getTotal().setCurrencyCode(each.getTotal().getCurrencyCode());
                confirmation.getTotal().setAmountBeforeTax(amountBeforeTax);
                confirmation.getTotal().setAmountAfterTax(amountAfterTax);
            }

            // A blank running id is replaced by the next one; otherwise ids are joined in order,
            // so parts A and B give A;B.
            if (StringUtils.isBlank(confirmation.getSupplierReservationId())) {
                confirmation.setSupplierReservationId(each.getSupplierReservationId());
            } else {
                confirmation.setSupplierReservationId(confirmation.getSupplierReservationId() + ";" + each.getSupplierReservationId());
            }

            // Properties are collected even when null and merged once, after the loop.
            propertiesCollection.add(each.getProperties());
        }

        confirmation.setProperties(propertiesMergeService.merge(propertiesCollection));

        return confirmation;
    }

    /**
     * The domain's total must not be null, because toRACTotal is called on it directly.
     */
    protected ReservationConfirmation buildReservationConfirmation(T reservationDomain) {
        ReservationConfirmation confirmation = new ReservationConfirmation();
        confirmation.setSupplierReservationId(reservationDomain.getSupplierConfirmationId());
        confirmation.setReservationId(reservationDomain.getReservationId());
        confirmation.setTotal((reservationDomain.getTotal().toRACTotal()));
        confirmation.setProperties(reservationDomain.getResponseProperties());
        return confirmation;
    }

    /**
     * The empty prefix matches every key, so each domain gets a new Properties holding its old
     * entries plus every internal property, with internal values winning on equal keys.
     */
    protected void copyInternalProperties(Collection<T> reservationDomains, Properties internalProperties) {
        for (T reservationDomain : reservationDomains) {
            reservationDomain.setRequestProperties(PropertiesUtils.copyProperties(reservationDomain.getRequestProperties(), internalProperties, ""));
        }
    }

    @Required
    public void setReservationSplitStrategy(ReservationSplitStrategy reservationSplitStrategy) {
        this.reservationSplitStrategy = reservationSplitStrategy;
    }

    @Required
    public void setReservationService(ReservationService reservationService) {
        this.reservationService = reservationService;
    }

    @Required
    public void setReservationDomainDao(ReservationDomainDao<T> reservationDomainDao) {
        this.reservationDomainDao = reservationDomainDao;
    }

    @Required
    public void setReservationConvertor(ReservationConvertor<T> reservationConvertor) {
        this.reservationConvertor = reservationConvertor;
    }

    @Required
    public void setReservationIdGenerator(ReservationIdGenerator reservationIdGenerator) {
        this.reservationIdGenerator = reservationIdGenerator;
    }

    public void setPropertiesMergeService(PropertiesMergeService propertiesMergeService) {
        this.propertiesMergeService = propertiesMergeService;
    }
}
