/*
 * An inclusive range of days that can be iterated one day at a time. Each call to iterator starts
 * a fresh cursor at start, so the same span can be looped over more than once. A span whose start
 * is after its end yields no days, and a null start or end makes iteration throw
 * NullPointerException.
 */
package com.quasavex.nuke.common.adapter.storage3v2.model;

import com.derbysoft.dswitch.dto.hotel.common.DateRangeDTO;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.joda.time.LocalDate;

/**
 * Days from start to end, both inclusive, iterated in ascending order.
 */
public class DateSpan implements Iterable<LocalDate> {

    private LocalDate start;

    private LocalDate end;

    public DateSpan(LocalDate start, LocalDate end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Converts the DTO's start and end into Joda LocalDate values through the LocalDate(Object)
     * constructor.
     */
    public DateSpan(DateRangeDTO dateRange) {
        this(new LocalDate(dateRange.getStart()), new LocalDate(dateRange.getEnd()));
    }

    public LocalDate getStart() {
        return start;
    }

    public LocalDate getEnd() {
        return end;
    }

    @Override
    public Iterator<LocalDate> iterator() {
        // Example: for start D and end D plus two days, the loop yields D, D+1 and D+2, then
        // hasNext becomes false because the cursor is after end.
        return new Iterator<LocalDate>() {
            private LocalDate next = start;

            @Override
            public boolean hasNext() {
                return !next.isAfter(end);
            }

            @Override
            public LocalDate next() {
                // Without this guard, next would keep returning days after end; with it, a call
                // past the end throws as the Iterator contract requires.
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                LocalDate current = next;
                next = next.plusDays(1);
                return current;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((start == null) ? 0 : start.hashCode());
        result = prime * result + ((end == null) ? 0 : end.hashCode());
        return result;
    }

    /**
     * Two spans are equal when both bounds match; the days in between are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        DateSpan other = (DateSpan) obj;
        return (start == null ? other.start == null : start.equals(other.start))
                && (end == null ? other.end == null : end.equals(other.end));
    }

    @Override
    public String toString() {
        return "[" + start + "," + end + "]";
    }
}
