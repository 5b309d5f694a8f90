/*
 * A sprinkler panel that either lists the sprinkler's zones under a routine header or shows a
 * reconnect message, depending on the sprinkler's linked service. Construction inflates the layout
 * and wires the reconnect button. setSprinkler then stores the sprinkler, switches between the two
 * layouts and builds a fresh adapter holding one zone section. That section shows a header with
 * the recent routine, one row per zone with its watering status, and a button that opens the
 * routine picker for this sprinkler.
 */
package com.ralrevik.android.wink.core.devices.sprinkler.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.api.sprinkler.Sprinkler;
import com.ralrevik.android.wink.api.sprinkler.Zone;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.sprinkler.settings.RoutinesFragment;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.SectionedListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SprinklerView extends RelativeLayout {
    /**
     * Replaced by a new instance on each setSprinkler call.
     */
    public SectionalAdapter mAdapter;

    /**
     * Still false while inflateView runs from a constructor, so the reconnect button starts
     * visible until setIsKiosk is called.
     */
    public boolean mKiosk;
    public ViewGroup mSprinklerLayout;
    public ViewGroup mReconnectLayout;

    public Sprinkler mSprinkler;
    public SectionedListView mListView;

    public class ZoneSection extends Section {
        public List<Zone> mZoneList = new ArrayList<>();

        public ZoneSection(Context context) {
            super(context);
            // Zones are read once when the section is built; since setSprinkler builds a new
            // section, a new sprinkler gets its own zone list.
            mZoneList = mSprinkler.retrieveSortedZones();
        }

        @Override
        public String getRowViewType(int position) {
            // With three zones there are five rows: row 0 is the header, rows 1 to 3 show zones 0
            // to 2, and row 4 is the schedule button.
            if (position == 0) {
                return "SprinklerHeaderListViewItem";
            } else if (position == getRowCount()-1) {
                return "ButtonListViewItem-Action";
            }
            return "IconTextDetailListViewItem-Lined";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Lined", "SprinklerHeaderListViewItem", "ButtonListViewItem-Action"};
        }

        // Header row, one row per zone, then the schedule button
        @Override
        public int getRowCount() {
            return mZoneList.size() + 2;
        }

        @Override
        public View getRowView(final int position, final View convertView, ViewGroup parent) {
            if (position == 0) {
                // A recycled view of any other type is not reused; a new header item is built
                // instead.
                SprinklerHeaderListViewItem row = convertView instanceof SprinklerHeaderListViewItem
                        ? (SprinklerHeaderListViewItem) convertView : new SprinklerHeaderListViewItem(mContext);
                row.setRoutine(mSprinkler.recentRoutine());
                return row;
            } else if (position == getRowCount() -1) {
                return mFactory.getButtonListViewItem(convertView, getString(R.string.select_schedule),
                                                        R.layout.listview_item_action_button,
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                Bundle bundle = new Bundle();
                                                                // The routine picker looks the sprinkler up by this
                                                                // id from its arguments.
                                                                bundle.putString("object_id", mSprinkler.getId());
                                                                GenericFragmentWrapperActivity.startWithFragment(getContext(), RoutinesFragment.class, bundle);
                                                            }
                                                        });
            } else {
                Zone zone = mZoneList.get(position - 1);
                // Stays 0 when there is no recent routine, so the next-watering branch below is
                // never taken for such zones.
                long time = 0;
                int color = R.color.wink_light_slate;
                int subTitleColor = R.color.wink_light_slate;
                int res = 0;
                if (mSprinkler.recentRoutine() != null) {
                    time = mSprinkler.recentRoutine().startTimeForZone(zone);
                }
                String subTitle = null;
                // Status is checked in this order: a running zone first, then a start time still
                // in the future, then a zone with no "active_updated_at" value, then one that ran
                // before.
                if (zone.getDisplayBooleanValue("active")) {
                    res = R.drawable.rachio_small_watering;
                    long remaining = mSprinkler.recentRoutine() != null
                            ? mSprinkler.recentRoutine().secondsRemainingForZone(zone) : 0;
                    color = R.color.wink_blue;
                    subTitleColor = R.color.wink_blue;
                    // Shows whole minutes, rounded down; for example, 150 seconds left shows as 2.
                    subTitle = String.format(getContext().getString(R.string.running_remaining),
                                                    remaining / 60);
                } else if (time > (System.currentTimeMillis() / 1000)) {
                    res = R.drawable.rachio_small_next;
                    color = R.color.wink_dark_slate;
                    Date dateString = new Date(time * 1000);
                    subTitle = String.format(getString(R.string.next_watering),
                                                BaseUtils.getTimeDayString(getContext(), dateString));
                } else {
                    // Such zones get the inactive icon and no subtitle.
                    if (zone.getDisplayLongValueAllowNull("active_updated_at") == null) {
                        res = R.drawable.rachio_small_inactive;
                    } else {
                        res = R.drawable.rachio_small_watered;
                        Date timeDate = new Date(zone.getDisplayLongValue("active_changed_at") * 1000);
                        String relDate = BaseUtils.getRelativeDateString(getContext(), timeDate, false);
                        subTitle = String.format(getContext().getString(com.norrefen.common.R.string.ago_format), relDate);
                    }
                }
                // The subtitle is null in the inactive and no-subtitle cases, and its color stays
                // slate except for a running zone.
                return mFactory.getIconDetailTextListViewItem(convertView, R.layout.listview_item_icon_text_detail_lined,
                                                                        zone.name, color, subTitle, subTitleColor,
                                                                        null, res, 0, false);
            }
        }
    }

    public SprinklerView(Context context) {
        super(context);
        inflateView();
    }

    public SprinklerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView();
    }

    public void createAdapter() {
        mAdapter = new SectionalAdapter(mListView);
        // The zone section reads mSprinkler in its constructor, so setSprinkler assigns the
        // sprinkler before calling this.
        mAdapter.addSection(new ZoneSection(getContext()), null);

        mListView.setAdapter(mAdapter);
        // The adapter also handles item clicks for the list.
        mListView.setOnItemClickListener(mAdapter);

        mAdapter.setStyle(SectionedListViewItem.Style.PLAIN);
        mAdapter.onAdapterAttached();
    }

    public void inflateView() {
        // Attaches the inflated layout to this view, so the lookups below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.sprinkler_view, this, true);
        mReconnectLayout = (ViewGroup) findViewById(R.id.sprinkler_v2_message_layout);
        mSprinklerLayout = (ViewGroup) findViewById(R.id.sprinkler_v2_layout);
        mListView = (SectionedListView) findViewById(R.id.sprinkler_listview);

        Button reconnect = (Button) findViewById(R.id.sprinkler_reconnect_button);
        reconnect.setVisibility(mKiosk ? GONE : VISIBLE);
        reconnect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens provisioning for the first code in RACHIO_UPCS, passing the same code as
                // the "upc" extra.
                Intent intent = new Intent(getContext(), Product.getProvisioningActivityClass(User.retrieveAuthUser(), Product.RACHIO_UPCS[0]));
                intent.putExtra("upc", Product.RACHIO_UPCS[0]);
                getContext().startActivity(intent);
            }
        });
    }

    public void setIsKiosk(boolean kiosk) {
        mKiosk = kiosk;
        // Looks the button up again rather than keeping a field, and applies the flag after
        // construction.
        findViewById(R.id.sprinkler_reconnect_button).setVisibility(mKiosk ? GONE : VISIBLE);
    }

    public void setSprinkler(Sprinkler sprinkler) {
        mSprinkler = sprinkler;

        // When no linked service is cached, both layouts keep the visibility set by the layout
        // file, and the adapter is still built.
        LinkedService linkedService =
                (LinkedService) CacheableApiElement.retrieve("linked_service", sprinkler.getLinkedServiceId());
        if (linkedService != null) {
            // A "rachio" service shows the reconnect message and hides the zone list; any other
            // service shows the list.
            if (linkedService.service.equals("rachio")) {
                mReconnectLayout.setVisibility(VISIBLE);
                mSprinklerLayout.setVisibility(GONE);
            } else {
                mReconnectLayout.setVisibility(GONE);
                mSprinklerLayout.setVisibility(VISIBLE);
            }
        }
        createAdapter();
    }
}
