/* Stand-in for the DSwitch RAD library's Guarantee, written from its callers in nuke-common. */
package com.quasavex.dswitch.rad.model;

public class Guarantee {

    private PaymentCard paymentCard;
    private String description;

    public PaymentCard getPaymentCard() {
        return paymentCard;
    }

    public void setPaymentCard(PaymentCard paymentCard) {
        this.paymentCard = paymentCard;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
