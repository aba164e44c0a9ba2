/*
 * Kinds of availability change, each with a one-character tag, combined with plus. None is the
 * identity, All absorbs everything, and two different kinds among Rate and Inventory give All.
 */
package com.quasavex.nuke.common.adapter.ari.avail.change;

import java.util.HashMap;

public enum AvailabilityChange {
  Rate('R'), Inventory('I'), All('A') {
    @Override
    public AvailabilityChange plus(AvailabilityChange availChange) {
      return this;
    }
  },
  None('N') {
    @Override
    public AvailabilityChange plus(AvailabilityChange availChange) {
      return availChange;
    }
  };

  private char tag;

  /**
   * Filled once from values() in the static block below; valueOfTag returns null for a tag that is
   * not in it.
   */
  private static HashMap<Character, AvailabilityChange> TAG_MAP =
      new HashMap<Character, AvailabilityChange>();

  static {
    for (AvailabilityChange availChange : values()) {
      TAG_MAP.put(availChange.getTag(), availChange);
    }
  }

  AvailabilityChange(char tag) {
    this.tag = tag;
  }

  public char getTag() {

    return tag;
  }

  public AvailabilityChange plus(AvailabilityChange availChange) {
    // Example: Rate.plus(Rate) and Rate.plus(None) give Rate, while Rate.plus(Inventory) gives
    // All.
    if (None.equals(availChange) || this.equals(availChange)) {
      return this;
    }

    return All;
  }

  public static final AvailabilityChange valueOfTag(char tag) {
    return TAG_MAP.get(tag);
  }
}
