/* Stand-in for the plastosome JSON facade, written from its callers in nuke-common; Jackson does the parsing and writing. */
package net.sourceforge.plastosome.json;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.LongFunction;

import net.sourceforge.plastosome.json.convertor.JodaDateConvertors;
import net.sourceforge.plastosome.json.convertor.LoopReferenceCheckedJava2JSONConvertor;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;

/**
 * JSON text &lt;-&gt; JSON model (HashMap for objects, List for arrays, BigDecimal for numbers,
 * Boolean, String, null) &lt;-&gt; Java objects.
 */
public class JSON {
    private static final ObjectMapper MAPPER = createMapper();

    private JSON() {
    }

    public static void serialize(Writer writer, Object object) throws IOException {
        MAPPER.writeValue(writer, toJSONObject(object));
        writer.flush();
    }

    public static void serializePretty(Writer writer, Object object) throws IOException {
        MAPPER.writerWithDefaultPrettyPrinter().writeValue(writer, toJSONObject(object));
        writer.flush();
    }

    public static Object deserialize(Reader reader) throws JSONParseException, IOException {
        JsonNode node;
        try {
            node = MAPPER.readTree(reader);
        } catch (JsonProcessingException e) {
            throw new JSONParseException("invalid JSON: " + e.getOriginalMessage(), e);
        }
        return node == null ? null : toModel(node);
    }

    public static Object toJSONObject(Object object) {
        return new DefaultConvertor().toJSONObject(object);
    }

    @SuppressWarnings("unchecked")
    public static <T> T toJavaObject(Object json, Type type) {
        if (json == null) {
            return null;
        }
        try {
            String text = MAPPER.writeValueAsString(json);
            return (T) MAPPER.readValue(text, MAPPER.getTypeFactory().constructType(type));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot convert JSON to " + type + ": " + e.getMessage(), e);
        }
    }

    public static boolean isExistJodaTimeLib() {
        try {
            Class.forName("org.joda.time.DateTime", false, JSON.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static Object toModel(JsonNode node) {
        if (node.isObject()) {
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> each = fields.next();
                map.put(each.getKey(), toModel(each.getValue()));
            }
            return map;
        }
        if (node.isArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonNode each : node) {
                list.add(toModel(each));
            }
            return list;
        }
        if (node.isNumber()) {
            return node.decimalValue();
        }
        if (node.isBoolean()) {
            return Boolean.valueOf(node.booleanValue());
        }
        if (node.isTextual()) {
            return node.textValue();
        }
        return null;
    }

    private static ObjectMapper createMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
        mapper.configure(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN, true);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS, true);
        mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        // an interface-typed property written as {} (a bean without properties) reads back as null
        mapper.addHandler(new com.fasterxml.jackson.databind.deser.DeserializationProblemHandler() {
            @Override
            public Object handleMissingInstantiator(DeserializationContext context, Class<?> type,
                    com.fasterxml.jackson.databind.deser.ValueInstantiator instantiator, JsonParser parser, String message) throws IOException {
                parser.skipChildren();
                return null;
            }
        });
        SimpleModule joda = new SimpleModule("joda");
        joda.addDeserializer(DateTime.class, new JodaDeserializer<DateTime>(DateTime.class, DateTime::parse, DateTime::new));
        joda.addDeserializer(LocalDate.class, new JodaDeserializer<LocalDate>(LocalDate.class, LocalDate::parse, LocalDate::new));
        joda.addDeserializer(LocalTime.class, new JodaDeserializer<LocalTime>(LocalTime.class, LocalTime::parse, LocalTime::new));
        joda.addDeserializer(LocalDateTime.class,
                new JodaDeserializer<LocalDateTime>(LocalDateTime.class, LocalDateTime::parse, LocalDateTime::new));
        mapper.registerModule(joda);
        return mapper;
    }

    private static class JodaDeserializer<T> extends StdDeserializer<T> {
        private static final long serialVersionUID = 1L;
        private final transient Function<String, T> parse;
        private final transient LongFunction<T> fromMillis;

        JodaDeserializer(Class<T> type, Function<String, T> parse, LongFunction<T> fromMillis) {
            super(type);
            this.parse = parse;
            this.fromMillis = fromMillis;
        }

        @Override
        public T deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            if (parser.currentToken().isNumeric()) {
                return fromMillis.apply(parser.getLongValue());
            }
            String text = parser.getValueAsString();
            return text == null || text.trim().isEmpty() ? null : parse.apply(text.trim());
        }
    }

    private static class DefaultConvertor extends LoopReferenceCheckedJava2JSONConvertor {
        DefaultConvertor() {
            registerConvertor(LocalDate.class, new JodaDateConvertors.LocalDateConvertor());
            registerConvertor(LocalTime.class, new JodaDateConvertors.LocalTimeConvertor());
            registerConvertor(LocalDateTime.class, new JodaDateConvertors.LocalDateTimeConvertor());
            registerConvertor(DateTime.class, new JodaDateConvertors.DateTimeConvertor());
        }
    }
}
