/*
 * JPA entity of table xml_messages: a received payload with its message type, a processing status,
 * a processing text and a timestamp. Unlike the log entities, every field has a setter, id and
 * timestamp included, so every column can be written from code.
 */
package com.quasavex.nuke.common.module.xmlmessage;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A received XML message waiting in the queue table; once processed XMLMessageServiceImpl moves it
 * to the daily table xml_messages_yyyyMMdd (same columns, see service/XMLMessage.sql).
 */
@Entity
@Table(name = "xml_messages")
public class XMLMessage {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	/**
	 * Lob mapping, so there is no length limit in the mapping, unlike the 128-character message
	 * type.
	 */
	@Lob
	@Column(name = "payload")
	private String payload;

	@Column(name = "message_type", length = 128)
	private String messageType;

	@Lob
	@Column(name = "process_message")
	private String processMessage;

	/**
	 * A new message starts as "Waiting"; the column holds up to 32 characters, so any status
	 * string set later must fit that.
	 */
	@Column(name = "process_status", length = 32)
	private String processStatus = "Waiting";

	/**
	 * Defaults to the construction time; setTimestamp replaces it.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "timestamp")
	private Date timestamp = new Date();

	public Long getId() {
		return id;
	}

	/**
	 * With identity generation the database normally gives the id on insert; this setter lets code
	 * assign it directly.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getProcessMessage() {
		return processMessage;
	}

	public void setProcessMessage(String processMessage) {
		this.processMessage = processMessage;
	}

	public String getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(String processStatus) {
		this.processStatus = processStatus;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
