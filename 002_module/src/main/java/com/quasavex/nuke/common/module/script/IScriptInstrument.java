/*
 * Compiles a named script's source into a class, or returns null to decline.
 */
package com.quasavex.nuke.common.module.script;

public interface IScriptInstrument {

    Class<?> instrument(String theFileName, String script);
}
