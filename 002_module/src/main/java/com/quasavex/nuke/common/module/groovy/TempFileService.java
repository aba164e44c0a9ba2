/*
 * Maps caller paths under a root directory to files, creating parent folders, or deletes them.
 * Each path is first checked so that it never climbs above the root.
 */
package com.quasavex.nuke.common.module.groovy;

import java.io.File;

public class TempFileService {
    private String rootDirectory;

    public TempFileService(String rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    public File toFile(String path) {
        checkPath(path);
        File file = new File(rootDirectory + path);
        new File(file.getParent()).mkdirs();
        return file;
    }

    public void delete(String path) {
        checkPath(path);
        File file = new File(rootDirectory + path);
        file.delete();
    }

    /**
     * Tracks depth across segments split on / or \. For example, "a/../b" passes, while
     * "a/../../b" drops to -1 and is rejected.
     */
    private static void checkPath(String path) {
        int depth = 0;
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                if (--depth < 0) {
                    throw new IllegalArgumentException("path is outside of root directory: " + path);
                }
            } else if (!segment.isEmpty() && !segment.equals(".")) {
                depth++;
            }
        }
    }
}
