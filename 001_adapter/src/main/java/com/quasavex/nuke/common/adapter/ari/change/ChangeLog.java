/*
 * Persistent record, mapped to the change_log table, of one hotel's changes at one change time. It
 * holds seven maps from a room category (RoomCategory, or LosRoomCategory for the two availability
 * maps) to a ChangePattern of changed days, each stored in a single column through
 * DataMapUserType. The getters hand out the live maps, which ChangeLogUtils reads to collect
 * changed days and writes into when merging logs. Identity rests on the generated id alone.
 */
package com.quasavex.nuke.common.adapter.ari.change;

import com.quasavex.dswitch.ari.model.LongTimeStamp;
import com.quasavex.nuke.common.adapter.ari.avail.LosRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.DateTime;

@Entity
@Table(name = "change_log")
public class ChangeLog implements Serializable {
	private static final long serialVersionUID = 6357273154250549015L;
	/**
	 * Filled in by the persistence provider on save, so it is null on a new instance; equals and
	 * hashCode depend on it.
	 */
	@Id
	@GeneratedValue
	private Long id;
	@Column(name = "hotel_code", nullable = false, length = 128)
	private String hotelCode;
	/**
	 * Kept as a string; getChangeDateTimeAsMachineDateTime converts it through
	 * LongTimeStamp.parse.
	 */
	@Column(name = "change_datetime", nullable = false)
	private String changeDateTime;

	/**
	 * The keyType and valueType parameters tell DataMapUserType which classes to read entries back
	 * as. All seven maps start empty, so a new instance can be iterated and merged into without
	 * null checks.
	 */
	@Column(name = "los_inventory_changes")
	@Type(type = "com.quasavex.nuke.common.module.hibernate.DataMapUserType", parameters = {
			@Parameter(name = "keyType", value = "com.quasavex.nuke.common.adapter.ari.avail.RoomCategory"),
			@Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.ari.change.ChangePattern") })
	private Map<RoomCategory, ChangePattern> losInventoryChanges = Maps.newHashMap();

	@Column(name = "rate_changes")
	@Type(type = "com.quasavex.nuke.common.module.hibernate.DataMapUserType", parameters = {
			@Parameter(name = "keyType", value = "com.quasavex.nuke.common.adapter.ari.avail.RoomCategory"),
			@Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.ari.change.ChangePattern") })
	private Map<RoomCategory, ChangePattern> rateChanges = Maps.newHashMap();

	@Column(name = "inventory_changes")
	@Type(type = "com.quasavex.nuke.common.module.hibernate.DataMapUserType", parameters = {
			@Parameter(name = "keyType", value = "com.quasavex.nuke.common.adapter.ari.avail.RoomCategory"),
			@Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.ari.change.ChangePattern") })
	private Map<RoomCategory, ChangePattern> inventoryChanges = Maps.newHashMap();

	@Column(name = "fplos_changes")
	@Type(type = "com.quasavex.nuke.common.module.hibernate.DataMapUserType", parameters = {
			@Parameter(name = "keyType", value = "com.quasavex.nuke.common.adapter.ari.avail.RoomCategory"),
			@Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.ari.change.ChangePattern") })
	private Map<RoomCategory, ChangePattern> fplosChanges = Maps.newHashMap();

	@Column(name = "restrictions_changes")
	@Type(type = "com.quasavex.nuke.common.module.hibernate.DataMapUserType", parameters = {
			@Parameter(name = "keyType", value = "com.quasavex.nuke.common.adapter.ari.avail.RoomCategory"),
			@Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.ari.change.ChangePattern") })
	private Map<RoomCategory, ChangePattern> restrictionsChanges = Maps.newHashMap();

	/**
	 * The two availability maps are keyed by LosRoomCategory instead of RoomCategory, and the
	 * keyType parameter must match the field's key type.
	 */
	@Column(name = "availability_rate_changes")
	@Type(type = "com.quasavex.nuke.common.module.hibernate.DataMapUserType", parameters = {
			@Parameter(name = "keyType", value = "com.quasavex.nuke.common.adapter.ari.avail.LosRoomCategory"),
			@Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.ari.change.ChangePattern") })
	private Map<LosRoomCategory, ChangePattern> availabilityRateChanges = Maps.newHashMap();

	@Column(name = "availability_inventory_changes")
	@Type(type = "com.quasavex.nuke.common.module.hibernate.DataMapUserType", parameters = {
			@Parameter(name = "keyType", value = "com.quasavex.nuke.common.adapter.ari.avail.LosRoomCategory"),
			@Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.ari.change.ChangePattern") })
	private Map<LosRoomCategory, ChangePattern> availabilityInventoryChanges = Maps.newHashMap();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getHotelCode() {
		return hotelCode;
	}

	public void setHotelCode(String hotelCode) {
		this.hotelCode = hotelCode;
	}

	public String getChangeDateTime() {
		return changeDateTime;
	}

	public void setChangeDateTime(String changeDateTime) {
		this.changeDateTime = changeDateTime;
	}

	/**
	 * Returns the live map, not a copy; ChangeLogUtils.mergeChangeLog adds to it in place.
	 */
	public Map<LosRoomCategory, ChangePattern> getAvailabilityRateChanges() {
		return availabilityRateChanges;
	}

	/**
	 * Callers expect a non-null map here, since ChangeLogUtils iterates every change map without a
	 * null check.
	 */
	public void setAvailabilityRateChanges(Map<LosRoomCategory, ChangePattern> availabilityRateChanges) {
		this.availabilityRateChanges = availabilityRateChanges;
	}

	public Map<LosRoomCategory, ChangePattern> getAvailabilityInventoryChanges() {
		return availabilityInventoryChanges;
	}

	public void setAvailabilityInventoryChanges(Map<LosRoomCategory, ChangePattern> availabilityInventoryChanges) {
		this.availabilityInventoryChanges = availabilityInventoryChanges;
	}

	public Map<RoomCategory, ChangePattern> getLosInventoryChanges() {
		return losInventoryChanges;
	}

	public void setLosInventoryChanges(Map<RoomCategory, ChangePattern> losInventoryChanges) {
		this.losInventoryChanges = losInventoryChanges;
	}

	public Map<RoomCategory, ChangePattern> getRateChanges() {
		return rateChanges;
	}

	public void setRateChanges(Map<RoomCategory, ChangePattern> rateChanges) {
		this.rateChanges = rateChanges;
	}

	public Map<RoomCategory, ChangePattern> getInventoryChanges() {
		return inventoryChanges;
	}

	public void setInventoryChanges(Map<RoomCategory, ChangePattern> inventoryChanges) {
		this.inventoryChanges = inventoryChanges;
	}

	public Map<RoomCategory, ChangePattern> getFplosChanges() {
		return fplosChanges;
	}

	public void setFplosChanges(Map<RoomCategory, ChangePattern> fplosChanges) {
		this.fplosChanges = fplosChanges;
	}

	public Map<RoomCategory, ChangePattern> getRestrictionsChanges() {
		return restrictionsChanges;
	}

	public void setRestrictionsChanges(Map<RoomCategory, ChangePattern> restrictionsChanges) {
		this.restrictionsChanges = restrictionsChanges;
	}

	/**
	 * Parses the stored string with LongTimeStamp.parse and wraps the resulting Long in a Joda
	 * DateTime, read as milliseconds since the epoch in the default time zone.
	 */
	public DateTime getChangeDateTimeAsMachineDateTime() {
		Long dateTime = LongTimeStamp.parse(changeDateTime);
		return new DateTime(dateTime);
	}

	@Override
	public String toString() {
		// Reflection prints every field, including all seven maps, one per line.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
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
		ChangeLog other = (ChangeLog) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
