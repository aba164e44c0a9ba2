/*
 * Accumulates non-blank messages together with their total byte length in the default charset, the
 * time the buffer was created and the time of the last add, so its size and age can be read.
 */
package com.quasavex.nuke.common.module.kafka.client;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

class KafkaMessageSetBuffer 
{
	private DateTime createTimestamp;
	private int messagesLength;
	private List<String> messages;
	private DateTime timestamp;

	public KafkaMessageSetBuffer()
	{
		this.messages = Lists.newArrayList();
		this.createTimestamp = new DateTime();
		this.timestamp = new DateTime();
		this.messagesLength = 0;
	}

	public void addMessage(String message)
	{
		// Blank messages are dropped and do not refresh the last-add timestamp.
		if (StringUtils.isBlank(message)) return;
		this.messages.add(message);
		this.messagesLength += message.getBytes().length;
		this.timestamp = new DateTime();
	}

	public String getMessage(int index)
	{
		return this.messages.get(index);
	}

	public int size()
	{
		return this.messages.size();
	}

	public int getMessagesLength()
	{
		return this.messagesLength;
	}

	public DateTime getCreateTimestamp()
	{
		return this.createTimestamp;
	}

	public DateTime getTimestamp()
	{
		return this.timestamp;
	}
}
