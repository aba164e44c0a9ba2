/*
 * Holds one operation's alias settings, built either empty through the setters or from a map
 * shaped like parsed JSON whose entries are cast to the expected types. ConfigPerfMessageBuilder
 * looks rules up by operation and reads them while formatting: operationAlias renames the
 * operation tag, keyAlias renames or splits message keys, replace drops the original key once a
 * key pattern matches, and consts supplies extra fixed key/value messages. The object is mutable,
 * and its getters return the stored maps themselves.
 */
package com.quasavex.nuke.common.module.performance.log;

import com.quasavex.nuke.common.module.annotation.CoverageIgnore;
import com.google.common.base.Objects;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

public class AliasRule {

    private String operationAlias;

    /**
     * Only consulted when a keyAlias pattern matches a key; when true the original key/value is
     * dropped, so only the aliased messages remain.
     */
    private boolean replace = false;

    /**
     * Regex over the message key, mapped to alias names. A one-element list renames the key; in a
     * longer list the first element is a regex applied to the value and the rest name its capture
     * groups in order.
     */
    private Map<Pattern, List<String>> keyAlias = Maps.newHashMap();

    /**
     * Fixed key to value pairs emitted as extra messages for every operation the rule matches;
     * becomes null when built from a map without consts.
     */
    private Map<String, String> consts = Maps.newHashMap();


    public AliasRule() {

    }

    /**
     * Expects a map such as
     * {"operationAlias":"login","replace":true,"keyAlias":{"u.*":["user"]},"consts":{"app":"web"}};
     * a non-string operationAlias or a non-boolean replace throws ClassCastException to the
     * caller.
     */
    public AliasRule(Map<String, Object> map) {
        setOperationAlias((String)map.get("operationAlias"));
        // A missing or null replace entry counts as false.
        setReplace(Boolean.TRUE.equals((Boolean)map.get("replace")));
        setConsts((Map<String, String>)map.get("consts"));

        final Map<String, List<String>> keyAliasMap = (Map<String, List<String>>)map.get("keyAlias");

        if (keyAliasMap == null || keyAliasMap.isEmpty()) {
            return;
        }
        for (final Iterator<Entry<String, List<String>>> it = keyAliasMap.entrySet().iterator(); it.hasNext();) {
            final Entry<String, List<String>> entry = it.next();
            // Each key is compiled as a regex here, so an invalid pattern fails construction with
            // PatternSyntaxException; the alias lists are stored as given.
            keyAlias.put(Pattern.compile(entry.getKey()), entry.getValue());
        }

    }

    public String getOperationAlias() {
        return operationAlias;
    }

    public void setOperationAlias(String operationAlias) {
        this.operationAlias = operationAlias;
    }

    public boolean isReplace() {
        return replace;
    }

    public void setReplace(boolean replace) {
        this.replace = replace;
    }

    public Map<Pattern, List<String>> getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(Map<Pattern, List<String>> keyAlias) {
        this.keyAlias = keyAlias;
    }

    public Map<String, String> getConsts() {
        return consts;
    }

    public void setConsts(Map<String, String> consts) {
        this.consts = consts;
    }

    @Override
    @CoverageIgnore
    public int hashCode() {
        return Objects.hashCode(operationAlias, replace, keyAlias, consts);
    }

    @Override
    @CoverageIgnore
    public boolean equals(Object object) {
        if (object instanceof AliasRule) {
            AliasRule that = (AliasRule) object;
            return Objects.equal(this.operationAlias, that.operationAlias)
                    && Objects.equal(this.replace, that.replace)
                    && Objects.equal(this.keyAlias, that.keyAlias)
                    && Objects.equal(this.consts, that.consts);
        }
        return false;
    }

    @Override
    @CoverageIgnore
    public String toString() {
        return Objects.toStringHelper(this)
                .add("operationAlias", operationAlias)
                .add("replace", replace)
                .add("keyAlias", keyAlias)
                .add("consts", consts)
                .toString();
    }

}
