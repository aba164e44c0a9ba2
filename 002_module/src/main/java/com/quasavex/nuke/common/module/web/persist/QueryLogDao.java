/*
 * Data access for QueryLog entities; it inherits all its behavior from BaseDaoSupport.
 */
package com.quasavex.nuke.common.module.web.persist;

import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;
import com.quasavex.nuke.common.module.web.persist.entity.QueryLog;

public class QueryLogDao extends BaseDaoSupport<QueryLog> {
}
