/*
 * Holds an ordered sequence of availability changes that round-trips with a tag string. The string
 * constructor maps each character through AvailabilityChange.valueOfTag, and toString joins the
 * tags back together in the same order. Equality and the hash depend only on the list contents, so
 * two patterns built from the same tag string are equal.
 */
package com.quasavex.nuke.common.adapter.ari.avail.change;

import java.util.ArrayList;
import java.util.List;

public class AvailabilityChangePattern {

  private List<AvailabilityChange> availabilityChanges;


  public AvailabilityChangePattern(List<AvailabilityChange> availabilityChanges) {
    // The list is stored as given, so later changes the caller makes to it show through this
    // object.
    this.availabilityChanges = availabilityChanges;
  }

  public AvailabilityChangePattern(String data) {
    this.availabilityChanges = new ArrayList<AvailabilityChange>();

    for (int i = 0; i < data.length(); i++) {
      // Each character yields one entry in order; for example, "RNA" gives Rate, None, All.
      availabilityChanges.add(AvailabilityChange.valueOfTag(data.charAt(i)));
    }
  }

  public List<AvailabilityChange> getAvailabilityChanges() {
    return availabilityChanges;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((availabilityChanges == null) ? 0 : availabilityChanges.hashCode());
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
    AvailabilityChangePattern other = (AvailabilityChangePattern) obj;
    if (availabilityChanges == null) {
      if (other.availabilityChanges != null)
        return false;
    } else if (!availabilityChanges.equals(other.availabilityChanges))
      return false;
    return true;
  }

  @Override
  public String toString() {
    // Inverse of the string constructor: a list of Inventory then Rate prints "IR".
    StringBuffer sb = new StringBuffer();
    for (AvailabilityChange availChange : availabilityChanges) {
      sb.append(availChange.getTag());
    }

    return sb.toString();
  }

}
