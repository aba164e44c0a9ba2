/*
 * Persistent record of one reservation in rac_reservation. It holds the identifiers, hotel code
 * and iata, the reservation and action states, the customer, payment card and total as embedded
 * columns, comments and additional requests as list-valued text columns, and request and response
 * properties as text. Guests and room stays live in their own collection tables, keyed by the
 * reservation row and ordered by an idx column, and both load together with the reservation.
 */
package com.quasavex.nuke.common.adapter.rac.domain;

import com.quasavex.nuke.common.adapter.rac.ActionState;
import com.quasavex.nuke.common.adapter.rac.ReservationState;
import com.quasavex.nuke.common.module.hibernate.entity.DomainObject;

import java.util.List;
import java.util.Properties;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Type;

/**
 * One split of a RAC reservation, as stored by the reservation template
 */
@Entity
@Table(name = "rac_reservation")
public class ReservationDomain extends DomainObject {

    private static final long serialVersionUID = -2146851407418931266L;

    /**
     * The three reservation identifiers each take a plain column of up to 128 characters; nothing
     * here makes them unique or required.
     */
    @Column(name = "reservation_id", length = 128)
    private String reservationId;

    @Column(name = "channel_reservation_id", length = 128)
    private String channelReservationId;

    @Column(name = "split_reservation_id", length = 128)
    private String splitReservationId;

    @Column(name = "supplier_confirmation_id", length = 256)
    private String supplierConfirmationId;

    @Column(name = "hotel_code", length = 128)
    private String hotelCode;

    @Column(name = "iata", length = 64)
    private String iata;

    /**
     * Stored by constant name, so renaming a ReservationState constant breaks reading rows written
     * under the old name, while reordering constants does not.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "reservation_state", length = 32)
    private ReservationState reservationState;

    /**
     * Also stored by name, so the same rule holds for ActionState constants.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "action_state", length = 32)
    private ActionState actionState;

    /**
     * The overrides give the customer customer_ column names in this table, apart from
     * GuestDomain's own names, which the guests collection table uses.
     */
    @Embedded
    @AttributeOverrides({ @AttributeOverride(name = "givenName", column = @Column(name = "customer_given_name")),
            @AttributeOverride(name = "surname", column = @Column(name = "customer_surname")),
            @AttributeOverride(name = "telephone", column = @Column(name = "customer_telephone")),
            @AttributeOverride(name = "email", column = @Column(name = "customer_email")),
            @AttributeOverride(name = "properties", column = @Column(name = "customer_properties", columnDefinition = "text")) })
    private GuestDomain customer;

    /**
     * Uses PaymentCardDomain's card_ column names as they stand; Hibernate reads a row whose card
     * columns are all null back as a null payment card.
     */
    @Embedded
    private PaymentCardDomain paymentCard;

    /**
     * The overrides prefix the total's columns with total_ and keep the same precision, scale and
     * length as RateDomain.
     */
    @Embedded
    @AttributeOverrides({ @AttributeOverride(name = "amountBeforeTax", column = @Column(name = "total_amount_before_tax", precision = 19, scale = 4)),
            @AttributeOverride(name = "amountAfterTax", column = @Column(name = "total_amount_after_tax", precision = 19, scale = 4)),
            @AttributeOverride(name = "currencyCode", column = @Column(name = "total_currency_code", length = 8)) })
    private RateDomain total;

    /**
     * The whole list is kept in this one text column through the named custom Hibernate type, not
     * in a separate table.
     */
    @Column(name = "comments", columnDefinition = "text")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.JSONListType")
    private List<String> comments;

    @Column(name = "additional_requests", columnDefinition = "text")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.JSONListType")
    private List<String> additionalRequests;

    /**
     * Eager loading with subselect fetching: when one query loads several reservations, one
     * further query fetches the guests of all of them. idx stores each guest's list position, so
     * the order survives a reload.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @CollectionTable(name = "rac_reservation_guest", joinColumns = @JoinColumn(name = "reservation_domain_id"))
    @OrderColumn(name = "idx")
    private List<GuestDomain> guests;

    /**
     * Same loading and ordering as the guests; each room stay's properties and daily rates are
     * text columns of its row in rac_reservation_room_stay.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @CollectionTable(name = "rac_reservation_room_stay", joinColumns = @JoinColumn(name = "reservation_domain_id"))
    @OrderColumn(name = "idx")
    private List<RoomStayDomain> roomStays;

    /**
     * Request and response properties each fill one text column through PropertiesConverter.
     */
    @Column(name = "request_properties", columnDefinition = "text")
    @Convert(converter = PropertiesConverter.class)
    private Properties requestProperties;

    @Column(name = "response_properties", columnDefinition = "text")
    @Convert(converter = PropertiesConverter.class)
    private Properties responseProperties;

    public String getRequestProperty(String key) {
        // Returns null when no request properties are stored or the key is absent, so callers need
        // not check the map first.
        return requestProperties == null ? null : requestProperties.getProperty(key);
    }

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public String getChannelReservationId() {
        return channelReservationId;
    }

    public void setChannelReservationId(String channelReservationId) {
        this.channelReservationId = channelReservationId;
    }

    public String getSplitReservationId() {
        return splitReservationId;
    }

    public void setSplitReservationId(String splitReservationId) {
        this.splitReservationId = splitReservationId;
    }

    public String getSupplierConfirmationId() {
        return supplierConfirmationId;
    }

    public void setSupplierConfirmationId(String supplierConfirmationId) {
        this.supplierConfirmationId = supplierConfirmationId;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    public String getIata() {
        return iata;
    }

    public void setIata(String iata) {
        this.iata = iata;
    }

    public ReservationState getReservationState() {
        return reservationState;
    }

    public void setReservationState(ReservationState reservationState) {
        this.reservationState = reservationState;
    }

    public ActionState getActionState() {
        return actionState;
    }

    public void setActionState(ActionState actionState) {
        this.actionState = actionState;
    }

    public GuestDomain getCustomer() {
        return customer;
    }

    public void setCustomer(GuestDomain customer) {
        this.customer = customer;
    }

    public PaymentCardDomain getPaymentCard() {
        return paymentCard;
    }

    public void setPaymentCard(PaymentCardDomain paymentCard) {
        this.paymentCard = paymentCard;
    }

    public RateDomain getTotal() {
        return total;
    }

    public void setTotal(RateDomain total) {
        this.total = total;
    }

    public List<String> getComments() {
        return comments;
    }

    public void setComments(List<String> comments) {
        this.comments = comments;
    }

    public List<String> getAdditionalRequests() {
        return additionalRequests;
    }

    public void setAdditionalRequests(List<String> additionalRequests) {
        this.additionalRequests = additionalRequests;
    }

    /**
     * After loading, this returns Hibernate's own list wrapper, which tracks changes made through
     * it.
     */
    public List<GuestDomain> getGuests() {
        return guests;
    }

    /**
     * The order of the given list becomes the idx values written with the guests.
     */
    public void setGuests(List<GuestDomain> guests) {
        this.guests = guests;
    }

    public List<RoomStayDomain> getRoomStays() {
        return roomStays;
    }

    /**
     * Room stays are written in the given order under idx, as the guests are.
     */
    public void setRoomStays(List<RoomStayDomain> roomStays) {
        this.roomStays = roomStays;
    }

    public Properties getRequestProperties() {
        return requestProperties;
    }

    public void setRequestProperties(Properties requestProperties) {
        this.requestProperties = requestProperties;
    }

    public Properties getResponseProperties() {
        return responseProperties;
    }

    public void setResponseProperties(Properties responseProperties) {
        this.responseProperties = responseProperties;
    }

    @Override
    public String toString() {
        // Leaves out the customer, card, guests and properties and lists only identifiers, states
        // and room stays.
        return "ReservationDomain [reservationId=" + reservationId + ", splitReservationId=" + splitReservationId
               + ", hotelCode=" + hotelCode + ", reservationState=" + reservationState + ", actionState=" + actionState
               + ", roomStays=" + roomStays + "]";
    }

}
