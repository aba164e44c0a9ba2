/*
 * JPA entity of table xml_messages_queue: a payload tagged with a group id and a message type. It
 * has no status or processing-text columns, unlike xmlmessage.XMLMessage, and every field has a
 * setter.
 */
package com.quasavex.nuke.common.module.xmlmessageV2;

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
 * A received XML message in the queue table xml_messages_queue, processed per group id and then
 * carried to xml_messages_history_yyyyMMdd (see service/XmlMessage.sql). The timestamp is the time
 * the message was made (received).
 */
@Entity
@Table(name = "xml_messages_queue")
public class XmlMessage {

	/**
	 * Database identity column; it is null until the row is inserted unless set by hand.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	/**
	 * The group id and the message type each fit up to 128 characters.
	 */
	@Column(name = "group_id", length = 128)
	private String groupId;

	@Column(name = "message_type", length = 128)
	private String messageType;

	/**
	 * Lob mapping, so the payload has no length limit in the mapping.
	 */
	@Lob
	@Column(name = "payload")
	private String payload;

	/**
	 * Initialized to the moment of construction; setTimestamp overwrites it.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "timestamp")
	private Date timestamp = new Date();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
