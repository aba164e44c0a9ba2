/*
 * Supplies a hotel's room categories from a map given through setCategories, for the base filter's
 * all-categories case.
 */
package com.quasavex.nuke.example.storage;

import com.quasavex.nuke.common.adapter.ari.avail.RoomCategory;
import com.quasavex.nuke.common.adapter.storage3v2.retrieve.daily.filter.CategoryAllDailyChangeFilter;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/** The example's room categories per hotel, for retrieve criteria with category.all=true (set in storage.xml). */
public class ExampleCategoryAllDailyChangeFilter extends CategoryAllDailyChangeFilter {

    private Map<String, Collection<RoomCategory>> categories;

    @Override
    protected Collection<RoomCategory> getAllCategories(String hotelCode) {
        // An unknown hotel code yields an empty list instead of null. The map must be set first,
        // or this line throws a NullPointerException.
        Collection<RoomCategory> all = categories.get(hotelCode);
        return all == null ? Collections.<RoomCategory>emptyList() : all;
    }

    public void setCategories(Map<String, Collection<RoomCategory>> categories) {
        this.categories = categories;
    }
}
