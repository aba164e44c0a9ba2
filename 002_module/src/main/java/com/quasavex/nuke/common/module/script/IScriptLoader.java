/*
 * Returns the source text of a script found at a location string.
 */
package com.quasavex.nuke.common.module.script;

public interface IScriptLoader {

    String loadScript(String location);

}
