/*
 * JPA entity mapped to hotel_reservation_history. It has every shared reservation column plus a
 * process status, an error code and an error message for one processing.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * One processing of a split reservation, with its outcome
 */
@Entity
@Table(name = "hotel_reservation_history")
public class HotelReservationHistoryEntity extends HotelReservationEntitySupport {

    private static final long serialVersionUID = 4128863203917465081L;

    /**
     * Free text of up to 32 characters, with no enum mapping.
     */
    @Column(name = "process_status", length = 32)
    private String processStatus;

    @Column(name = "error_code", length = 128)
    private String errorCode;

    /**
     * Unbounded text, so a long message is stored in full.
     */
    @Column(name = "error_message", columnDefinition = "text")
    private String errorMessage;

    public String getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(String processStatus) {
        this.processStatus = processStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

}
