/*
 * Builds a cancellation policy from penalty text separated by underscores and writes it back in
 * the same form. parse turns each piece into a Penalty through Penalties.toPenalty. A piece
 * without a deadline becomes the no-show penalty, and the rest become cancel penalties kept in
 * input order. Adjacent cancel penalties with the same penalty text are then merged by merging
 * their deadlines. toString joins the cancel penalties with the separator and appends the no-show
 * penalty last.
 */
package com.quasavex.nuke.common.adapter.model.policy;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class CancelPolicy implements Serializable {

    private static final long  serialVersionUID = 3344948197956119663L;

    public final static String SPLIT            = "_";

    private Penalty             noshowPenalty;

    private List<Penalty>      cancelPenalties  = Lists.newArrayList();

    public CancelPolicy() {
        super();
    }

    public CancelPolicy(String text) {
        super();
        setText(text);
    }

    public CancelPolicy(Penalty noshowPenalty, List<Penalty> cancelPenalties) {
        super();
        this.noshowPenalty = noshowPenalty;
        // Null is replaced with an empty list; a non-null list is kept as given.
        this.cancelPenalties = cancelPenalties == null ? Lists.<Penalty> newArrayList() : cancelPenalties;
    }

    /**
     * Parses penalties separated by {@link #SPLIT}.
     */
    public void setText(String text) {
        parse(text);
    }

    public Penalty getNoshowPenalty() {
        return noshowPenalty;
    }

    public void setNoshowPenalty(Penalty noshowPenalty) {
        this.noshowPenalty = noshowPenalty;
    }

    public List<Penalty> getCancelPenalties() {
        return cancelPenalties;
    }

    public void setCancelPenalties(List<Penalty> cancelPenalties) {
        this.cancelPenalties = cancelPenalties;
    }

    public void addCancelPenalty(Penalty cancelPenalty) {
        if (cancelPenalty == null) {
            throw new IllegalArgumentException("CancelPenalty is required");
        }
        if (cancelPenalties == null) {
            this.cancelPenalties = new ArrayList<Penalty>();
        }
        this.cancelPenalties.add(cancelPenalty);
    }

    protected void parse(String description) {
        // A null description throws NullPointerException here. String.split drops trailing empty
        // pieces, so "___" yields no pieces and throws below. An empty string yields one empty
        // piece, which toPenalty turns into null, leaving no penalties.
        String[] penaltyTexts = description.split(SPLIT);
        if (penaltyTexts.length <= 0) {
            throw new IllegalArgumentException("The policy [" + description + "] is invalid");
        }
        List<Penalty> cancelPenalties = Lists.newArrayList();
        for (int i = 0; i < penaltyTexts.length; i++) {
            Penalty penalty = toPenalty(penaltyTexts[i]);
            if (penalty != null) {
                // A piece with no deadline is the no-show penalty, and if several appear the last
                // one wins. This field is only ever assigned here, so a no-show penalty from an
                // earlier setText survives when the new text has none.
                if (penalty.getDeadline() == null) {
                    this.noshowPenalty = penalty;
                } else {
                    cancelPenalties.add(penalty);
                }
            }
        }
        // Replaces any earlier cancel penalties rather than adding to them.
        this.cancelPenalties = mergeCancelPenalties(cancelPenalties);
    }

    /**
     * Merges consecutive penalties with the same penalty text, combining their deadlines.
     */
    protected List<Penalty> mergeCancelPenalties(List<Penalty> penalties) {
        List<Penalty> newPenalties = Lists.newArrayList();
        if (CollectionUtils.isEmpty(penalties)) {
            return newPenalties;
        }
        Penalty lastPenalty = null;
        for (int i = 0; i < penalties.size(); i++) {
            Penalty currentPenalty = penalties.get(i);
            if (lastPenalty == null) {
                lastPenalty = currentPenalty;
            } else if (lastPenalty.getPenaltyText().equals(currentPenalty.getPenaltyText())) {
                // Changes the deadline on the penalty object from the input list itself.
                // getDeadline must not be null here, which holds for the penalties that parse
                // collects.
                lastPenalty.setDeadline(lastPenalty.getDeadline().merge(currentPenalty.getDeadline()));
            } else {
                newPenalties.add(lastPenalty);
                lastPenalty = currentPenalty;
            }
        }
        // Adds the group still open when the loop ends; the list is non-empty here, so lastPenalty
        // is set.
        newPenalties.add(lastPenalty);
        return newPenalties;
    }

    protected Penalty toPenalty(String text) {
        return Penalties.toPenalty(text);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // List equality depends on order, so the same penalties in a different order are not
        // equal.
        result = prime * result + ((cancelPenalties == null) ? 0 : cancelPenalties.hashCode());
        result = prime * result + ((noshowPenalty == null) ? 0 : noshowPenalty.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CancelPolicy other = (CancelPolicy) obj;
        if (cancelPenalties == null) {
            if (other.cancelPenalties != null)
                return false;
        } else if (!cancelPenalties.equals(other.cancelPenalties))
            return false;
        if (noshowPenalty == null) {
            if (other.noshowPenalty != null)
                return false;
        } else if (!noshowPenalty.equals(other.noshowPenalty))
            return false;
        return true;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (CollectionUtils.isNotEmpty(cancelPenalties)) {
            // Uses each penalty's own toString, joined with the same separator that parse splits
            // on.
            builder.append(Joiner.on(SPLIT).join(cancelPenalties));
        }
        if (noshowPenalty != null) {
            if (builder.length() > 0) {
                builder.append(SPLIT);
            }
            builder.append(noshowPenalty);
        }
        return builder.toString();
    }

}
