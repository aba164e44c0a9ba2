/* Stand-in for the DerbySoft DSwitch Storage API's BaseByGuestAmtsDTO, written from its callers in nuke-common. */
package com.derbysoft.dswitch.dto.hotel.cds;

import com.derbysoft.dswitch.dto.hotel.common.BaseByGuestAmtDTO;
import java.util.List;

public class BaseByGuestAmtsDTO {

    private List<BaseByGuestAmtDTO> baseByGuestAmtsList;
    private Double extraAdultAmt;
    private Double extraChildAmt;

    public List<BaseByGuestAmtDTO> getBaseByGuestAmtsList() {
        return baseByGuestAmtsList;
    }

    public void setBaseByGuestAmtsList(List<BaseByGuestAmtDTO> baseByGuestAmtsList) {
        this.baseByGuestAmtsList = baseByGuestAmtsList;
    }

    public Double getExtraAdultAmt() {
        return extraAdultAmt;
    }

    public void setExtraAdultAmt(Double extraAdultAmt) {
        this.extraAdultAmt = extraAdultAmt;
    }

    public Double getExtraChildAmt() {
        return extraChildAmt;
    }

    public void setExtraChildAmt(Double extraChildAmt) {
        this.extraChildAmt = extraChildAmt;
    }
}
