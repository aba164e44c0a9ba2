/*
 * Data access for StreamLog entities, which HibernatePersistService uses to store request bodies.
 */
package com.quasavex.nuke.common.module.web.persist;

import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;
import com.quasavex.nuke.common.module.web.persist.entity.StreamLog;

public class StreamLogDao extends BaseDaoSupport<StreamLog> {
}
