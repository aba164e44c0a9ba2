/* Stand-in for the DerbySoft DSwitch Storage API's TPAExtensionsDTO, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.common;

import java.util.List;
import java.util.Objects;

public class TPAExtensionsDTO {

    private List<KeyValue> elementsList;

    public List<KeyValue> getElementsList() {
        return elementsList;
    }

    public void setElementsList(List<KeyValue> elementsList) {
        this.elementsList = elementsList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TPAExtensionsDTO other = (TPAExtensionsDTO) o;
        return Objects.equals(elementsList, other.elementsList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(elementsList);
    }
}
