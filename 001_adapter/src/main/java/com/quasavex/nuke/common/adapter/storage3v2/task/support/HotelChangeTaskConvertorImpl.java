/*
 * Turns stored hotel change tasks into outgoing change criteria and into pending fetch tasks. It
 * also decides whether a task needs a full retrieve instead of a change retrieve. Every date range
 * is relative: a task's start and end day offsets are added to today's date from the
 * DateGenerator, so the same task yields different absolute dates on different days. toCriterions
 * takes one batch shaped like the merger's output and builds one criterion per hotel date span,
 * with one timestamp per data type. Both fetch-task builders go through createFetchTask, so each
 * fetch starts as Pending with its own random key.
 */
package com.quasavex.nuke.common.adapter.storage3v2.task.support;

import com.quasavex.nuke.common.adapter.storage3v2.task.HotelChangeTaskConvertor;
import com.quasavex.nuke.common.adapter.storage3v2.task.HotelDateSpanKey;
import com.quasavex.nuke.common.adapter.storage3v2.task.domain.FetchTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IFetchTask;
import com.quasavex.nuke.common.adapter.storage3v2.task.domain.IHotelChangeTask;
import com.quasavex.nuke.common.adapter.storage3v2.utils.DateGenerator;
import com.quasavex.nuke.common.adapter.storage3v2.utils.UUIDGenerator;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.derbysoft.dswitch.dto.hotel.cds.HotelChangeCriterionDTO;
import com.derbysoft.dswitch.dto.hotel.common.DateRangeDTO;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class HotelChangeTaskConvertorImpl implements HotelChangeTaskConvertor {

    protected final Logger log = LoggerFactory.getLogger(HotelChangeTaskConvertorImpl.class);

    /**
     * Age limit in hours since the last retrieve; a task not retrieved for at least this long is
     * treated as needing a full retrieve.
     */
    private static final Integer DEFAULT_MAX_CHANGE_HOURS = 24;
    private Integer maxChangeHours = DEFAULT_MAX_CHANGE_HOURS;
    /**
     * Clock and key sources are plain fields so the setters below can swap them, which fixes which
     * day counts as today and which keys are generated.
     */
    private DateGenerator dateGenerator = new DateGenerator();
    private UUIDGenerator uuidGenerator = new UUIDGenerator();

    @Override
    public boolean isRetrieveAll(IHotelChangeTask hotelChangeTask) {
        // An explicit retrieve type of All returns true before the age check is made.
        if ("All".equals(hotelChangeTask.getRetrieveType())) {
            return true;
        }
        // Hours.hoursBetween counts whole hours only. With the default 24, a last retrieve 23
        // hours 59 minutes ago gives 23 and stays a change retrieve, while exactly 24 hours gives
        // true.
        if (Hours.hoursBetween(hotelChangeTask.getLastRetrievedDate(), dateGenerator.getDateTime()).getHours() >= maxChangeHours) {
            log.debug("The LastRetrievedDate of task [{}] is over [{}] hours", hotelChangeTask, maxChangeHours);
            return true;
        }
        return false;
    }

    @Override
    @PerfDuration(action = "build", target = "HotelChangeCriterion")
    public List<HotelChangeCriterionDTO> toCriterions(Map<HotelDateSpanKey, Map<String, IHotelChangeTask>> tasks) {
        List<HotelChangeCriterionDTO> hotelChangeCriterions = Lists.newArrayList();
        // Read once so every criterion built in this call uses the same base date, even if the
        // loop runs past midnight.
        LocalDate now = now();
        Iterator<Map.Entry<HotelDateSpanKey, Map<String, IHotelChangeTask>>> iterator = tasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<HotelDateSpanKey, Map<String, IHotelChangeTask>> next = iterator.next();

            HotelDateSpanKey hotelDateSpanKey = next.getKey();
            String hotelCode = hotelDateSpanKey.getHotelCode();
            // Offsets are in days from today: startDay 0 and endDay 6 give a seven-day range from
            // today to today plus six, written below in ISO yyyy-MM-dd form.
            LocalDate start = now.plusDays(hotelDateSpanKey.getStartDay());
            LocalDate end = now.plusDays(hotelDateSpanKey.getEndDay());

            HotelChangeCriterionDTO hotelChangeCriterionDTO = new HotelChangeCriterionDTO();
            hotelChangeCriterionDTO.setHotelCode(hotelCode);
            hotelChangeCriterionDTO.setDateRange(new DateRangeDTO(start.toString(), end.toString()));
            Map<String, IHotelChangeTask> value = next.getValue();
            Collection<IHotelChangeTask> hotelChangeTasks = value.values();
            // Each task fills only the timestamp field for its own type; if two entries share a
            // type, the one iterated last overwrites the other.
            for (IHotelChangeTask hotelChangeTask : hotelChangeTasks) {
                String timestamp = hotelChangeTask.getTimestamp();
                String type = hotelChangeTask.getType();
                if ("Avail".equals(type)) {
                    hotelChangeCriterionDTO.setAvailStatusTimestamp(timestamp);
                } else if ("Rate".equals(type)) {
                    hotelChangeCriterionDTO.setRateTimestamp(timestamp);
                } else if ("Inventory".equals(type)) {
                    hotelChangeCriterionDTO.setInventoryTimestamp(timestamp);
                } else {
                    // An unknown type is only logged; the criterion is still added below, just
                    // without that timestamp.
                    log.error("Don't support task type[" + type + "] of HotelChangeTask[" + hotelChangeTask.getIdentity() + "], HotelCode[" + hotelChangeTask.getHotelCode() + "]");
                }
            }

            hotelChangeCriterions.add(hotelChangeCriterionDTO);
        }

        return hotelChangeCriterions;
    }

    /**
     * Full-retrieve fetch: the timestamp is passed as null and no change-task identity is set, so
     * the fetch is not tied to any change point.
     */
    @Override
    public IFetchTask toFetchAllTask(IHotelChangeTask hotelChangeTask) {
        LocalDate now = now();
        LocalDate start = now.plusDays(hotelChangeTask.getStartDay());
        LocalDate end = now.plusDays(hotelChangeTask.getEndDay());
        Integer priority = hotelChangeTask.getPriority();
        IFetchTask fetchTask = createFetchTask(hotelChangeTask.getHotelCode(), hotelChangeTask.getType(), null, start, end, priority);
        return fetchTask;
    }

    /**
     * Change fetch: it carries the task's timestamp and, set after creation because
     * createFetchTask does not take it, the change task's identity.
     */
    @Override
    public IFetchTask toFetchChangeTask(IHotelChangeTask hotelChangeTask) {
        LocalDate now = now();
        LocalDate start = now.plusDays(hotelChangeTask.getStartDay());
        LocalDate end = now.plusDays(hotelChangeTask.getEndDay());
        Object identity = hotelChangeTask.getIdentity();
        Integer priority = hotelChangeTask.getPriority();
        IFetchTask fetchTask = createFetchTask(hotelChangeTask.getHotelCode(), hotelChangeTask.getType(), hotelChangeTask.getTimestamp(), start, end, priority);
        fetchTask.setHotelChangeTaskIdentity(identity);
        return fetchTask;
    }

    /**
     * Shared builder: every fetch task starts in Pending status and gets a fresh upper-cased
     * random UUID as its key on each call.
     */
    protected IFetchTask createFetchTask(String hotelCode, String type, String timestamp, LocalDate start, LocalDate end, Integer priority) {
        FetchTask fetchTask = new FetchTask();
        fetchTask.setHotelCode(hotelCode);
        fetchTask.setStatus("Pending");
        fetchTask.setStartDate(start);
        fetchTask.setEndDate(end);
        fetchTask.setPriority(priority);
        fetchTask.setTimestamp(timestamp);
        fetchTask.setType(type);
        fetchTask.setKey(uuidGenerator.generateUUID());
        return fetchTask;
    }

    /**
     * Protected and backed by the replaceable DateGenerator, so subclasses or callers can fix
     * which day counts as today for all the offset arithmetic above.
     */
    protected LocalDate now() {
        return dateGenerator.getNow();
    }

    public void setMaxChangeHours(Integer maxChangeHours) {
        this.maxChangeHours = maxChangeHours;
    }

    public void setDateGenerator(DateGenerator dateGenerator) {
        this.dateGenerator = dateGenerator;
    }

    public void setUUIDGenerator(UUIDGenerator uuidGenerator) {
        this.uuidGenerator = uuidGenerator;
    }
}
