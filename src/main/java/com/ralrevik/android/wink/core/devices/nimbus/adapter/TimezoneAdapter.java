/*
 * Lists time zone cities as a single section with an empty header and one kind of row. Each row
 * shows a city's display name and current time through ListItemFactory. The constructor keeps the
 * list it is given rather than a copy, so later changes to it show once the adapter is refreshed.
 */
package com.ralrevik.android.wink.core.devices.nimbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.adapter.SectionedBaseAdapter;
import com.ralrevik.android.wink.core.model.TimeZoneCity;
import com.ralrevik.android.wink.core.util.ListItemFactory;

import java.util.ArrayList;

public class TimezoneAdapter extends SectionedBaseAdapter {
    public ArrayList<TimeZoneCity> mTimezoneCities;
    public ListItemFactory factory;

    public TimezoneAdapter(Context context, ArrayList<TimeZoneCity> timezoneCities) {
        mTimezoneCities = timezoneCities;
        factory = new ListItemFactory(context);
    }

    @Override
    public int getSectionCount() {
        return 1;
    }

    @Override
    public int getRowCount(int section) {
        // The one section holds the whole list, so the section argument is not needed.
        return mTimezoneCities.size();
    }

    @Override
    public int getRowViewTypeCount() {
        return 1;
    }

    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        return factory.getEmptyHeaderListViewItem(convertView);
    }

    @Override
    public int getRowViewType(SectionRowIndex sectionRowIndex) {
        return 0;
    }

    @Override
    public View getRowView(SectionRowIndex sri, View convertView, ViewGroup parent) {
        // With a single section, the row number is used directly as the list index.
        TimeZoneCity city = mTimezoneCities.get(sri.getRow());
        return factory.getIconDetailTextListViewItem(convertView, city.getDisplayName(), city.getCurrentTime(), null, 0, R.color.wink_light_slate, false);
    }
}
