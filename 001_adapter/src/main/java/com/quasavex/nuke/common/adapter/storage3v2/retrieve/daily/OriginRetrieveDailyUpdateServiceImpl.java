/*
 * Serves ARI retrieval requests from the daily change log and stored daily data. getChanges reads
 * changes since each hotel's timestamp, filters them per hotel by its criteria and reports each
 * hotel that still has changes with the span of its changed check-in days. getDailyChange either
 * translates a full date range, for any type other than "Change", and then drops or blanks entries
 * by type and requested categories, or, for "Change", fetches that hotel's changes, filters them
 * and translates only those cells. filterByCriteria is the hook a subclass overrides to reshape
 * the filtered changes.
 */
package com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily;

import com.quasavex.nuke.ari.RetrieveDailyUpdateService;
import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.DailyUpdate;
import com.quasavex.nuke.ari.model.DateSpan;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.ari.model.SingleDailyUpdate;
import com.quasavex.nuke.common.adapter.NukePerfErrorTracer;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyChange;
import com.quasavex.nuke.common.adapter.ari.daily.change.DailyRoomCategory;
import com.quasavex.nuke.common.adapter.ari.daily.change.service.DailyChangeLogService;
import com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily.filter.DefaultDailyChangeFilter;
import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfParameter;
import com.quasavex.nuke.common.module.performance.log.PerfParameters;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Required;

public class OriginRetrieveDailyUpdateServiceImpl implements RetrieveDailyUpdateService {

    protected Logger logger = LoggerFactory.getLogger(OriginRetrieveDailyUpdateServiceImpl.class);

    private DailyChangeLogService dailyChangeLogService;
    private ARIDailyUpdateTranslator ariDailyUpdateTranslator;
    private DailyChangeFilter dailyChangeFilter = new DefaultDailyChangeFilter();

    @Override
    @Perf(operation = "OriginalRetrieveDailyChanges", errorTracer = NukePerfErrorTracer.class)
    @PerfParameters({ @PerfParameter(name = "channel", value = "{1}.channelCode") })
    public List<ARIChange> getChanges(List<RetrieveChangeCriteria> criterias, Contract contract) {
        Map<String, RetrieveChangeCriteria> criteriaByHotel = Maps.newHashMap();
        Map<String, Long> sinceByHotel = Maps.newHashMap();
        // When two criteria name the same hotel, the later one overwrites both its since value and
        // its criteria.
        for (RetrieveChangeCriteria criteria : criterias) {
            sinceByHotel.put(criteria.getHotelCode(), criteria.getSince());
            criteriaByHotel.put(criteria.getHotelCode(), criteria);
        }

        PerfTracer.get().message("retrieve.hotel.cnt", sinceByHotel.size());
        if (!sinceByHotel.isEmpty()) {
            // Records the earliest since value across hotels; guarded because Collections.min
            // throws on an empty collection.
            PerfTracer.get().message("retrieve.since", Collections.min(sinceByHotel.values()));
        }

        List<ARIChange> ariChanges = Lists.newArrayList();
        Map<String, Map<DailyRoomCategory, DailyChange>> changes = dailyChangeLogService.findChanges(sinceByHotel);
        for (Map.Entry<String, Map<DailyRoomCategory, DailyChange>> changeEntry : changes.entrySet()) {
            String hotelCode = changeEntry.getKey();
            Map<DailyRoomCategory, DailyChange> hotelChanges = changeEntry.getValue();

            hotelChanges = filterByCriteria(hotelChanges, criteriaByHotel.get(hotelCode));
            // Hotels whose changes all fall away are left out of the result, which also keeps
            // Collections.min below from running on an empty day set.
            if (hotelChanges.isEmpty()) {
                continue;
            }

            // One ARIChange per hotel spans its earliest to latest changed check-in day, which
            // includes any unchanged days in between.
            Set<LocalDate> days = Sets.newHashSet();
            for (DailyRoomCategory category : hotelChanges.keySet()) {
                days.add(category.getCheckIn());
            }

            ARIChange ariChange = new ARIChange();
            ariChange.setDateSpan(new DateSpan(Collections.min(days), Collections.max(days)));
            ariChange.setHotelCode(hotelCode);

            ariChanges.add(ariChange);
        }

        return ariChanges;
    }

    protected Map<DailyRoomCategory, DailyChange> filterByCriteria(Map<DailyRoomCategory, DailyChange> hotelChanges, RetrieveChangeCriteria criteria) {
        return dailyChangeFilter.filterByCriteria(hotelChanges, criteria);
    }

    @Override
    @Perf(operation = "OriginalRetrieveDailyChange", errorTracer = NukePerfErrorTracer.class)
    @PerfParameters({ @PerfParameter(name = "channel", value = "{1}.channelCode"), @PerfParameter(name = "hotel", value = "{0}.hotelCode"),
                    @PerfParameter(name = "type", value = "{0}.type"), @PerfParameter(name = "since", value = "{0}.since"),
                    @PerfParameter(name = "start", value = "{0}.dateSpan.start"), @PerfParameter(name = "end", value = "{0}.dateSpan.end") })
    public DailyUpdate getDailyChange(RetrieveChangeCriteria criteria, Contract contract) {
        String hotelCode = criteria.getHotelCode();

        // Any type other than exactly "Change", null included, takes the range path: the whole
        // criteria date span is read from storage rather than from the change log.
        if (!"Change".equals(criteria.getType())) {
            DailyUpdate dailyUpdate = ariDailyUpdateTranslator.translate(hotelCode, criteria.getDateSpan().getStart(), criteria.getDateSpan().getEnd(),
                            criteria.getRoomTypeCodes(), criteria.getRatePlanCodes());
            List<SingleDailyUpdate> singleDailyUpdates = dailyUpdate.getSingleDailyUpdates();
            // Applies the type and requested-category rules on top of the room type and rate plan
            // filtering done by the translator.
            singleDailyUpdates = filterSingleDailyUpdatesByCriteria(singleDailyUpdates, criteria);
            dailyUpdate.setSingleDailyUpdates(singleDailyUpdates);
            PerfTracer.get().count("single.daily.updates", dailyUpdate.getSingleDailyUpdates().size());
            return dailyUpdate;
        }

        // Changes are fetched for this one hotel since criteria.getSince(); MapUtils.isEmpty below
        // treats a null filtered map the same as an empty one.
        Map<String, Map<DailyRoomCategory, DailyChange>> changes = dailyChangeLogService.findChanges(ImmutableMap.of(hotelCode, criteria.getSince()));
        Map<DailyRoomCategory, DailyChange> dailyChanges = changes.get(hotelCode);

        dailyChanges = filterByCriteria(dailyChanges, criteria);
        if (MapUtils.isEmpty(dailyChanges)) {
            return new DailyUpdate(hotelCode, new SingleDailyUpdate[0]);
        }

        DailyUpdate dailyUpdate = ariDailyUpdateTranslator.translate(hotelCode, dailyChanges);
        PerfTracer.get().count("single.daily.updates", dailyUpdate.getSingleDailyUpdates().size());
        return dailyUpdate;
    }

    /**
     * Drops entries by availability type and nulls the categories not requested, changing the
     * passed SingleDailyUpdate objects themselves rather than copies.
     */
    protected List<SingleDailyUpdate> filterSingleDailyUpdatesByCriteria(List<SingleDailyUpdate> singleDailyUpdates, RetrieveChangeCriteria criteria) {
        String type = criteria.getType();
        Set<String> requestCategories = criteria.getRequestCategories();

        // A null or empty request set returns every category; a set of just "Rate" keeps occupancy
        // rate and nulls room count and restrictions.
        boolean isReturnAllotment = CollectionUtils.isEmpty(requestCategories) || requestCategories.contains("Inventory");
        boolean isReturnRate = CollectionUtils.isEmpty(requestCategories) || requestCategories.contains("Rate");
        boolean isReturnRestriction = CollectionUtils.isEmpty(requestCategories) || requestCategories.contains("Restriction");

        List<SingleDailyUpdate> filterSingleDailyUpdates = Lists.newArrayList();
        for (SingleDailyUpdate singleDailyUpdate : singleDailyUpdates) {
            // Type "Avail" keeps only entries with a positive room count and "Close" only those
            // with zero or fewer; for room counts 3 and 0, "Avail" keeps the 3 and "Close" keeps
            // the 0, while other types keep both.
            if (("Avail".equals(type) && singleDailyUpdate.getRoomCount() <= 0) || ("Close".equals(type) && singleDailyUpdate.getRoomCount() > 0)) {
                continue;
            }

            if (!isReturnAllotment) {
                singleDailyUpdate.setRoomCount(null);
            }

            if (!isReturnRate) {
                singleDailyUpdate.setOccupancyRate(null);
            }

            if (!isReturnRestriction) {
                singleDailyUpdate.setRestrictions(null);
            }

            filterSingleDailyUpdates.add(singleDailyUpdate);
        }

        return filterSingleDailyUpdates;
    }

    /**
     * The qualifier selects the bean by the exact name "daliyChangeLogServiceEhCache", so the
     * spelling has to match the bean definition.
     */
    @Required
    public void setDailyChangeLogService(@Qualifier("daliyChangeLogServiceEhCache") DailyChangeLogService dailyChangeLogService) {
        this.dailyChangeLogService = dailyChangeLogService;
    }

    @Required
    public void setAriDailyUpdateTranslator(ARIDailyUpdateTranslator ariDailyUpdateTranslator) {
        this.ariDailyUpdateTranslator = ariDailyUpdateTranslator;
    }

    public void setDailyChangeFilter(DailyChangeFilter dailyChangeFilter) {
        this.dailyChangeFilter = dailyChangeFilter;
    }

}
