/* Stand-in for the nuke ARI model, written from its callers in nuke-common. */
package com.quasavex.nuke.ari.model;

import org.joda.time.LocalDate;

public class DateSpan {

    private LocalDate start;
    private LocalDate end;

    public DateSpan() {
    }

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

    public void setStart(LocalDate start) {
        this.start = start;
    }

    public LocalDate getEnd() {
        return end;
    }

    public void setEnd(LocalDate end) {
        this.end = end;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DateSpan)) {
            return false;
        }
        DateSpan other = (DateSpan) o;
        return eq(start, other.start) && eq(end, other.end);
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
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
