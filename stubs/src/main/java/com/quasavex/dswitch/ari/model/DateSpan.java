/* Stand-in for the DSwitch ARI model, written from its callers in nuke-common. */
package com.quasavex.dswitch.ari.model;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.joda.time.LocalDate;

/** The days from start to end, both included; iterates them in ascending order. */
public class DateSpan implements Iterable<LocalDate> {

    private LocalDate start;
    private LocalDate end;

    public DateSpan(LocalDate start, LocalDate end) {
        this.start = start;
        this.end = end;
    }

    public static DateSpan same(LocalDate date) {
        return new DateSpan(date, date);
    }

    public LocalDate getStart() {
        return start;
    }

    public LocalDate getEnd() {
        return end;
    }

    @Override
    public Iterator<LocalDate> iterator() {
        return new Iterator<LocalDate>() {
            private LocalDate next = start;

            @Override
            public boolean hasNext() {
                return !next.isAfter(end);
            }

            @Override
            public LocalDate next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                LocalDate day = next;
                next = next.plusDays(1);
                return day;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DateSpan)) {
            return false;
        }
        DateSpan other = (DateSpan) o;
        return (start == null ? other.start == null : start.equals(other.start))
                && (end == null ? other.end == null : end.equals(other.end));
    }

    @Override
    public int hashCode() {
        return (start == null ? 0 : start.hashCode()) * 31 + (end == null ? 0 : end.hashCode());
    }

    @Override
    public String toString() {
        return start + "~" + end;
    }
}
