package com.quasavex.nuke.common.adapter.ari.retrieve.executor.script;

import com.google.common.collect.Maps;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds one Groovy script from a template and named sub-scripts. The template marks the place of a sub-script with
 * <code>#{Name}</code>; a place without a sub-script is left empty. The <code>import</code> lines of the sub-scripts
 * are moved to the head of the script, so a sub-script may also run on its own.
 */
public class ScriptBuilder {

    private static final Pattern SLOT = Pattern.compile("#\\{(\\w+)\\}");

    private static final Pattern IMPORT = Pattern.compile("^\\s*import\\s+[\\w.*\\s]+;?\\s*$");

    private final String template;

    private final Map<String, String> subScripts = Maps.newHashMap();

    public ScriptBuilder(String template) {
        this.template = template;
    }

    public ScriptBuilder addSubScript(String name, String script) {
        subScripts.put(name, script);
        return this;
    }

    public String build() {
        Set<String> imports = new LinkedHashSet<String>();
        StringBuffer body = new StringBuffer();
        Matcher matcher = SLOT.matcher(template);
        while (matcher.find()) {
            String script = subScripts.get(matcher.group(1));
            matcher.appendReplacement(body, Matcher.quoteReplacement(script == null ? "" : stripImports(script, imports)));
        }
        matcher.appendTail(body);

        StringBuilder result = new StringBuilder();
        for (String each : imports) {
            result.append(each).append('\n');
        }
        return result.append(body).toString();
    }

    private static String stripImports(String script, Set<String> imports) {
        StringBuilder rest = new StringBuilder();
        for (String line : script.split("\r?\n", -1)) {
            if (IMPORT.matcher(line).matches()) {
                imports.add(line.trim());
            } else {
                rest.append(line).append('\n');
            }
        }
        return rest.toString();
    }
}
