/*
 * Spring repository for ErrorMessage entities that takes all of its persistence from
 * BaseDaoSupport and exposes it through IErrorMessageDao, adding no methods of its own.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl.defaults;

import com.quasavex.nuke.common.adapter.ari.avail.retrieve.domain.ErrorMessage;
import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;

import org.springframework.stereotype.Repository;

@Repository
public class ErrorMessageDaoImpl extends BaseDaoSupport<ErrorMessage> implements IErrorMessageDao {
}
