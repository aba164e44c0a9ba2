/* Stand-in for the DSwitch RAC library's Guarantee, written from its callers in nuke-common. */
package com.quasavex.dswitch.rac.model;

public class Guarantee {

    private PaymentCard paymentCard;
    private String description;

    public Guarantee() {
    }

    public Guarantee(PaymentCard paymentCard, String description) {
        this.paymentCard = paymentCard;
        this.description = description;
    }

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
