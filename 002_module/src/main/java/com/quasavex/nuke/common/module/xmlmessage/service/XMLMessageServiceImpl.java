/*
 * Moves processed messages out of the main store into per-day history tables and removes old
 * history tables. updateXMLMessages picks a table from each message's timestamp and, when no table
 * by that name exists, creates it from a classpath SQL template. It then inserts the row through
 * JDBC, calls an optional history hook and deletes the message through the DAO.
 * dropXMLMessageHistory scans database metadata for tables with the history prefix and drops those
 * whose day falls before the retention window. Loading and saving go straight to the DAO, which
 * must be set before use.
 */
package com.quasavex.nuke.common.module.xmlmessage.service;

import com.quasavex.nuke.common.module.xmlmessage.XMLMessage;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.StatementCallback;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class XMLMessageServiceImpl implements XMLMessageService {
	private static final Log logger = LogFactory.getLog(XMLMessageServiceImpl.class);

	/**
	 * Eight placeholder characters in the SQL template; every occurrence is replaced with the
	 * day's table name.
	 */
	private static final String HISTORY_TABLE_PLACE_HOLDER_CHARS = "########";
	private static final String HISTORY_TABLE_DAY_PATTERN = "yyyyMMdd";

	private static String XML_MESSAGES_PREFIX = "xml_messages_";
	private static String createXMLMessageTableSqlTemplate;
	static {
		try {
			// The template is read once when the class loads. If reading fails it stays null and
			// table creation is skipped, so inserts then rely on the table already existing.
			createXMLMessageTableSqlTemplate = IOUtils.toString(XMLMessageServiceImpl.class.getResourceAsStream("XMLMessage.sql"));
		} catch (IOException e) {
			createXMLMessageTableSqlTemplate = null;
		}
	}

	/**
	 * Optional; when null, the hook after each insert is skipped.
	 */
	private XMLMessageHistoryProcessor xmlMessageHistoryProcessor;

	private XMLMessageDao xmlMessageDao;
	private JdbcTemplate jdbcTemplate;

	@Override
	@Transactional(readOnly = true)
	public List<XMLMessage> loadXMLMessages(int maxProcessSize) {
		return xmlMessageDao.findUnprocessedXMLMessages(maxProcessSize);
	}

	@Override
	@Transactional
	public void updateXMLMessages(List<XMLMessage> xmlMessages) {
		for (final XMLMessage xmlMessage : xmlMessages) {
			// The table name is the prefix followed by the eight-digit year, month and day of the
			// message's timestamp; a new formatter is built for each message, so none is shared.
			final String tableName = XML_MESSAGES_PREFIX + new SimpleDateFormat(HISTORY_TABLE_DAY_PATTERN).format(xmlMessage.getTimestamp());
			if (createXMLMessageTableSqlTemplate != null) {
				final String sql = createXMLMessageTableSqlTemplate.replaceAll(HISTORY_TABLE_PLACE_HOLDER_CHARS, tableName);
				jdbcTemplate.execute(new StatementCallback<Void>() {
					public Void doInStatement(Statement stmt) throws SQLException, DataAccessException {
						DatabaseMetaData metaData = stmt.getConnection().getMetaData();
						// Compares every table name from the metadata exactly, case included, with
						// the target; a match returns early without running the create statement.
						ResultSet tablesResultSet = metaData.getTables(null, null, null, new String[] { "TABLE" });
						while (tablesResultSet.next()) {
							String existTableName = tablesResultSet.getString("TABLE_NAME");
							if (existTableName.equals(tableName)) {
								if (logger.isDebugEnabled()) {
									logger.debug("Backup table [" + existTableName + "] has been found!");
								}
								return null;
							}
						}
						stmt.execute(sql);

						return null;
					}
				});
			}

			try {
				Map<String, Object> columnParams = Maps.newHashMap();
				columnParams.put("payload", xmlMessage.getPayload());
				columnParams.put("message_type", xmlMessage.getMessageType());
				columnParams.put("process_message", xmlMessage.getProcessMessage());
				columnParams.put("process_status", xmlMessage.getProcessStatus());
				columnParams.put("timestamp", xmlMessage.getTimestamp());
				// The keys in the column map must match the table's columns, and the id column is
				// read back as the generated key.
				SimpleJdbcInsert jdbcInsert = new SimpleJdbcInsert(this.jdbcTemplate).withTableName(tableName);
				jdbcInsert.setGeneratedKeyName("id");
				Number id = jdbcInsert.executeAndReturnKey(columnParams);

				if (xmlMessageHistoryProcessor != null) {
					xmlMessageHistoryProcessor.processAfterXMLMessageMoveToNewTable(xmlMessage, tableName, id);
				}

				// Deletion happens only after the insert and the hook succeed, so a message leaves
				// the main table only once its history copy exists.
				xmlMessageDao.delete(xmlMessage);
			} catch (Exception e) {
				// On any failure in the insert, hook or delete, the message is updated in place
				// instead, which keeps it in the main table with whatever fields it now holds.
				xmlMessageDao.update(xmlMessage);
			}
		}
	}

	@Override
	@Transactional
	public void dropXMLMessageHistory(final int maxHistoryDays) {
		jdbcTemplate.execute(new StatementCallback<Void>() {
			public Void doInStatement(Statement stmt) throws SQLException, DataAccessException {
				Set<String> dropedTableNames = Sets.newHashSet();
				DatabaseMetaData metaData = stmt.getConnection().getMetaData();
				ResultSet tablesResultSet = metaData.getTables(null, null, null, new String[] { "TABLE" });
				while (tablesResultSet.next()) {
					String tableName = tablesResultSet.getString("TABLE_NAME");
					if (!tableName.startsWith(XML_MESSAGES_PREFIX)) {
						continue;
					}

					try {
						// Strips the prefix and parses the rest as a day; names that do not parse
						// throw and are skipped by the catch below.
						LocalDate day = DateTimeFormat.forPattern(HISTORY_TABLE_DAY_PATTERN).parseLocalDate(tableName.replace(XML_MESSAGES_PREFIX, ""));
						// Keeps tables dated on or after the cutoff. With maxHistoryDays 7, a
						// table from exactly seven days ago stays and one from eight days ago is
						// dropped.
						if (!day.isBefore(new LocalDate().minusDays(maxHistoryDays))) {
							continue;
						}
						dropedTableNames.add(tableName);
					} catch (Exception e) {
						// Ignore Error table and continue.
					}
				}

				// Drops run only after the metadata scan ends, so the result set is never read
				// while tables are being removed.
				for (String dropedTableName : dropedTableNames) {
					String sql = "drop table " + dropedTableName + ";";
					stmt.execute(sql);
					logger.info("Drop table use sql: " + sql);
				}

				return null;
			}
		});
	}

	@Override
	@Transactional
	public void saveXMLMessage(XMLMessage xmlMessage) {
		xmlMessageDao.save(xmlMessage);
	}

	public void setXmlMessageDao(XMLMessageDao xmlMessageDao) {
		this.xmlMessageDao = xmlMessageDao;
	}

	@Autowired
	public void setDataSource(DataSource dataSource) {
		// Each injected data source gets its own JdbcTemplate, which is used for the table checks,
		// creation, inserts and drops.
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public void setXmlMessageHistoryProcessor(XMLMessageHistoryProcessor xmlMessageHistoryProcessor) {
		this.xmlMessageHistoryProcessor = xmlMessageHistoryProcessor;
	}
}
