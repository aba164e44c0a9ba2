/*
 * Wraps another HotelReservationRemoteService so that saves of reservations and stream logs run on
 * a fixed thread pool, while lookups stay synchronous. When recording is on, each save is first
 * written as a JSON job file named after its key, and the file is deleted once the delegate call
 * returns. A file left behind by a failed or interrupted save is submitted again the next time
 * run() rescans the directory. Either afterPropertiesSet must run or an executor must be set
 * before any save, because saves submit to executorService.
 */
package com.quasavex.nuke.common.adapter.res.template.repository.remote;

import com.quasavex.nuke.common.adapter.res.HotelReservation;
import com.quasavex.nuke.common.module.annotation.CoverageIgnore;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import com.google.common.base.Objects;

import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sourceforge.plastosome.json.JSON;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class HotelReservationRemoteAsyncService implements HotelReservationRemoteService, Runnable, InitializingBean {

    private static final Logger logger = LoggerFactory.getLogger(HotelReservationRemoteAsyncService.class);

    /**
     * Type tags stored in each job and at the start of its key; process dispatches only these two
     * values.
     */
    private static String JOB_TYPE_HOTELRESERVATION = "HotelReservation";
    private static String JOB_TYPE_STREAMLOG = "StreamLog";
    private static final String BACKUP_FILE_EXTENSION = ".json";
    private static final int DEFAULT_POOL_SIZE = 20;
    /**
     * Two minutes: on reload, job files younger than this are skipped.
     */
    private static final long DEFAULT_RELOAD_CHECK_SECONDS = 2 * 60;

    private int poolSize = DEFAULT_POOL_SIZE;
    /**
     * On by default, so directory must be set unless recording is switched off.
     */
    private boolean record = true;
    private String directory;
    private long reloadCheckSeconds = DEFAULT_RELOAD_CHECK_SECONDS;

    private HotelReservationRemoteService hotelReservationRemoteService;
    private ExecutorService executorService;

    @Override
    public void afterPropertiesSet() throws Exception {
        // Only recording needs the directory; with record false, saves neither write nor delete
        // job files.
        if (record && StringUtils.isEmpty(directory)) {
            throw new IllegalStateException("Missing job directory");
        }

        Assert.notNull(hotelReservationRemoteService, "HotelReservationRemoteService is required");

        // An executor injected through setExecutorService is kept; otherwise a pool of poolSize
        // threads is built here.
        if (executorService == null) {
            setupExecutorService();
        }
    }

    @Override
    public List<HotelReservation> findHotelReservations(String derbyReservationId) {
        return hotelReservationRemoteService.findHotelReservations(derbyReservationId);
    }

    @Override
    public void saveHotelReservations(Collection<HotelReservation> reservations) {
        Job job = new Job(JOB_TYPE_HOTELRESERVATION, reservations);
        // The job is written before it is submitted, so it is on disk even if the process stops
        // before the task runs.
        recordJobs(job);
        executorService.submit(newRunnableJob(job));
    }

    @Override
    public void saveStreamLogs(Collection<StreamLog> streamLogs) {
        Job job = new Job(JOB_TYPE_STREAMLOG, streamLogs);
        recordJobs(job);
        executorService.submit(newRunnableJob(job));
    }

    public Runnable newRunnableJob(final Job job) {
        return new Runnable() {
            @Override
            public void run() {
                process(job);
            }
        };
    }

    /**
     * Content is cast according to the type tag; a job with any other type is not dispatched, but
     * its file is still deleted.
     */
    public void process(Job job) {
        if (job.getType().equals(JOB_TYPE_HOTELRESERVATION)) {
            hotelReservationRemoteService.saveHotelReservations((Collection<HotelReservation>) job.getContent());
        } else if (job.getType().equals(JOB_TYPE_STREAMLOG)) {
            hotelReservationRemoteService.saveStreamLogs((Collection<StreamLog>) job.getContent());
        }
        // Reached only when the delegate returns normally; if the delegate throws, the file stays
        // for a later reload.
        clearJobs(job);
    }

    //
    // record & clear & reload
    //
    private void recordJobs(Job job) {
        if (!record) {
            return;
        }

        if (StringUtils.isEmpty(directory)) {
            logger.error("Missing job directory");
            return;
        }

        // Creates the directory on demand; if the write fails, the error is logged and the job
        // still runs, just without a file.
        new File(directory).mkdirs();

        FileWriter writer = null;
        try {
            // For example, a stream log job is written to
            // directory/StreamLog.<millis>.<UUID>.json.
            writer = new FileWriter(directory + "/" + job.getKey() + BACKUP_FILE_EXTENSION);
            JSON.serialize(writer, JSON.toJSONObject(job));
        } catch (IOException e) {
            logger.warn("Job " + job.getKey() + " serialize failed", e);
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    private void clearJobs(Job job) {
        if (!record) {
            return;
        }

        if (StringUtils.isEmpty(directory)) {
            logger.error("missing job directory");
            return;
        }

        try {
            File jobFile = new File(directory + "/" + job.getKey() + BACKUP_FILE_EXTENSION);
            // A job that was never recorded, or whose file is already gone, needs nothing more.
            if (!jobFile.exists()) {
                return;
            }

            boolean success = FileUtils.deleteQuietly(jobFile);
            logger.debug("delete job file " + job.getKey() + " " + (success ? "success" : "failed"));
        } catch (Exception e) {
            logger.error("delete job file " + job.getKey() + " failed", e);
        }
    }

    @Override
    public void run() {
        reloadJobs();
    }

    private void reloadJobs() {
        if (StringUtils.isEmpty(directory)) {
            logger.error("Missing job directory");
            return;
        }

        File directoryFile = new File(directory);
        // A missing directory means nothing has been recorded yet, so it is created and the scan
        // ends.
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
            logger.info("No jobs reload");
            return;
        }

        File[] listFiles = directoryFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Only regular .json files last modified at least reloadCheckSeconds ago qualify;
                // with the default of 120 s, a file written 30 s ago is skipped because its job
                // may still be queued or running.
                return pathname.isFile()
                        && pathname.getName().endsWith(BACKUP_FILE_EXTENSION)
                        && System.currentTimeMillis() - pathname.lastModified() >= reloadCheckSeconds * 1000;
            }
        });

        if (ArrayUtils.isEmpty(listFiles)) {
            logger.info("No jobs reload");
            return;
        }

        // Oldest first, so jobs are resubmitted in the order they were recorded.
        Arrays.sort(listFiles, new LastModifiedComprator());

        logger.info("Start reload [{}] jobs", listFiles.length);
        for (File file : listFiles) {

            FileReader reader = null;
            Job job = null;
            try {
                reader = new FileReader(file);
                job = (Job) JSON.toJavaObject(JSON.deserialize(reader), Job.class);
                logger.info("Load job " + file.getName() + " success");
            } catch (Exception e) {
                logger.error("Load job " + file.getName() + " failed", e);
            } finally {
                IOUtils.closeQuietly(reader);
            }

            // A file that fails to load is logged and left in place; a loaded job keeps its
            // original key, so clearJobs deletes that same file once the job finishes.
            if (job != null) {
                executorService.submit(newRunnableJob(job));
            }
        }

        logger.info("Reload jobs success");
    }

    /**
     * Orders files by ascending last-modified time; the long difference is reduced to -1, 0 or 1
     * rather than cast to int, since a millisecond gap can exceed the int range.
     */
    public static class LastModifiedComprator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            long diff = f1.lastModified() - f2.lastModified();
            if (diff > 0) {
                return 1;
            } else if (diff == 0) {
                return 0;
            }
            return -1;
        }
    }

    /**
     * Replaces the pool, including an injected executor: shutdown lets already-submitted jobs
     * finish but accepts no new ones, and a fresh pool of the new size takes over.
     */
    public void setPoolSize(int poolSize) {
        this.poolSize = poolSize;
        if (executorService != null) {
            executorService.shutdown();
        }
        setupExecutorService();
    }

    private void setupExecutorService() {
        // Thread names are the given prefix followed by a running counter.
        executorService = Executors.newFixedThreadPool(poolSize, new CustomizableThreadFactory("HotelReservationRemoteService-Async-"));
    }

    /**
     * If this is set before afterPropertiesSet, the executor is used as it is and no pool is
     * created.
     */
    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setReloadCheckSeconds(long reloadCheckSeconds) {
        this.reloadCheckSeconds = reloadCheckSeconds;
    }

    public void setHotelReservationRemoteService(HotelReservationRemoteService hotelReservationRemoteService) {
        this.hotelReservationRemoteService = hotelReservationRemoteService;
    }

    //
    // job
    //
    public static class Job {
        private String type;
        private String key;
        private Object content;

        public Job() {

        }

        public Job(String type, Object content) {
            // Combines the type, the creation time in milliseconds and an upper-case random UUID,
            // giving unique file names that also show the job type.
            this.key = type + "." + System.currentTimeMillis() + "." + UUID.randomUUID().toString().toUpperCase();
            this.type = type;
            this.content = content;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public Object getContent() {
            return content;
        }

        public void setContent(Object content) {
            this.content = content;
        }

        @Override
        @CoverageIgnore
        public int hashCode() {
            // Hash and equality cover type, key and content together.
            return Objects.hashCode(type, key, content);
        }

        @Override
        @CoverageIgnore
        public boolean equals(Object object) {
            if (object instanceof Job) {
                Job that = (Job) object;
                return Objects.equal(this.type, that.type)
                        && Objects.equal(this.key, that.key)
                        && Objects.equal(this.content, that.content);
            }
            return false;
        }

        @Override
        @CoverageIgnore
        public String toString() {
            return Objects.toStringHelper(this)
                    .add("type", type)
                    .add("key", key)
                    .add("content", content)
                    .toString();
        }
    }

    //=====================================================TEST=================================================
    public static void main(String[] args) {
        // Prints the file names of a fixed directory in the order reloadJobs would process them,
        // oldest first.
        File[] listFiles = new File("D:\\Data").listFiles();
        Arrays.sort(listFiles, new LastModifiedComprator());
        for (File file : listFiles) {
            System.out.println(file.getName());
        }
    }

}
