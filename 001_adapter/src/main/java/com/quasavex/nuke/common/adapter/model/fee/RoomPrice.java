/*
 * Holds the sale price of a booking line: a room count, an occupancy count, one price per night,
 * and named extra fees keyed by fee code. Every constructor except the no-argument one ends in the
 * four-argument one, which stores the list and map references as given, so either can end up null.
 * The add and put methods create a missing collection before using it. calculateTotalPerRoom sums
 * only the nightly prices. clone gives the copy its own list and map, and equals and hashCode
 * compare all four fields.
 */
package com.quasavex.nuke.common.adapter.model.fee;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * Sales price of room, included room price each day and extra taxes.
 * 
 */
public class RoomPrice implements Serializable, Cloneable {

    private static final long serialVersionUID = -614846917608376050L;

    /**
     * Rooms quantity
     */
    private Integer           rooms;

    /**
     * Occupancy quantity
     */
    private Integer           occupancy;

    /**
     * Each day prices
     */
    private List<BigDecimal>  dailyPrices      = Lists.newArrayList();

    /**
     * All extra charges
     */
    private Map<String, BigDecimal> extraFees         = Maps.newHashMap();

    /**
     * Leaves rooms and occupancy null; this is the only constructor that keeps the empty list and
     * map from the field initialisers.
     */
    public RoomPrice() {
    }

    public RoomPrice(Integer occupancy, BigDecimal... dailyRrices) {
        // Rooms defaults to 1; this resolves to the varargs overload, which copies the array into
        // a new list.
        this(occupancy, 1, dailyRrices);
    }

    public RoomPrice(Integer occupancy, List<BigDecimal> dailyPrices) {
        // Rooms defaults to 1; the caller's list is kept itself, not copied.
        this(occupancy, 1, dailyPrices);
    }

    public RoomPrice(Integer occupancy, Map<String, BigDecimal> extraFees, BigDecimal... dailyRates) {
        this(occupancy, 1, Lists.newArrayList(dailyRates), extraFees);
    }

    public RoomPrice(Integer occupancy, Integer rooms, Map<String, BigDecimal> extraFees, BigDecimal... dailyPrices) {
        this(occupancy, rooms, Lists.newArrayList(dailyPrices), extraFees);
    }

    public RoomPrice(Integer occupancy, Integer rooms, BigDecimal... dailyPrices) {
        // Passes null fees, so extraFees is null afterwards rather than empty.
        this(occupancy, rooms, Lists.newArrayList(dailyPrices), null);
    }

    public RoomPrice(Integer occupancy, Integer rooms, List<BigDecimal> dailyPrices) {
        this(occupancy, rooms, dailyPrices, null);
    }

    public RoomPrice(Integer occupancy, Integer rooms, List<BigDecimal> dailyPrices, Map<String, BigDecimal> extraFees) {
        this.occupancy = occupancy;
        this.rooms = rooms;
        // Stores the references themselves, so later changes the caller makes to the list or map
        // show up here. A null argument replaces the initialiser's empty collection.
        this.dailyPrices = dailyPrices;
        this.extraFees = extraFees;
    }

    public Integer getOccupancy() {
        return occupancy;
    }

    public void setOccupancy(Integer occupancy) {
        this.occupancy = occupancy;
    }

    /**
     * Returns the live list, so adding to it changes this price.
     */
    public List<BigDecimal> getDailyPrices() {
        return dailyPrices;
    }

    public void setDailyPrices(List<BigDecimal> dailyPrices) {
        this.dailyPrices = dailyPrices;
    }

    public void addDailyPrice(BigDecimal dailyPrice) {
        // Covers objects built with a null list or after setDailyPrices(null).
        if (this.dailyPrices == null) {
            this.dailyPrices = Lists.newArrayList();
        }
        this.dailyPrices.add(dailyPrice);
    }

    public Integer getRooms() {
        return rooms;
    }

    public void setRooms(Integer rooms) {
        this.rooms = rooms;
    }

    /**
     * Total price for one room
     */
    public BigDecimal calculateTotalPerRoom() {
        // A null or empty list gives zero. The total is not multiplied by rooms and leaves out
        // extraFees: nightly prices 100 and 120.50 give 220.50. A null entry in the list makes add
        // throw NullPointerException.
        if (CollectionUtils.isEmpty(dailyPrices)) {
            return BigDecimal.ZERO;
        }
        BigDecimal total = BigDecimal.ZERO;
        for (BigDecimal each : dailyPrices) {
            total = total.add(each);
        }
        return total;
    }

    public void putExtraFee(String feeCode, BigDecimal feeValue) {
        if (this.extraFees == null) {
            this.extraFees = Maps.newHashMap();
        }
        // A repeated fee code replaces the earlier value.
        this.extraFees.put(feeCode, feeValue);
    }


    public void putExtraFees(Map<String, BigDecimal> extraFees) {
        // Null or empty input does nothing and does not create the map.
        if (MapUtils.isEmpty(extraFees)) {
            return;
        }
        if (this.extraFees == null) {
            this.extraFees = Maps.newHashMap();
        }
        // Entries from the argument replace existing ones with the same code.
        this.extraFees.putAll(extraFees);
    }

    public Map<String, BigDecimal> getExtraFees() {
        return extraFees;
    }

    public void setExtraFees(Map<String, BigDecimal> extraFees) {
        this.extraFees = extraFees;
    }

    @Override
    public RoomPrice clone() {
        try {
            // super.clone copies fields shallowly, and the lines below give the copy its own list
            // and map. The BigDecimal values are shared between the two objects, which does no
            // harm because BigDecimal is immutable.
            RoomPrice clone = (RoomPrice) super.clone();
            if (dailyPrices != null) {
                clone.dailyPrices = Lists.newArrayList(dailyPrices);
            }
            if (extraFees != null) {
                clone.extraFees = Maps.newHashMap(extraFees);
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; wrapping it means clone needs no
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same four fields as equals, so equal objects get equal hash codes.
        result = prime * result + ((dailyPrices == null) ? 0 : dailyPrices.hashCode());
        result = prime * result + ((extraFees == null) ? 0 : extraFees.hashCode());
        result = prime * result + ((occupancy == null) ? 0 : occupancy.hashCode());
        result = prime * result + ((rooms == null) ? 0 : rooms.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RoomPrice other = (RoomPrice) obj;
        // List and map equality use BigDecimal.equals, which counts scale: nightly prices of 100.0
        // and 100.00 make two RoomPrice objects unequal.
        if (dailyPrices == null) {
            if (other.dailyPrices != null)
                return false;
        } else if (!dailyPrices.equals(other.dailyPrices))
            return false;
        if (extraFees == null) {
            if (other.extraFees != null)
                return false;
        } else if (!extraFees.equals(other.extraFees))
            return false;
        if (occupancy == null) {
            if (other.occupancy != null)
                return false;
        } else if (!occupancy.equals(other.occupancy))
            return false;
        if (rooms == null) {
            if (other.rooms != null)
                return false;
        } else if (!rooms.equals(other.rooms))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return String.format("RoomPrice [rooms=%s, occupancy=%s, dailyPrices=%s, extraFees=%s]", rooms, occupancy,
                dailyPrices, extraFees);
    }

}
