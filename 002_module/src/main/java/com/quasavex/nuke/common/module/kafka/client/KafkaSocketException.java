/*
 * Checked failure of a KafkaSocket operation that carries the socket involved and, for sends, the
 * failed request as an optional payload.
 */
package com.quasavex.nuke.common.module.kafka.client;

public class KafkaSocketException extends Exception
{
	private KafkaSocket kafkaSocket;
	private Object payload;
	
	public KafkaSocketException(String message, Exception e, KafkaSocket kafkaSocket)
	{
		super(message, e);
		this.kafkaSocket = kafkaSocket;
	}

	public KafkaSocket getKafkaSocket()
	{
		return kafkaSocket;
	}

	public void setPayload(Object payload)
	{
		this.payload = payload;
	}

	public Object getPayload()
	{
		return payload;
	}
}
