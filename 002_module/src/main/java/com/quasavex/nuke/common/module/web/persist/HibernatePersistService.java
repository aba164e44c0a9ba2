/*
 * Stores each logged body or query string as a StreamLog or QueryLog entity through its DAO. Each
 * save method is marked @Transactional, so it gets its own transaction when called through
 * Spring's transaction support.
 */
package com.quasavex.nuke.common.module.web.persist;

import com.quasavex.nuke.common.module.web.persist.entity.QueryLog;
import com.quasavex.nuke.common.module.web.persist.entity.StreamLog;

import org.springframework.transaction.annotation.Transactional;

public class HibernatePersistService implements RequestPersistService {

    /**
     * Both DAOs are package-private and set through the setters below. The matching one must be
     * set before its save method is called.
     */
    StreamLogDao streamLogDao;
    QueryLogDao queryLogDao;

    @Transactional
    @Override
    public void saveRequestStream (String requestURI, String requestStream) {
        StreamLog streamLog = new StreamLog();
        streamLog.setRequestStream(requestStream);
        streamLog.setRequestURI(requestURI);
        streamLogDao.save(streamLog);
    }

    @Transactional
    @Override
    public void saveQueryString (String requestURI, String queryString) {
        QueryLog queryLog = new QueryLog();
        queryLog.setQueryString(queryString);
        queryLog.setRequestURI(requestURI);
        queryLogDao.save(queryLog);
    }

    public void setStreamLogDao (StreamLogDao streamLogDao) {
        this.streamLogDao = streamLogDao;
    }

    public void setQueryLogDao (QueryLogDao queryLogDao) {
        this.queryLogDao = queryLogDao;
    }
}
