/*
 * Pulls string messages from the partitions of one Kafka topic and hands them to callers through a
 * bounded in-memory queue. start() schedules a metadata refresh that finds partitions not yet
 * being read, seeds each one's offset from the FetchOffsetManager and submits a looping fetch task
 * for it. A second scheduled task periodically writes the shared offset map back through the
 * manager. Each fetch task uses a per-partition KafkaSocket to the partition's current leader,
 * asks for the offset after the last one stored, queues the returned messages and stores the new
 * offset. Callers drain the queue with getMessage(), and close() stops the tasks and closes the
 * sockets.
 */
package com.quasavex.nuke.common.module.kafka.client;

import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import com.quasavex.nuke.common.module.kafka.KafkaConfiguration;
import com.quasavex.nuke.common.module.kafka.KafkaError;
import com.quasavex.nuke.common.module.kafka.meta.Broker;
import com.quasavex.nuke.common.module.kafka.meta.MetaData;
import com.quasavex.nuke.common.module.kafka.meta.MetaDataLoader;
import com.quasavex.nuke.common.module.kafka.meta.Partition;
import com.quasavex.nuke.common.module.kafka.protocol.FetchRequest;
import com.quasavex.nuke.common.module.kafka.protocol.FetchResponse;
import com.quasavex.nuke.common.module.kafka.protocol.OffsetRequest;
import com.quasavex.nuke.common.module.kafka.protocol.OffsetResponse;
import com.google.common.base.Splitter;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaConsumer 
{
	private static final Logger LOGGER = LoggerFactory.getLogger(KafkaConsumer.class);
	//holder of the kafka sockets for fetch
	private Map<Integer, KafkaSocket> kafkaSocketHolder;
	//holder of the offsets of the different partitions
	private Map<Integer, Long> fetchOffsetHolder;
	/**
	 * Supplies the starting offset of each newly seen partition and receives the periodic offset
	 * commits; the three-argument constructor passes a FetchOffsetManagerImpl.
	 */
	private FetchOffsetManager fetchOffsetManager;
	private static final int MESSAGE_QUEUE_SIZE = 1024;
	/**
	 * Holds 1024 entries unless the constructor replaces it with the size from
	 * "buffer.message.queue.size"; when it is full, fetch threads block in put(), so fetching
	 * pauses until getMessage() drains it.
	 */
	private BlockingQueue<String> messageQueue = new LinkedBlockingQueue<String>(MESSAGE_QUEUE_SIZE);
	/**
	 * Held while one fetch response is queued, so that response's messages stay contiguous and are
	 * not interleaved with those queued by another partition's fetch thread.
	 */
	private Object messageQueueBatchPutLock = new Object();
	/**
	 * Shared by fetch and offset requests on every socket; each request takes the next value, and
	 * fetch() checks that the response carries the same one.
	 */
	private AtomicInteger correlationId = new AtomicInteger();
	//used to commit the fetch offsets periodically
	private ScheduledExecutorService fetchOffsetsAutoCommitScheduledExecutorService;
	private long fetchOffsetsAutoCommitInterval;
	//used to refresh the meta data periodically
	private ScheduledExecutorService metaDataRefreshScheduledExecutorService;
	private ExecutorService fetchExecutorService;
	/**
	 * Starts true so that the first start() passes; fetch loops test it on each pass and exit once
	 * close() sets it.
	 */
	private boolean closed = true;
	private MetaDataLoader metaDataLoader;
	//consumer or group id - for the fetch offset manager
	private String clientId;
	//topic name of this consumer
	private String topicName;
	/**
	 * Partition ids read from "partitions.<topic>"; an empty set means every partition in the
	 * topic metadata is consumed.
	 */
	private Set<Integer> availablePartitions;
	private int fetchMaxWaitTime;
	private int fetchMinBytes;
	private int fetchMaxBytes;
	/**
	 * Bounds a single getMessage() call, so callers get null instead of blocking indefinitely when
	 * nothing arrives.
	 */
	private static final int MESSAGE_QUEUE_POLL_MILLISECONDS = 100;

	/**
	 * Creates executors whose thread names include the topic, reads the optional queue size and
	 * partition filter, then parses the required settings through KafkaConfiguration; a
	 * non-numeric value throws NumberFormatException here.
	 */
	public KafkaConsumer(Properties props, String clientId, String topicName, FetchOffsetManager fetchOffsetManager)
	{
		this.kafkaSocketHolder = Collections.synchronizedMap(new HashMap<Integer, KafkaSocket>());
		this.fetchOffsetHolder = Collections.synchronizedMap(new HashMap<Integer, Long>());
		this.availablePartitions = new HashSet<Integer>();
		this.fetchOffsetsAutoCommitScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(
			new CustomizableThreadFactory("Offset-AutoCommit-[" + topicName + "]-"));
		this.metaDataRefreshScheduledExecutorService = Executors.newSingleThreadScheduledExecutor(
			new CustomizableThreadFactory("MetaData-[" + topicName + "]-"));
		this.fetchExecutorService = Executors.newCachedThreadPool(new CustomizableThreadFactory("Fetch-[" + topicName + "]-"));
		//injected dependency
		this.fetchOffsetManager = fetchOffsetManager;
		String mqs = props.getProperty("buffer.message.queue.size");
		if (StringUtils.isNotBlank(mqs)) this.messageQueue = new LinkedBlockingQueue<String>(Integer.valueOf(mqs));
		if (StringUtils.isNotBlank(props.getProperty("partitions." + topicName)))
		{
			// For example "0, 2,,5" yields partitions 0, 2 and 5, since whitespace is trimmed and
			// empty pieces are dropped.
			Iterable<String> partitions = Splitter.on(",").trimResults().omitEmptyStrings().split(props.getProperty("partitions." + topicName));
			for (String p : partitions) {this.availablePartitions.add(Integer.valueOf(p));}
		}
		String bootstrapServers = KafkaConfiguration.BootstrapServers.getPropertyValue(props);
		long metaDataRefreshPeriod = Long.valueOf(KafkaConfiguration.MetaDataRefreshPeriod.getPropertyValue(props));
		this.metaDataLoader = new MetaDataLoader(bootstrapServers, metaDataRefreshPeriod);
		this.fetchOffsetsAutoCommitInterval = Long.valueOf(KafkaConfiguration.OffsetsAutoCommitInterval.getPropertyValue(props)); 
		this.fetchMaxWaitTime = Integer.valueOf(KafkaConfiguration.FetchMaxWaitTime.getPropertyValue(props));
		this.fetchMaxBytes = Integer.valueOf(KafkaConfiguration.FetchMaxBytes.getPropertyValue(props)); 
		this.fetchMinBytes = Integer.valueOf(KafkaConfiguration.FetchMinBytes.getPropertyValue(props));  
		this.topicName = topicName;
		this.clientId = clientId;
	}

	public KafkaConsumer(Properties props, String clientId, String topicName)
	{
		this(props, clientId, topicName, new FetchOffsetManagerImpl());
	}

	/**
	 * Returns the next message, or null after 100 ms with an empty queue; messages from different
	 * partitions arrive in the order their responses were queued.
	 */
	public String getMessage() throws InterruptedException
	{
		return this.messageQueue.poll(MESSAGE_QUEUE_POLL_MILLISECONDS, TimeUnit.MILLISECONDS);
	}

	public synchronized void start()
	{
		if (!this.closed) throw new IllegalStateException("Please invoke method close() at first.");
		this.closed = false;
		//submit the task to refresh the new partitions to consume
		this.metaDataRefreshScheduledExecutorService.scheduleAtFixedRate(new Runnable()
		{
			@Override public void run() 
			{
				try
				{
					List<Partition> topicPartitions = metaDataLoader.loadMetaData(topicName).getTopicPartitions();
					for (Partition topicPartition : topicPartitions)
					{
						int partitionId = topicPartition.getPartId();
						// Skips partitions outside a non-empty filter and partitions that already
						// hold an offset, so repeated refreshes submit one fetch task per
						// partition.
						if ((!availablePartitions.isEmpty() && !availablePartitions.contains(partitionId)) || fetchOffsetHolder.containsKey(partitionId)) continue;
						long initFetchOffset = getInitFetchOffset(partitionId);
						// Stored before the task is submitted because fetch() unboxes this entry
						// straight away and would throw NullPointerException if it were missing.
						fetchOffsetHolder.put(partitionId, initFetchOffset);
						submitNewCallableToFetch(partitionId);
						LOGGER.info("Submit new fetch task for partition [{}/{}] and init fetch offset[{}]", topicName, partitionId, initFetchOffset);
					}
				}
				catch (Exception e)
				{
					LOGGER.error("Refresh MetaData failed", e);
				}
			}
		}, 1l, 5l, TimeUnit.SECONDS);
		// Commits the whole live offset map every interval (milliseconds), with the first run
		// after one interval; errors are caught for the same reason as the refresh task.
		this.fetchOffsetsAutoCommitScheduledExecutorService.scheduleAtFixedRate(new Runnable()
		{
			@Override public void run() 
			{
				try
				{ 
					fetchOffsetManager.putOffsets(clientId, topicName, fetchOffsetHolder);
				}
				catch (Exception e)
				{
					LOGGER.error("Put offsets failed for [" + clientId + "/" + topicName + "]", e);
				}
			}
		}, fetchOffsetsAutoCommitInterval, fetchOffsetsAutoCommitInterval, TimeUnit.MILLISECONDS);
	}

	/**
	 * Runs fetch() for one partition in a loop until closed is set; a failed fetch is logged and
	 * the next pass tries again, reconnecting if the socket was marked unavailable.
	 */
	private Callable<Void> submitNewCallableToFetch(final int partitionId)
	{
		Callable<Void> task = new Callable<Void>()
		{
			public Void call() throws Exception 
			{
				while (!closed)
				{
					try {fetch(partitionId);} catch (Exception e) {LOGGER.error("Fetch partition[" + partitionId + "] failed", e);}
				}
				return null;
			}	
		};
		this.fetchExecutorService.submit(task);
		return task;
	}
	
	/**
	 * Stored offsets mean the last one consumed; a partition with none gets -1, so its first fetch
	 * asks for offset 0.
	 */
	private long getInitFetchOffset(int partitionId)
	{
		Map<Integer, Long> offsets = this.fetchOffsetManager.getOffsets(this.clientId, this.topicName);
		Long offset = offsets.get(partitionId);
		if (offset == null) offset = -1l;
		return offset;
	}

	/**
	 * One round trip for a partition: pick the leader's socket and connect it if needed, send a
	 * FetchRequest, verify the correlation id, then either reset the offset when it is out of
	 * range or queue the messages and store the response offset.
	 */
	private void fetch(int partition) throws KafkaSocketException, InterruptedException
	{
		KafkaSocket kafkaSocket = this.getKafkaSocket(partition);
		if (!kafkaSocket.isAvailable()) kafkaSocket.connect();
		long offset = this.fetchOffsetHolder.get(partition);
		FetchRequest rq = new FetchRequest();
		rq.setCorrelationId(this.correlationId.incrementAndGet());
		rq.setClientId(this.clientId);
		// Replica id -1 marks the request as coming from an ordinary consumer, not a broker, in
		// the Kafka protocol.
		rq.setReplicaId(-1);
		rq.setMaxWaitTime(this.fetchMaxWaitTime);
		rq.setMinBytes(this.fetchMinBytes);
		rq.setMaxBytes(this.fetchMaxBytes);
		// A stored offset of 41 fetches from 42; the initial -1 fetches from 0.
		rq.setFetchOffset(offset + 1);
		rq.setTopicName(this.topicName);
		rq.setPartition(partition);
		kafkaSocket.sendRequest(rq);
		long start = System.currentTimeMillis();
		FetchResponse rs = kafkaSocket.receiveResponse(FetchResponse.class);
		long spend = System.currentTimeMillis() - start;
		// A different id means the bytes read do not answer this request; the exception is caught
		// and logged by the fetch loop.
		if (!rs.getCorrelationId().equals(rq.getCorrelationId())) throw new IllegalStateException("invalid Response[CorrelationId={" + rs.getCorrelationId() + "}] for Request[CorrelationId={" + rq.getCorrelationId() + "}]");
        LOGGER.debug("Receive {} for fetch offset[{}] and spend [{}]ms", rs, rq.getFetchOffset(), spend);
        // Stores the broker's latest offset minus one, so the next pass's + 1 requests exactly the
        // latest offset: latest 500 is stored as 499 and fetched as 500. Nothing is queued on this
        // pass.
        if (KafkaError.OffsetOutOfRange.getCode() == rs.getErrorCode())
        {
        	long latestOffset = getLatestOffset(partition, kafkaSocket);
        	latestOffset -= 1;
        	LOGGER.warn("Offset of partition[{}/{}] out of range, reset from [{}] to [{}]", topicName, partition, offset, latestOffset);
        	this.fetchOffsetHolder.put(partition, latestOffset);
        	return;
        }
        List<String> messages = rs.getMessages();
        synchronized(this.messageQueueBatchPutLock)
        {
        	// put() blocks while the queue is full; the shutdownNow() in close() interrupts it
        	// with InterruptedException.
        	for (String message : messages) this.messageQueue.put(message);
        }
        Long fetchOffset = rs.getOffset();
        // A null offset leaves the stored offset unchanged, so the next pass fetches the same
        // position again.
        if (fetchOffset != null) this.fetchOffsetHolder.put(partition, fetchOffset);
	}

	/**
	 * Keeps one socket per partition and looks up the partition's current leader on every call; if
	 * the leader is now a different broker, the old socket is closed and replaced. A new socket
	 * starts unconnected, and fetch() connects it through isAvailable().
	 */
	private KafkaSocket getKafkaSocket(int partitionId)
	{
		MetaData metaData = this.metaDataLoader.loadMetaData(topicName);
		Broker broker = metaData.getBroker(metaData.getPartition(partitionId).getLeader());
		KafkaSocket kafkaSocket = this.kafkaSocketHolder.get(partitionId);
		if (kafkaSocket == null)
		{
			kafkaSocket = new KafkaSocket(broker);
			this.kafkaSocketHolder.put(partitionId, kafkaSocket);
		}
		else if (!kafkaSocket.getBroker().equals(broker))
		{
			kafkaSocket.close();
			kafkaSocket = new KafkaSocket(broker);
			this.kafkaSocketHolder.put(partitionId, kafkaSocket);
		}
		return kafkaSocket;
	}
	
	/**
	 * Asks for the partition's latest offset (time -1 in the Kafka offset request) over the given
	 * socket, which must already be connected; any error code other than NoError becomes
	 * IllegalStateException.
	 */
	public long getLatestOffset(int partition, KafkaSocket kafkaSocket) throws KafkaSocketException
	{
		OffsetRequest rq = new OffsetRequest();
		rq.setCorrelationId(this.correlationId.incrementAndGet());
		rq.setClientId(this.clientId);
		rq.setReplicaId(-1);
		rq.setTopicName(this.topicName);
		rq.setPartition(partition);
		rq.setTime(-1L);
		kafkaSocket.sendRequest(rq);
		OffsetResponse rs = kafkaSocket.receiveResponse(OffsetResponse.class);
		if (KafkaError.NoError.getCode() == rs.getErrorCode()) return rs.getOffset();
		else throw new IllegalStateException("Get offset failed: " + rs);
	}

	/**
	 * Sets closed first so fetch loops stop, shuts down the scheduled executors so their periodic
	 * tasks stop, interrupts the fetch threads, then closes every cached socket.
	 */
	public synchronized void close()
	{
		this.closed = true;
		this.metaDataRefreshScheduledExecutorService.shutdown();
		this.fetchOffsetsAutoCommitScheduledExecutorService.shutdown();
		this.fetchExecutorService.shutdownNow();
		for (KafkaSocket kafkaSocket : this.kafkaSocketHolder.values()) kafkaSocket.close();
	}

	public synchronized boolean isClosed()
	{
		return closed;
	}
}
