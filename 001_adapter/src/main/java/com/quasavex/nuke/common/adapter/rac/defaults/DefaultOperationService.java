/*
 * Works out how to move from the existing reservation domains to those built from incoming
 * reservations. Every original×target pair is scored by multiplying the MatchMeasureType measures
 * together. Pairs are then taken greedily from the highest score down, each side used at most
 * once. A score of exactly one yields None and any other score yields Modify, and in both cases
 * the target inherits the original's id. Originals left unpaired become Cancel and targets left
 * unpaired become New. reservationConvertor must be set before operations is called.
 */
package com.quasavex.nuke.common.adapter.rac.defaults;

import com.quasavex.dswitch.rac.model.Reservation;
import com.quasavex.nuke.common.adapter.rac.Operation;
import com.quasavex.nuke.common.adapter.rac.OperationService;
import com.quasavex.nuke.common.adapter.rac.ReservationConvertor;
import com.quasavex.nuke.common.adapter.rac.domain.ReservationDomain;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Properties;

import org.springframework.beans.factory.annotation.Required;

public class DefaultOperationService<T extends ReservationDomain> implements
                                                                 OperationService<T> {

    /**
     * Used only by toReservationDomains to turn each incoming reservation into a target domain.
     */
    private ReservationConvertor<T> reservationConvertor;

    public List<Operation> operations(List<T> reservationDomains, List<Reservation> reservations) {
        // Copies the list so the removals below shrink the working copy, not the caller's list.
        List<T> originalReservationDomains = Lists.newArrayList(reservationDomains);
        List<T> targetReservationDomains = toReservationDomains(reservations);

        Multimap<BigDecimal, Entry<T, T>> matchMeasures = caculateMatchMeasures(
            originalReservationDomains, targetReservationDomains);
        List<BigDecimal> matchMeasureValues = Lists.newArrayList(matchMeasures.keySet());
        // Sorts in descending order so the strongest matches claim their domains first.
        Collections.sort(matchMeasureValues, new Comparator<BigDecimal>() {
            @Override
            public int compare(BigDecimal b1, BigDecimal b2) {
                return b2.compareTo(b1);
            }
        });
        // 按匹配度从高到低依次配对, 完全匹配为 None, 其余为 Modify
        List<Operation> operations = Lists.newArrayList();
        for (BigDecimal matchMeasureValue : matchMeasureValues) {
            for (Entry<T, T> entry : matchMeasures.get(matchMeasureValue)) {
                T originalReservationDomain = entry.getKey();
                T targetReservationDomain = entry.getValue();
                // Skips the pair when either side was already claimed by a higher score or by an
                // earlier pair at the same score. The identity check in isExist lets two
                // equal-looking domains be paired separately.
                if (!isExist(originalReservationDomain, originalReservationDomains)
                    || !isExist(targetReservationDomain, targetReservationDomains)) {
                    continue;
                }
                // compareTo is used because BigDecimal.equals also compares scale: a product of
                // 1.00 is not equals to ONE but compares as 0, so it still counts as a full match.
                if (BigDecimal.ONE.compareTo(matchMeasureValue) == 0) {
                    targetReservationDomain.setId(originalReservationDomain.getId());
                    operations.add(Operation.None.setOriginal(originalReservationDomain)
                        .setTarget(targetReservationDomain));
                } else {
                    // Carrying the original id over makes the target stand for the same stored
                    // record.
                    targetReservationDomain.setId(originalReservationDomain.getId());
                    operations.add(Operation.Modify.setOriginal(originalReservationDomain)
                        .setTarget(targetReservationDomain));
                }
                originalReservationDomains.remove(originalReservationDomain);
                targetReservationDomains.remove(targetReservationDomain);
            }
            // Once either side runs out, no unclaimed pair can remain, so lower scores are not
            // visited.
            if (originalReservationDomains.isEmpty() || targetReservationDomains.isEmpty()) {
                break;
            }
        }
        // cancel
        for (T reservationDomain : originalReservationDomains) {
            // Both the original and the target point to the leftover original.
            operations.add(Operation.Cancel.setOriginal(reservationDomain).setTarget(
                reservationDomain));
        }
        // new
        for (T reservationDomain : targetReservationDomains) {
            // Both the original and the target point to the leftover incoming domain.
            operations.add(Operation.New.setOriginal(reservationDomain).setTarget(reservationDomain));
        }
        return operations;
    }

    private boolean isExist(T item, List<T> items) {
        for (T t : items) {
            if (t == item) { // not equals, just use memory
                return true;
            }
        }
        return false;
    }

    /**
     * Produces one domain per reservation in input order, so every list index matches its
     * reservation.
     */
    protected List<T> toReservationDomains(List<Reservation> reservations) {
        List<T> targetReservationDomains = Lists.newArrayList();
        for (Reservation reservation : reservations) {
            targetReservationDomains.add(reservationConvertor.toReservationDomain(reservation));
        }
        return targetReservationDomains;
    }

    /**
     * Produces an entry for each of the n×m pairs; for example, 2 originals and 3 targets give 6
     * entries. A list multimap is used so that several pairs can share the same score.
     */
    protected Multimap<BigDecimal, Entry<T, T>> caculateMatchMeasures(
                                                                      List<T> originalReservationDomains,
                                                                      List<T> targetReservationDomains) {
        ListMultimap<BigDecimal, Entry<T, T>> matchMeasures = ArrayListMultimap.create();
        for (Iterator<T> originalIterator = originalReservationDomains.iterator(); originalIterator.hasNext();) {
            T originalReservationDomain = originalIterator.next();
            for (Iterator<T> targetIterator = targetReservationDomains.iterator(); targetIterator.hasNext();) {
                T targetReservationDomain = targetIterator.next();
                BigDecimal matchMeasureValue = BigDecimal.ONE;
                // The properties measure is multiplied in again on each pass over the types. With
                // the default result of one, the product is unchanged, so the score equals the
                // product of the type measures.
                for (MatchMeasureType matchMeasureType : MatchMeasureType.values()) {
                    matchMeasureValue = matchMeasureValue.multiply(
                        matchMeasureType.measure(originalReservationDomain, targetReservationDomain)).multiply(
                        measure(originalReservationDomain.getRequestProperties(),
                            targetReservationDomain.getRequestProperties()));
                }
                matchMeasures.put(matchMeasureValue,
                    Maps.immutableEntry(originalReservationDomain, targetReservationDomain));
            }
        }
        return matchMeasures;
    }

    /**
     * Hook for subclasses to weight pairs by their request properties. The default of one leaves
     * scores decided only by MatchMeasureType.
     */
    protected BigDecimal measure(Properties properties1, Properties properties2) {
        return BigDecimal.ONE;
    }

    @Required
    public void setReservationConvertor(ReservationConvertor<T> reservationConvertor) {
        this.reservationConvertor = reservationConvertor;
    }

}
