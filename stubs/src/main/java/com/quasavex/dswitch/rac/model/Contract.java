/* Stand-in for the DSwitch RAC library's Contract, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

public class Contract {

    private String channelCode;
    private String supplierCode;

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public void setSupplierCode(String supplierCode) {
        this.supplierCode = supplierCode;
    }
}
