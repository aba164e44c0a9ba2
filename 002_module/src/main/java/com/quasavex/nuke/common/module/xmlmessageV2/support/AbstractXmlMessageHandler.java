/*
 * Processes one group of stored XML messages per call. handle loads up to size messages through
 * the message service and unmarshals each payload with the subclass's serializer. It records delay
 * and timestamp statistics to the perf tracer, then splits off holders whose unmarshalling failed
 * and deletes them (or carries them) before the valid ones reach handleXMLMessageHolders. Valid
 * messages are deleted or carried only after that subclass call returns, so an exception there
 * skips their update. The message service must be injected before handle is called. The carry
 * service is optional and decides whether updateXMLMessages logs each message or passes the batch
 * on.
 */
package com.quasavex.nuke.common.module.xmlmessageV2.support;

import com.quasavex.nuke.common.module.performance.log.Perf;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.xmlmessageV2.XmlMessage;
import com.quasavex.nuke.common.module.xmlmessageV2.XmlMessageHolder;
import com.quasavex.nuke.common.module.xmlmessageV2.service.XmlMessageCarryService;
import com.quasavex.nuke.common.module.xmlmessageV2.service.XmlMessageService;
import com.quasavex.nuke.common.ws.serializer.StreamSerializer;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractXmlMessageHandler implements XmlMessageHandler {
	/**
	 * Named logger category; it records a line per processed message only when no carry service is
	 * configured.
	 */
	private static final Logger ariNotifyXmlLogger = LoggerFactory.getLogger("ari.NotifyXml");

	public final static String UTF_8 = "UTF-8";

	private XmlMessageCarryService xmlMessageCarryService;
	private XmlMessageService xmlMessageService;

	@Override
	@Perf(operation = "HandleGroupedXMLMessages")
	public void handle(String groupId, int size) {
		PerfTracer.get().message("group.id", groupId);
		// The returned list is later shrunk in place by handleInvalidXMLMessageHolder, so
		// loadXmlMessages and unmarshalPayloads overrides must return a modifiable list.
		List<XmlMessageHolder> xmlMessageHolders = loadXmlMessages(groupId, size);

		// Statistics are taken before filtering, so messages that failed to unmarshal are included
		// in the counts and delays.
		perfLog(xmlMessageHolders);

		xmlMessageHolders = handleInvalidXMLMessageHolder(xmlMessageHolders);
		// Reached when nothing was loaded or every message failed to unmarshal; the subclass is
		// then not called and no second update runs.
		if (xmlMessageHolders.isEmpty()) {
			return;
		}

		// The order matters: if handling throws, updateXMLMessages below is skipped and the valid
		// messages are neither deleted nor carried.
		handleXMLMessageHolders(groupId, xmlMessageHolders);
		updateXMLMessages(xmlMessageHolders);
	}

	/**
	 * Delay is the current time minus each message timestamp. For example, messages stamped 1000
	 * ms and 4000 ms ago give delay.min 1000, delay.max 4000 and delay.avg 2500. On an empty list
	 * Collections.min throws after message.cnt is recorded; that exception and any null timestamp
	 * are swallowed below.
	 */
	private void perfLog(List<XmlMessageHolder> xmlMessageHolders) {
		try {
			List<Long> delayTimestamps = Lists.newArrayList();
			List<Long> timestamps = Lists.newArrayList();
			for (XmlMessageHolder xmlMessageHolder : xmlMessageHolders) {
				long timestamp = xmlMessageHolder.getXmlMessage().getTimestamp().getTime();
				// The current time is read again for each message, so later messages in the loop
				// see a slightly later now.
				delayTimestamps.add(new Date().getTime() - timestamp);
				timestamps.add(timestamp);
			}
			PerfTracer.get().message("message.cnt", xmlMessageHolders.size());
			PerfTracer.get().message("timestamp.min", formatDateTime(Collections.min(timestamps)));
			PerfTracer.get().message("timestamp.max", formatDateTime(Collections.max(timestamps)));

			PerfTracer.get().message("delay.min", Collections.min(delayTimestamps));
			PerfTracer.get().message("delay.max", Collections.max(delayTimestamps));

			long sum = 0;
			for (long delayTimestamp : delayTimestamps) {
				sum += delayTimestamp;
			}
			// Integer division truncates, so delays of 1 and 2 ms average to 1.
			PerfTracer.get().message("delay.avg", sum / delayTimestamps.size());
		} catch (Exception e) {
			// IGNORED, perf log failed should not impact service itself
		}

	}
	
	/**
	 * ISO-8601 with milliseconds in UTC, so timestamp 0 becomes 1970-01-01T00:00:00.000Z.
	 */
	protected static String formatDateTime(long timestamp) {
		return new DateTime(timestamp, DateTimeZone.UTC).toString(ISODateTimeFormat.dateTime());
	}

	/**
	 * Handle message and generate necessary statistic information.
	 * 
	 * @param xmlMessageHolders
	 *            xmlMessageHolders all valid
	 */
	protected abstract void handleXMLMessageHolders(String groupId, List<XmlMessageHolder> xmlMessageHolders);

	/**
	 * Message serializer
	 */
	protected abstract StreamSerializer getXmlMessageSerializer();

	/**
	 * Remove invalid message holders. The implementation as below
	 * <ul>
	 * <li>delete invalid messages from repository</li>
	 * <li>if carry service is configured, then carry invalid payloads</li>
	 * </ul>
	 * 
	 * @return valid XmlMessageHolders
	 */
	protected List<XmlMessageHolder> handleInvalidXMLMessageHolder(List<XmlMessageHolder> xmlMessageHolders) {
		PerfTracer.get().message("message.cnt", xmlMessageHolders.size());

		List<XmlMessageHolder> invalidXmlMessageHolders = Lists.newArrayList();
		for (Iterator<XmlMessageHolder> it = xmlMessageHolders.iterator(); it.hasNext();) {
			XmlMessageHolder xmlMessageHolder = it.next();
			// Only holders marked "Exception" by unmarshalPayload count as invalid; the
			// literal-first equals also tolerates a null status.
			if ("Exception".equals(xmlMessageHolder.getProcessStatus())) {
				invalidXmlMessageHolders.add(xmlMessageHolder);
				// Removes from the caller's list itself, and that same list is returned as the
				// valid set.
				it.remove();
			}
		}

		if (!invalidXmlMessageHolders.isEmpty()) {
			// Invalid messages are deleted or carried right away, whether or not the later
			// handling of the valid ones succeeds.
			updateXMLMessages(invalidXmlMessageHolders);
		}

		PerfTracer.get().message("message.invalid.cnt", invalidXmlMessageHolders.size());
		return xmlMessageHolders;
	}

	protected List<XmlMessageHolder> loadXmlMessages(String groupId, int size) {
		List<XmlMessage> xmlMessages = xmlMessageService.findXmlMessages(groupId, size);
		return unmarshalPayloads(xmlMessages);
	}

	/**
	 * Every holder's message goes into one delete call; afterwards the carry service, if set,
	 * receives the full holder list, including an empty one.
	 */
	protected void updateXMLMessages(List<XmlMessageHolder> xmlMessageHolders) {
		List<XmlMessage> xmlMessages = Lists.newArrayList();
		for (XmlMessageHolder xmlMessageHolder : xmlMessageHolders) {
			XmlMessage xmlMessage = xmlMessageHolder.getXmlMessage();
			xmlMessages.add(xmlMessage);

			if (xmlMessageCarryService == null) {
				ariNotifyXmlLogger.info("{} {} {} {}", xmlMessage.getTimestamp(), xmlMessage.getGroupId(),
						xmlMessageHolder.getProcessStatus(), xmlMessage.getPayload());
			}
		}

		if (!xmlMessages.isEmpty()) {
			xmlMessageService.deleteXmlMessages(xmlMessages);
		}

		if (xmlMessageCarryService != null) {
			xmlMessageCarryService.carry(xmlMessageHolders);
		}
	}

	protected List<XmlMessageHolder> unmarshalPayloads(List<XmlMessage> xmlMessages) {
		List<XmlMessageHolder> xmlMessageHolders = Lists.newArrayList();
		for (XmlMessage xmlMessage : xmlMessages) {
			XmlMessageHolder xmlMessageHolder = unmarshalPayload(xmlMessage);
			xmlMessageHolders.add(xmlMessageHolder);
		}

		return xmlMessageHolders;
	}

	protected XmlMessageHolder unmarshalPayload(XmlMessage xmlMessage) {
		try {
			// The payload is encoded to UTF-8 bytes and decoded with the same charset name; a null
			// payload raises an exception that is caught below.
			InputStream inputStream = new ByteArrayInputStream(xmlMessage.getPayload().getBytes(UTF_8));
			Object rq = getXmlMessageSerializer().unmarshal(inputStream, UTF_8);
			// Closing is skipped if unmarshal throws, which has no effect on a
			// ByteArrayInputStream.
			inputStream.close();
			return new XmlMessageHolder(xmlMessage, rq);
		} catch (Exception e) {
			// Any failure, including one from getXmlMessageSerializer, becomes a holder with the
			// exception object and status "Exception", which handleInvalidXMLMessageHolder later
			// filters out.
			XmlMessageHolder xmlMessageHolder = new XmlMessageHolder(xmlMessage, XmlMessageHolder.EXCEPTION_OBJECT);
			xmlMessageHolder.setProcessStatus("Exception");
			xmlMessageHolder.setProcessException(e);
			return xmlMessageHolder;
		}
	}

	public void setXmlMessageCarryService(XmlMessageCarryService xmlMessageCarryService) {
		this.xmlMessageCarryService = xmlMessageCarryService;
	}

	public void setXmlMessageService(XmlMessageService xmlMessageService) {
		this.xmlMessageService = xmlMessageService;
	}

	public XmlMessageCarryService getXmlMessageCarryService() {
		return xmlMessageCarryService;
	}

	public XmlMessageService getXmlMessageService() {
		return xmlMessageService;
	}
}
