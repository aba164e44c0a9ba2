/*
 * Declares an empty public class with no members or supertype.
 */
package com.quasavex.nuke.common.module.log;

public class FileDirectoryAppender
{
}
