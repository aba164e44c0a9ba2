/*
 * Records availability changes for a hotel as change-log rows and reads them back per hotel. save
 * rebuilds the change map through AvailabilityChangeLog and splits it into blocks of
 * maxDaysOfChanges check-in days, counted from the earliest check-in. It writes one log per block
 * that holds a change other than None, and every log from one call is stamped with the same time.
 * findChanges reads every log since the earliest requested timestamp in one DAO query, then
 * filters per hotel and merges the changes per room category. clearExpired and getById hand off to
 * the DAO, whose setter must be called before any of these methods.
 */
package com.quasavex.nuke.common.adapter.ari.avail.change.service;

import com.quasavex.nuke.common.adapter.ari.avail.AvailabilityRoomCategory;
import com.quasavex.nuke.common.adapter.ari.avail.change.AvailabilityChange;
import com.quasavex.nuke.common.adapter.ari.avail.change.domain.AvailabilityChangeLog;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.spring.annotation.Config;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("availabilityChangeService")
public class AvailabilityChangeLogServiceImpl implements
		AvailabilityChangeLogService {

	private AvailabilityChangeLogDao availabilityChangeDao;
	/**
	 * Width in days of each check-in block that save writes as a separate log. It defaults to 60
	 * and can be replaced through the AvailabilityChangeLog.maxDays setting. It must be positive,
	 * because save divides by it and a value of zero throws ArithmeticException.
	 */
	private int maxDaysOfChanges = 60;

	@Config("AvailabilityChangeLog.maxDays")
	public void setMaxDaysOfChanges(int maxDaysOfChanges) {
		this.maxDaysOfChanges = maxDaysOfChanges;
	}

	public void setAvailabilityChangeDao(
			AvailabilityChangeLogDao availabilityChangeDao) {
		this.availabilityChangeDao = availabilityChangeDao;
	}

	@Transactional
	@Override
	@PerfDuration(action = "persist", target = "Mysql")
	public List<AvailabilityChangeLog> save(String hotelCode,
			Map<AvailabilityRoomCategory, AvailabilityChange> availabilityChanges,
			boolean stripNoneChanged) {

		// The caller's map is replaced by the one the log object keeps, so the earliest check-in
		// and the blocks below are worked out from that result.
		availabilityChanges = new AvailabilityChangeLog(hotelCode,
				availabilityChanges, stripNoneChanged).getAvailabilityChanges();

		// Taken once so that every log written by this call carries the same change time.
		DateTime sinceDateTime = new DateTime();

		// get the min checkIn date
		LocalDate minCheckIn = null;
		for (AvailabilityRoomCategory k : availabilityChanges.keySet()) {
			LocalDate checkIn = k.getCheckIn();
			if (minCheckIn == null || checkIn.isBefore(minCheckIn)) {
				minCheckIn = checkIn;
			}
		}
		
		// An empty map leaves minCheckIn null, so an empty list is returned and nothing is
		// written.
		if(minCheckIn == null)
			return Lists.newArrayList();

		// group by blocks of maxDaysOfChanges days from the min checkIn date
		Map<Integer, Map<AvailabilityRoomCategory, AvailabilityChange>> split = Maps
				.newHashMap();
		for (Map.Entry<AvailabilityRoomCategory, AvailabilityChange> changeEntry : availabilityChanges
				.entrySet()) {
			AvailabilityRoomCategory k = changeEntry.getKey();
			// The block index is the day offset from the earliest check-in, integer-divided by
			// maxDaysOfChanges. With 60, offsets 0 to 59 give block 0, an offset of 60 gives block
			// 1 and 125 gives block 2. The offset is never negative, since minCheckIn is the
			// earliest key.
			int splitId = Math.abs(Days.daysBetween(minCheckIn,
					k.getCheckIn()).getDays())
					/ maxDaysOfChanges;
			Map<AvailabilityRoomCategory, AvailabilityChange> changes = split
					.get(splitId);
			if (changes == null) {
				changes = Maps.newHashMap();
				split.put(splitId, changes);
			}
			changes.put(k, changeEntry.getValue());
		}

		List<AvailabilityChangeLog> logs = Lists.newArrayList();
		for (Map<AvailabilityRoomCategory, AvailabilityChange> changes : split
				.values()) {

			// check if all change is None
			Set<AvailabilityChange> changeTypes = Sets.newHashSet(changes
					.values());
			// A block whose values are all None is skipped, so no row is written for it.
			changeTypes.remove(AvailabilityChange.None);
			if (changeTypes.isEmpty())
				continue;

			AvailabilityChangeLog availabilityChangeLog = new AvailabilityChangeLog(
					hotelCode, changes, stripNoneChanged);
			// The block is built again through AvailabilityChangeLog with the same
			// stripNoneChanged flag, and it is skipped if that leaves no changes.
			if (availabilityChangeLog.getAvailabilityChanges().isEmpty())
				continue;

			availabilityChangeLog
					.setChangeDateTimeWithMachineDateTime(sinceDateTime);
			logs.add(availabilityChangeLog);
		}

		// Rows are written only after every block is built, all inside this method's single
		// transaction. The returned list follows the HashMap order of the blocks, not their index
		// order.
		for (AvailabilityChangeLog log : logs) {
			availabilityChangeDao.save(log);
		}

		return logs;
	}

	@Transactional(readOnly = true)
	@Override
	@PerfDuration(action = "query", target = "Mysql")
	public Map<String, Map<AvailabilityRoomCategory, AvailabilityChange>> findChanges(
			Map<String, Long> sinceByHotel) {
		// Collections.min below throws on an empty collection, so an empty request returns an
		// empty map first.
		if (sinceByHotel.isEmpty())
			return Maps.newHashMap();

		// A single query using the smallest timestamp covers all hotels. Example: if hotel A asks
		// since 100 and hotel B since 200, the query starts from 100, and a B log at 150 is then
		// dropped by the check below.
		List<AvailabilityChangeLog> availabilityChangeLogs = availabilityChangeDao
				.findChanges(Collections.min(sinceByHotel.values()));
		Map<String, Map<AvailabilityRoomCategory, AvailabilityChange>> byHotel = Maps
				.newHashMap();
		for (AvailabilityChangeLog log : availabilityChangeLogs) {

			String hotelCode = log.getHotelCode();

			Long hotelSinceTimeStamp = sinceByHotel.get(hotelCode);
			// Logs for hotels not in the request are skipped, as are logs older than that hotel's
			// own timestamp.
			if (hotelSinceTimeStamp == null
					|| log.getChangeDateTimeAsMachineDateTime().getMillis() < hotelSinceTimeStamp) {
				continue;
			}

			Map<AvailabilityRoomCategory, AvailabilityChange> hotelChanges = byHotel
					.get(hotelCode);
			if (hotelChanges == null) {
				hotelChanges = Maps.newHashMap();
				byHotel.put(hotelCode, hotelChanges);
			}

			Map<AvailabilityRoomCategory, AvailabilityChange> changes = log
					.getAvailabilityChanges();
			for (Map.Entry<AvailabilityRoomCategory, AvailabilityChange> changeEntry : changes
					.entrySet()) {
				AvailabilityRoomCategory key = changeEntry.getKey();
				AvailabilityChange value = changeEntry.getValue();
				// A room category found in several logs ends up with one value. It starts as the
				// first value found and is combined with each later one by
				// AvailabilityChange.plus, in the order the DAO returned the logs.
				AvailabilityChange hotelValue = hotelChanges.get(key);
				if (hotelValue == null) {
					hotelValue = value;
				} else {
					hotelValue = hotelValue.plus(value);
				}
				hotelChanges.put(key, hotelValue);
			}

		}
		return byHotel;

	}

	@Transactional
	@Override
	@PerfDuration(action = "query", target = "Mysql")
	public void clearExpired(DateTime dateTime, int size) {
		// Each call fetches at most size rows older than the given time, compared in milliseconds,
		// so clearing a large backlog takes several calls.
		List<AvailabilityChangeLog> availabilityChangeLogs = availabilityChangeDao
				.findExpiredChangesUseRawSQL(dateTime.getMillis(), size);
		for (AvailabilityChangeLog availabilityChangeLog : availabilityChangeLogs) {
			// Each fetched row is loaded again by id, and that loaded instance is the one deleted.
			AvailabilityChangeLog temp = availabilityChangeDao
					.loadById(availabilityChangeLog.getId());
			availabilityChangeDao.delete(temp);
		}
	}

	@Transactional
	@Override
	@PerfDuration(action = "query", target = "Mysql")
	public AvailabilityChangeLog getById(Long id) {
		return availabilityChangeDao.getById(id);
	}

}
