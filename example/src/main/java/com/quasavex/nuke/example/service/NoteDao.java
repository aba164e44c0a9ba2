package com.quasavex.nuke.example.service;

import com.quasavex.nuke.common.module.hibernate.dao.BaseDaoSupport;

/**
 * The DAO of {@link Note}: all of it comes from BaseDaoSupport.
 */
public class NoteDao extends BaseDaoSupport<Note> {
}
