/*
 * Describes a fee by code, inclusive flag, charge type text, value and ChargeUnit, with a
 * comma-delimited text form that toString writes and the string constructor reads. Equality covers
 * all five fields, so a HashSet of fees, as DailyCacheValue holds, drops only exact duplicates.
 */
package com.quasavex.nuke.common.adapter.storage3.cache.domain;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class Fee {
    public static final String CHARGE_TYPE_PERCENT = "PERCENT";

    public static final String CHARGE_TYPE_FIXED = "FIXED";

    /**
     * Text written for a null value or charge unit; the parser treats it as an absent value.
     */
    public static final String NULL = "null";

    /**
     * Used by the field initializer, so the no-argument and four-argument constructors keep it,
     * and by the string constructor when the text has only four fields.
     */
    public static final ChargeUnit DEFAULT_CHARGE_UNIT = ChargeUnit.PER_ROOM_PER_NIGHT;

    private String code;

    // charge type
    private String chargeType;

    // charge value
    private BigDecimal value;

    // is inclusive
    private boolean inclusive;

    private ChargeUnit chargeUnit = DEFAULT_CHARGE_UNIT;

    public Fee() {

    }

    public Fee(String code, boolean inclusive, String chargeType, BigDecimal value) {
        this.code = code;
        this.inclusive = inclusive;
        this.chargeType = chargeType;
        this.value = value;
    }

    public Fee(String code, boolean inclusive, String chargeType, BigDecimal value, ChargeUnit chargeUnit) {
        this.code = code;
        this.inclusive = inclusive;
        this.chargeType = chargeType;
        this.value = value;
        this.chargeUnit = chargeUnit;
    }

    /**
     * Reads "code,inclusive,chargeType,value[,unit]", e.g. "CITY,false,PERCENT,10,PN" gives
     * inclusive false, value 10 and PER_PERSON_PER_NIGHT. Boolean.valueOf gives true only for
     * "true" in any case. String.split drops trailing empty fields, so "X,true,FIXED," has only
     * three parts and throws ArrayIndexOutOfBoundsException.
     */
    public Fee(String data) {
        String[] parts = data.split(",");
        int i = 0;
        this.code = parts[i++];
        this.inclusive = Boolean.valueOf(parts[i++]);
        this.chargeType = parts[i++];
        String valueStr = parts[i++];
        // An empty or "null" value leaves value null; any other text must be a valid BigDecimal.
        if (StringUtils.isNotEmpty(valueStr) && !NULL.equals(valueStr)) {
            this.value = new BigDecimal(valueStr);
        }

        // An unknown unit code makes chargeUnit null, since valueOfCode returns null instead of
        // throwing.
        if (parts.length == 5) {
            String chargeUnitCode = parts[4];
            this.chargeUnit = ChargeUnit.valueOfCode(chargeUnitCode);
        } else {
            this.chargeUnit = DEFAULT_CHARGE_UNIT;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Code and charge type are written as they are; a null there is written as "null" and read
        // back as the text "null", not as null.
        sb.append(this.code).append(",");
        sb.append(this.inclusive).append(",");
        sb.append(this.chargeType).append(",");
        sb.append(this.value).append(",");
        // Always ends with a fifth field, so parsing this output takes the five-part path.
        sb.append(this.chargeUnit == null ? NULL : this.chargeUnit.getCode());

        return sb.toString();
    }

    public String getChargeType() {
        return chargeType;
    }

    public void setChargeType(String chargeType) {
        this.chargeType = chargeType;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public boolean isInclusive() {
        return inclusive;
    }

    public void setInclusive(boolean inclusive) {
        this.inclusive = inclusive;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ChargeUnit getChargeUnit() {
        return chargeUnit;
    }

    public void setChargeUnit(ChargeUnit chargeUnit) {
        this.chargeUnit = chargeUnit;
    }

    /**
     * Combines all five fields, matching equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((chargeType == null) ? 0 : chargeType.hashCode());
        result = prime * result + ((chargeUnit == null) ? 0 : chargeUnit.hashCode());
        result = prime * result + ((code == null) ? 0 : code.hashCode());
        result = prime * result + (inclusive ? 1231 : 1237);
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Fee other = (Fee) obj;
        if (chargeType == null) {
            if (other.chargeType != null)
                return false;
        } else if (!chargeType.equals(other.chargeType))
            return false;
        // Enum constants compare by identity.
        if (chargeUnit != other.chargeUnit)
            return false;
        if (code == null) {
            if (other.code != null)
                return false;
        } else if (!code.equals(other.code))
            return false;
        if (inclusive != other.inclusive)
            return false;
        // BigDecimal.equals also compares scale, so values 10 and 10.0 make two fees unequal, and
        // both can stay in a HashSet.
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }

    /**
     * Each unit has a two-letter code, used as the fifth field of the text form.
     */
    public static enum ChargeUnit {
        PER_ROOM_PER_STAY("RS"), PER_ROOM_PER_NIGHT("RN"), PER_PERSON_PER_NIGHT("PN"), PER_PERSON_PER_STAY("PS");

        private String code;

        private ChargeUnit(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        /**
         * Maps a code back to its unit; null or unknown text gives null instead of an exception,
         * unlike Enum.valueOf.
         */
        public static ChargeUnit valueOfCode(String code) {
            if (PER_ROOM_PER_STAY.getCode().equals(code)) {
                return PER_ROOM_PER_STAY;
            }

            if (PER_ROOM_PER_NIGHT.getCode().equals(code)) {
                return PER_ROOM_PER_NIGHT;
            }

            if (PER_PERSON_PER_NIGHT.getCode().equals(code)) {
                return PER_PERSON_PER_NIGHT;
            }

            if (PER_PERSON_PER_STAY.getCode().equals(code)) {
                return PER_PERSON_PER_STAY;
            }

            return null;
        }
    }
}
