/*
 * Turns a retrieve task into RetrieveChangeCriteria, choosing between a full ("All") fetch and an
 * incremental one. isRetrieveAll forces a full fetch when the task asks for one, has never been
 * retrieved, or was last retrieved maxChangeHours or more ago (24 by default). For an incremental
 * fetch, toCriteria sets since to the last retrieval time moved back by offset seconds (60 by
 * default). The date span, length-of-stay candidates and request categories come from the task's
 * day offsets, maximum stay and properties.
 */
package com.quasavex.nuke.common.adapter.ari.avail.retrieve.impl;

import com.quasavex.nuke.ari.model.DateSpan;
import com.quasavex.nuke.ari.model.RetrieveChangeCriteria;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateTask;
import com.quasavex.nuke.common.adapter.ari.avail.retrieve.IRetrieveUpdateTaskConvertor;
import com.google.common.collect.Sets;

import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetrieveUpdateTaskConvertor implements IRetrieveUpdateTaskConvertor
{
	protected final Logger log = LoggerFactory.getLogger(getClass());
	
	private static final Integer DEFAULT_MAX_CHANGE_HOURS = 24;
	private static final Integer DEFAULT_OFFSET = 60;
	
	private Integer maxChangeHours = DEFAULT_MAX_CHANGE_HOURS;
	/**
	 * Seconds subtracted from the last retrieval time, so each incremental window overlaps the one
	 * before. With 60, a task last retrieved at 10:00:00 asks for changes since 09:59:00.
	 */
	private Integer offset = DEFAULT_OFFSET;
	
	public void setMaxChangeHours(Integer maxChangeHours) 
	{
		this.maxChangeHours = maxChangeHours;
	}
	
	public void setOffset(Integer offset) 
	{
		this.offset = offset;
	}
	
	@Override
	public boolean isRetrieveAll(IRetrieveUpdateTask retrieveTask)
	{
		if("All".equals(retrieveTask.getType()))
		{
			return true;
		}
		else if(retrieveTask.getLastRetrievedTime() == null || Hours.hoursBetween(retrieveTask.getLastRetrievedTime(), new DateTime()).getHours() >= maxChangeHours)
		{
			log.warn("Full refresh for task [{}] which is over [{}] hours", retrieveTask, maxChangeHours);
			return true;
		}
		return false;
	}

	@Override
	public RetrieveChangeCriteria toCriteria(IRetrieveUpdateTask task) 
	{
		Set<String> roomTypeCodes = getRoomTypeCodes(task);
		Set<String> ratePlanCodes = getRatePlanCodes(task);
		Long since = null;
		// Calling isRetrieveAll here also logs its warning when a stale task is upgraded to a full
		// fetch. since stays null for every "All" criteria.
		String type = isRetrieveAll(task) ? "All": task.getType();
		
		if(!"All".equals(type))
		{
			DateTime lastRetrievedTime = getSince(task);
			if(lastRetrievedTime != null)
			{
				since = lastRetrievedTime.getMillis();
			}
		}
		
		RetrieveChangeCriteria criteria = new RetrieveChangeCriteria();
		criteria.setType(type);
		criteria.setSince(since);
		criteria.setDateSpan(getDateSpan(task));
		criteria.setHotelCode(task.getHotelCode());
		criteria.setRoomTypeCodes(roomTypeCodes);
		criteria.setRatePlanCodes(ratePlanCodes);
		criteria.setLosCandidates(getLOSCandidates(task));
		criteria.setRequestCategories(getRequestCategories(task));
		criteria.setProperties(task.getProperties());
		
		return criteria;
	}
	
	protected <T extends IRetrieveUpdateTask> Set<String> getRequestCategories(T task)
	{
		Properties properties = task.getProperties();
		
		if(properties == null)
		{
			return null;
		}
		
		String text = properties.getProperty("request.categories");
		if(StringUtils.isBlank(text))
		{
			return null;
		}
		
		// Comma-separated values become a set without trimming, so "A,B,A" gives {A, B} while "A,
		// B" keeps " B" with its leading space.
		return Sets.newHashSet(text.split(","));
	}
	
	protected <T extends IRetrieveUpdateTask> DateTime getSince(T task)
	{
		DateTime since = task.getLastRetrievedTime();
		if(since != null)
		{
			since = since.minusSeconds(offset);
		}
		return since;
	}

	protected <T extends IRetrieveUpdateTask> DateSpan getDateSpan(T task)
	{
		// Day offsets count from today's local date, so startDay 0 and endDay 30 span today
		// through 30 days ahead.
		return new DateSpan(new LocalDate().plusDays(task.getStartDay()), new LocalDate().plusDays(task.getEndDay()));
	}
	
	protected <T extends IRetrieveUpdateTask> Set<String> getRatePlanCodes(T task)
	{
		return task.getRatePlanCodes();
	}
	
	protected <T extends IRetrieveUpdateTask> Set<String> getRoomTypeCodes(T task)
	{
		return task.getRoomTypeCodes();
	}
	
	protected Set<Integer> getLOSCandidates(IRetrieveUpdateTask task) 
	{
		Set<Integer> losCandidates = null;
		if(task.getMaxLengthOfStay() != null)
		{
			losCandidates = Sets.newHashSet();
			// A maximum of 3 gives {1, 2, 3}. Zero or a negative maximum gives an empty set, while
			// a null maximum leaves the result null.
			for(int i=1; i<=task.getMaxLengthOfStay(); i++)
			{
				losCandidates.add(i);
			}
		}
		return losCandidates;
	}
}
