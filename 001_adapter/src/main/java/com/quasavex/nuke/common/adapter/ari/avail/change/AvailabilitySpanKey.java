/*
 * Key for availability over a check-in date span for one room type, rate plan and length of stay,
 * convertible to and from a pipe-separated string. toString writes
 * ratePlan|roomType|start|end|los. The string constructor splits on the escaped pipe and reads the
 * same five fields back in that order. Equality and the hash cover all five fields.
 */
package com.quasavex.nuke.common.adapter.ari.avail.change;

import org.joda.time.LocalDate;

public class AvailabilitySpanKey {

  /**
   * Regex form of SEPERATOR for String.split, where a bare pipe would be an empty alternation and
   * split between every character.
   */
  public static final String SEPERATOR_PATTERN = "\\|";
  public static final String SEPERATOR = "|";

  protected LocalDate checkInStart;
  protected LocalDate checkInEnd;

  protected String roomTypeCode;
  protected String ratePlanCode;

  protected int los;

  public AvailabilitySpanKey(String value) {
    String[] values = value.split(SEPERATOR_PATTERN);
    // Exactly five fields are required; split drops a trailing empty field, so a string ending in
    // a pipe fails here.
    if (values.length != 5) {
      throw new IllegalArgumentException("Invalid AvailabilityKey [" + value + "]");
    }

    ratePlanCode = values[0];
    roomTypeCode = values[1];
    // Dates are parsed from the ISO text that LocalDate.toString writes. A malformed date throws
    // IllegalArgumentException, and a malformed los throws NumberFormatException.
    checkInStart = new LocalDate(values[2]);
    checkInEnd = new LocalDate(values[3]);
    los = Integer.parseInt(values[4]);
  }

  public AvailabilitySpanKey(LocalDate checkInStart, LocalDate checkInEnd, String roomTypeCode, String ratePlanCode, int los) {
    this.checkInStart = checkInStart;
    this.checkInEnd = checkInEnd;
    this.roomTypeCode = roomTypeCode;
    this.ratePlanCode = ratePlanCode;
    this.los = los;
  }

  public LocalDate getCheckInStart() {
    return checkInStart;
  }

  public String getRoomTypeCode() {
    return roomTypeCode;
  }

  public String getRatePlanCode() {
    return ratePlanCode;
  }

  public int getLos() {
    return los;
  }

  public LocalDate getCheckInEnd() {
    return checkInEnd;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((checkInEnd == null) ? 0 : checkInEnd.hashCode());
    result = prime * result + ((checkInStart == null) ? 0 : checkInStart.hashCode());
    result = prime * result + los;
    result = prime * result + ((ratePlanCode == null) ? 0 : ratePlanCode.hashCode());
    result = prime * result + ((roomTypeCode == null) ? 0 : roomTypeCode.hashCode());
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
    AvailabilitySpanKey other = (AvailabilitySpanKey) obj;
    if (checkInEnd == null) {
      if (other.checkInEnd != null)
        return false;
    } else if (!checkInEnd.equals(other.checkInEnd))
      return false;
    if (checkInStart == null) {
      if (other.checkInStart != null)
        return false;
    } else if (!checkInStart.equals(other.checkInStart))
      return false;
    if (los != other.los)
      return false;
    if (ratePlanCode == null) {
      if (other.ratePlanCode != null)
        return false;
    } else if (!ratePlanCode.equals(other.ratePlanCode))
      return false;
    if (roomTypeCode == null) {
      if (other.roomTypeCode != null)
        return false;
    } else if (!roomTypeCode.equals(other.roomTypeCode))
      return false;
    return true;
  }

  @Override
  public String toString() {
    // The field order here must match the indices the string constructor reads, with ratePlanCode
    // first and los last.
    return ratePlanCode + SEPERATOR + roomTypeCode + SEPERATOR + checkInStart + SEPERATOR
        + checkInEnd + SEPERATOR + los;
  }

}
