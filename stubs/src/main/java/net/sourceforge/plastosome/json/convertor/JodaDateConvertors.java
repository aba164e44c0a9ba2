/* Stand-in for the plastosome joda-time convertors, written from their callers in nuke-common. */
package net.sourceforge.plastosome.json.convertor;

/**
 * Joda values become their ISO text, which {@code JSON.toJavaObject} parses back.
 */
public class JodaDateConvertors {

    private static class ToStringConvertor implements JSONConvertor {
        @Override
        public Object toJSONObject(Object object) {
            return object == null ? null : object.toString();
        }
    }

    public static class LocalDateConvertor extends ToStringConvertor {
    }

    public static class LocalTimeConvertor extends ToStringConvertor {
    }

    public static class LocalDateTimeConvertor extends ToStringConvertor {
    }

    public static class DateTimeConvertor extends ToStringConvertor {
    }
}
