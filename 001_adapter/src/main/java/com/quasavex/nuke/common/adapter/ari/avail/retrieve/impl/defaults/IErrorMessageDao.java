/*
 * Data access contract for ErrorMessage entities, made up only of the operations inherited from
 * CrudDao.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.defaults;

import com.quasavex.nuke.common.adapter.ari.avail.retrieve.domain.ErrorMessage;
import com.quasavex.nuke.common.module.hibernate.dao.CrudDao;

public interface IErrorMessageDao extends CrudDao<ErrorMessage> {

}
