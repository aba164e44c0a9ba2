/*
 * Keeps configuration entries in a database table and mirrors them in the in-memory store
 * inherited from the parent class. Writes go to the table first, as an update when the key is
 * already known in memory and as an insert otherwise, and reach the in-memory store only after the
 * statement succeeds. reload reads every row into a fresh SortStringMap and raises the inherited
 * timestamp to the newest row time, while getCurrentTimestamp asks the table for its newest time
 * alone. Every query and write runs through executeSQL, which opens and closes its own connection
 * per statement, and available checks that the table exists before reload reads it.
 */
package com.quasavex.nuke.common.module.config.component;

import com.quasavex.nuke.common.module.config.Configuration;
import com.quasavex.nuke.common.module.lang.SortStringMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 支持从DB中获取配置的支持类
 * 
 */
public class DatabaseConfiguration extends ReloadableConfiguration implements Configuration {
	/**
	 * LOGGER
	 */
	private static Logger					logger		= LoggerFactory.getLogger(DatabaseConfiguration.class);

	/**
	 * 数据源
	 */
	private DataSource						datasource;
	/**
	 * 从数据库读取配置的配置表名
	 */
	private String							table;
	/**
	 * 存储配置的key的字段名
	 */
	private String							keyColumn;
	/**
	 * 存储配置的value的字段名
	 */
	private String							valueColumn;
	/**
	 * 存储配置的上次修改时间的字段名
	 */
	private String							timestampColumn;

	/**
	 * @see BaseConfiguration#setProperty(String, String)
	 */
	@Override
	public void setProperty(String key, String value) {
		// Whether to update or insert is decided from the in-memory entries, not by querying the
		// table.
		boolean keyExist = containsKey(key);
		try {
			if (keyExist) {
				executeUpdate(key, value);
			} else {
				executeInsert(key, value);
			}
			// Memory is changed only after the SQL ran without error; a failing statement throws
			// before this line, so the in-memory value stays as it was.
			super.setProperty(key, value);
		} catch (Exception e) {
			// Wraps every failure, including the RuntimeException that executeSQL throws, so the
			// caller sees both the key and the table name.
			throw new RuntimeException("save Configuration [" + key + "] to table [" + this.table + "] failed", e);
		}
	}

	/**
	 * @see BaseConfiguration#clearProperty(String)
	 */
	@Override
	public void clearProperty(String key) {
		boolean keyExist = containsKey(key);
		try {
			// A key that is not in memory is a no-op: no delete is issued and nothing is thrown.
			if (keyExist) {
				executeDelete(key);
				super.clearProperty(key);
			}
		} catch (Exception e) {
			throw new RuntimeException("clear Configuration [" + key + "] from table [" + this.table + "] failed", e);
		}
	}

	/**
	 * 重加载配置到Properties中，并对比修改时间更新timestamp
	 * 
	 * @see com.quasavex.nuke.common.module.config.component.ReloadableConfiguration#reload()
	 */
	@Override
	protected Map<String, String> reload() {
		SortStringMap stringMap = new SortStringMap();
		// A missing table yields an empty map instead of a failing query.
		if (!available()) {
			return stringMap;
		}
		StringBuilder stringBuilder = new StringBuilder();
		// Table and column names are spliced in as given at construction; only values ever go
		// through placeholders.
		stringBuilder.append("select ").append(this.keyColumn).append(", ").append(this.valueColumn).append(", ").append(this.timestampColumn);
		stringBuilder.append(" from ").append(this.table);
		List<List<String>> configs = executeSQL(stringBuilder.toString(), false);
		if (configs != null) {
			for (List<String> config : configs) {
				// Cells are read by position in select order: 0 is the key, 1 the value, 2 the
				// timestamp.
				String key = config.get(0);
				String value = config.get(1);
				stringMap.put(key, value);
				// Timestamp.valueOf needs the JDBC escape form such as "2000-01-31 10:05:00" and
				// throws on a null cell, so every row needs a timestamp that the driver's
				// getString renders in that form.
				Timestamp timestamp = Timestamp.valueOf(config.get(2));
				// Keeps only the maximum: with rows at 10:00 and 10:05 and an older stored value,
				// the field ends at the 10:05 milliseconds whatever the row order.
				if (timestamp.getTime() > getTimestamp()) {
					this.timestamp = timestamp.getTime();
				}
			}
		}
		return stringMap;
	}

	/**
	 * 判断配配置表是否存在
	 * 
	 * @see com.quasavex.nuke.common.module.config.component.ReloadableConfiguration#available()
	 */
	@Override
	public boolean available() {
		// show所有表，判断表是否存在
		List<List<String>> tables = null;
		try {
			// "show tables" is not accepted by every database; its failure surfaces as
			// executeSQL's RuntimeException, which sends the check to the INFORMATION_SCHEMA
			// query, and a failure there propagates to the caller.
			tables = executeSQL("show tables", false);
		} catch (Exception e) {
			// fall back to INFORMATION_SCHEMA
			tables = executeSQL("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES", false);
		}
		if (tables != null) {
			// Names are trimmed and lower-cased, and the configured name is lower-cased too, so
			// the match ignores case: a table listed as "CONFIG" satisfies "config".
			Set<String> tableNames = new HashSet<String>();
			for (List<String> table : tables) {
				// 实际上，返回有效结果时只有一个String
				tableNames.add(table.get(0).trim().toLowerCase());
			}
			if (!tableNames.contains(this.table.toLowerCase())) {
				logger.warn("no found config table [" + this.table + "]");
				return false;
			}
			return true;
		} else {
			// 不存在数据表
			logger.warn("no found any tables");
			return false;
		}
	}

	/**
	 * 从数据库中获取表在DB中最后更新的时间
	 * 
	 * @see com.quasavex.nuke.common.module.config.component.ReloadableConfiguration#getCurrentTimestamp()
	 */
	@Override
	protected long getCurrentTimestamp() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("select ").append(this.timestampColumn);
		stringBuilder.append(" from ").append(this.table).append(" order by ").append(this.timestampColumn).append(" desc limit 1");
		List<List<String>> resultSet = executeSQL(stringBuilder.toString(), false);
		// An empty table reports 0; otherwise the single row from the descending "limit 1" query
		// holds the newest time.
		if (resultSet.size() == 0) {
			return 0;
		} else {
			return Timestamp.valueOf(resultSet.get(0).get(0)).getTime();
		}
	}

	/**
	 * constructor
	 * 
	 * @param name
	 * @param datasource
	 */
	public DatabaseConfiguration(String name, DataSource datasource) {
		// Reload is off unless requested.
		this(name, datasource, false);
	}

	/**
	 * constructor
	 * 
	 * @param name
	 * @param datasource
	 * @param reloadActivated
	 */
	public DatabaseConfiguration(String name, DataSource datasource, boolean reloadActivated) {
		// The defaults are the table "config" with the columns "name", "value" and "timestamp".
		this(name, datasource, "config", "name", "value", "timestamp", reloadActivated);
	}

	/**
	 * constructor
	 * 
	 * @param name
	 * @param datasource
	 * @param table
	 * @param keyColumn
	 * @param valueColumn
	 * @param timestampColumn
	 */
	public DatabaseConfiguration(String name, DataSource datasource, String table, String keyColumn, String valueColumn, String timestampColumn) {
		this(name, datasource, table, keyColumn, valueColumn, timestampColumn, false);
	}

	/**
	 * constructor
	 * 
	 * @param name
	 * @param datasource
	 * @param table
	 * @param keyColumn
	 * @param valueColumn
	 * @param timestampColumn
	 * @param reloadActivated
	 */
	public DatabaseConfiguration(String name, DataSource datasource, String table, String keyColumn, String valueColumn, String timestampColumn,
			boolean reloadActivated) {
		// The parent receives only the name and the reload flag; the table details are stored
		// here.
		super(name, reloadActivated);
		this.datasource = datasource;
		this.table = table;
		this.keyColumn = keyColumn;
		this.valueColumn = valueColumn;
		this.timestampColumn = timestampColumn;
	}

	/**
	 * 增加新的配置
	 * 
	 * @param key
	 * @param value
	 */
	protected void executeInsert(String key, String value) {
		StringBuilder stringBuilder = new StringBuilder();
		// Only the key and value columns are written, so the timestamp column gets whatever the
		// table supplies on insert.
		stringBuilder.append("insert into ").append(this.table).append(" (").append(this.keyColumn).append(", ").append(this.valueColumn).append(")");
		stringBuilder.append(" values (?, ?)");
		executeSQL(stringBuilder.toString(), true, key, value);
	}

	/**
	 * 更新已保存的配置
	 * 
	 * @param key
	 * @param value
	 */
	protected void executeUpdate(String key, String value) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("update ").append(this.table).append(" set ").append(this.valueColumn).append("=?");
		stringBuilder.append(" where ").append(this.keyColumn).append("=?");
		// The arguments are passed value first and key second, matching the order of the
		// placeholders in "set ... where ...".
		executeSQL(stringBuilder.toString(), true, value, key);
	}

	/**
	 * 删除配置
	 * 
	 * @param key
	 */
	protected void executeDelete(String key) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("delete from ").append(this.table);
		stringBuilder.append(" where ").append(this.keyColumn).append("=?");
		executeSQL(stringBuilder.toString(), true, key);
	}

	/**
	 * 执行SQL语句
	 * 
	 * @param sql
	 * @param update
	 * @return List<List<String>>
	 */
	protected List<List<String>> executeSQL(String sql, boolean update) {
		// An empty array binds no placeholders, so the SQL must not contain any.
		return executeSQL(sql, update, new String[0]);
	}

	/**
	 * 执行带参数的SQL语句
	 * 
	 * @param sql
	 * @param update
	 * @param parameters values bound to the placeholders in order
	 * @return List<List<String>>
	 */
	protected List<List<String>> executeSQL(String sql, boolean update, String... parameters) {
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		try {
			// A connection is borrowed for this one statement and released in finally, so no
			// connection is held between calls.
			connection = getDatasource().getConnection();
			preparedStatement = connection.prepareStatement(sql);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameter indexes start at 1, so array element i fills placeholder i + 1.
				preparedStatement.setString(i + 1, parameters[i]);
			}
			if (update) {
				preparedStatement.executeUpdate();
				// commit manually when auto-commit is off
				if (!connection.getAutoCommit()) {
					connection.commit();
				}
				// Write calls always get null; only queries return rows.
				return null;
			} else {
				ResultSet resultSet = preparedStatement.executeQuery();
				List<List<String>> results = new ArrayList<List<String>>();
				// Every cell is read with getString, so numbers and timestamps arrive as text and
				// SQL NULL arrives as a null element.
				int size = resultSet.getMetaData().getColumnCount();
				while (resultSet.next()) {
					List<String> resultRow = new ArrayList<String>();
					for (int i = 1; i <= size; i++) {
						resultRow.add(resultSet.getString(i));
					}
					results.add(resultRow);
				}
				return results;
			}
		} catch (SQLException e) {
			throw new RuntimeException("execute sql for DatabaseConfiguration failed, sql [" + sql + "]", e);
		} finally {
			// Close errors are swallowed so they neither replace the result nor hide an exception
			// already thrown; closing the statement also closes its open ResultSet, as JDBC
			// requires.
			try {
				if (preparedStatement != null) {
					preparedStatement.close();
				}
			} catch (SQLException e) {
				// ignore
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				// ignore
			}
		}
	}

	/**
	 * @return datasource
	 */
	public DataSource getDatasource() {
		return datasource;
	}

	/**
	 * @return table
	 */
	public String getTable() {
		return table;
	}

	/**
	 * @return keyColumn
	 */
	public String getKeyColumn() {
		return keyColumn;
	}

	/**
	 * @return valueColumn
	 */
	public String getValueColumn() {
		return valueColumn;
	}
}
