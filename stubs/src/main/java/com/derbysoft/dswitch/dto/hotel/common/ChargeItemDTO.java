/* Stand-in for the DerbySoft DSwitch Storage API's ChargeItemDTO, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.common;

import com.derbysoft.dswitch.dto.common.TPAExtensionsDTO;
import java.util.Objects;

public class ChargeItemDTO {

    private ChargeType type;
    private ChargeUnit unit;
    private Double value;
    private Boolean inclusive;
    private TPAExtensionsDTO tpaExtensions;

    public ChargeType getType() {
        return type;
    }

    public void setType(ChargeType type) {
        this.type = type;
    }

    public ChargeUnit getUnit() {
        return unit;
    }

    public void setUnit(ChargeUnit unit) {
        this.unit = unit;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public Boolean getInclusive() {
        return inclusive;
    }

    public void setInclusive(Boolean inclusive) {
        this.inclusive = inclusive;
    }

    public TPAExtensionsDTO getTpaExtensions() {
        return tpaExtensions;
    }

    public void setTpaExtensions(TPAExtensionsDTO tpaExtensions) {
        this.tpaExtensions = tpaExtensions;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChargeItemDTO other = (ChargeItemDTO) o;
        return Objects.equals(type, other.type)
                && Objects.equals(unit, other.unit)
                && Objects.equals(value, other.value)
                && Objects.equals(inclusive, other.inclusive)
                && Objects.equals(tpaExtensions, other.tpaExtensions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, unit, value, inclusive, tpaExtensions);
    }

    public enum ChargeType {
        NONE, DESCRIPTION, PERCENT, FIXED
    }

    public enum ChargeUnit {
        PER_ROOM_PER_STAY, PER_ROOM_PER_NIGHT, PER_PERSON_PER_NIGHT, PER_PERSON_PER_STAY
    }
}
