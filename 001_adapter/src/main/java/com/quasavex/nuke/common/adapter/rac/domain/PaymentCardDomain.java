/*
 * Embeddable copy of a RAC payment card, stored in five card_ columns of the owning table. The
 * constructor reads the card's code, number, expiry, holder name and series code, and
 * toRACPaymentCard writes them into a new PaymentCard. Equality and hashing use all five fields.
 */
package com.quasavex.nuke.common.adapter.rac.domain;

import com.quasavex.dswitch.rac.model.PaymentCard;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.ObjectUtils;

@Embeddable
public class PaymentCardDomain implements Serializable {

    private static final long serialVersionUID = 2650316447912730537L;

    @Column(name = "card_code", length = 16)
    private String cardCode;

    @Column(name = "card_number", length = 64)
    private String cardNumber;

    /**
     * The expiry is kept as text in whatever form the card carries, up to 16 characters.
     */
    @Column(name = "card_expire_date", length = 16)
    private String expireDate;

    @Column(name = "card_holder_name", length = 128)
    private String holderName;

    @Column(name = "card_series_code", length = 16)
    private String seriesCode;

    /**
     * No-arg constructor for JPA, which fills the fields after creating the object.
     */
    protected PaymentCardDomain() {
    }

    public PaymentCardDomain(PaymentCard paymentCard) {
        // With a null card every field stays null, so the embedded value holds only nulls.
        if (paymentCard != null) {
            this.cardCode = paymentCard.getCardCode();
            this.cardNumber = paymentCard.getCardNumber();
            this.expireDate = paymentCard.getExpireDate();
            this.holderName = paymentCard.getHolderName();
            this.seriesCode = paymentCard.getSeriesCode();
        }
    }

    public PaymentCard toRACPaymentCard() {
        // Always builds a fresh card on each call, so changing the returned card leaves this
        // embeddable's fields as they are.
        PaymentCard paymentCard = new PaymentCard();
        paymentCard.setCardCode(cardCode);
        paymentCard.setCardNumber(cardNumber);
        paymentCard.setExpireDate(expireDate);
        paymentCard.setHolderName(holderName);
        paymentCard.setSeriesCode(seriesCode);
        return paymentCard;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Same five fields as equals, keeping hash and equality consistent.
        result = prime * result + ((cardCode == null) ? 0 : cardCode.hashCode());
        result = prime * result + ((cardNumber == null) ? 0 : cardNumber.hashCode());
        result = prime * result + ((expireDate == null) ? 0 : expireDate.hashCode());
        result = prime * result + ((holderName == null) ? 0 : holderName.hashCode());
        result = prime * result + ((seriesCode == null) ? 0 : seriesCode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        PaymentCardDomain other = (PaymentCardDomain) obj;
        return ObjectUtils.equals(cardCode, other.cardCode) && ObjectUtils.equals(cardNumber, other.cardNumber)
               && ObjectUtils.equals(expireDate, other.expireDate) && ObjectUtils.equals(holderName, other.holderName)
               && ObjectUtils.equals(seriesCode, other.seriesCode);
    }

}
