/*
 * Tax or service charge with a comma-separated text form. toString concatenates the five fields,
 * so a null field prints as "null". The String constructor reads that text back field by field,
 * and FeePattern uses both to store a list of fees.
 */
package com.quasavex.nuke.common.adapter.storage3v2.model;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

/**
 * A tax or service charge. Its text form is "code,inclusive,chargeType,value,chargeUnit"
 * with "null" for a missing part.
 */
public class Fee {

    private static final String SEPARATOR = ",";

    /**
     * Equal to the text that string concatenation prints for a null reference, which is why
     * toString can concatenate the fields directly and the parser still recognises missing parts.
     */
    private static final String NULL = "null";

    private String code;

    private ChargeType chargeType;

    private Boolean inclusive;

    private BigDecimal value;

    private ChargeUnit chargeUnit;

    public Fee() {
    }

    /**
     * Example: "VAT,true,PERCENT,10,PER_ROOM_PER_NIGHT" fills all five fields.
     * splitPreserveAllTokens keeps empty tokens, so ",,,," gives five empty parts. With fewer than
     * five parts the constructor throws ArrayIndexOutOfBoundsException. An unknown enum name
     * throws IllegalArgumentException, and Boolean.valueOf yields false for any text other than
     * "true" in any case. A code containing "," or "|" would break this format and FeePattern's.
     */
    public Fee(String data) {
        String[] parts = StringUtils.splitPreserveAllTokens(data, SEPARATOR);
        this.code = nullIfNull(parts[0]);
        this.inclusive = NULL.equals(parts[1]) ? null : Boolean.valueOf(parts[1]);
        this.chargeType = NULL.equals(parts[2]) ? null : ChargeType.valueOf(parts[2]);
        this.value = NULL.equals(parts[3]) ? null : new BigDecimal(parts[3]);
        this.chargeUnit = NULL.equals(parts[4]) ? null : ChargeUnit.valueOf(parts[4]);
    }

    /**
     * A code whose text is literally "null" also becomes null, so such a code cannot round-trip.
     */
    private static String nullIfNull(String part) {
        return NULL.equals(part) ? null : part;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ChargeType getChargeType() {
        return chargeType;
    }

    public void setChargeType(ChargeType chargeType) {
        this.chargeType = chargeType;
    }

    public Boolean getInclusive() {
        return inclusive;
    }

    public void setInclusive(Boolean inclusive) {
        this.inclusive = inclusive;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public ChargeUnit getChargeUnit() {
        return chargeUnit;
    }

    public void setChargeUnit(ChargeUnit chargeUnit) {
        this.chargeUnit = chargeUnit;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        result = prime * result + ((chargeType == null) ? 0 : chargeType.hashCode());
        result = prime * result + ((inclusive == null) ? 0 : inclusive.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        result = prime * result + ((chargeUnit == null) ? 0 : chargeUnit.hashCode());
        return result;
    }

    /**
     * Enums are compared by identity. The value uses BigDecimal.equals, which takes scale into
     * account, so a value of 10 and a value of 10.0 make two fees unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Fee other = (Fee) obj;
        return eq(code, other.code) && chargeType == other.chargeType && eq(inclusive, other.inclusive)
                && eq(value, other.value) && chargeUnit == other.chargeUnit;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Example: a fee with a null code prints as "null,true,FIXED,5,PER_ROOM_PER_STAY". Its field
     * order matches what the parser reads.
     */
    @Override
    public String toString() {
        return code + SEPARATOR + inclusive + SEPARATOR + chargeType + SEPARATOR + value + SEPARATOR + chargeUnit;
    }
}
