/*
 * Holds one hotel reservation as a mutable record behind the HotelReservation interface, with
 * plain accessors for product, stay dates, occupancy, names, rates, policies, payment card and
 * supplier codes. Before the record is used, prepare() fills in the split derby and channel
 * reservation ids from size and index through optional SplitIdGenerator instances, falling back to
 * the unsplit ids. A Properties bag, created on first write, carries extra key/value data and
 * backs the hotel name and operation id when their fields are null; a second, separate bag works
 * the same way. equals and hashCode cover every field, so two instances match only when all their
 * values match.
 */
package com.quasavex.nuke.common.adapter.res.model;

import com.quasavex.nuke.common.adapter.res.BasePaymentCard;
import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.generator.SplitIdGenerator;

import java.math.BigDecimal;
import java.util.List;
import java.util.Properties;

import org.joda.time.LocalDate;

/**
 * There is no constructor beyond the default one, so every reference field starts null and size
 * and index start at 0 until a setter or prepare() assigns them; no accessor here is synchronized.
 */
public class BaseHotelReservation implements HotelReservation {

    private String hotelCode;
    /**
     * Kept apart from processStatus, which is the only one of the two that isProcessSuccess()
     * reads.
     */
    private String status;
    private String type;
    private String processStatus;
    private String channelCode;
    private String channelReservationId;
    /**
     * Filled in by prepare() only while still null and only when channelReservationId is set, so a
     * value set here beforehand is never overwritten.
     */
    private String splitChannelReservationId;
    private String derbyReservationId;
    /**
     * prepare() assigns this whenever it is null, even to null when both the generator and
     * derbyReservationId are null, in which case a later prepare() call tries again.
     */
    private String splitDerbyReservationId;
    private String supplierReservationId;
    private String cancelConfirmationId;

    /**
     * Both generators are optional; when either is null, prepare() copies the matching unsplit id
     * unchanged instead of deriving a split id.
     */
    private SplitIdGenerator derbySplitIdGenerator;
    private SplitIdGenerator channelSplitIdGenerator;

    /**
     * size and index are passed unchanged to both generators and also take part in equals and
     * hashCode; no range is checked here.
     */
    private int size;
    private int index;

    // Product info
    private String roomTypeCode;
    private String ratePlanCode;

    // Dates
    private LocalDate checkIn;
    private LocalDate checkOut;

    // Inventory info
    private Integer roomCount;
    private Integer adultCount;
    private Integer childCount;

    // Contact info
    private String customerGivenName;
    private String customerSurname;
    private String guestGivenName;
    private String guestSurname;

    // Rate info
    private String currencyCode;

    /**
     * BigDecimal.equals is scale-sensitive, so totals of 100.0 and 100.00 make two otherwise
     * identical reservations unequal and usually give them different hash codes.
     */
    private BigDecimal totalRateBeforeTax;
    private BigDecimal totalRateAfterTax;

    /**
     * The setters store the caller's list itself, so later changes to that list show up in the
     * getters, equals and hashCode.
     */
    private List<BigDecimal> dailyRatesBeforeTax;
    private List<BigDecimal> dailyRatesAfterTax;

    // Policies
    private String cancelPolicy;
    private String feePolicy;

    /**
     * Compared and hashed through the card's own equals and hashCode, which live outside this
     * class.
     */
    private BasePaymentCard basePaymentCard;

    private String iata;

    private List<String> comments;

    /**
     * Created on the first setProperty call; setHotelName and setOperationId also write their
     * values here under the keys hotel.name and operation.id.
     */
    private Properties properties;
    /**
     * A second bag, independent of properties, created on the first setReturnProperty call.
     */
    private Properties returnProperties;

    /**
     * When null, getOperationId falls back to the operation.id entry in properties.
     */
    private String operationId;

    /**
     * When null, getHotelName falls back to the hotel.name entry in properties.
     */
    private String hotelName;

    // Supplier info
    private String supplierHotelCode;
    private String supplierRoomTypeCode;
    private String supplierRatePlanCode;


    @Override
    public String getKey() {
        // Uses the unsplit derby id, not the split one, so records that share a derbyReservationId
        // share a key even when prepare() gave them different split ids.
        return this.getDerbyReservationId();
    }


    @Override
    public void prepare() {

        if (this.splitDerbyReservationId == null) {
            if (this.getDerbySplitIdGenerator() != null) {
                // The generator receives the unsplit id together with size and index; the form of
                // the id it returns is up to the SplitIdGenerator implementation.
                String splitReservationId = this.derbySplitIdGenerator.generateSplitReservationId(this.derbyReservationId, this.size, this.index);
                this.setSplitDerbyReservationId(splitReservationId);
            } else {
                this.setSplitDerbyReservationId(this.derbyReservationId);
            }
        }

        if (this.splitChannelReservationId == null) {
            // With no channel id there is nothing to split, so splitChannelReservationId stays
            // null rather than copying a null value.
            if (this.channelReservationId != null) {
                if (this.getChannelSplitIdGenerator() != null) {
                    String splitReservationId = this.channelSplitIdGenerator.generateSplitReservationId(this.channelReservationId, this.size, this.index);
                    this.setSplitChannelReservationId(splitReservationId);
                } else {
                    this.setSplitChannelReservationId(this.channelReservationId);
                }
            }
        }
    }


    @Override
    public BasePaymentCard getBasePaymentCard() {
        return basePaymentCard;
    }


    @Override
    public void setBasePaymentCard(BasePaymentCard basePaymentCard) {
        this.basePaymentCard = basePaymentCard;
    }


    @Override
    public String getHotelCode() {
        return hotelCode;
    }


    @Override
    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }


    @Override
    public String getStatus() {
        return status;
    }


    @Override
    public void setStatus(String status) {
        this.status = status;
    }


    @Override
    public String getType() {
        return type;
    }


    @Override
    public void setType(String type) {
        this.type = type;
    }


    @Override
    public String getProcessStatus() {
        return processStatus;
    }


    @Override
    public void setProcessStatus(String processStatus) {
        this.processStatus = processStatus;
    }


    @Override
    public String getChannelReservationId() {
        return channelReservationId;
    }


    @Override
    public void setChannelReservationId(String channelReservationId) {
        this.channelReservationId = channelReservationId;
    }


    @Override
    public String getDerbyReservationId() {
        return derbyReservationId;
    }


    @Override
    public void setDerbyReservationId(String derbyReservationId) {
        this.derbyReservationId = derbyReservationId;
    }


    @Override
    public String getSplitDerbyReservationId() {
        return splitDerbyReservationId;
    }


    @Override
    public void setSplitDerbyReservationId(String splitDerbyReservationId) {
        this.splitDerbyReservationId = splitDerbyReservationId;
    }


    @Override
    public String getSplitChannelReservationId() {
        return splitChannelReservationId;
    }


    @Override
    public void setSplitChannelReservationId(String splitChannelReservationId) {
        this.splitChannelReservationId = splitChannelReservationId;
    }


    @Override
    public int getSize() {
        return size;
    }


    @Override
    public void setSize(int size) {
        this.size = size;
    }


    @Override
    public int getIndex() {
        return index;
    }


    @Override
    public void setIndex(int index) {
        this.index = index;
    }


    @Override
    public String getSupplierReservationId() {
        return supplierReservationId;
    }


    @Override
    public void setSupplierReservationId(String supplierReservationId) {
        this.supplierReservationId = supplierReservationId;
    }


    @Override
    public String getProperty(String key) {

        // Returns null both when the bag was never created and when the key is absent, so callers
        // cannot tell those two cases apart.
        if (this.properties == null) {
            return null;
        } else {
            return this.properties.getProperty(key);
        }
    }


    @Override
    public void setProperty(String key, String value) {

        // The bag is created lazily so that a record with no extra data keeps properties null, and
        // equals treats that as different from an empty bag.
        if (this.properties == null) {
            this.properties = new Properties();
        }

        // Properties is a Hashtable, so a null key or value throws NullPointerException here.
        this.properties.setProperty(key, value);
    }


    @Override
    public Properties getProperties() {
        return properties;
    }


    @Override
    public void setProperties(Properties properties) {
        // Replaces the whole bag, including any hotel.name or operation.id entries mirrored
        // earlier; the hotelName and operationId fields keep their values, and their getters still
        // return them first. Passing null returns the record to the lazily created state.
        this.properties = properties;
    }


    @Override
    public String getReturnProperty(String key) {

        // Same lookup as getProperty, but against returnProperties only.
        if (this.returnProperties == null) {
            return null;
        } else {
            return this.returnProperties.getProperty(key);
        }
    }


    @Override
    public void setReturnProperty(String key, String value) {

        // Created lazily for the same reason as properties, and subject to the same
        // NullPointerException on a null key or value.
        if (this.returnProperties == null) {
            this.returnProperties = new Properties();
        }

        this.returnProperties.setProperty(key, value);

    }


    @Override
    public Properties getReturnProperties() {
        return returnProperties;
    }


    @Override
    public void setReturnProperties(Properties returnProperties) {
        // Replaces the bag as a whole; null returns it to the lazily created state.
        this.returnProperties = returnProperties;
    }


    public SplitIdGenerator getDerbySplitIdGenerator() {
        return derbySplitIdGenerator;
    }


    public void setDerbySplitIdGenerator(SplitIdGenerator derbySplitIdGenerator) {
        this.derbySplitIdGenerator = derbySplitIdGenerator;
    }


    public SplitIdGenerator getChannelSplitIdGenerator() {
        return channelSplitIdGenerator;
    }


    public void setChannelSplitIdGenerator(SplitIdGenerator channelSplitIdGenerator) {
        this.channelSplitIdGenerator = channelSplitIdGenerator;
    }


    @Override
    public String getRoomTypeCode() {
        return roomTypeCode;
    }


    @Override
    public void setRoomTypeCode(String roomTypeCode) {
        this.roomTypeCode = roomTypeCode;
    }


    @Override
    public String getRatePlanCode() {
        return ratePlanCode;
    }


    @Override
    public void setRatePlanCode(String ratePlanCode) {
        this.ratePlanCode = ratePlanCode;
    }


    @Override
    public LocalDate getCheckIn() {
        return checkIn;
    }


    @Override
    public void setCheckIn(LocalDate checkIn) {
        this.checkIn = checkIn;
    }


    @Override
    public LocalDate getCheckOut() {
        return checkOut;
    }


    @Override
    public void setCheckOut(LocalDate checkOut) {
        this.checkOut = checkOut;
    }


    @Override
    public Integer getRoomCount() {
        return roomCount;
    }


    @Override
    public void setRoomCount(Integer roomCount) {
        this.roomCount = roomCount;
    }


    @Override
    public Integer getAdultCount() {
        return adultCount;
    }


    @Override
    public void setAdultCount(Integer adultCount) {
        this.adultCount = adultCount;
    }


    @Override
    public Integer getChildCount() {
        return childCount;
    }


    @Override
    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }


    @Override
    public String getCustomerGivenName() {
        return customerGivenName;
    }


    @Override
    public void setCustomerGivenName(String customerGivenName) {
        this.customerGivenName = customerGivenName;
    }


    @Override
    public String getCustomerSurname() {
        return customerSurname;
    }


    @Override
    public void setCustomerSurname(String customerSurname) {
        this.customerSurname = customerSurname;
    }


    @Override
    public String getGuestGivenName() {
        return guestGivenName;
    }


    @Override
    public void setGuestGivenName(String anGuestGivenName) {
        this.guestGivenName = anGuestGivenName;
    }


    @Override
    public String getGuestSurname() {
        return guestSurname;
    }


    @Override
    public void setGuestSurname(String anGuestSurname) {
        this.guestSurname = anGuestSurname;
    }


    @Override
    public BigDecimal getTotalRateBeforeTax() {
        return this.totalRateBeforeTax;
    }


    @Override
    public void setTotalRateBeforeTax(BigDecimal totalRateBeforeTax) {
        this.totalRateBeforeTax = totalRateBeforeTax;
    }


    @Override
    public BigDecimal getTotalRateAfterTax() {
        return this.totalRateAfterTax;
    }


    @Override
    public void setTotalRateAfterTax(BigDecimal totalRateAfterTax) {
        this.totalRateAfterTax = totalRateAfterTax;
    }


    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }


    @Override
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }


    @Override
    public List<BigDecimal> getDailyRatesBeforeTax() {
        return this.dailyRatesBeforeTax;
    }


    @Override
    public void setDailyRatesBeforeTax(List<BigDecimal> dailyRatesBeforeTax) {
        this.dailyRatesBeforeTax = dailyRatesBeforeTax;
    }


    @Override
    public List<BigDecimal> getDailyRatesAfterTax() {
        return this.dailyRatesAfterTax;
    }


    @Override
    public void setDailyRatesAfterTax(List<BigDecimal> dailyRatesAfterTax) {
        this.dailyRatesAfterTax = dailyRatesAfterTax;
    }


    @Override
    public String getCancelPolicy() {
        // Held as free text; nothing in this class parses or checks it.
        return cancelPolicy;
    }


    @Override
    public void setCancelPolicy(String anCancelPolicy) {
        this.cancelPolicy = anCancelPolicy;
    }


    @Override
    public String getFeePolicy() {
        return feePolicy;
    }


    @Override
    public void setFeePolicy(String feePolicy) {
        this.feePolicy = feePolicy;

    }


    @Override
    public String getChannelCode() {
        return channelCode;
    }


    @Override
    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }


    @Override
    public String getCancelConfirmationId() {
        return cancelConfirmationId;
    }


    @Override
    public void setCancelConfirmationId(String cancelConfirmationId) {
        this.cancelConfirmationId = cancelConfirmationId;
    }


    @Override
    public String getIata() {
        return iata;
    }


    @Override
    public void setIata(String iata) {
        this.iata = iata;
    }


    @Override
    public List<String> getComments() {
        return comments;
    }


    @Override
    public void setComments(List<String> anComments) {
        this.comments = anComments;
    }


    @Override
    public boolean isProcessSuccess() {
        // The constant sits on the left so that a null processStatus yields false without a
        // NullPointerException; the match is exact and case-sensitive, so "success" also yields
        // false.
        return "Success".equals(this.processStatus);
    }


    @Override
    public String getHotelName() {

        // The field wins over the bag, so the bag is consulted only when the field is null, as
        // happens after setProperties or setProperty("hotel.name", ...) is used without
        // setHotelName.
        if (this.hotelName != null) {
            return this.hotelName;
        } else {
            return this.getProperty("hotel.name");
        }
    }


    @Override
    public void setHotelName(String hotelName) {

        // Assigning null clears the field but leaves any earlier hotel.name entry in the bag, so
        // getHotelName then returns that earlier value.
        this.hotelName = hotelName;

        // The value is mirrored into properties so that code reading only the bag still sees it.
        if (hotelName != null) {
            this.setProperty("hotel.name", hotelName);
        }
    }


    @Override
    public String getOperationId() {

        // Same precedence as getHotelName: the field first, then the operation.id entry.
        if (this.operationId != null) {
            return this.operationId;
        } else {
            return this.getProperty("operation.id");
        }
    }


    @Override
    public void setOperationId(String operationId) {

        // Assigning null clears the field but leaves any earlier operation.id entry, which
        // getOperationId then returns.
        this.operationId = operationId;

        if (operationId != null) {
            // Writing the bag also creates it when properties is null, so the first non-null call
            // makes getProperties() non-null.
            this.setProperty("operation.id", operationId);
        }
    }


    @Override
    public String getSupplierHotelCode() {
        return supplierHotelCode;
    }


    @Override
    public void setSupplierHotelCode(String supplierHotelCode) {
        this.supplierHotelCode = supplierHotelCode;
    }


    @Override
    public String getSupplierRoomTypeCode() {
        return supplierRoomTypeCode;
    }


    @Override
    public void setSupplierRoomTypeCode(String supplierRoomTypeCode) {
        this.supplierRoomTypeCode = supplierRoomTypeCode;
    }


    @Override
    public String getSupplierRatePlanCode() {
        return supplierRatePlanCode;
    }


    @Override
    public void setSupplierRatePlanCode(String supplierRatePlanCode) {
        this.supplierRatePlanCode = supplierRatePlanCode;
    }


    @Override
    public int hashCode() {
        // Combines every field in the same order as equals, using the usual multiply-by-31 scheme,
        // where int overflow simply wraps. Because every field is mutable, changing any of them
        // while the instance is a HashMap key or HashSet member leaves it in the wrong bucket.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((adultCount == null) ? 0 : adultCount.hashCode());
        result = prime * result + ((basePaymentCard == null) ? 0 : basePaymentCard.hashCode());
        result = prime * result + ((cancelConfirmationId == null) ? 0 : cancelConfirmationId.hashCode());
        result = prime * result + ((cancelPolicy == null) ? 0 : cancelPolicy.hashCode());
        result = prime * result + ((channelCode == null) ? 0 : channelCode.hashCode());
        result = prime * result + ((channelReservationId == null) ? 0 : channelReservationId.hashCode());
        result = prime * result + ((channelSplitIdGenerator == null) ? 0 : channelSplitIdGenerator.hashCode());
        result = prime * result + ((checkIn == null) ? 0 : checkIn.hashCode());
        result = prime * result + ((checkOut == null) ? 0 : checkOut.hashCode());
        result = prime * result + ((childCount == null) ? 0 : childCount.hashCode());
        result = prime * result + ((comments == null) ? 0 : comments.hashCode());
        result = prime * result + ((currencyCode == null) ? 0 : currencyCode.hashCode());
        result = prime * result + ((customerGivenName == null) ? 0 : customerGivenName.hashCode());
        result = prime * result + ((customerSurname == null) ? 0 : customerSurname.hashCode());
        result = prime * result + ((dailyRatesAfterTax == null) ? 0 : dailyRatesAfterTax.hashCode());
        result = prime * result + ((dailyRatesBeforeTax == null) ? 0 : dailyRatesBeforeTax.hashCode());
        result = prime * result + ((derbyReservationId == null) ? 0 : derbyReservationId.hashCode());
        result = prime * result + ((derbySplitIdGenerator == null) ? 0 : derbySplitIdGenerator.hashCode());
        result = prime * result + ((feePolicy == null) ? 0 : feePolicy.hashCode());
        result = prime * result + ((guestGivenName == null) ? 0 : guestGivenName.hashCode());
        result = prime * result + ((guestSurname == null) ? 0 : guestSurname.hashCode());
        result = prime * result + ((hotelCode == null) ? 0 : hotelCode.hashCode());
        result = prime * result + ((hotelName == null) ? 0 : hotelName.hashCode());
        result = prime * result + ((iata == null) ? 0 : iata.hashCode());
        // The primitive ints are added directly, so index 0 and size 0 add nothing beyond the
        // multiplication.
        result = prime * result + index;
        result = prime * result + ((operationId == null) ? 0 : operationId.hashCode());
        result = prime * result + ((processStatus == null) ? 0 : processStatus.hashCode());
        // The bag's hash covers its entries, so the mirrored hotel.name and operation.id values
        // count twice: once here and once through their own fields.
        result = prime * result + ((properties == null) ? 0 : properties.hashCode());
        result = prime * result + ((ratePlanCode == null) ? 0 : ratePlanCode.hashCode());
        result = prime * result + ((returnProperties == null) ? 0 : returnProperties.hashCode());
        result = prime * result + ((roomCount == null) ? 0 : roomCount.hashCode());
        result = prime * result + ((roomTypeCode == null) ? 0 : roomTypeCode.hashCode());
        result = prime * result + size;
        result = prime * result + ((splitChannelReservationId == null) ? 0 : splitChannelReservationId.hashCode());
        result = prime * result + ((splitDerbyReservationId == null) ? 0 : splitDerbyReservationId.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((supplierHotelCode == null) ? 0 : supplierHotelCode.hashCode());
        result = prime * result + ((supplierRatePlanCode == null) ? 0 : supplierRatePlanCode.hashCode());
        result = prime * result + ((supplierReservationId == null) ? 0 : supplierReservationId.hashCode());
        result = prime * result + ((supplierRoomTypeCode == null) ? 0 : supplierRoomTypeCode.hashCode());
        result = prime * result + ((totalRateAfterTax == null) ? 0 : totalRateAfterTax.hashCode());
        result = prime * result + ((totalRateBeforeTax == null) ? 0 : totalRateBeforeTax.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing classes rather than using instanceof means an instance of a subclass is never
        // equal to a plain BaseHotelReservation, which keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        // Each reference field below follows the same pattern: null equals only null, and
        // otherwise the field's own equals decides. The first mismatch returns false.
        BaseHotelReservation other = (BaseHotelReservation) obj;
        if (adultCount == null) {
            if (other.adultCount != null)
                return false;
        } else if (!adultCount.equals(other.adultCount))
            return false;
        if (basePaymentCard == null) {
            if (other.basePaymentCard != null)
                return false;
        } else if (!basePaymentCard.equals(other.basePaymentCard))
            return false;
        if (cancelConfirmationId == null) {
            if (other.cancelConfirmationId != null)
                return false;
        } else if (!cancelConfirmationId.equals(other.cancelConfirmationId))
            return false;
        if (cancelPolicy == null) {
            if (other.cancelPolicy != null)
                return false;
        } else if (!cancelPolicy.equals(other.cancelPolicy))
            return false;
        if (channelCode == null) {
            if (other.channelCode != null)
                return false;
        } else if (!channelCode.equals(other.channelCode))
            return false;
        if (channelReservationId == null) {
            if (other.channelReservationId != null)
                return false;
        } else if (!channelReservationId.equals(other.channelReservationId))
            return false;
        // The generators are compared as objects, so two records with identical data but separate
        // generator instances are unequal unless the generator class defines its own equals.
        if (channelSplitIdGenerator == null) {
            if (other.channelSplitIdGenerator != null)
                return false;
        } else if (!channelSplitIdGenerator.equals(other.channelSplitIdGenerator))
            return false;
        if (checkIn == null) {
            if (other.checkIn != null)
                return false;
        } else if (!checkIn.equals(other.checkIn))
            return false;
        if (checkOut == null) {
            if (other.checkOut != null)
                return false;
        } else if (!checkOut.equals(other.checkOut))
            return false;
        if (childCount == null) {
            if (other.childCount != null)
                return false;
        } else if (!childCount.equals(other.childCount))
            return false;
        if (comments == null) {
            if (other.comments != null)
                return false;
        } else if (!comments.equals(other.comments))
            return false;
        if (currencyCode == null) {
            if (other.currencyCode != null)
                return false;
        } else if (!currencyCode.equals(other.currencyCode))
            return false;
        if (customerGivenName == null) {
            if (other.customerGivenName != null)
                return false;
        } else if (!customerGivenName.equals(other.customerGivenName))
            return false;
        if (customerSurname == null) {
            if (other.customerSurname != null)
                return false;
        } else if (!customerSurname.equals(other.customerSurname))
            return false;
        if (dailyRatesAfterTax == null) {
            if (other.dailyRatesAfterTax != null)
                return false;
        } else if (!dailyRatesAfterTax.equals(other.dailyRatesAfterTax))
            return false;
        if (dailyRatesBeforeTax == null) {
            if (other.dailyRatesBeforeTax != null)
                return false;
        } else if (!dailyRatesBeforeTax.equals(other.dailyRatesBeforeTax))
            return false;
        if (derbyReservationId == null) {
            if (other.derbyReservationId != null)
                return false;
        } else if (!derbyReservationId.equals(other.derbyReservationId))
            return false;
        if (derbySplitIdGenerator == null) {
            if (other.derbySplitIdGenerator != null)
                return false;
        } else if (!derbySplitIdGenerator.equals(other.derbySplitIdGenerator))
            return false;
        if (feePolicy == null) {
            if (other.feePolicy != null)
                return false;
        } else if (!feePolicy.equals(other.feePolicy))
            return false;
        if (guestGivenName == null) {
            if (other.guestGivenName != null)
                return false;
        } else if (!guestGivenName.equals(other.guestGivenName))
            return false;
        if (guestSurname == null) {
            if (other.guestSurname != null)
                return false;
        } else if (!guestSurname.equals(other.guestSurname))
            return false;
        if (hotelCode == null) {
            if (other.hotelCode != null)
                return false;
        } else if (!hotelCode.equals(other.hotelCode))
            return false;
        if (hotelName == null) {
            if (other.hotelName != null)
                return false;
        } else if (!hotelName.equals(other.hotelName))
            return false;
        if (iata == null) {
            if (other.iata != null)
                return false;
        } else if (!iata.equals(other.iata))
            return false;
        // Primitive fields are compared with != directly.
        if (index != other.index)
            return false;
        if (operationId == null) {
            if (other.operationId != null)
                return false;
        } else if (!operationId.equals(other.operationId))
            return false;
        if (processStatus == null) {
            if (other.processStatus != null)
                return false;
        } else if (!processStatus.equals(other.processStatus))
            return false;
        // A null bag and an empty one are unequal here, so a record that had setProperties(new
        // Properties()) called on it differs from a fresh record.
        if (properties == null) {
            if (other.properties != null)
                return false;
        } else if (!properties.equals(other.properties))
            return false;
        if (ratePlanCode == null) {
            if (other.ratePlanCode != null)
                return false;
        } else if (!ratePlanCode.equals(other.ratePlanCode))
            return false;
        if (returnProperties == null) {
            if (other.returnProperties != null)
                return false;
        } else if (!returnProperties.equals(other.returnProperties))
            return false;
        if (roomCount == null) {
            if (other.roomCount != null)
                return false;
        } else if (!roomCount.equals(other.roomCount))
            return false;
        if (roomTypeCode == null) {
            if (other.roomTypeCode != null)
                return false;
        } else if (!roomTypeCode.equals(other.roomTypeCode))
            return false;
        // size, like index, must match exactly, so split parts of one reservation with different
        // indexes are never equal.
        if (size != other.size)
            return false;
        if (splitChannelReservationId == null) {
            if (other.splitChannelReservationId != null)
                return false;
        } else if (!splitChannelReservationId.equals(other.splitChannelReservationId))
            return false;
        if (splitDerbyReservationId == null) {
            if (other.splitDerbyReservationId != null)
                return false;
        } else if (!splitDerbyReservationId.equals(other.splitDerbyReservationId))
            return false;
        if (status == null) {
            if (other.status != null)
                return false;
        } else if (!status.equals(other.status))
            return false;
        if (supplierHotelCode == null) {
            if (other.supplierHotelCode != null)
                return false;
        } else if (!supplierHotelCode.equals(other.supplierHotelCode))
            return false;
        if (supplierRatePlanCode == null) {
            if (other.supplierRatePlanCode != null)
                return false;
        } else if (!supplierRatePlanCode.equals(other.supplierRatePlanCode))
            return false;
        if (supplierReservationId == null) {
            if (other.supplierReservationId != null)
                return false;
        } else if (!supplierReservationId.equals(other.supplierReservationId))
            return false;
        if (supplierRoomTypeCode == null) {
            if (other.supplierRoomTypeCode != null)
                return false;
        } else if (!supplierRoomTypeCode.equals(other.supplierRoomTypeCode))
            return false;
        if (totalRateAfterTax == null) {
            if (other.totalRateAfterTax != null)
                return false;
        } else if (!totalRateAfterTax.equals(other.totalRateAfterTax))
            return false;
        if (totalRateBeforeTax == null) {
            if (other.totalRateBeforeTax != null)
                return false;
        } else if (!totalRateBeforeTax.equals(other.totalRateBeforeTax))
            return false;
        if (type == null) {
            if (other.type != null)
                return false;
        } else if (!type.equals(other.type))
            return false;
        // Reached only when all fields match, which keeps equals consistent with the hashCode
        // above.
        return true;
    }


    @Override
    public String toString() {
        // Prints every field, including customer and guest names, both property bags and the
        // card's own toString, in declaration order, not in the order hashCode uses.
        return "BaseHotelReservation [hotelCode=" + hotelCode + ", status=" + status + ", type=" + type + ", processStatus=" + processStatus + ", channelCode=" + channelCode
                + ", channelReservationId=" + channelReservationId + ", splitChannelReservationId=" + splitChannelReservationId + ", derbyReservationId=" + derbyReservationId
                + ", splitDerbyReservationId=" + splitDerbyReservationId + ", supplierReservationId=" + supplierReservationId + ", cancelConfirmationId=" + cancelConfirmationId
                + ", derbySplitIdGenerator=" + derbySplitIdGenerator + ", channelSplitIdGenerator=" + channelSplitIdGenerator + ", size=" + size + ", index=" + index + ", roomTypeCode="
                + roomTypeCode + ", ratePlanCode=" + ratePlanCode + ", checkIn=" + checkIn + ", checkOut=" + checkOut + ", roomCount=" + roomCount + ", adultCount=" + adultCount
                + ", childCount=" + childCount + ", customerGivenName=" + customerGivenName + ", customerSurname=" + customerSurname + ", guestGivenName=" + guestGivenName + ", guestSurname="
                + guestSurname + ", currencyCode=" + currencyCode + ", totalRateBeforeTax=" + totalRateBeforeTax + ", totalRateAfterTax=" + totalRateAfterTax + ", dailyRatesBeforeTax="
                + dailyRatesBeforeTax + ", dailyRatesAfterTax=" + dailyRatesAfterTax + ", cancelPolicy=" + cancelPolicy + ", feePolicy=" + feePolicy + ", basePaymentCard=" + basePaymentCard + ", iata="
                + iata + ", comments=" + comments + ", properties=" + properties + ", returnProperties=" + returnProperties + ", operationId=" + operationId + ", hotelName=" + hotelName
                + ", supplierHotelCode=" + supplierHotelCode + ", supplierRoomTypeCode=" + supplierRoomTypeCode + ", supplierRatePlanCode=" + supplierRatePlanCode + "]";
    }
}
