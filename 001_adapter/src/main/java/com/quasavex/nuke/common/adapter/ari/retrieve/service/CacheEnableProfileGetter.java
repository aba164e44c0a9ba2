/*
 * Puts an expiring in-memory cache in front of another ProfileGetter. Profiles are looked up per
 * supplier and hotel, only the misses are fetched from the delegate in one batch, and fetched
 * profiles are cached and merged into the result. Cache keys are the supplier code and hotel code
 * concatenated, which invalidation by hotel code relies on.
 */
package com.quasavex.nuke.common.adapter.ari.retrieve.service;

import com.quasavex.nuke.common.module.spring.annotation.TraceWatch;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Required;

@TraceWatch
public class CacheEnableProfileGetter implements ProfileGetter, CacheOperation {

    private static final int DEFAULT_CACHE_DURATION = 60;

    /**
     * Seconds an entry lives after it is written.
     */
    private Integer cacheDuration = DEFAULT_CACHE_DURATION;

    private Cache<String, Object> cache;

    private ProfileGetter profileGetter;

    public CacheEnableProfileGetter() {
        // Built with the default duration; setCacheDuration rebuilds it.
        this.cache = this.buildCache(this.cacheDuration);
    }

    @Override
    public Map<String, Map<String, Object>> getProfiles(Multimap<String, String> hotelCodes) {
        Map<String, Map<String, Object>> profiles = Maps.newHashMap();

        Multimap<String, String> fetchHotelCodes = HashMultimap.create();
        for (Entry<String, Collection<String>> each : hotelCodes.asMap().entrySet()) {
            String supplierCode = each.getKey();
            // Every requested supplier gets a map in the result, even when that map stays empty.
            profiles.put(supplierCode, Maps.<String, Object> newHashMap());
            for (String hotelCode : each.getValue()) {
                String cacheKey = supplierCode + hotelCode;
                Object profile = this.cache.getIfPresent(cacheKey);
                if (profile == null) {
                    fetchHotelCodes.put(supplierCode, hotelCode);
                } else {
                    profiles.get(supplierCode).put(hotelCode, profile);
                }
            }
        }

        if (!fetchHotelCodes.isEmpty()) {
            // Hotels the delegate does not return are absent from the result and are not cached,
            // so they are requested again on the next call.
            Map<String, Map<String, Object>> fetchedProfiles = this.profileGetter.getProfiles(fetchHotelCodes);
            for (Entry<String, Map<String, Object>> each : fetchedProfiles.entrySet()) {
                String supplierCode = each.getKey();
                for (Entry<String, Object> entry : each.getValue().entrySet()) {
                    String cacheKey = supplierCode + entry.getKey();
                    this.cache.put(cacheKey, entry.getValue());
                    profiles.get(supplierCode).put(entry.getKey(), entry.getValue());
                }
            }
        }

        return profiles;
    }

    @Override
    public void invalidate(String hotelCode) {
        // Matches by suffix, so the hotel is dropped under every supplier code.
        for (String cacheKey : this.cache.asMap().keySet()) {
            if (cacheKey.endsWith(hotelCode)) {
                this.cache.invalidate(cacheKey);
            }
        }
    }

    @Override
    public void invalidateAll() {
        this.cache.invalidateAll();
    }

    @Override
    public Set<String> getCacheKeys() {
        // Guava's asMap view, so the returned set reflects later cache changes.
        return this.cache.asMap().keySet();
    }

    protected Cache<String, Object> buildCache(Integer duration) {
        return CacheBuilder.newBuilder().expireAfterWrite(duration, TimeUnit.SECONDS).build();
    }

    @Required
    public void setProfileGetter(ProfileGetter profileGetter) {
        this.profileGetter = profileGetter;
    }

    /**
     * Replaces the cache and discards every current entry; the new duration applies only to
     * entries written from here on.
     */
    public void setCacheDuration(Integer cacheDuration) {
        this.cacheDuration = cacheDuration;
        this.cache.cleanUp();
        this.cache = this.buildCache(cacheDuration);
    }

}
