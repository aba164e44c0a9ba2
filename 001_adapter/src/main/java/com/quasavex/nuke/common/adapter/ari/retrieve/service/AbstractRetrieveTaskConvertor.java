/*
 * Turns retrieve tasks into RetrieveChangeCriteria for the retrieve service, and into update tasks
 * with fresh keys. For each task it chooses between a full retrieve and a change retrieve since a
 * time. A Change task falls back to full when its since is missing or too old, and a change window
 * starts a configurable number of seconds before the recorded since. The room type, rate plan and
 * length-of-stay hooks return null here and subclasses can override them. Request categories are
 * passed through or prefixed depending on the retrieve type.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.service;

import com.quasavex.nuke.ari.model.DateSpan;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.IRetrieveTaskConvertor;
import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.quasavex.nuke.common.adapter.ari.retrieve.RetrieveType;
import com.quasavex.nuke.common.adapter.ari.retrieve.domain.UpdateTask;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractRetrieveTaskConvertor implements IRetrieveTaskConvertor {

    protected final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Age in whole hours at which a Change task's since is considered too old.
     */
    private static final Integer DEFAULT_MAX_CHANGE_HOURS = 24;

    /**
     * Seconds subtracted from since when building a change criteria.
     */
    private static final Integer DEFAULT_OFFSET = 60;

    private Integer maxChangeHours = DEFAULT_MAX_CHANGE_HOURS;

    private Integer offset = DEFAULT_OFFSET;

    @Override
    public boolean isRetrieveAll(IRetrieveTask task) {
        if (!"Change".equals(task.getType())) {
            return true;
        }

        if (task.getSince() == null || maxChangeHours <= Hours.hoursBetween(task.getSince(), new DateTime()).getHours()) {
            log.debug("The sice of task [{}] is over [{}] hours", task, maxChangeHours);
            return true;
        }

        return false;
    }

    @Override
    public List<RetrieveChangeCriteria> toCriterias(Collection<IRetrieveTask> tasks) {
        List<RetrieveChangeCriteria> criterias = Lists.newArrayList();
        for (IRetrieveTask task : tasks) {
            Set<String> roomTypeCodes = this.getRoomTypeCodes(task);
            Set<String> ratePlanCodes = this.getRatePlanCodes(task);

            Long since = null;
            // since stays null for full retrieves. For changes it comes from getSince, so with the
            // default offset a since of 12:00:00 is sent as 11:59:00 in epoch milliseconds.
            String type = this.isRetrieveAll(task) ? "All" : task.getType();
            if (!"All".equals(type)) {
                DateTime lastRetrievedTime = this.getSince(task);
                if (lastRetrievedTime != null) {
                    since = lastRetrievedTime.getMillis();
                }
            }

            RetrieveChangeCriteria criteria = new RetrieveChangeCriteria();
            criteria.setType(type);
            criteria.setSince(since);
            criteria.setDateSpan(this.getDateSpan(task));
            criteria.setHotelCode(task.getHotelCode());
            criteria.setRoomTypeCodes(roomTypeCodes);
            criteria.setRatePlanCodes(ratePlanCodes);
            criteria.setLosCandidates(this.getLOSCandidates(task));
            criteria.setRequestCategories(this.getRequestCategories(task));
            criteria.setProperties(task.getProperties());
            criterias.add(criteria);
        }

        return criterias;
    }

    @Override
    public IUpdateTask toUpdateTask(IRetrieveTask task) {
        UpdateTask updateTask = new UpdateTask(task);
        // A random UUID, so converting the same retrieve task twice gives two distinct keys.
        updateTask.setKey(UUID.randomUUID().toString());
        return updateTask;
    }

    protected <T extends IRetrieveTask> DateTime getSince(T task) {
        DateTime since = task.getSince();
        if (since != null) {
            since = since.minusSeconds(offset);
        }
        return since;
    }

    protected <T extends IRetrieveTask> DateSpan getDateSpan(T task) {
        return new DateSpan(task.getStart(), task.getEnd());
    }

    /**
     * Builds 1..max from the hook: max 3 gives {1, 2, 3}, max 0 gives an empty set, and a null max
     * leaves the criteria's candidates null.
     */
    protected Set<Integer> getLOSCandidates(IRetrieveTask task) {
        Set<Integer> losCandidates = null;
        Integer maxLengthOfStay = this.getMaxLengthOfStay(task);
        if (maxLengthOfStay != null) {
            losCandidates = Sets.newHashSet();
            for (int i = 1; i <= maxLengthOfStay.intValue(); i++) {
                losCandidates.add(i);
            }
        }
        return losCandidates;
    }

    /**
     * These hooks return null by default; subclasses override them to narrow the criteria.
     */
    protected Integer getMaxLengthOfStay(IRetrieveTask task) {
        return null;
    }

    protected Set<String> getRatePlanCodes(IRetrieveTask task) {
        return null;
    }

    protected Set<String> getRoomTypeCodes(IRetrieveTask task) {
        return null;
    }

    /**
     * Daily tasks keep their categories as they are. For other types, each category is prefixed
     * with Availability unless it already contains that word, so Rate becomes AvailabilityRate
     * while AvailabilityRate stays as is; the result is a new set.
     */
    protected <T extends IRetrieveTask> Set<String> getRequestCategories(T task) {
        if (RetrieveType.Daily == task.getRetrieveType()) {
            return task.getRequestCategories();
        } else {
            Set<String> requestCategories = Sets.newHashSet();
            for (String each : task.getRequestCategories()) {
                if (each.contains("Availability")) {
                    requestCategories.add(each);
                } else {
                    requestCategories.add("Availability" + each);
                }
            }
            return requestCategories;
        }
    }

    public void setMaxChangeHours(Integer maxChangeHours) {
        log.info("Set retrieve changes max hours second to [" + maxChangeHours + "]");
        this.maxChangeHours = maxChangeHours;
    }

    public void setOffset(Integer offset) {
        log.info("Set retrieve changes offset second to [" + offset + "]");
        this.offset = offset;
    }

}
