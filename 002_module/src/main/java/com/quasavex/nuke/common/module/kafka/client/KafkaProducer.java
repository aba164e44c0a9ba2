/*
 * Wires the producing side. send() only enqueues a topic/message record into a byte-capped
 * KafkaMessageQueue. A ProduceRequestSender, built over that queue, a shared KafkaSocketPool and a
 * MetaDataLoader, sends messages to Kafka, and a ProduceResponseReceiver over the same pool reads
 * the broker's acknowledgements. All settings come from KafkaConfiguration in the constructor, and
 * start() and close() pass straight through to the sender and receiver.
 */
package com.quasavex.nuke.common.module.kafka.client;

import com.quasavex.nuke.common.module.kafka.KafkaConfiguration;
import com.quasavex.nuke.common.module.kafka.meta.MetaDataLoader;

import java.util.Properties;

public class KafkaProducer
{
	private KafkaMessageQueue kafkaMessageQueue;
	//used to send the message to kafka
	private ProduceRequestSender produceRequestSender;
	//used to receive the ack message from kafka
	private ProduceResponseReceiver produceResponseReceiver;
	private KafkaSocketPool kafkaSocketPool;
	private MetaDataLoader metaDataLoader;

	/**
	 * A non-numeric value for any numeric setting throws NumberFormatException here, before any
	 * component is created.
	 */
	public KafkaProducer(Properties props)
	{
		long messageQueueMaxBufferSize = Long.valueOf(KafkaConfiguration.MessageQueueMaxBufferSize.getPropertyValue(props));
		int kafkaSocketPoolSize = Integer.valueOf(KafkaConfiguration.SocketPoolSize.getPropertyValue(props));
		long metaDataRefreshPeriod = Long.valueOf(KafkaConfiguration.MetaDataRefreshPeriod.getPropertyValue(props));
		String brokers = KafkaConfiguration.BootstrapServers.getPropertyValue(props);
		long producerRequestMaxBufferSize = Long.valueOf(KafkaConfiguration.ProducerRequestMaxBufferSize.getPropertyValue(props));
		int produceRequestTimeout = Integer.valueOf(KafkaConfiguration.ProduceRequestTimeout.getPropertyValue(props));
		short produceRequestAck = Short.valueOf(KafkaConfiguration.ProduceRequestAck.getPropertyValue(props));
		String produceRequestClientId = KafkaConfiguration.ProduceRequestClientId.getPropertyValue(props);
		this.kafkaMessageQueue = new KafkaMessageQueue(messageQueueMaxBufferSize);
		this.kafkaSocketPool = new KafkaSocketPool(kafkaSocketPoolSize);
		this.metaDataLoader = new MetaDataLoader(brokers, metaDataRefreshPeriod);
		this.produceRequestSender = new ProduceRequestSender(this.kafkaMessageQueue, this.kafkaSocketPool, this.metaDataLoader);
		this.produceRequestSender.setMaxProduceRequestSize(producerRequestMaxBufferSize);
		this.produceRequestSender.setClientId(produceRequestClientId);
		this.produceRequestSender.setTimeout(produceRequestTimeout);
		this.produceRequestSender.setAck(produceRequestAck);
		this.produceResponseReceiver = new ProduceResponseReceiver(this.kafkaSocketPool);
	}

	/**
	 * Does not block: if the message would exceed the queue's byte limit, add() throws
	 * IllegalStateException to the caller and nothing is queued.
	 */
	public void send(String topic, String message)
	{
		this.kafkaMessageQueue.add(new Record<String, String>(topic, message));
	}

	/**
	 * The sender starts before the receiver, and this method and close() lock on the same
	 * producer.
	 */
	public synchronized void start()
	{
		this.produceRequestSender.start();
		this.produceResponseReceiver.start();
	}

	public synchronized void close()
	{
		this.produceRequestSender.close();
		this.produceResponseReceiver.close();
	}
}
