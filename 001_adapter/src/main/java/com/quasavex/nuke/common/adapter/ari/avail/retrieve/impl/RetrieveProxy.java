/*
 * Sends ARI change retrieval calls to a remote service at a caller-given address. Each call builds
 * a new availability or daily service proxy, gives it the shared service client and the address
 * with the retrieve suffix appended, then delegates to it. getChanges and getAvailabilityChange
 * use the availability proxy; getDailyChange uses the daily one. The service client must be set
 * before any call.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl;

import com.quasavex.nuke.ari.ServiceClient;
import com.quasavex.nuke.ari.client.RetrieveAvailabilityChangeServiceProxy;
import com.quasavex.nuke.ari.client.RetrieveDailyChangeServiceProxy;
import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.DailyUpdate;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveProxy;

import java.util.List;

import org.springframework.beans.factory.annotation.Required;

public class RetrieveProxy implements IRetrieveProxy
{

	private static final String RETRIEVE_URL_POSTFIX = "/retrieve";

	/**
	 * Suffix appended to every address; it defaults to /retrieve and can be replaced through its
	 * setter.
	 */
	private String retrieveUrlPostfix = RETRIEVE_URL_POSTFIX;

	private ServiceClient serviceClient;

	@Override
	public List<ARIChange> getChanges(String address, List<RetrieveChangeCriteria> criterias, Contract contract)
	{
		return createRetrieveAvailabilityChangeServiceProxy(address).getChanges(criterias, contract);
	}

	@Override
	public AvailabilityUpdate getAvailabilityChange(String address, RetrieveChangeCriteria criteria, Contract contract)
	{
		return createRetrieveAvailabilityChangeServiceProxy(address).getAvailabilityChange(criteria, contract);
	}

	@Override
	public DailyUpdate getDailyChange(String address, RetrieveChangeCriteria criteria, Contract contract)
	{
		return createRetrieveDailyChangeServiceProxy(address).getDailyChange(criteria, contract);
	}

	/**
	 * A fresh proxy is built per call, so nothing about one address carries over to the next call.
	 */
	protected RetrieveDailyChangeServiceProxy createRetrieveDailyChangeServiceProxy(String address)
	{
		RetrieveDailyChangeServiceProxy proxy = new RetrieveDailyChangeServiceProxy();
		proxy.setServiceClient(serviceClient);
		proxy.setUrl(toRetrieveUrl(address));
		return proxy;
	}

	protected RetrieveAvailabilityChangeServiceProxy createRetrieveAvailabilityChangeServiceProxy(String address)
	{
		RetrieveAvailabilityChangeServiceProxy proxy = new RetrieveAvailabilityChangeServiceProxy();
		proxy.setServiceClient(serviceClient);
		proxy.setUrl(toRetrieveUrl(address));
		return proxy;
	}

	/**
	 * Plain concatenation: the address svc with the default suffix gives svc/retrieve.
	 */
	protected String toRetrieveUrl(String address)
	{
		return address + retrieveUrlPostfix;
	}

	/**
	 * Every proxy built here receives this client, so it must be set before the first retrieval
	 * call.
	 */
	@Required
	public void setServiceClient(ServiceClient serviceClient)
	{
		this.serviceClient = serviceClient;
	}

	public void setRetrieveUrlPostfix(String retrieveUrlPostfix)
	{
		this.retrieveUrlPostfix = retrieveUrlPostfix;
	}

}
