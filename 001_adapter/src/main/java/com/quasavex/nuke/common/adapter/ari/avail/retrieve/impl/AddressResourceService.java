/*
 * Looks up ARI service addresses through an APS client, keyed by the supplier code in upper case.
 * getAddresses reads every position under the supplier prefix, while getAddress reads the single
 * entry keyed by that prefix plus the hotel code. Any runtime failure is logged with its stack
 * trace to the performance tracer and then rethrown unchanged. The URL is kept in a field so that
 * a client injected later receives the same URL.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl;

import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IAddressResourceService;
import com.quasavex.nuke.common.module.aps.APSClient;
import com.quasavex.nuke.common.module.performance.log.PerfDuration;
import com.quasavex.nuke.common.module.performance.log.PerfParameter;
import com.quasavex.nuke.common.module.performance.log.PerfParameters;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.Config;
import com.quasavex.nuke.common.module.spring.annotation.TraceParameter;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.quasavex.nuke.common.module.utils.ThrowableUtils;

import java.util.Map;

@TraceWatch
public class AddressResourceService implements IAddressResourceService
{

	/**
	 * Configuration key from which setURL receives its value.
	 */
	public static final String ADDRESS_RESOURCE_URL = "address.resource.url";

	private APSClient client = new APSClient();

	private String url;

	public AddressResourceService()
	{
	}

	public AddressResourceService(String url)
	{
		this();
		this.setURL(url);
	}

	@Override
	@PerfDuration(action = "query", target = "APS")
	@PerfParameter(name = "supplier", value = "{0}")
	@TraceParameter("{0}")
	public Map<String, String> getAddresses(String supplierCode)
	{
		try
		{
			return client.getPositions(buildRetrieveKey(supplierCode));

		}
		catch (RuntimeException e)
		{
			// Records the failure before rethrowing, so the caller still sees the original
			// exception.
			PerfTracer.get().error("APSGetError.reason", ThrowableUtils.getStackTrace(e));
			throw e;
		}
	}

	@Override
	@PerfDuration(action = "query", target = "APS")
	@PerfParameters(
	{ @PerfParameter(name = "supplier", value = "{0}"), @PerfParameter(name = "hotel", value = "{1}") })
	@TraceParameter(
	{ "{0}", "{1}" })
	public String getAddress(String supplierCode, String hotelCode)
	{
		try
		{
			// Example: supplier abc and hotel H1 give the key ari.ABC.H1; the hotel code is not
			// upper-cased.
			return client.getSinglePosition(buildRetrieveKey(supplierCode) + hotelCode);
		}
		catch (RuntimeException e)
		{
			PerfTracer.get().error("APSGetError.reason", ThrowableUtils.getStackTrace(e));
			throw e;
		}
	}

	/**
	 * Rejects a null supplier code; otherwise yields the prefix with a trailing dot, e.g. ari.ABC.
	 * for abc.
	 */
	protected String buildRetrieveKey(String supplierCode)
	{
		if (supplierCode == null)
		{
			throw new IllegalArgumentException("Supplier code is required");
		}
		return "ari." + supplierCode.toUpperCase() + ".";
	}

	@Config(ADDRESS_RESOURCE_URL)
	public void setURL(String url)
	{
		this.url = url;
		client.setUrl(url);
	}

	/**
	 * Pushes the stored URL into the new client, so the client ends with the configured URL
	 * whichever of setURL and setClient runs first.
	 */
	public void setClient(APSClient client)
	{
		this.client = client;
		this.client.setUrl(this.url);
	}

}
