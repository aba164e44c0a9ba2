/*
 * Copies batches of message holders into history tables named after each message's day. The insert
 * work runs asynchronously on an executor. Each batch is grouped by target table, and a missing
 * table is created first from a SQL template resource. Rows are then batch-inserted, and a
 * protected hook runs once per table. A set of known table names is shared across tasks so that
 * table existence is not looked up on every message. The same name scheme lets load read a row by
 * uuid and lets dropHistoryTables find expired tables by the date in their names.
 */
package com.quasavex.nuke.common.module.xmlmessageV2.service;

import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import com.quasavex.nuke.common.module.performance.log.PerfTemplate;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.xmlmessageV2.XmlMessage;
import com.quasavex.nuke.common.module.xmlmessageV2.XmlMessageHolder;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.StatementCallback;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

public class XmlMessageCarryServiceImpl implements XmlMessageCarryService  {
	 private static final Log logger = LogFactory.getLog(XmlMessageCarryServiceImpl.class);

	 /**
	  * The fixed pool starts with one thread, and its work queue is unbounded, so the buffer check
	  * in carry is the only limit on waiting tasks.
	  */
	 private final ThreadPoolExecutor carryExecutorService = (ThreadPoolExecutor)Executors.newFixedThreadPool(1,new CustomizableThreadFactory("carry-xmlmessages-"));
	 private int carryTasksBufferSize = 500;
	 
	 /**
	  * Marks the spot in the loaded SQL template where the table name is inserted.
	  */
	 private static final String HISTORY_TABLE_PLACE_HOLDER_CHARS = "########";
	 private static final String HISTORY_TABLE_DAY_PATTERN = "yyyyMMdd";
	 private static String XML_MESSAGES_PREFIX = "xml_messages_history_";
	 /**
	  * Cache of table names seen in database metadata. A name found here skips the metadata scan.
	  */
	 private Set<String> existHistoryTables = Sets.newHashSet();
	 private String createXMLMessageTableSqlTemplate;
	 private JdbcTemplate jdbcTemplate;
  
	 public XmlMessageCarryServiceImpl(){
		 try {
			 // Reads XmlMessage.sql from this package on the classpath. A failed read stops
			 // construction with IllegalStateException.
			 createXMLMessageTableSqlTemplate = IOUtils.toString(XmlMessageServiceImpl.class.getResourceAsStream("XmlMessage.sql")); 
		 }
		 catch (IOException e) {
			 throw new IllegalStateException("load create XML message history table failed", e);
		 } 
	}
	
	@Override
	public XmlMessageHolder load(String tableName,final String messageId) {
		// tableName must be a full history table name. queryForObject fails unless exactly one row
		// has the given uuid.
		String sql = "select * from "+tableName+" where uuid = ?";
		return jdbcTemplate.queryForObject(sql, new RowMapper<XmlMessageHolder>(){ 
			@Override
			public XmlMessageHolder mapRow(ResultSet rs, int rowNum) throws SQLException {
				XmlMessage xmlMessage = new XmlMessage();
				xmlMessage.setMessageType(rs.getString("message_type"));
				xmlMessage.setTimestamp(rs.getTimestamp("timestamp"));
				xmlMessage.setPayload(rs.getString("payload"));
				XmlMessageHolder xmlMessageHolder = new XmlMessageHolder(xmlMessage,new Object());
				String processStatus = rs.getString("process_status");
				xmlMessageHolder.setProcessStatus(processStatus);
				// The stored stack trace text becomes the message of a new IllegalStateException.
				// A null column becomes an empty message.
				if(XmlMessageHolder.STATUS_EXCEPTION.equalsIgnoreCase(processStatus)){
					String processMessage = rs.getString("process_message");
					if(processMessage == null){
						processMessage = "";
					}
					xmlMessageHolder.setProcessException(new IllegalStateException(processMessage)); 
				}
				return xmlMessageHolder;
			}
		}, messageId);
	}

	@Override
	public void dropHistoryTables(final int maxDays) {  
		jdbcTemplate.execute(new StatementCallback<Void>() {
			@Override
			public Void doInStatement(Statement stmt) throws SQLException, DataAccessException {
				DatabaseMetaData metaData = stmt.getConnection().getMetaData();
				ResultSet tablesResultSet = metaData.getTables(null, null, null, new String[] { "TABLE" });
				while(tablesResultSet.next()) {
					String tableName = tablesResultSet.getString("TABLE_NAME");
					LocalDate date = parseHistoryDate(tableName);
					// Tables whose names do not parse give a null date and are skipped. With
					// maxDays 7, a table dated 8 days ago is dropped and one dated exactly 7 days
					// ago is kept, because isBefore is strict.
					if(date != null && date.isBefore(new LocalDate().minusDays(maxDays))) { 
						stmt.execute("drop table "+tableName+";");
					}
				} 
				return null;
			}
		});
	}
	
	@Override
	public void carry(final List<XmlMessageHolder> xmlMessageHolders) {  
		Callable<Void> task = new Callable<Void>(){
			@Override
			public Void call() throws Exception {
				try{
					ListMultimap<String, XmlMessageHolder> byTableName = ArrayListMultimap.create();
					for (XmlMessageHolder xmlMessageHolder : xmlMessageHolders) {
						// The table comes from each message's own timestamp, so one batch can span
						// several day tables. Each table is created before any insert into it.
						String tableName = createHistoryTableIfNeed(xmlMessageHolder.getXmlMessage().getTimestamp());
						byTableName.put(tableName, xmlMessageHolder);
					}
					// Grouping lets each table get a single batch insert and a per-table message
					// count metric.
					for (String tableName : byTableName.keySet()) {
						List<XmlMessageHolder> carriedItems = byTableName.get(tableName);	
						PerfTracer.get().message(tableName+".message.cnt", carriedItems.size());
						saveToHistoryTable(tableName,carriedItems);
					}
					return null;
				}catch(Exception e){
					logger.error("Carry XML messages failed",e);
					throw e;
				}
			}
		};
		// With the default of 500, a batch is queued while up to 500 tasks wait. When the queue is
		// larger, the whole batch is discarded and only a warning is logged.
		if(carryExecutorService.getQueue().size() > carryTasksBufferSize){
			logger.warn("Carry tasks buffer full, drop some xml messages");
		}else{
			carryExecutorService.submit(new Runnable(){ 
				@Override
				public void run() {
					new PerfTemplate("MoveXmlMessages").invoke(task);
				}
			});
		} 
	}
	

	/**
	 * Returns the day table name for the date, creating the table when neither the cache nor
	 * database metadata shows it.
	 */
	private String createHistoryTableIfNeed(final Date date){
		final String tableName = getHistoryTableName(date);
		if(existHistoryTables.contains(tableName)){
			return tableName;
		}
		jdbcTemplate.execute(new StatementCallback<Void>() {
			@Override
			public Void doInStatement(Statement stmt) throws SQLException, DataAccessException {
				DatabaseMetaData metaData = stmt.getConnection().getMetaData();
				ResultSet tablesResultSet = metaData.getTables(null, null, null, new String[] { "TABLE" });
				boolean found = false;
				while(tablesResultSet.next()) {
					String existTableName = tablesResultSet.getString("TABLE_NAME");
					// Every table name in the database is cached, not only history ones. Later
					// batches for other existing days then skip this scan.
					existHistoryTables.add(existTableName);
					if(existTableName.equals(tableName)){
						found = true;
					}
				} 
				if(!found){
					// Runs the template with every placeholder replaced by the table name. The new
					// name is not added to the cache until a later scan finds it.
					stmt.execute(createXMLMessageTableSqlTemplate.replaceAll(HISTORY_TABLE_PLACE_HOLDER_CHARS, tableName));
				}
				return null;
			}
		});  
		return tableName;
	}
	  
	private void saveToHistoryTable(String tableName,List<XmlMessageHolder> xmlMessageHolders){  
		Map<String,XmlMessageHolder> xmlMessageHoldersById = Maps.newHashMap();
		List<Map<String, Object>> carriedItems = Lists.newArrayList();
		for (XmlMessageHolder xmlMessageHolder : xmlMessageHolders) {
			 Map<String, Object> carriedItem = toCarriedItem(xmlMessageHolder);
			 // Each row gets a freshly generated uuid, and this map ties that uuid back to its
			 // holder for the post-insert hook.
			 xmlMessageHoldersById.put((String)carriedItem.get("uuid"), xmlMessageHolder);
			 carriedItems.add(carriedItem);
		}
		long begin = System.currentTimeMillis();
		// SimpleJdbcInsert reads the table's column metadata to build the insert. The id column is
		// left to the database.
		SimpleJdbcInsert jdbcInsert =
			    new SimpleJdbcInsert(jdbcTemplate).withTableName(tableName).usingGeneratedKeyColumns("id");
		jdbcInsert.executeBatch(carriedItems.toArray(new Map[0]));
		PerfTracer.get().message(tableName+".batch.insert.duration", System.currentTimeMillis()-begin);
		// Called only after the batch insert returned, with the uuids just written as keys.
		processAfterXmlMessageMoveToHistoryTable(tableName,xmlMessageHoldersById);
	}
	 
	/**
	 * Empty by default. Subclasses override it to act on holders once they are stored, for example
	 * by removing them from the queue.
	 */
	protected void processAfterXmlMessageMoveToHistoryTable(
			String tableName, Map<String, XmlMessageHolder> xmlMessageHoldersById) {
		
	}

	private Map<String,Object> toCarriedItem(XmlMessageHolder xmlMessageHolder){
		Map<String,Object> carriedItem = Maps.newHashMap();
		carriedItem.put("uuid", UUID.randomUUID().toString());
		carriedItem.put("payload", xmlMessageHolder.getXmlMessage().getPayload());
		carriedItem.put("message_type", xmlMessageHolder.getXmlMessage().getMessageType());
		if(xmlMessageHolder.getProcessException() != null){
			// The full stack trace text is stored only when an exception was set, which is what
			// load later turns back into an exception.
			carriedItem.put("process_message", ExceptionUtils.getFullStackTrace(xmlMessageHolder.getProcessException()));
		}
		carriedItem.put("process_status", xmlMessageHolder.getProcessStatus());
		carriedItem.put("timestamp", xmlMessageHolder.getXmlMessage().getTimestamp());
		return carriedItem;
	}
	 
	private String getHistoryTableName(Date date){  
		// The table name is the prefix followed by the day as eight digits in yyyyMMdd order. A
		// new SimpleDateFormat is made each call because that class is not thread-safe.
		return XML_MESSAGES_PREFIX+new SimpleDateFormat(HISTORY_TABLE_DAY_PATTERN).format(date);
	}
	  
	private LocalDate parseHistoryDate(String tableName){
		if(tableName.startsWith(XML_MESSAGES_PREFIX)){
			try{
				// Strips the prefix and parses the rest as yyyyMMdd. Any trailing text makes
				// parsing throw, which yields null so the table is ignored.
				return DateTimeFormat.forPattern(HISTORY_TABLE_DAY_PATTERN).parseLocalDate(tableName.replace(XML_MESSAGES_PREFIX, ""));
			}catch(Exception e){
				return null;
			}
		}
		return null;
	} 
	

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
	}
	

	public void setCarryExecutorServicePoolSize(int poolSize){
		// ThreadPoolExecutor rejects a core size above the maximum, so the maximum is raised
		// first. Growing from 1 to 4 sets max 4, then core 4. Shrinking from 4 to 2 keeps max 4,
		// sets core 2, then sets max 2.
		carryExecutorService.setMaximumPoolSize(Math.max(poolSize, carryExecutorService.getMaximumPoolSize()));
		carryExecutorService.setCorePoolSize(poolSize);
		carryExecutorService.setMaximumPoolSize(poolSize);
	}

	/**
	 * Compared against the number of queued tasks, not messages.
	 */
	public void setCarryTasksBufferSize(int carryTasksBufferSize) {
		this.carryTasksBufferSize = carryTasksBufferSize;
	}
	
}
