/*
 * Keeps the storage3v2 cache for one hotel on one stay date as six maps keyed by room category:
 * restrictions, inventories, fees, cancel policies, rates and occupancies. Each map is persisted
 * into its own column through the Hibernate user type named by DATA_MAP_TYPE, which gets the key
 * and value classes as parameters. The map getters return the live field, so callers such as
 * DailyRateChangeCompareHelper update the entity by putting into the returned map. Identity for
 * equals and hashCode is the hotel code and date alone, so the map contents never affect equality.
 */
package com.quasavex.nuke.common.adapter.storage3v2.cache.domain;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.joda.time.LocalDate;

/**
 * The storage3v2 cache of one hotel on one day, each part kept per room category.
 * Named apart from the storage3 {@code DailyCache} entity.
 */
@Entity(name = "StorageDailyCache")
@Table(name = "storage_daily_cache")
public class DailyCache {

	/**
	 * Shared by all six map columns; only the keyType and valueType parameters differ between
	 * them.
	 */
	private static final String DATA_MAP_TYPE = "com.quasavex.nuke.common.module.hibernate.DataMapUserType";

	/**
	 * Key class for every map column, so each column holds one entry per room category.
	 */
	private static final String ROOM_CATEGORY = "com.quasavex.nuke.common.adapter.storage3v2.cache.domain.RoomCategory";

	/**
	 * Assigned by the database identity column on insert and has no setter, so a DailyCache built
	 * with new stays at null id until it has been saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "hotel_code", nullable = false)
	private String hotelCode;

	/**
	 * Stored through the Joda-Time LocalDate user type, so no time of day or zone is kept.
	 */
	@Column(name = "stay_date", nullable = false)
	@Type(type = "com.quasavex.nuke.common.module.hibernate.jodatime.PersistentLocalDate")
	private LocalDate date;

	/**
	 * The value type parameter must name the class that the map actually holds, because the user
	 * type uses it to rebuild the values from the column.
	 */
	@Column(name = "restrictions")
	@Type(type = DATA_MAP_TYPE, parameters = { @Parameter(name = "keyType", value = ROOM_CATEGORY),
			@Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.storage3v2.cache.domain.RestrictionsPattern") })
	private Map<RoomCategory, RestrictionsPattern> restrictions = Maps.newHashMap();

	/**
	 * Inventories are plain counts and need no pattern class, so the value type is
	 * java.lang.Integer.
	 */
	@Column(name = "inventories")
	@Type(type = DATA_MAP_TYPE, parameters = { @Parameter(name = "keyType", value = ROOM_CATEGORY),
			@Parameter(name = "valueType", value = "java.lang.Integer") })
	private Map<RoomCategory, Integer> inventories = Maps.newHashMap();

	@Column(name = "fees")
	@Type(type = DATA_MAP_TYPE, parameters = { @Parameter(name = "keyType", value = ROOM_CATEGORY),
			@Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.storage3v2.cache.domain.FeePattern") })
	private Map<RoomCategory, FeePattern> fees = Maps.newHashMap();

	@Column(name = "cancel_policies")
	@Type(type = DATA_MAP_TYPE, parameters = { @Parameter(name = "keyType", value = ROOM_CATEGORY),
			@Parameter(name = "valueType", value = "java.lang.String") })
	private Map<RoomCategory, String> cancelPolicies = Maps.newHashMap();

	@Column(name = "rates")
	@Type(type = DATA_MAP_TYPE, parameters = { @Parameter(name = "keyType", value = ROOM_CATEGORY),
			@Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.storage3v2.cache.domain.DailyRatePattern") })
	private Map<RoomCategory, DailyRatePattern> rates = Maps.newHashMap();

	@Column(name = "occupancies")
	@Type(type = DATA_MAP_TYPE, parameters = { @Parameter(name = "keyType", value = ROOM_CATEGORY),
			@Parameter(name = "valueType", value = "com.quasavex.nuke.common.adapter.storage3v2.cache.domain.OccupancyPattern") })
	private Map<RoomCategory, OccupancyPattern> occupancies = Maps.newHashMap();

	public Long getId() {
		return id;
	}

	public String getHotelCode() {
		return hotelCode;
	}

	public void setHotelCode(String hotelCode) {
		this.hotelCode = hotelCode;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	/**
	 * If the field is null, for instance after it was loaded from an empty column, an empty map is
	 * created and stored in the field first. A later put on the result is then kept in the entity
	 * and saved with it.
	 */
	public Map<RoomCategory, RestrictionsPattern> getRestrictions() {
		if (restrictions == null) {
			restrictions = Maps.newHashMap();
		}
		return restrictions;
	}

	public Map<RoomCategory, Integer> getInventories() {
		if (inventories == null) {
			inventories = Maps.newHashMap();
		}
		return inventories;
	}

	public Map<RoomCategory, FeePattern> getFees() {
		if (fees == null) {
			fees = Maps.newHashMap();
		}
		return fees;
	}

	public Map<RoomCategory, String> getCancelPolicies() {
		if (cancelPolicies == null) {
			cancelPolicies = Maps.newHashMap();
		}
		return cancelPolicies;
	}

	public Map<RoomCategory, DailyRatePattern> getRates() {
		if (rates == null) {
			rates = Maps.newHashMap();
		}
		return rates;
	}

	public Map<RoomCategory, OccupancyPattern> getOccupancies() {
		if (occupancies == null) {
			occupancies = Maps.newHashMap();
		}
		return occupancies;
	}

	/**
	 * Uses the same two fields as equals, so a cache keeps its hash bucket when only its maps
	 * change, which a HashSet of caches relies on.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((date == null) ? 0 : date.hashCode());
		result = prime * result + ((hotelCode == null) ? 0 : hotelCode.hashCode());
		return result;
	}

	/**
	 * Two caches for the same hotel and date are equal even if one has rates and the other has
	 * none. Objects of a different class are never equal, even if they carry the same hotel and
	 * date.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		DailyCache other = (DailyCache) obj;
		return (date == null ? other.date == null : date.equals(other.date))
				&& (hotelCode == null ? other.hotelCode == null : hotelCode.equals(other.hotelCode));
	}

	/**
	 * Prints only the key fields; the maps are left out.
	 */
	@Override
	public String toString() {
		return "DailyCache [hotelCode=" + hotelCode + ", date=" + date + "]";
	}
}
