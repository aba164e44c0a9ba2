package com.quasavex.nuke.common.adapter.res.template.repository.remote;

import java.util.Collection;

/**
 * Reading is destructive: logs returned for a key are deleted, so each is handed out once.
 */
public interface StreamLogService {

    /**
     * Get stream logs by streamLogKey and delete the records
     * 
     * @param streamLogKey
     *            key of the stream logs
     * @return all stream logs for the key
     */
    public Collection<StreamLog> getAndRemoveStreamLogs(String streamLogKey);

}
