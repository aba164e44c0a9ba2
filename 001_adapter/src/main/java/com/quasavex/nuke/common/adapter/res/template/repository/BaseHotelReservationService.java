/*
 * Stores and reloads the hotel reservations that share one group key, through a
 * HotelReservationRepository. save loads the stored entities for the prepared group's key into a
 * map. It merges each incoming reservation into the entity with the same split id, or builds a new
 * entity when none exists. It then writes every touched entity back in one transaction.
 * loadPrevious reads the stored entities for a key and turns them into a new group made by the
 * group factory. The repository must be injected before either call, and properties are cloned
 * with their "guarantee" entry removed before they are stored.
 */
package com.quasavex.nuke.common.adapter.res.template.repository;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.HotelReservationGroupFactory;
import com.quasavex.nuke.common.adapter.res.model.BaseHotelReservationGroupFactory;
import com.quasavex.nuke.common.adapter.res.template.HotelReservationService;
import com.quasavex.nuke.common.adapter.res.template.PreparedHotelReservationGroup;
import com.quasavex.nuke.common.adapter.res.utils.CloneUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered as a Spring service, so the transactional settings on save and loadPrevious apply
 * when callers reach it through the Spring-managed bean.
 */
@Service
public class BaseHotelReservationService implements HotelReservationService {
    /**
     * Built from getClass(), so a subclass logs under its own class name.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Assigned only by the autowired setter; save and loadPrevious dereference it, so it must be
     * set before either is called.
     */
    protected HotelReservationRepository hotelReservationRepository;

    /**
     * Used by loadPrevious to create the returned group; it can be replaced with
     * setHotelReservationGroupFactory.
     */
    protected HotelReservationGroupFactory hotelReservationGroupFactory = new BaseHotelReservationGroupFactory();

    @Override
    @Transactional
    public void save(PreparedHotelReservationGroup preparedHotelReservationGroup) {
        String derbyReservationId = preparedHotelReservationGroup.getKey();
        // Entries are later looked up by split reservation id, so stored rows match only if the
        // map is keyed that way; an unmatched reservation leads to a new entity.
        Map<String, HotelReservationEntity> hotelReservationEntityMap = hotelReservationRepository
                .loadAllAsMap(derbyReservationId);

        // The map is changed inside this call, because each new entity is put into it so that
        // later reservations with the same split id update that entity.
        Set<HotelReservationEntity> hotelReservationEntities = getHotelReservationEntities(hotelReservationEntityMap,
                preparedHotelReservationGroup.getResult());
        // Each entity is written separately, but all writes share the one transaction opened for
        // save.
        for (HotelReservationEntity hotelReservationEntity : hotelReservationEntities) {
            hotelReservationRepository.saveOrUpdate(hotelReservationEntity);
        }
    }

    /**
     * Sorts the group's reservations by status and merges them in a fixed order through the shared
     * map. If two reservations carry the same split id, the later one updates the entity made or
     * updated by the earlier one.
     */
    protected Set<HotelReservationEntity> getHotelReservationEntities(
            Map<String, HotelReservationEntity> hotelReservationEntityMap, HotelReservationGroup hotelReservationGroup) {
        List<HotelReservation> confirmedReservations = Lists.newArrayList();
        List<HotelReservation> modifiedReservations = Lists.newArrayList();
        List<HotelReservation> cancelledReservations = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(hotelReservationGroup.getReservations())) {
            for (HotelReservation hotelReservation : hotelReservationGroup.getReservations()) {
                // A reservation that did not process successfully is skipped before its status is
                // read.
                if (!hotelReservation.isProcessSuccess()) {
                    continue;
                }
                // Matching is exact and case-sensitive; any other status, including null, puts the
                // reservation in no list, so it is not saved.
                String status = hotelReservation.getStatus();
                if ("Confirmed".equals(status)) {
                    confirmedReservations.add(hotelReservation);
                } else if ("Modified".equals(status)) {
                    modifiedReservations.add(hotelReservation);
                } else if ("Cancelled".equals(status)) {
                    cancelledReservations.add(hotelReservation);
                }
            }
        }

        // Ignore reservations go through no processSuccess or status check; each one is merged as
        // given.
        List<HotelReservation> ignoreReservations = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(hotelReservationGroup.getIgnoreReservations())) {
            ignoreReservations.addAll(hotelReservationGroup.getIgnoreReservations());
        }

        Set<HotelReservationEntity> hotelReservationEntities = Sets.newHashSet();
        // The order matters for a shared split id: ignored, then confirmed, then modified, then
        // cancelled. For example, a confirmed and a cancelled reservation for split id "A" leave
        // the entity with status Cancelled.
        hotelReservationEntities.addAll(getHotelReservationEntities(ignoreReservations, hotelReservationEntityMap));
        hotelReservationEntities.addAll(getHotelReservationEntities(confirmedReservations, hotelReservationEntityMap));
        hotelReservationEntities.addAll(getHotelReservationEntities(modifiedReservations, hotelReservationEntityMap));
        hotelReservationEntities.addAll(getHotelReservationEntities(cancelledReservations, hotelReservationEntityMap));
        return hotelReservationEntities;
    }

    /**
     * Gets one entity per reservation, either looked up by split id or newly built. With no stored
     * row for "A", the first reservation with split id "A" builds and registers an entity, and the
     * second one updates that same entity instead of creating another.
     */
    protected Set<HotelReservationEntity> getHotelReservationEntities(List<HotelReservation> reservations,
            Map<String, HotelReservationEntity> hotelReservationEntityMap) {
        Set<HotelReservationEntity> hotelReservationEntities = Sets.newHashSet();

        for (HotelReservation hotelReservation : reservations) {
            String splitDerbyReservationId = hotelReservation.getSplitDerbyReservationId();
            HotelReservationEntity hotelReservationEntity = hotelReservationEntityMap.get(splitDerbyReservationId);
            if (hotelReservationEntity == null) {
                hotelReservationEntity = buildNewHotelReservationEntity(hotelReservation);
                // Registering the new entity here is what lets later reservations, in this list or
                // in later lists, update it rather than duplicate it.
                hotelReservationEntityMap.put(splitDerbyReservationId, hotelReservationEntity);
            } else {
                updateHotelReservationEntity(hotelReservationEntity, hotelReservation);
            }
            hotelReservationEntities.add(hotelReservationEntity);
        }
        return hotelReservationEntities;
    }

    /**
     * Overridable hook: a subclass can return its own entity type while the copying overload below
     * fills it.
     */
    protected HotelReservationEntity buildNewHotelReservationEntity() {
        return new HotelReservationEntity();
    }

    /**
     * Copies every field of the reservation into a fresh entity, including the ids and hotel code
     * that the update path never changes.
     */
    protected HotelReservationEntity buildNewHotelReservationEntity(HotelReservation hotelReservation) {
        HotelReservationEntity hotelReservationEntity = buildNewHotelReservationEntity();
        hotelReservationEntity.setDerbyReservationId(hotelReservation.getDerbyReservationId());
        hotelReservationEntity.setSplitDerbyReservationId(hotelReservation.getSplitDerbyReservationId());
        hotelReservationEntity.setHotelCode(hotelReservation.getHotelCode());
        hotelReservationEntity.setStatus(hotelReservation.getStatus());
        hotelReservationEntity.setType(hotelReservation.getType());
        hotelReservationEntity.setChannelReservationId(hotelReservation.getChannelReservationId());
        hotelReservationEntity.setSplitChannelReservationId(hotelReservation.getSplitChannelReservationId());
        hotelReservationEntity.setSupplierReservationId(hotelReservation.getSupplierReservationId());
        hotelReservationEntity.setCheckIn(hotelReservation.getCheckIn());
        hotelReservationEntity.setCheckOut(hotelReservation.getCheckOut());
        hotelReservationEntity.setRoomTypeCode(hotelReservation.getRoomTypeCode());
        hotelReservationEntity.setRatePlanCode(hotelReservation.getRatePlanCode());
        hotelReservationEntity.setRoomCount(hotelReservation.getRoomCount());
        hotelReservationEntity.setAdultCount(hotelReservation.getAdultCount());
        hotelReservationEntity.setChildCount(hotelReservation.getChildCount());
        hotelReservationEntity.setCustomerGivenName(hotelReservation.getCustomerGivenName());
        hotelReservationEntity.setCustomerSurname(hotelReservation.getCustomerSurname());
        hotelReservationEntity.setGuestGivenName(hotelReservation.getGuestGivenName());
        hotelReservationEntity.setGuestSurname(hotelReservation.getGuestSurname());
        hotelReservationEntity.setCancelPolicy(hotelReservation.getCancelPolicy());
        hotelReservationEntity.setFeePolicy(hotelReservation.getFeePolicy());
        hotelReservationEntity.setCancelConfirmationId(hotelReservation.getCancelConfirmationId());
        hotelReservationEntity.setComments(hotelReservation.getComments());
        hotelReservationEntity.setIata(hotelReservation.getIata());
        hotelReservationEntity.setChannelCode(hotelReservation.getChannelCode());
        hotelReservationEntity.setCurrencyCode(hotelReservation.getCurrencyCode());
        hotelReservationEntity.setTotalRateBeforeTax(hotelReservation.getTotalRateBeforeTax());
        hotelReservationEntity.setTotalRateAfterTax(hotelReservation.getTotalRateAfterTax());
        // The daily rate lists are copied into new ArrayLists, so adding to or removing from the
        // reservation's list later does not change the entity's list; null stays null.
        List<BigDecimal> dailyRatesBeforeTax = hotelReservation.getDailyRatesBeforeTax();
        hotelReservationEntity
                .setDailyRatesBeforeTax(dailyRatesBeforeTax == null ? null : Lists.newArrayList(dailyRatesBeforeTax));
        List<BigDecimal> dailyRatesAfterTax = hotelReservation.getDailyRatesAfterTax();
        hotelReservationEntity
                .setDailyRatesAfterTax(dailyRatesAfterTax == null ? null : Lists.newArrayList(dailyRatesAfterTax));

        // Stored properties exclude the guarantee entry; return properties below are cloned with
        // nothing removed.
        Properties cloneProperties = clonePropertiesWithoutGuarantee(hotelReservation.getProperties());
        hotelReservationEntity.setProperties(cloneProperties);

        hotelReservationEntity.setReturnProperties(CloneUtils.cloneProperies(hotelReservation.getReturnProperties()));
        return hotelReservationEntity;
    }

    /**
     * Status is always overwritten, even with null. Most other fields change only when the
     * reservation supplies a non-null value, so a partial update keeps what was stored. The ids,
     * hotel code, type, channel ids and room count are never changed here.
     */
    protected void updateHotelReservationEntity(HotelReservationEntity previousHotelReservationEntity,
            HotelReservation hotelReservation) {
        previousHotelReservationEntity.setStatus(hotelReservation.getStatus());
        if (hotelReservation.getSupplierReservationId() != null) {
            previousHotelReservationEntity.setSupplierReservationId(hotelReservation.getSupplierReservationId());
        }
        if (hotelReservation.getCheckIn() != null) {
            previousHotelReservationEntity.setCheckIn(hotelReservation.getCheckIn());
        }
        if (hotelReservation.getCheckOut() != null) {
            previousHotelReservationEntity.setCheckOut(hotelReservation.getCheckOut());
        }
        if (hotelReservation.getRoomTypeCode() != null) {
            previousHotelReservationEntity.setRoomTypeCode(hotelReservation.getRoomTypeCode());
        }
        if (hotelReservation.getRatePlanCode() != null) {
            previousHotelReservationEntity.setRatePlanCode(hotelReservation.getRatePlanCode());
        }
        if (hotelReservation.getAdultCount() != null) {
            previousHotelReservationEntity.setAdultCount(hotelReservation.getAdultCount());
        }
        if (hotelReservation.getChildCount() != null) {
            previousHotelReservationEntity.setChildCount(hotelReservation.getChildCount());
        }
        if (hotelReservation.getCustomerGivenName() != null) {
            previousHotelReservationEntity.setCustomerGivenName(hotelReservation.getCustomerGivenName());
        }
        if (hotelReservation.getCustomerSurname() != null) {
            previousHotelReservationEntity.setCustomerSurname(hotelReservation.getCustomerSurname());
        }
        if (hotelReservation.getGuestGivenName() != null) {
            previousHotelReservationEntity.setGuestGivenName(hotelReservation.getGuestGivenName());
        }
        if (hotelReservation.getGuestSurname() != null) {
            previousHotelReservationEntity.setGuestSurname(hotelReservation.getGuestSurname());
        }
        if (hotelReservation.getCancelPolicy() != null) {
            previousHotelReservationEntity.setCancelPolicy(hotelReservation.getCancelPolicy());
        }
        if (hotelReservation.getFeePolicy() != null) {
            previousHotelReservationEntity.setFeePolicy(hotelReservation.getFeePolicy());
        }
        if (hotelReservation.getCancelConfirmationId() != null) {
            previousHotelReservationEntity.setCancelConfirmationId(hotelReservation.getCancelConfirmationId());
        }
        if (hotelReservation.getComments() != null) {
            previousHotelReservationEntity.setComments(hotelReservation.getComments());
        }
        if (hotelReservation.getIata() != null) {
            previousHotelReservationEntity.setIata(hotelReservation.getIata());
        }
        if (hotelReservation.getChannelCode() != null) {
            previousHotelReservationEntity.setChannelCode(hotelReservation.getChannelCode());
        }

        if (hotelReservation.getCurrencyCode() != null) {
            previousHotelReservationEntity.setCurrencyCode(hotelReservation.getCurrencyCode());
        }
        if (hotelReservation.getTotalRateBeforeTax() != null) {
            previousHotelReservationEntity.setTotalRateBeforeTax(hotelReservation.getTotalRateBeforeTax());
        }
        if (hotelReservation.getTotalRateAfterTax() != null) {
            previousHotelReservationEntity.setTotalRateAfterTax(hotelReservation.getTotalRateAfterTax());
        }
        // Unlike the fields above, the rate lists and both property sets are replaced every time.
        // A reservation with null daily rates therefore clears the stored lists.
        List<BigDecimal> dailyRatesBeforeTax = hotelReservation.getDailyRatesBeforeTax();
        previousHotelReservationEntity
                .setDailyRatesBeforeTax(dailyRatesBeforeTax == null ? null : Lists.newArrayList(dailyRatesBeforeTax));
        List<BigDecimal> dailyRatesAfterTax = hotelReservation.getDailyRatesAfterTax();
        previousHotelReservationEntity
                .setDailyRatesAfterTax(dailyRatesAfterTax == null ? null : Lists.newArrayList(dailyRatesAfterTax));
        Properties cloneProperties = clonePropertiesWithoutGuarantee(hotelReservation.getProperties());
        previousHotelReservationEntity.setProperties(cloneProperties);
        previousHotelReservationEntity.setReturnProperties(CloneUtils.cloneProperies(hotelReservation.getReturnProperties()));
    }
    
    /**
     * Removes the guarantee entry from the object CloneUtils returns, not from the argument. A
     * null result is returned as null without the remove call.
     */
    protected Properties clonePropertiesWithoutGuarantee(Properties properties) {
        Properties cloneProperies = CloneUtils.cloneProperies(properties);
        if (cloneProperies != null) {
            cloneProperies.remove("guarantee");
        }
        return cloneProperies;
    }

    /**
     * Runs in a read-only transaction and reads only the key, status and type of the given group,
     * not its reservations. Each stored entity becomes one reservation through
     * buildHotelReservation. With no stored rows, the result holds an empty list.
     */
    @Override
    @Transactional(readOnly = true)
    public HotelReservationGroup loadPrevious(HotelReservationGroup hotelReservationGroup) {
        String derbyReservationId = hotelReservationGroup.getKey();

        List<HotelReservation> previousReservations = Lists.newArrayList();
        // The raw result of loadAll is cast to a list of entities, so each element must be a
        // HotelReservationEntity or the loop fails with a ClassCastException.
        for (HotelReservationEntity hotelReservationEntity : (List<HotelReservationEntity>) hotelReservationRepository.loadAll(derbyReservationId)) {
            HotelReservation previousHotelReservation = hotelReservationEntity.buildHotelReservation();
            previousReservations.add(previousHotelReservation);
        }
        HotelReservationGroup previousReservationGroup = hotelReservationGroupFactory.createHotelReservationGroup();
        previousReservationGroup.setKey(derbyReservationId);
        // Status and type come from the incoming group, not from stored data, so the returned
        // group mirrors the caller's current state around the stored reservations.
        previousReservationGroup.setStatus(hotelReservationGroup.getStatus());
        previousReservationGroup.setType(hotelReservationGroup.getType());
        previousReservationGroup.setReservations(previousReservations);
        return previousReservationGroup;
    }

    /**
     * Spring injects the repository through this setter.
     */
    @Autowired
    public void setHotelReservationRepository(HotelReservationRepository hotelReservationRepository) {
        this.hotelReservationRepository = hotelReservationRepository;
    }

    /**
     * Not autowired, so the default factory stays in place unless this is called directly.
     */
    public void setHotelReservationGroupFactory(HotelReservationGroupFactory hotelReservationGroupFactory) {
        this.hotelReservationGroupFactory = hotelReservationGroupFactory;
    }

}
