/*
 * Pulls supplier changes through a retrieve proxy and pushes non-empty availability and daily
 * updates to the update services. retrieveChanges lists the changed hotels.
 * retrieveUpdateAvailability and retrieveUpdateDaily each fetch the update for one criteria, then
 * hand it to updateAvailability or updateDaily. Every proxy call runs in a callable passed to
 * PerfTracer's duration, which also records a change count, and protected no-op hooks sit around
 * each fetch for subclasses. Each Contract sent with a call is built from the channel code and the
 * target's supplier code.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl;

import com.quasavex.nuke.ari.UpdateAvailabilityService;
import com.quasavex.nuke.ari.UpdateDailyService;
import com.quasavex.nuke.ari.model.ARIChange;
import com.quasavex.nuke.ari.model.AvailabilityUpdate;
import com.quasavex.nuke.ari.model.Contract;
import com.quasavex.nuke.ari.model.DailyUpdate;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IAddressResourceService;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveProxy;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateService;
import com.quasavex.nuke.common.adapter.ari.retrieve.service.RetrieveTarget;
import com.quasavex.nuke.common.module.performance.log.PerfParameter;
import com.quasavex.nuke.common.module.performance.log.PerfParameters;
import com.quasavex.nuke.common.module.performance.log.PerfTracer;
import com.quasavex.nuke.common.module.spring.annotation.TraceParameter;
import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.stereotype.Service;

@TraceWatch
@Service("retrieveUpdateService")
public class RetrieveUpdateService implements IRetrieveUpdateService
{
	protected final Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Counter names recorded through PerfTracer: the number of changed hotels, of room stays and
	 * of single daily updates that the proxy returns.
	 */
	private static final String CHANGE_HOTELS = "change.hotel.cnt";
	private static final String CHANGE_AVAIL = "change.avail.cnt";
	private static final String CHANGE_DAILY = "change.daily.cnt";
	
	protected String channelCode;
	
	protected IRetrieveProxy retrieveProxy;
	
	protected IAddressResourceService addressResouceService;
	
	protected UpdateAvailabilityService updateAvailabilityService;
	
	protected UpdateDailyService updateDailyService;
	
	@Override
	@PerfParameters({
		@PerfParameter(name="supplier", value="{0}.supplierCode"),
		@PerfParameter(name="plugin", value="{0}.address")
	})
	@TraceParameter({"{0}.supplierCode", "{0}.address"})
	public List<ARIChange> retrieveChanges(final RetrieveTarget retrieveTarget, final Collection<RetrieveChangeCriteria> criterias)
	{
		// The proxy result is returned through duration, keyed by the upper-cased supplier code
		// plus "APT". A code of "abc" gives "ABCAPT", and a null code gives "nullAPT" because
		// upperCase passes null through.
		return PerfTracer.get()
				.duration("req", 
						StringUtils.upperCase(retrieveTarget.getSupplierCode()) + "APT", 
						new Callable<List<ARIChange>>()
						{
							@Override
							public List<ARIChange> call() throws Exception
							{
								// The criteria collection is copied into a new list because the
								// proxy takes a List. The target's address is passed along with
								// the criteria and the contract.
								List<ARIChange> changes = retrieveProxy.getChanges(retrieveTarget.getAddress(), Lists.newArrayList(criterias), new Contract(channelCode, retrieveTarget.getSupplierCode()));
								
								// A null result is counted as zero changed hotels and is returned
								// as null, not as an empty list.
								if(changes == null)
								{
									PerfTracer.get().count(CHANGE_HOTELS, 0);
								}
								else
								{
									PerfTracer.get().count(CHANGE_HOTELS, changes.size());
								
									for(ARIChange change : changes)
									{
										// Writes one trace message per change, keyed by hotel code
										// and holding the date span as start~end. Two changes for
										// the same hotel share one key.
										PerfTracer.get().message("retrieve.change." + change.getHotelCode(), change.getDateSpan().getStart() + "~" + change.getDateSpan().getEnd());
									}
								}
								return changes;
							}
				});
	}
	
	@Override
	@PerfParameters({
		@PerfParameter(name="supplier", value="{0}.supplierCode"),
		@PerfParameter(name="plugin", value="{0}.address"),
		@PerfParameter(name="hotel", value="{1}.hotelCode"),
		@PerfParameter(name="retireve.type", value="{1}.type"),
		@PerfParameter(name="retrieve.since", value="{1}.since"),
		@PerfParameter(name="retrieve.start", value="{1}.dateSpan.start"),
		@PerfParameter(name="retrieve.end", value="{1}.dateSpan.end"),
	})
	@TraceParameter({"{0}.supplierCode", "{0}.address", "{1}.hotelCode", "{1}.type", "{1}.since"})
	public void retrieveUpdateAvailability(RetrieveTarget retrieveTarget, RetrieveChangeCriteria criteria)
	{
		// Fetches first, then pushes. updateAvailability skips the push when nothing changed, so a
		// null update from the proxy ends quietly here.
		AvailabilityUpdate update = retrieveAvailability(retrieveTarget, criteria);
		updateAvailability(retrieveTarget.getSupplierCode(), update);
	}
	
	@Override
	@PerfParameters({
		@PerfParameter(name="supplier", value="{0}.supplierCode"),
		@PerfParameter(name="plugin", value="{0}.address"),
		@PerfParameter(name="hotel", value="{1}.hotelCode"),
		@PerfParameter(name="retireve.type", value="{1}.type"),
		@PerfParameter(name="retrieve.since", value="{1}.since"),
		@PerfParameter(name="retrieve.start", value="{1}.dateSpan.start"),
		@PerfParameter(name="retrieve.end", value="{1}.dateSpan.end"),
	})
	@TraceParameter({"{0}.supplierCode", "{0}.address", "{1}.hotelCode", "{1}.type", "{1}.since"})
	public void retrieveUpdateDaily(RetrieveTarget retrieveTarget, RetrieveChangeCriteria criteria)
	{
		// Uses the same fetch-then-push order as availability, through the daily proxy call and
		// updateDailyService.
		DailyUpdate update = retrieveDaily(retrieveTarget, criteria);
		updateDaily(retrieveTarget.getSupplierCode(), update);
	}

	protected AvailabilityUpdate retrieveAvailability(final RetrieveTarget retrieveTarget, final RetrieveChangeCriteria criteria) 
	{
		return PerfTracer.get()
				.duration("req", 
						StringUtils.upperCase(retrieveTarget.getSupplierCode()) + "APT", 
						new Callable<AvailabilityUpdate>()
						{
							@Override
							public AvailabilityUpdate call() throws Exception
							{
								// The hooks run inside the callable, so a subclass's work there
								// falls under the same duration entry as the proxy call.
								beforeRetrieveAvailability(retrieveTarget, criteria);
								AvailabilityUpdate availabilityUpdate = retrieveProxy.getAvailabilityChange(retrieveTarget.getAddress(), criteria, new Contract(channelCode, retrieveTarget.getSupplierCode()));
								afterRetrieveAvailability(retrieveTarget, criteria, availabilityUpdate);
								
								// A null update or a null room-stay list records zero. An empty
								// list records its size, which is also zero.
								if(availabilityUpdate == null || availabilityUpdate.getRoomStays() == null)
								{
									PerfTracer.get().count(CHANGE_AVAIL, 0);
								}
								else
								{
									PerfTracer.get().count(CHANGE_AVAIL, availabilityUpdate.getRoomStays().size());
								}
								return availabilityUpdate;
							}
				});
	}
	
	public void updateAvailability(String supplierCode, AvailabilityUpdate availabilityUpdate) 
	{
		// CollectionUtils.isEmpty treats a null list as empty, so only an update with at least one
		// room stay reaches updateAvailabilityService.
		if(availabilityUpdate == null || CollectionUtils.isEmpty(availabilityUpdate.getRoomStays()))
		{
			log.info("No availability changed");
		}
		else
		{
			log.info("Retrieve [{}] changed availability", availabilityUpdate.getRoomStays().size());
			// The contract is rebuilt from the channel code and the given supplier code, not taken
			// from a retrieve target.
			updateAvailabilityService.updateAvailability(availabilityUpdate, new Contract(channelCode, supplierCode));
		}
	}

	protected DailyUpdate retrieveDaily(final RetrieveTarget retrieveTarget, final RetrieveChangeCriteria criteria) 
	{
		return PerfTracer.get()
				.duration("req", 
						StringUtils.upperCase(retrieveTarget.getSupplierCode()) + "APT", 
						new Callable<DailyUpdate>()
						{
							@Override
							public DailyUpdate call() throws Exception
							{
								beforeRetrieveDaily(retrieveTarget, criteria);
								DailyUpdate dailyUpdate = retrieveProxy.getDailyChange(retrieveTarget.getAddress(), criteria, new Contract(channelCode, retrieveTarget.getSupplierCode()));
								afterRetrieveDaily(retrieveTarget, criteria, dailyUpdate);
								
								// Mirrors the availability count: a null update or a null list
								// records zero.
								if(dailyUpdate == null || dailyUpdate.getSingleDailyUpdates() == null)
								{
									PerfTracer.get().count(CHANGE_DAILY, 0);
								}
								else
								{
									PerfTracer.get().count(CHANGE_DAILY, dailyUpdate.getSingleDailyUpdates().size());
								}
								return dailyUpdate;
							}
				});
	}
	
	public void updateDaily(String supplierCode, DailyUpdate dailyUpdate) 
	{
		// Only a daily update holding at least one single daily update is forwarded. Null and
		// empty lists only log.
		if(dailyUpdate == null || CollectionUtils.isEmpty(dailyUpdate.getSingleDailyUpdates()))
		{
			log.info("No daily changed");
		}
		else
		{
			log.info("Retrieve [{}] changed daily", dailyUpdate.getSingleDailyUpdates().size());
			updateDailyService.updateDaily(dailyUpdate, new Contract(channelCode, supplierCode));
		}
	}
	
	/**
	 * Empty hook called before the availability proxy call, for subclasses to override with access
	 * to the target and criteria.
	 */
	protected void beforeRetrieveAvailability(RetrieveTarget retrieveTarget, RetrieveChangeCriteria criteria) 
	{
		
	}
	
	/**
	 * Empty hook that gets the fetched update, which may be null, before it is counted and
	 * returned.
	 */
	protected void afterRetrieveAvailability(RetrieveTarget retrieveTarget, RetrieveChangeCriteria criteria,	AvailabilityUpdate availabilityUpdate) 
	{
		
	}
	
	/**
	 * Daily counterparts of the availability hooks, called at the same points around
	 * getDailyChange.
	 */
	protected void beforeRetrieveDaily(RetrieveTarget retrieveTarget, RetrieveChangeCriteria criteria) 
	{
		
	}
	
	protected void afterRetrieveDaily(RetrieveTarget retrieveTarget, RetrieveChangeCriteria criteria, DailyUpdate dailyUpdate) 
	{
		
	}
	
	@Required
	public void setAddressResouceService(IAddressResourceService addressResouceService) 
	{
		this.addressResouceService = addressResouceService;
	}
	
	public void setChannelCode(String channelCode) 
	{
		this.channelCode = channelCode;
	}
	
	@Required
	public void setUpdateAvailabilityService(UpdateAvailabilityService updateAvailabilityService) 
	{
		this.updateAvailabilityService = updateAvailabilityService;
	}
	
	@Required
	public void setRetrieveProxy(IRetrieveProxy retrieveProxy) 
	{
		this.retrieveProxy = retrieveProxy;
	}
	
	@Required
	public void setUpdateDailyService(UpdateDailyService updateDailyService) 
	{
		this.updateDailyService = updateDailyService;
	}
}
