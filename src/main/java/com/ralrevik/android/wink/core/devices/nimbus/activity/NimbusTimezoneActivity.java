/*
 * Lets the user pick a time zone city for one dial of a cloud clock. onCreate loads the full city
 * list and resolves the clock from the "object_key" extra and the dial from "dial_index". onResume
 * and every change to the search text rebuild the list through loadContent, which filters by
 * mQuery. Tapping a row writes that city's zone id into the dial's channel configuration and sends
 * the whole clock as an update. Either outcome closes the screen through onBackPressed, which
 * returns the clock's key when a clock is held.
 */
package com.ralrevik.android.wink.core.devices.nimbus.activity;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.nimbus.CloudClock;
import com.ralrevik.android.wink.api.nimbus.Dial;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.adapter.SectionedBaseAdapter;
import com.ralrevik.android.wink.core.devices.nimbus.adapter.TimezoneAdapter;
import com.ralrevik.android.wink.core.model.TimeZoneCity;
import com.ralrevik.android.wink.core.util.TimezoneUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;

public class NimbusTimezoneActivity extends BaseActivity {

    public ArrayList<TimeZoneCity> mTimeZoneCities;
    public ArrayList<TimeZoneCity> mFilteredCities;
    public CloudClock mCloudClock;
    /**
     * Defaults to 0 when the intent has no "dial_index", and is used directly as an index into the
     * clock's dials.
     */
    public int dialIndex;

    public TimezoneAdapter mAdapter;
    /**
     * Null until the search text first changes; after that, cleared text is an empty string, which
     * still goes through the filter.
     */
    public String mQuery;

    @Override
    public void onBackPressed() {
        // With no clock held, no result is set, so the caller gets the default RESULT_CANCELED.
        if (mCloudClock != null) {
            Intent data = new Intent();
            data.putExtra("object_key", mCloudClock.getKey());
            setResult(Activity.RESULT_OK, data);
        }

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithToolbar(R.layout.listview_layout);
        ListView listView = (ListView) findViewById(R.id.listview);
        mTimeZoneCities = TimezoneUtil.getTimeZoneCities(getApplicationContext());
        listView.setOnItemClickListener(new TimezoneClickListener());

        String objectKey = getIntent().getStringExtra("object_key");
        // If no clock is resolved here, row clicks are ignored later.
        mCloudClock = (CloudClock) WinkDevice.retrieve(objectKey);
        dialIndex = getIntent().getIntExtra("dial_index", 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        loadContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        AutoCompleteTextView editText = (SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text);
        editText.setTextColor(getResources().getColor(R.color.white));
        editText.setHintTextColor(getResources().getColor(R.color.wink_light_slate));

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is consumed with no action, since filtering already happens on each text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mQuery = newText;
                loadContent();
                return true;
            }
        });

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        return super.onCreateOptionsMenu(menu);
    }

    public final void loadContent() {
        ListView listView = (ListView) findViewById(R.id.listview);

        if (mQuery == null) {
            // With no query, the full list is shared as it is, and city times are not recomputed.
            mFilteredCities = mTimeZoneCities;
        } else {
            mFilteredCities = new ArrayList<TimeZoneCity>();
            for (TimeZoneCity city : mTimeZoneCities) {
                // Each city's current time is recomputed before the match test, whether or not the
                // city is kept.
                city.computeCurrentTime();
                if (city.matchesQuery(mQuery)) {
                    mFilteredCities.add(city);
                }
            }
        }
        // A fresh adapter is built for every call, including every keystroke.
        mAdapter = new TimezoneAdapter(this, mFilteredCities);
        listView.setAdapter(mAdapter);
    }

    public class TimezoneClickListener implements AdapterView.OnItemClickListener {

        private TimezoneClickListener() {}

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            // The adapter maps the flat list position to a section and row, and only the row is
            // used to index mFilteredCities.
            SectionedBaseAdapter.SectionRowIndex sectionRowIndex = mAdapter.getSectionRowIndex(pos);

            if (mCloudClock == null) {
                return;
            }
            TimeZoneCity timeZoneCity = mFilteredCities.get(sectionRowIndex.getRow());
            Dial dial = mCloudClock.dials[dialIndex];
            // Changes the dial object inside the clock before the update request is sent.
            dial.channel_configuration.timezone = timeZoneCity.getTimeZoneID();

            mCloudClock.dials[dialIndex] = dial;
            mCloudClock.update(getApplicationContext(), new WinkDevice.ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice object) {
                    if (isPresent()) {
                        // The clock returned by the server replaces the held one, so onBackPressed
                        // returns its key.
                        mCloudClock = (CloudClock) object;
                        onBackPressed();
                    }
                }

                @Override
                public void onFailure(Throwable error, String failure) {
                    // On failure, the toast is shown and the screen still closes with the local
                    // clock's key as its result.
                    Utils.showToast(getContext(), R.string.failure_settings);
                    onBackPressed();
                }
            });
        }
    }
}
