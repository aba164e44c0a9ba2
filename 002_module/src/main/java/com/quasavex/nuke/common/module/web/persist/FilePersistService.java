/*
 * Writes request logs to files under a configured directory, which must be set through
 * setDirectory before use. Each body goes to its own file named by time of day, in a folder built
 * from the URI and the date. The path is first checked by canonical resolution so that it cannot
 * land outside the directory. Query strings are appended as one comma-separated line per request
 * to a single file per day, under the instance lock.
 */
package com.quasavex.nuke.common.module.web.persist;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.time.DateFormatUtils;

public class FilePersistService implements RequestPersistService {

    private String directory;

    @Override
    public void saveRequestStream (String requestURI, String requestStream) {
        Date date = new Date();
        // For example, directory "/logs" and URI "/api/order" give "/logs//api/order/<day>", which
        // resolves to /logs/api/order/<day>.
        String directoryPath = directory + File.separator + requestURI + File.separator + DateFormatUtils.format(date, "yyyy_MM_dd");
        try {
            // A URI such as "/../x" resolves outside the base and is rejected with
            // IllegalArgumentException.
            if (!isWithin(new File(directory + File.separator), new File(directoryPath)))
                throw new IllegalArgumentException("request URI resolves outside the log directory: " + requestURI);
        } catch (IOException e) {
            throw new RuntimeException("save request stream failed", e);
        }
        new File(directoryPath).mkdirs();
        File file = new File(directoryPath, DateFormatUtils.format(date, "HH_mm_ss_SSS") + ".log");
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // The body is always written as UTF-8, whatever charset the request used.
            IOUtils.write(requestStream, fileOutputStream, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("save request stream failed", e);
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    @Override
    public synchronized void saveQueryString (String requestURI, String queryString) {
        new File(directory).mkdirs();
        Date date = new Date();
        File file = new File(directory, DateFormatUtils.format(date, "yyyy_MM_dd") + ".log");
        // Produces lines like "14:05:09 123,/api/order,a=1".
        String data = DateFormatUtils.format(date, "HH:mm:ss SSS") + "," + requestURI + "," + queryString + "\n";
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file, true);
            IOUtils.write(data, fileOutputStream, "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException("save query string failed", e);
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    public void setDirectory (String directory) {
        this.directory = directory;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator keeps "/logs2" from
     * counting as inside "/logs".
     */
    private static boolean isWithin (File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
}
