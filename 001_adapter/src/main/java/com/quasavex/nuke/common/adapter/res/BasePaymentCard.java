/*
 * Serializable value holder for a card's code, number, expiry, holder name and series code, all
 * kept as strings. Equality and hashing use all five fields, so two cards with the same values are
 * interchangeable in sets and maps. toString hides all but the end of the card number.
 */
package com.quasavex.nuke.common.adapter.res;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * Payment card of a split hotel reservation
 */
public class BasePaymentCard implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized cards readable across builds as long as the value
	 * stays the same.
	 */
	private static final long serialVersionUID = -1407266935318472940L;

	private String cardCode;
	private String cardNumber;
	private String expireDate;
	private String holderName;
	private String seriesCode;

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getHolderName() {
		return holderName;
	}

	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}

	public String getSeriesCode() {
		return seriesCode;
	}

	public void setSeriesCode(String seriesCode) {
		this.seriesCode = seriesCode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the fields in a fixed order with the usual multiplier of 31, counting null as 0.
		// This must cover the same fields as equals.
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
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// plain BasePaymentCard, which keeps equals symmetric.
		if (obj == null || getClass() != obj.getClass())
			return false;
		BasePaymentCard other = (BasePaymentCard) obj;
		// StringUtils.equals treats two nulls as equal, which matches hashCode counting a null
		// field as 0.
		return StringUtils.equals(cardCode, other.cardCode) && StringUtils.equals(cardNumber, other.cardNumber)
				&& StringUtils.equals(expireDate, other.expireDate) && StringUtils.equals(holderName, other.holderName)
				&& StringUtils.equals(seriesCode, other.seriesCode);
	}

	/**
	 * The card number shows only its last four digits
	 */
	@Override
	public String toString() {
		// StringUtils.right keeps the last four characters, so "1234567890123456" prints as
		// "****3456". A shorter number prints whole after the asterisks, for example "12" prints
		// as "****12", and a null number prints as "null". The expiry date and holder name are
		// printed unmasked.
		return "BasePaymentCard [cardCode=" + cardCode + ", cardNumber=" + (cardNumber == null ? null : "****" + StringUtils.right(cardNumber, 4))
				+ ", expireDate=" + expireDate + ", holderName=" + holderName + ", seriesCode=" + seriesCode + "]";
	}

}
