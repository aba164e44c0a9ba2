/*
 * Renders the same tokens as the parent but labels the first three as action, result and duration,
 * e.g. <action=login>.
 */
package com.quasavex.nuke.common.module.performance.log;

public class ActionMessageBuilder extends DefaultPerfMessageBuilder {

    @Override
    protected String toOperation(String operation) {
        return String.format("<action=%s>", operation);
    }

    @Override
    protected String toResult(String result) {
        return String.format("<result=%s>", result);
    }

    @Override
    protected String toDuration(String duration) {
        return String.format("<duration=%s>", duration);
    }

}
