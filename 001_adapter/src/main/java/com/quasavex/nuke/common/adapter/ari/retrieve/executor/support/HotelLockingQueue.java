/*
 * Keeps one lock per hotel code as a key in a Guava loading cache. A lock is dropped when
 * releaseLock finds the hotel code inside a job result, or when the entry expires under the cache
 * spec, one hour after write by default. tryLock and releaseLock share the instance monitor, so
 * the check and the insert in tryLock cannot interleave with a release. getLocks returns a
 * snapshot of the held hotel codes.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.executor.support;

import com.quasavex.nuke.common.adapter.ari.retrieve.IUpdateTask;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotelLockingQueue implements ILockingQueue {
	private final static Logger		log				= LoggerFactory.getLogger(HotelLockingQueue.class);
	
	/**
	 * Parsed by CacheBuilder.from as a CacheBuilderSpec; setExpiredSpec accepts the same format.
	 */
	private static final String		DEAULT_EXPIRED_SPEC		= "expireAfterWrite=1h";
	
	private static final String		SIGN			= "";
	
	/**
	 * Only key presence matters: the loader stores the SIGN marker for every key, and no code
	 * reads the value back.
	 */
	private LoadingCache<String, String> hotelCodes = buildHotelCodes(DEAULT_EXPIRED_SPEC);
	
	/**
	 * Locks the task's hotel if it is not locked yet; the lock expires according to the cache spec.
	 */
	@Override
	public synchronized boolean tryLock(IUpdateTask task) {
		if (this.hotelCodes.getIfPresent(task.getHotelCode()) == null) {
			// refresh runs the loader for the absent key, which puts the marker in the cache and
			// starts its expiry clock.
			this.hotelCodes.refresh(task.getHotelCode());
			log.info("Locked on hotel [{}] with task key [{}]", task.getHotelCode(), task.getIdentity());
			return true;
		}
		return false;
	}

	@Override
	public synchronized void releaseLock(Map<String, Object> jobResult) {
		if (MapUtils.isEmpty(jobResult)) {
			return;
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> properties = (Map<String, Object>) jobResult.get("properties");
		if (properties == null) {
			return;
		}

		String hotelCode = (String) properties.get("retrieve.hotelCode");

		if (this.hotelCodes.getIfPresent(hotelCode) != null) {
			this.hotelCodes.invalidate(hotelCode);
			log.info("Release lock on hotel [{}] with task key [{}]", hotelCode, jobResult.get("key"));
		}
	}

	@Override
	public Collection<?> getLocks() {
		return Sets.newHashSet(this.hotelCodes.asMap().keySet());
	}

	private LoadingCache<String, String> buildHotelCodes(String spec) {
		return CacheBuilder.from(spec).build(new CacheLoader<String, String>() {
			@Override
			public String load(String key) throws Exception {
				return SIGN;
			}
		});
	}

	public void setExpiredSpec(String expiredSpec) {
		ConcurrentMap<String, String> map = this.hotelCodes.asMap();
		// The new cache starts empty, so existing locks are copied over. putAll counts as a fresh
		// write, so each copied lock's expiry restarts under the new spec.
		this.hotelCodes = buildHotelCodes(expiredSpec);
		this.hotelCodes.putAll(map);
	}

}
