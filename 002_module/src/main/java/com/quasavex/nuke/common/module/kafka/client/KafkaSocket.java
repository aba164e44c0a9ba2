/*
 * Wraps one blocking TCP connection to a broker and converts protocol objects to and from bytes.
 * An encoder chosen by the request's exact class writes each request in one flush. Each response
 * is read as a four-byte big-endian length followed by that many bytes, which the decoder
 * registered for the expected response class turns into an object. An availability flag is set by
 * a successful connect() and cleared by close() or by any send or receive failure, so owners can
 * test isAvailable() and reconnect before the next request.
 */
package com.quasavex.nuke.common.module.kafka.client;

import com.quasavex.nuke.common.module.kafka.meta.Broker;
import com.quasavex.nuke.common.module.kafka.protocol.FetchRequest;
import com.quasavex.nuke.common.module.kafka.protocol.FetchResponse;
import com.quasavex.nuke.common.module.kafka.protocol.OffsetRequest;
import com.quasavex.nuke.common.module.kafka.protocol.OffsetResponse;
import com.quasavex.nuke.common.module.kafka.protocol.ProduceRequest;
import com.quasavex.nuke.common.module.kafka.protocol.ProduceResponse;
import com.quasavex.nuke.common.module.kafka.protocol.Request;
import com.quasavex.nuke.common.module.kafka.protocol.Response;
import com.quasavex.nuke.common.module.kafka.protocol.codec.FetchRequestEncoder;
import com.quasavex.nuke.common.module.kafka.protocol.codec.FetchResponseDecoder;
import com.quasavex.nuke.common.module.kafka.protocol.codec.OffsetRequestEncoder;
import com.quasavex.nuke.common.module.kafka.protocol.codec.OffsetResponseDecoder;
import com.quasavex.nuke.common.module.kafka.protocol.codec.ProduceRequestEncoder;
import com.quasavex.nuke.common.module.kafka.protocol.codec.ProduceResponseDecoder;
import com.quasavex.nuke.common.module.kafka.protocol.codec.RequestEncoder;
import com.quasavex.nuke.common.module.kafka.protocol.codec.ResponseDecoder;
import com.google.common.base.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class KafkaSocket 
{
    /**
     * Keyed by concrete class, so a subclass or an unregistered type finds no codec and the send
     * or receive fails.
     */
    private static final Map<Class, ResponseDecoder> RESPONSE_DECODER_MAP;

	private static final Map<Class, RequestEncoder> REQUEST_ENCODER_MAP;
	
	static
	{
		RESPONSE_DECODER_MAP = new HashMap<Class, ResponseDecoder>();
		RESPONSE_DECODER_MAP.put(ProduceResponse.class, new ProduceResponseDecoder());
		RESPONSE_DECODER_MAP.put(OffsetResponse.class, new OffsetResponseDecoder());
		RESPONSE_DECODER_MAP.put(FetchResponse.class, new FetchResponseDecoder());
		REQUEST_ENCODER_MAP = new HashMap<Class, RequestEncoder>();
		REQUEST_ENCODER_MAP.put(ProduceRequest.class, new ProduceRequestEncoder());
		REQUEST_ENCODER_MAP.put(OffsetRequest.class, new OffsetRequestEncoder());
		REQUEST_ENCODER_MAP.put(FetchRequest.class, new FetchRequestEncoder());
	}

	/**
	 * Guards available and, during connect() and close(), the socket and stream fields;
	 * sendRequest() and receiveResponse() use the streams without taking it.
	 */
	private final Object availableLock = new Object();
	private boolean available;
	private Socket client;
	private OutputStream outputStream;
	private InputStream is;
	private KafkaSocketPool kafkaSocketPool;
	private Broker broker;

	/**
	 * The socket starts unconnected; connect() must succeed before any request is sent.
	 */
	public KafkaSocket(Broker broker)
	{
		this.available = false;
		this.broker = broker;
	}

	public KafkaSocket(Broker broker, KafkaSocketPool kafkaSocketPool)
	{
		this.available = false;
		this.kafkaSocketPool = kafkaSocketPool;
		this.broker = broker;
	}

	public boolean isAvailable()
	{
		synchronized(this.availableLock)
		{
			return this.available;
		}
	}

	private void setAvailable(boolean available)
	{
		synchronized(this.availableLock)
		{
			this.available = available;
		}
	}

	/**
	 * Quietly closes any earlier streams and socket, then opens a new connection to the broker's
	 * host and port; the flag turns true only after both streams are obtained and stays false if
	 * opening fails.
	 */
	public void connect() throws KafkaSocketException
	{
		synchronized(this.availableLock)
		{
			IOUtils.closeQuietly(this.outputStream);
			IOUtils.closeQuietly(this.is);
			IOUtils.closeQuietly(this.client);
			this.available = false;
			try
			{
				this.client = new Socket(this.broker.getHost(), this.broker.getPort());
				this.outputStream = this.client.getOutputStream();
				this.is = this.client.getInputStream();
				this.available = true;
			}
			catch (IOException e)
			{
				throw new KafkaSocketException("Connect broker[" + this.broker + "] failed", e, this);
			}
		}
	}

	/**
	 * Repeated calls only close already-closed resources quietly and leave the flag false.
	 */
	public void close()
	{
		synchronized(this.availableLock)
		{
			IOUtils.closeQuietly(this.outputStream);
			IOUtils.closeQuietly(this.is);
			IOUtils.closeQuietly(this.client);
			this.available = false;
		}
	}

	public KafkaSocketPool getKafkaSocketPool()
	{
		return this.kafkaSocketPool;
	}

	public Broker getBroker()
	{
		return this.broker;
	}
	
	/**
	 * Any failure, including a missing encoder, marks the socket unavailable and rethrows as
	 * KafkaSocketException carrying this socket, with the request as its payload.
	 */
	@SuppressWarnings("unchecked")
	public <T extends Request> void sendRequest(T rq) throws KafkaSocketException
	{
		try
		{
			RequestEncoder encoder = REQUEST_ENCODER_MAP.get(rq.getClass());
			Preconditions.checkNotNull(encoder, "RequestEncoder not found for class[" + rq.getClass() + "]");
			this.outputStream.write(encoder.encode(rq));
			this.outputStream.flush();
		}
		catch (Exception e)
		{
			this.setAvailable(false);
			KafkaSocketException kafkaSocketException = new KafkaSocketException("Send produce request failed", e, this);
			kafkaSocketException.setPayload(rq);
			throw kafkaSocketException;
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends Response> T receiveResponse(Class<T> clazz) throws KafkaSocketException
	{
		try
		{
			ResponseDecoder decoder = RESPONSE_DECODER_MAP.get(clazz);
			Preconditions.checkNotNull(decoder, "ResponseDecoder not found for class[" + clazz + "]");
			DataInputStream dataInputStream = new DataInputStream(this.is);
			// readInt consumes the four-byte big-endian size prefix, so the decoder sees only the
			// bytes after it.
			byte[] messageBytes = readMessageBytes(dataInputStream, dataInputStream.readInt());
			return (T) decoder.decode(ByteBuffer.wrap(messageBytes));
		}
		catch (Exception e)
		{
			this.setAvailable(false);
			throw new KafkaSocketException("Receive produce response[" + clazz + "] failed", e, this);
		}
	}

	/**
	 * Reads exactly length bytes through a buffer of at most 8192 bytes, so memory grows only as
	 * bytes actually arrive; length 20000 is read in pieces such as 8192, 8192 and 3616. Zero
	 * returns an empty array, a negative length is rejected, and a stream that ends early throws
	 * EOFException.
	 */
	private static byte[] readMessageBytes(DataInputStream in, int length) throws IOException
	{
		if (length < 0) throw new IOException("Invalid response length[" + length + "]");
		byte[] chunk = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
		int remaining = length;
		while (remaining > 0)
		{
			int read = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (read < 0) throw new EOFException("Response ended after [" + (length - remaining) + "] of [" + length + "] bytes");
			out.write(chunk, 0, read);
			remaining -= read;
		}
		return out.toByteArray();
	}
}
