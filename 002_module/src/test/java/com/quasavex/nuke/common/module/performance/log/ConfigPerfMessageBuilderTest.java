package com.quasavex.nuke.common.module.performance.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConfigPerfMessageBuilderTest {

    /** Rules without "replace" are kept, and "*" only applies where no operation pattern matches. */
    @Test
    public void specificRuleWinsOverTheWildcard() {
        ConfigPerfMessageBuilder builder = new ConfigPerfMessageBuilder();
        // Listing "*" before "Get.*" shows the wildcard does not win by coming first. "GetHotel"
        // gets "Get", while "SaveHotel" matches only "*".
        builder.setRules("{\"*\": {\"operationAlias\": \"Any\"}, \"Get.*\": {\"operationAlias\": \"Get\"}}");

        assertEquals("Get", builder.getMatchAliasRule("GetHotel").getOperationAlias());
        assertEquals("Any", builder.getMatchAliasRule("SaveHotel").getOperationAlias());
    }
}
