/*
 * Persists, per channel and hotel pair, the set of availability room categories whose last update
 * failed. The set is compressed into one map entry per length of stay, room type and rate plan.
 * Each entry's key carries the earliest failed check-in, and its value is a day mask in which
 * position i is '1' when check-in plus i days failed and '0' otherwise.
 * getAllErrorAvailabilityRoomCategories expands the map into single categories, and
 * setAllErrorAvailabilityRoomCategories rebuilds the map from such a set, so callers read the set,
 * change it and write it back. An empty map means the pair has no recorded error.
 */
package com.quasavex.nuke.common.adapter.ari.avail.error.domain;

import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.Days;
import org.joda.time.LocalDate;

@Entity
@Table(name = "update_error", uniqueConstraints = @UniqueConstraint(columnNames = {"channel_code", "hotel_code"}))
public class UpdateError {

    // Mask character for a day without an error; any other character counts as a failed day.
    private static final char MASK_CHAR = '0';

    @Id
    @GeneratedValue
    private Long id;

    // Stored in one column through a custom Hibernate user type keyed by category; the values must
    // be masks in the form toMask builds.
    @Column(name = "category_update_summaries")
    @Type(type = "com.quasavex.nuke.common.module.hibernate.DataMapUserType", parameters = {@Parameter(name = "keyType", value = "com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory"), @Parameter(name = "valueType", value = "java.lang.String")})
    private Map<AvailabilityRoomCategory, String> availabilityRoomCategories = Maps.newHashMap();

    @Column(name = "channel_code", nullable = false, length = 64)
    private String channelCode;

    @Column(name = "hotel_code", nullable = false, length = 64)
    private String hotelCode;

    // True when at least one compressed entry exists; passing an empty set to
    // setAllErrorAvailabilityRoomCategories clears the map and makes this false.
    public boolean hasError() {
        return !availabilityRoomCategories.isEmpty();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    // Builds a new set on each call, so callers may change it freely; the changes take effect only
    // when the set is passed to setAllErrorAvailabilityRoomCategories.
    public Set<AvailabilityRoomCategory> getAllErrorAvailabilityRoomCategories() {
        Set<AvailabilityRoomCategory> allErrorAvailabilityRoomCategories = Sets.newHashSet();

        for (Map.Entry<AvailabilityRoomCategory, String> entry : availabilityRoomCategories.entrySet()) {
            String categoryUpdateMask = entry.getValue();
            int categoryUpdateMaskSize = categoryUpdateMask.length();
            for (int index = 0; index < categoryUpdateMaskSize; index++) {
                // Example: a key with check-in D and mask "1101" yields categories for D, D+1 and
                // D+3, each with the key's length of stay, room type and rate plan.
                if (categoryUpdateMask.charAt(index) == MASK_CHAR) {
                    continue;
                }
                AvailabilityRoomCategory availabilityRoomCategory = new AvailabilityRoomCategory(entry.getKey().getCheckIn().plusDays(index), entry.getKey().getLos(),
                        entry.getKey().getRoomTypeCode(), entry.getKey().getRatePlanCode());
                allErrorAvailabilityRoomCategories.add(availabilityRoomCategory);
            }
        }

        return allErrorAvailabilityRoomCategories;
    }

    public void setAllErrorAvailabilityRoomCategories(Set<AvailabilityRoomCategory> allErrorAvailabilityRoomCategories) {
        // Every grouping key gets this same placeholder check-in, so categories that differ only
        // in check-in fall under one key; the real check-ins are kept as the multimap values.
        LocalDate ignoredCheckIn = new LocalDate();
        SetMultimap<AvailabilityRoomCategory, LocalDate> group = HashMultimap.create();
        for (AvailabilityRoomCategory availabilityRoomCategory : allErrorAvailabilityRoomCategories) {
            AvailabilityRoomCategory categoryIgnoreCheckIn = new AvailabilityRoomCategory(ignoredCheckIn, availabilityRoomCategory.getLos(), availabilityRoomCategory
                    .getRoomTypeCode(), availabilityRoomCategory.getRatePlanCode());
            group.put(categoryIgnoreCheckIn, availabilityRoomCategory.getCheckIn());
        }

        Map<AvailabilityRoomCategory, String> newCategories = Maps.newHashMap();
        for (AvailabilityRoomCategory availabilityRoomCategory : group.keySet()) {
            List<LocalDate> days = Lists.newArrayList(group.get(availabilityRoomCategory));
            // Sorting puts the earliest day first, and toMask requires this order; that day
            // becomes the stored check-in and the mask's position zero.
            Collections.sort(days);
            AvailabilityRoomCategory baseAvailabilityRoomCategory = new AvailabilityRoomCategory(days.get(0), availabilityRoomCategory.getLos(), availabilityRoomCategory
                    .getRoomTypeCode(), availabilityRoomCategory.getRatePlanCode());
            newCategories.put(baseAvailabilityRoomCategory, toMask(days));
        }

        // Replaces the whole map instead of merging into it, so any category left out of the given
        // set is dropped.
        this.availabilityRoomCategories = newCategories;
    }

    /**
     * turn a list to one-character mask, basically is 'binary array'
     * 
     * @param sortedDays
     *            asc sorted list
     */
    private static String toMask(List<LocalDate> sortedDays) {
        // The list is never empty here, because each multimap key holds at least one day.
        LocalDate minDay = sortedDays.get(0);
        LocalDate maxDay = sortedDays.get(sortedDays.size() - 1);

        int days = Days.daysBetween(minDay, maxDay).getDays();
        // The mask covers the first through the last day inclusive; example: days D, D+1 and D+3
        // give four slots and the string "1101".
        int[] masks = new int[days + 1];
        for (LocalDate day : sortedDays) {
            days = Days.daysBetween(minDay, day).getDays();
            masks[days] = 1;
        }

        StringBuilder sb = new StringBuilder();
        for (int mask : masks) {
            sb.append(mask);
        }
        return sb.toString();
    }

    public Map<AvailabilityRoomCategory, String> getAvailabilityRoomCategories() {
        return availabilityRoomCategories;
    }

    public void setAvailabilityRoomCategories(Map<AvailabilityRoomCategory, String> availabilityRoomCategories) {
        this.availabilityRoomCategories = availabilityRoomCategories;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getHotelCode() {
        return hotelCode;
    }

    public void setHotelCode(String hotelCode) {
        this.hotelCode = hotelCode;
    }

    @Override
    public String toString() {
        // Reflection-based, so the output includes the id, both codes and the whole mask map.
        return ToStringBuilder.reflectionToString(this);
    }

    @Override
    public int hashCode() {
        // Hashes only channelCode and hotelCode, the same fields that equals compares and that the
        // table keeps unique.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((channelCode == null) ? 0 : channelCode.hashCode());
        result = prime * result + ((hotelCode == null) ? 0 : hotelCode.hashCode());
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
        UpdateError other = (UpdateError) obj;
        if (channelCode == null) {
            if (other.channelCode != null)
                return false;
        } else if (!channelCode.equals(other.channelCode))
            return false;
        if (hotelCode == null) {
            if (other.hotelCode != null)
                return false;
        } else if (!hotelCode.equals(other.hotelCode))
            return false;
        return true;
    }

}
