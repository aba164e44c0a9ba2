package com.quasavex.nuke.common.adapter.model.fee;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Fee rules of a room stay (room stay property <code>fee</code>): rules separated by ";",
 * each <code>CODE:FeeType:AmountType:Amount[:Included]</code>, e.g.
 * <code>VAT:PerRoomPerNight:Percent:10:true;CITY:PerPersonPerStay:Fix:2.5</code>.
 * The codes are the names used for the fees in a {@link RateExpression}.
 */
public class FeeRules implements Iterable<FeeRule>, Serializable {

    private static final long serialVersionUID = 4283514290834817392L;

    public static final String SPLIT = ";";

    private final List<FeeRule> feeRules = Lists.newArrayList();

    public FeeRules(String text) {
        for (String ruleText : StringUtils.split(text, SPLIT)) {
            if (StringUtils.isNotBlank(ruleText)) {
                feeRules.add(new FeeRule(ruleText));
            }
        }
    }

    /**
     * Per stay when any fee is charged per stay, otherwise per night
     */
    public FeeType getBasicFeeType() {
        for (FeeRule feeRule : feeRules) {
            if (FeeType.PerPersonPerStay == feeRule.getFeeType() || FeeType.PerRoomPerStay == feeRule.getFeeType()) {
                return feeRule.getFeeType();
            }
        }
        return FeeType.PerRoomPerNight;
    }

    /**
     * @return null when code is not a fee code
     */
    public FeeRule getFeeRule(String code) {
        for (FeeRule feeRule : feeRules) {
            if (feeRule.getCode().equals(code)) {
                return feeRule;
            }
        }
        return null;
    }

    public List<FeeRule> getFeeRules() {
        return Collections.unmodifiableList(feeRules);
    }

    @Override
    public Iterator<FeeRule> iterator() {
        return getFeeRules().iterator();
    }

    @Override
    public String toString() {
        return Joiner.on(SPLIT).join(feeRules);
    }

}
