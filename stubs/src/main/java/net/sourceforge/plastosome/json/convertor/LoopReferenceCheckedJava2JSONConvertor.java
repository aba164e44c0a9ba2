/* Stand-in for the plastosome bean-to-JSON convertor, written from its callers in nuke-common. */
package net.sourceforge.plastosome.json.convertor;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts Java values to the JSON model: objects to HashMap, arrays and collections to List,
 * numbers to BigDecimal, Boolean and String as they are. An object met again while it is still
 * being converted (a loop) is skipped (null). Subclasses add convertors per class and may
 * override {@link #toJSONObject(Object)}, which is also called for every nested value.
 */
public class LoopReferenceCheckedJava2JSONConvertor implements JSONConvertor {
    private final Map<Class<?>, JSONConvertor> convertors = new LinkedHashMap<Class<?>, JSONConvertor>();
    private final Map<Object, Object> visiting = new IdentityHashMap<Object, Object>();

    public LoopReferenceCheckedJava2JSONConvertor() {
    }

    protected void registerConvertor(Class<?> clazz, JSONConvertor convertor) {
        convertors.put(clazz, convertor);
    }

    @Override
    public Object toJSONObject(Object object) {
        if (object == null || object instanceof String || object instanceof Boolean) {
            return object;
        }
        if (object instanceof BigDecimal) {
            return object;
        }
        if (object instanceof BigInteger) {
            return new BigDecimal((BigInteger) object);
        }
        if (object instanceof Double || object instanceof Float) {
            return BigDecimal.valueOf(((Number) object).doubleValue());
        }
        if (object instanceof Number) {
            return new BigDecimal(object.toString());
        }
        if (object instanceof Character || object instanceof CharSequence) {
            return object.toString();
        }
        if (object instanceof Enum) {
            return ((Enum<?>) object).name();
        }
        if (object instanceof Date) {
            return BigDecimal.valueOf(((Date) object).getTime());
        }
        for (Map.Entry<Class<?>, JSONConvertor> each : convertors.entrySet()) {
            if (each.getKey().isInstance(object)) {
                return each.getValue().toJSONObject(object);
            }
        }
        if (visiting.containsKey(object)) {
            return null;
        }
        visiting.put(object, object);
        try {
            if (object instanceof Map) {
                LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
                for (Map.Entry<?, ?> each : ((Map<?, ?>) object).entrySet()) {
                    result.put(String.valueOf(each.getKey()), toJSONObject(each.getValue()));
                }
                return result;
            }
            if (object instanceof Collection) {
                List<Object> result = new ArrayList<Object>();
                for (Object each : (Collection<?>) object) {
                    result.add(toJSONObject(each));
                }
                return result;
            }
            if (object.getClass().isArray()) {
                List<Object> result = new ArrayList<Object>();
                for (int i = 0; i < Array.getLength(object); i++) {
                    result.add(toJSONObject(Array.get(object, i)));
                }
                return result;
            }
            return beanToJSONObject(object);
        } finally {
            visiting.remove(object);
        }
    }

    private Object beanToJSONObject(Object bean) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
        try {
            BeanInfo beanInfo = Introspector.getBeanInfo(bean.getClass(), Object.class);
            for (PropertyDescriptor each : beanInfo.getPropertyDescriptors()) {
                Method readMethod = each.getReadMethod();
                if (readMethod == null || readMethod.getParameterTypes().length > 0) {
                    continue;
                }
                try {
                    readMethod.setAccessible(true);
                } catch (RuntimeException ignored) {
                    // a JDK class keeps its members closed; its public getters still work
                }
                result.put(each.getName(), toJSONObject(readMethod.invoke(bean)));
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException("cannot convert " + bean.getClass() + " to JSON", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot convert " + bean.getClass() + " to JSON", e);
        }
        return result;
    }
}
