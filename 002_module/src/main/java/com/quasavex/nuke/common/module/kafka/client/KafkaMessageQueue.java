/*
 * Unbounded queue of topic/value records whose size is capped by total bytes instead of count.
 * add() reserves the value's byte length against bufferBytes, poll() releases it, and
 * getBufferedBytes() reports the bytes currently waiting.
 */
package com.quasavex.nuke.common.module.kafka.client;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class KafkaMessageQueue
{
	private BlockingQueue<Record<String, String>> queue;
	private AtomicLong bufferBytesCounter = new AtomicLong();
	private Long bufferBytes;

	public KafkaMessageQueue(final Long bufferBytes)
	{
		this.queue = new LinkedBlockingQueue<Record<String, String>>();
		this.bufferBytes = bufferBytes;
	}

	public boolean add(final Record<String, String> record)
	{
		long length = this.getRecordLength(record);
		// Reserves first and undoes the reservation on overflow, so concurrent adders cannot both
		// pass the limit; with a limit of 100 and 90 bytes buffered, a 20-byte record is rejected
		// with IllegalStateException.
		if (this.bufferBytesCounter.addAndGet(length) > this.bufferBytes)
		{
			this.bufferBytesCounter.addAndGet(0 - length);
			throw new IllegalStateException("Allocate [" + length + "] bytes from buffer [" + this.bufferBytesCounter
				+ "]/[" + this.bufferBytes + "] failed");
		}
		return this.queue.add(record);
	}

	public Record<String, String> poll(final long timeout, final TimeUnit timeUnit) throws InterruptedException
	{
		Record<String, String> record = this.queue.poll(timeout, timeUnit);
		if (record != null) this.bufferBytesCounter.addAndGet(0 - this.getRecordLength(record));
		return record;
	}

	public Long getMaxBufferBytes()
	{
		return this.bufferBytes;
	}

	private int getRecordLength(final Record<String, String> record)
	{
		// Counts only the value's bytes in the platform default charset; the topic key is not
		// counted.
		return record.getValue().getBytes().length;
	}

	public long getBufferedBytes()
	{
		return this.bufferBytesCounter.get();
	}
}
