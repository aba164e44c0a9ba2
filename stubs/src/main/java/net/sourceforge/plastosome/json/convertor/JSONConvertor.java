/* Stand-in for the plastosome value convertor type, written from its callers in nuke-common. */
package net.sourceforge.plastosome.json.convertor;

/**
 * Turns one Java value into the JSON model (HashMap, List, BigDecimal, Boolean, String or null).
 */
public interface JSONConvertor {
    Object toJSONObject(Object object);
}
