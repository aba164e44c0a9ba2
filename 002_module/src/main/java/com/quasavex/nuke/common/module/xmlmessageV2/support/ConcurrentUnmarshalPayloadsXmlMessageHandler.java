/*
 * Unmarshals a batch in parallel by submitting one task per message to a per-instance fixed pool
 * of 5 threads. It then waits on the futures in submission order, so the returned holders keep the
 * input order. Because unmarshalPayload catches its own failures, bad payloads normally come back
 * as "Exception" holders rather than failed futures.
 */
package com.quasavex.nuke.common.module.xmlmessageV2.support;

import com.quasavex.nuke.common.module.xmlmessageV2.XmlMessage;
import com.quasavex.nuke.common.module.xmlmessageV2.XmlMessageHolder;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Unmarshal payload concurrently
 */
public abstract class ConcurrentUnmarshalPayloadsXmlMessageHandler extends AbstractXmlMessageHandler {
	private ThreadPoolExecutor unmarshalExecutorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);

	@Override
	protected List<XmlMessageHolder> unmarshalPayloads(final List<XmlMessage> xmlMessages) {
		List<Future<XmlMessageHolder>> fuList = Lists.newArrayList();
		for (final XmlMessage xmlMessage : xmlMessages) {
			Future<XmlMessageHolder> fu = unmarshalExecutorService.submit(new Callable<XmlMessageHolder>() {
				@Override
				public XmlMessageHolder call() throws Exception {
					return unmarshalPayload(xmlMessage);
				}
			});

			fuList.add(fu);
		}

		List<XmlMessageHolder> xmlMessageHolders = Lists.newArrayList();
		for (Future<XmlMessageHolder> fu : fuList) {
			try {
				XmlMessageHolder xmlMessageHolder = fu.get();

				// Null holders are dropped, so the result can be shorter than the input.
				if (xmlMessageHolder != null) {
					xmlMessageHolders.add(xmlMessageHolder);
				}
			} catch (Exception e) {
				// A failed or interrupted wait aborts the whole batch; handle then never reaches
				// deletion or carrying for this group.
				throw new IllegalStateException("Concurrence process failed", e);
			}
		}

		return xmlMessageHolders;
	}

	/**
	 * Raising the maximum first keeps the core size from ever exceeding it. Going from 5 to 8 sets
	 * max 8, core 8, max 8; going from 5 to 3 keeps max 5, sets core 3, then max 3, so neither
	 * setter rejects the change.
	 */
	public void setUnmarshalThreadPoolSize(int poolSize) {
		unmarshalExecutorService.setMaximumPoolSize(Math.max(poolSize, unmarshalExecutorService.getMaximumPoolSize()));
		unmarshalExecutorService.setCorePoolSize(poolSize);
		unmarshalExecutorService.setMaximumPoolSize(poolSize);
	}
}
