/* Stand-in for the nuke ARI model, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.model;

public class Contract {

    private String channelCode;
    private String supplierCode;

    public Contract() {
    }

    public Contract(String channelCode, String supplierCode) {
        this.channelCode = channelCode;
        this.supplierCode = supplierCode;
    }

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

    @Override
    public String toString() {
        return "Contract[" + channelCode + "/" + supplierCode + "]";
    }
}
