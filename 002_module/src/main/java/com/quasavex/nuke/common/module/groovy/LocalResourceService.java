/*
 * Stores and reads resources as files beneath one base directory. Each read and write first turns
 * the caller's path into a File through createLocalFile. That method anchors the path at the
 * directory, rejects any path whose canonical form lands outside it, and creates missing parent
 * folders. Content can be written from a Reader in a chosen charset, copied byte for byte from an
 * InputStream, or pretty-printed as JSON from an object. It is read back as a raw stream or as a
 * deserialized JSON value.
 */
package com.quasavex.nuke.common.module.groovy;

import com.quasavex.nuke.common.module.exception.RuntimeExceptionWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

import net.sourceforge.plastosome.json.JSON;

import org.apache.commons.io.IOUtils;

public class LocalResourceService implements IResourceService {
    private String directory;

    public LocalResourceService(String directory) {
        this.directory = directory;
    }

    /**
     * Encodes the Reader's characters into the file in the given charset. Closing the writer also
     * closes the file stream, while the Reader stays open for the caller.
     */
    @Override
    public void put(String path, String contentType, Reader reader, String charset) {
        OutputStreamWriter writer = null;

        File localFile = createLocalFile(path);
        try {
            writer = new OutputStreamWriter(new FileOutputStream(localFile), charset);
            IOUtils.copy(reader, writer);
        } catch (IOException e) {
            throw new RuntimeException("write to file failed: " + localFile.getPath() , e);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    /**
     * Copies the stream's bytes unchanged. Only the file stream is closed here; the input stream
     * remains the caller's to close.
     */
    @Override
    public void put(String path, String contentType, InputStream inputStream) {
        FileOutputStream outputStream = null;

        File localFile = createLocalFile(path);
        try {
             outputStream = new FileOutputStream(localFile);
            IOUtils.copy(inputStream, outputStream);
        } catch (IOException e) {
            throw new RuntimeException("write to file failed: " + localFile.getPath() , e);
        } finally {
            IOUtils.closeQuietly(outputStream);
        }
    }

    @Override
    public void putAsJSON(String path, Object object) {
        FileOutputStream fileOutputStream = null;

        File localFile = createLocalFile(path);
        try {
            fileOutputStream = new FileOutputStream(localFile);
            OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream);
            JSON.serializePretty(writer, JSON.toJSONObject(object));
            // The writer must be flushed here because only the file stream is closed in the
            // finally block. Characters still buffered inside the OutputStreamWriter would
            // otherwise never reach the file.
            writer.flush();
        } catch (IOException e) {
            throw new RuntimeException("write to file failed: " + localFile.getPath() , e);
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * A path without a leading slash gets one, so "a/b.json" and "/a/b.json" both map to directory
     * + "/a/b.json". Reads pass through here too, so they also create missing parent folders.
     */
    public File createLocalFile(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        File file = new File(directory + path);
        checkInsideDirectory(file);
        new File(file.getParent()).mkdirs();
        return file;
    }

    private void checkInsideDirectory(File file) {
        try {
            String basePath = new File(directory + "/").getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            // The prefix ends in a separator so that a sibling such as /data2/x is not accepted
            // for base /data. For example, path ../etc/x resolves to /etc/x, fails both tests and
            // is rejected. The equality test allows the base itself.
            if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
                throw new IllegalArgumentException("path is outside of directory: " + file.getPath());
            }
        } catch (IOException e) {
            throw new RuntimeException("resolve file failed: " + file.getPath(), e);
        }
    }

    @Override
    public InputStream getAsStream(String path) {
        try {
            return new FileInputStream(createLocalFile(path));
        } catch (FileNotFoundException e) {
            throw new RuntimeExceptionWrapper(e);
        }
    }

    @Override
    public Object getAsObject(String path) {
        InputStream inputStream = getAsStream(path);
        try {
            // Any parse or read failure is rethrown wrapped, and the file stream is closed either
            // way.
            return JSON.deserialize(new InputStreamReader(inputStream));
        } catch (Exception e) {
            throw new RuntimeExceptionWrapper(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }
}
