/* Stand-in for the DSwitch RAC library's ReservationConfirmation, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

import java.util.List;
import java.util.Properties;

public class ReservationConfirmation {

    private String reservationId;
    private String supplierReservationId;
    private String guaranteeDescription;
    private String languageCode;
    private List<String> comments;
    private Properties properties;
    private Rate total;
    private CancelPolicy cancelPolicy;

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public String getSupplierReservationId() {
        return supplierReservationId;
    }

    public void setSupplierReservationId(String supplierReservationId) {
        this.supplierReservationId = supplierReservationId;
    }

    public String getGuaranteeDescription() {
        return guaranteeDescription;
    }

    public void setGuaranteeDescription(String guaranteeDescription) {
        this.guaranteeDescription = guaranteeDescription;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public List<String> getComments() {
        return comments;
    }

    public void setComments(List<String> comments) {
        this.comments = comments;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public Rate getTotal() {
        return total;
    }

    public void setTotal(Rate total) {
        this.total = total;
    }

    public CancelPolicy getCancelPolicy() {
        return cancelPolicy;
    }

    public void setCancelPolicy(CancelPolicy cancelPolicy) {
        this.cancelPolicy = cancelPolicy;
    }
}
