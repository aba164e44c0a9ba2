/*
 * Resolves and formats the argument values recorded by the injected tracer calls. getValue chooses
 * an argument through a leading {n}, or with exactly one argument reads a bean property path from
 * it. toString renders arrays and collections element by element.
 */
package com.quasavex.nuke.common.module.performance.compile;

import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ValueParseUtils {
    private static final Logger log = LoggerFactory.getLogger(ValueParseUtils.class);

    private ValueParseUtils() {
    }

    public static Object getValue(Object[] arguments, String parameterName) throws Exception {
        // Matches a brace, exactly one digit and a brace at the start: "{1}.name" gives argument 1
        // and property "name", while "{12}" does not match.
        Pattern pattern = Pattern.compile("^\\{\\d\\}.*$");
        if (pattern.matcher(parameterName).matches()) {
            int startIndex = parameterName.indexOf("{");
            int endIndex = parameterName.indexOf("}");
            int index = Integer.parseInt(parameterName.substring(startIndex + 1, endIndex));
            if (index >= arguments.length) {
                log.warn("Unknow index argument [{}] as total [{}] arguments", index, arguments.length);
                return null;
            }
            // Nothing follows the closing brace, as in "{0}", so the argument itself is returned.
            if (endIndex + 2 > parameterName.length()) {
                return arguments[index];
            }
            if ('.' == parameterName.charAt(endIndex + 1)) {
                String propertyName = parameterName.substring(endIndex + 2);
                return resolveValue(arguments[index], propertyName);
            }
            // Other trailing text is appended to the argument's string form; "{0}x" with argument
            // 5 gives "5x".
            return arguments[index] + parameterName.substring(endIndex + 1);
        }
        // Without an index prefix, only single-argument methods are accepted, and the whole name
        // is a property path on that argument, such as "user.id".
        if (arguments.length == 1) {
            return resolveValue(arguments[0], parameterName);
        }
        throw new IllegalArgumentException(
                "Unknow parameter name [" + parameterName + "] by [" + arguments.length + "] arguments");
    }

    protected static Object resolveValue(Object object, String parameterName) throws Exception {
        try {
            // Nested paths like "a.b" are followed through bean getters; any failure is rethrown
            // as IllegalStateException naming the path and object.
            return PropertyUtils.getNestedProperty(object, parameterName);
        } catch (Exception e) {
            throw new IllegalStateException(
                    "Resolve value failed by parameter [" + parameterName + "] of object [" + object + "]", e);
        }
    }

    public static String toString(Object value) {
        if (value == null) {
            return null;
        }
        if (value.getClass().isArray()) {
            if (value instanceof Object[]) {
                return Arrays.toString((Object[]) value);
            }
            // Primitive arrays are not Object[], so they are wrapped: int {1,2} gives "[[1, 2]]",
            // and removing the outer brackets leaves "[1, 2]".
            String text = Arrays.deepToString(new Object[] { value });
            return text.substring(1, text.length() - 1);
        }
        if (value instanceof Collection<?>) {
            return Arrays.toString(((Collection<?>) value).toArray());
        }
        return String.valueOf(value);
    }
}
