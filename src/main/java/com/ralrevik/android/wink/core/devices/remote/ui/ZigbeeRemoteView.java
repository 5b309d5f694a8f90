/*
 * Shows a four-button remote as a grouped list. The sections, in order, are: the button control
 * itself, one row per button shortcut, a single lights-group row, and a logo. configure stores the
 * remote, the robots per button, the pager fragment and the kiosk flag in fields that every
 * section reads when it draws rows or handles clicks. It also refreshes the adapter so that
 * section row counts follow the remote's current mode. A button press either changes the linked
 * group's brightness locally and sends it, or fires the robot bound to that button. A banner
 * tracks the remote's "ready" flag.
 */
package com.ralrevik.android.wink.core.devices.remote.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.remote.Remote;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.remote.RemoteLightsSelectionFragment;
import com.ralrevik.android.wink.core.devices.remote.RemoteShortcutSelectionFragment;
import com.ralrevik.android.wink.core.listviewitem.IconListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.bannerview.BannerView;
import com.ralrevik.android.wink.core.util.resources.TriggerResources;

import java.util.Date;

/**
 * The inner section classes are non-static, so they read this view's fields directly instead of
 * holding their own copies.
 */
public class ZigbeeRemoteView extends RelativeLayout {

    /**
     * Receives the shortcut and lights selection fragments pushed from row clicks.
     */
    public BaseDevicePagerFragment mListener;
    public ListView mListView;
    public SectionalAdapter mAdapter;

    public Remote mRemote;
    /**
     * Indexed by button position 0 to 3. A null entry means that button has no shortcut assigned.
     */
    public Robot[] mRobots;
    public Group mGroup;
    public boolean mIsKiosk;

    /**
     * Brightness from 0 to 1 that is kept between presses, so quick presses build on each other
     * instead of on the group's stored value.
     */
    public double mBrightness;
    /**
     * Time in milliseconds of the last brightness press. It starts at 0, so the first press always
     * re-reads the group.
     */
    public long mLastBrightnessChangedAt;

    public BannerView mSyncingBannerView;
    /**
     * Bound to the main looper so the delayed banner hide runs on the UI thread. configure cancels
     * it when the remote stops being ready.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public ZigbeeRemoteView(Context context) {
        this(context, null);
    }

    public ZigbeeRemoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors pass through here, so the layout and adapter exist before configure
     * can be called.
     */
    public ZigbeeRemoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }

    /**
     * Sections are added in display order. The adapter is attached to the list before
     * onAdapterAttached is signalled.
     */
    public void createView() {
        LayoutInflater.from(getContext()).inflate(R.layout.zigbee_remote_view, this, true);
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new SectionalAdapter(mListView);

        mAdapter.addSection(new RemoteSection(getContext()), null);
        mAdapter.addSection(new ShortcutConfigurationSection(getContext()), null);
        mAdapter.addSection(new LocalGroupConfigurationSection(getContext()), null);
        mAdapter.addSection(new LogoSection(getContext()), null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        mAdapter.setStyle(SectionedListViewItem.Style.GROUPED);
        mAdapter.onAdapterAttached();

        mListView.setOnItemClickListener(mAdapter);

        mSyncingBannerView = (BannerView) findViewById(R.id.syncing_banner);
        // Not dismissable, so only configure can hide the banner, once the remote reports ready.
        mSyncingBannerView.setDismissable(false);
        mSyncingBannerView.setBackgroundColor(getResources().getColor(R.color.white));
        mSyncingBannerView.setTitleColorRes(R.color.wink_dark_slate);
        mSyncingBannerView.addLineOnTop();
    }

    /**
     * Call this on every remote update. The banner logic below depends on the banner's visibility
     * left by the previous call.
     */
    public void configure(Remote remote, Robot[] robots, BaseDevicePagerFragment listener, boolean isKiosk) {
        mIsKiosk = isKiosk;
        mRemote = remote;
        mRobots = robots;
        mListener = listener;

        mAdapter.notifyDataSetChanged();

        // The group is looked up from the remote's "group_id" on each call, so a reassigned group
        // is picked up here.
        mGroup = Group.retrieve(mRemote.getDisplayStringValue("group_id"));

        // A missing "ready" value counts as ready. Pending hide callbacks are removed first, so a
        // "complete" hide scheduled earlier cannot hide the updating banner.
        if (!mRemote.getDisplayBooleanValue("ready", true)) {
            mHandler.removeCallbacksAndMessages(null);
            mSyncingBannerView.setVisibility(View.VISIBLE);
            mSyncingBannerView.setTitle(getContext().getString(R.string.updating_remote));
            mSyncingBannerView.setSpinnerHidden(false);
        } else if (mSyncingBannerView.getVisibility() == View.VISIBLE) {
           mSyncingBannerView.setTitle(getContext().getString(R.string.complete));
           mSyncingBannerView.setSpinnerHidden(true);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSyncingBannerView.setVisibility(View.GONE);
                }
            }, 2000);
       }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * A single row that hosts the button control and listens for its presses.
     */
    public class RemoteSection extends Section implements FourButtonRemoteView.FourButtonRemoteViewListener {

        public RemoteSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ZigbeeRemoteListViewItem"};
        }

        @Override
        public String getRowViewType(int position) {
            return "ZigbeeRemoteListViewItem";
        }

        @Override
        public View getHeaderView(View oldView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(oldView);
        }

        @Override
        public View getRowView(int position, View oldView, ViewGroup parent) {
            // Reuses the recycled view when one is given. This relies on the row type
            // "ZigbeeRemoteListViewItem" being recycled only into this section.
            FourButtonRemoteView fourButtonRemoteView = (FourButtonRemoteView) oldView;
            if (fourButtonRemoteView == null)
                fourButtonRemoteView = new FourButtonRemoteView(getContext());
            fourButtonRemoteView.configureRemote(mRemote);
            fourButtonRemoteView.setZigbeeRemoteViewListener(this);
            return fourButtonRemoteView;
        }

        @Override
        public double onButtonPressed(int buttonIndex) {
            if (mRemote.getDisplayBooleanValue("ready", true)) {

                if (mGroup != null && mRemote.isInLocalGroupMode()) {

                    // Re-read the group's brightness if there was no local change in the last five seconds
                    long now = new Date().getTime();
                    // Example: last press at 10000 ms and now 13000 ms gives 10000 < 8000, which
                    // is false, so the local value is kept. At now 16000 ms, 10000 < 11000 is
                    // true, so the group's brightness is read again.
                    if (mLastBrightnessChangedAt < now - 5000) {
                        mBrightness = mGroup.getDisplayDoubleValue("brightness");
                    }
                    mLastBrightnessChangedAt = now;

                    // Buttons 0 and 3 jump to full and off. Buttons 1 and 2 step by 0.1428,
                    // roughly one seventh. For example, 0.95 + 0.1428 = 1.0928 before
                    // BaseUtils.middle is applied with 0.0 and 1.0. Any other index leaves the
                    // value unchanged, and it is still sent.
                    switch (buttonIndex) {
                        case 0: {
                            mBrightness = 1;
                            break;
                        }
                        case 1: {
                            mBrightness += 0.1428;
                            break;
                        }
                        case 2: {
                            mBrightness -= 0.1428;
                            break;
                        }
                        case 3: {
                            mBrightness = 0;
                            break;
                        }
                    }
                    mBrightness = BaseUtils.middle(0.0, mBrightness, 1.0);
                    mGroup.setState("brightness", mBrightness);
                    // The group is switched off only when brightness is exactly 0, as with button
                    // 3.
                    mGroup.setState("powered", mBrightness == 0 ? false : true);
                    // Nothing is done with the response. The caller gets the locally computed
                    // brightness straight away, without waiting for the request.
                    mGroup.activate(getContext(), new CacheableApiElement.ResponseHandler() {
                        @Override
                        public void onSuccess(CacheableApiElement response) {

                        }
                    });
                    return mBrightness;
                } else if (mRobots != null && mRemote.isInShortcutMode()) {
                    // The button index is used directly as the robot index. A button with no robot
                    // does nothing and returns -1.
                    Robot robot = mRobots[buttonIndex];
                    if (robot != null) {
                        robot.activate(getContext(), null, null, new Robot.ResponseHandler() {

                        });
                    }
                }
            }

            return -1;
        }
    }

    public class ShortcutConfigurationSection extends Section {

        public ShortcutConfigurationSection(Context context) {
            super(context);
        }

        /**
         * Shows four rows, one per button, only in shortcut mode and only once robots have been
         * supplied. Otherwise the section is empty.
         */
        @Override
        public int getRowCount() {
            if (mRemote != null && mRobots != null && mRemote.isInShortcutMode()) {
                return 4;
            } else {
                return 0;
            }
        }

        @Override
        public View getHeaderView(View oldView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(oldView, R.string.buttons);
        }

        @Override
        public View getRowView(int position, View oldView, ViewGroup parent) {

            Robot robot = mRobots[position];
            // Labels are 1-based, so position 0 reads as button 1.
            String primaryText = String.format(getContext().getString(R.string.smart_button_format), position + 1);
            String detailText;
            int iconRes;
            int textColorRes;
            if (robot == null) {
                detailText = getContext().getString(R.string.no_shortcut_assigned);
                // The icon and subtitle colour switch between their assigned and unassigned
                // variants, based on whether a robot exists for this button.
                iconRes = TriggerResources.getMedRemoteIconRes(position, false);
                textColorRes = R.color.wink_light_slate;
            } else {
                detailText = robot.getSceneName();
                iconRes = TriggerResources.getMedRemoteIconRes(position, true);
                textColorRes = R.color.wink_blue;
            }
            IconTextDetailListViewItem listViewItem = mFactory.getIconDetailTextListViewItem(oldView, primaryText, detailText, null, iconRes, 0, false);
            listViewItem.setSubtitleColorRes(textColorRes);
            // Rows are dimmed to half opacity while the remote is not ready. This matches
            // onItemClick ignoring taps in that state.
            listViewItem.setAlpha(mRemote.getDisplayBooleanValue("ready", true) ? 1f : 0.5f);
            return listViewItem;
        }

        @Override
        public void onItemClick(boolean clicked, int position) {
            if (mRemote.getDisplayBooleanValue("ready", true)) {
                RemoteShortcutSelectionFragment fragment = new RemoteShortcutSelectionFragment();
                fragment.setRemote(mRemote, mIsKiosk);
                // The button index tells the selection screen which shortcut slot it is editing.
                fragment.setButtonIndex(position);
                mListener.pushFragment(fragment);
            }
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Vert"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Vert";
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }
    }

    /**
     * A single row in local group mode that summarises how many lights the buttons control. It
     * uses the same "buttons" header as the shortcut section.
     */
    public class LocalGroupConfigurationSection extends Section {

        public LocalGroupConfigurationSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return (mRemote != null && mRemote.isInLocalGroupMode()) ? 1 : 0;
        }

        @Override
        public View getHeaderView(View oldView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(oldView, R.string.buttons);
        }

        @Override
        public View getRowView(int position, View oldView, ViewGroup parent) {

            String text = getContext().getString(R.string.on_off_dim_lights);
            String detailText;
            int iconRes;
            int textColorRes;
            // A missing group, a null member list and an empty member list all show the "no
            // lights" text.
            if (mGroup == null || mGroup.members == null || mGroup.members.length == 0) {
                detailText = getContext().getString(R.string.no_lights_assigned);
                textColorRes = R.color.wink_light_slate;
            } else {
                int numDevices = mGroup.members.length;
                // The plural form is chosen by the member count. For example, a count of 1 selects
                // the singular text and 3 selects the plural.
                String format = getResources().getQuantityString(R.plurals.num_lights_format, numDevices, numDevices);
                detailText = String.format(format, numDevices);
                textColorRes = R.color.wink_blue;
            }
            iconRes = R.drawable.ic_button_lutron_lights;

            IconTextDetailListViewItem listViewItem = mFactory.getIconDetailTextListViewItem(
                    oldView,
                    text,
                    detailText,
                    null,
                    iconRes,
                    0,
                    false);
            listViewItem.setSubtitleColorRes(textColorRes);
            listViewItem.setAlpha(mRemote.getDisplayBooleanValue("ready", true) ? 1f : 0.5f);
            return listViewItem;
        }

        @Override
        public void onItemClick(boolean clicked, int position) {
            // Taps are ignored until the remote is ready. The selection fragment gets the remote
            // through setRemote.
            if (mRemote.getDisplayBooleanValue("ready", true)) {
                Bundle arguments = new Bundle();
                arguments.putString("object_key", mRemote.getKey());
                RemoteLightsSelectionFragment fragment = new RemoteLightsSelectionFragment();
                fragment.setRemote(mRemote);
                mListener.pushFragment(fragment);
            }
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Vert"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Vert";
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }
    }

    /**
     * A fixed single row showing the logo on a light grey background, with an empty header above
     * it.
     */
    public class LogoSection extends Section {

        public LogoSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View oldView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(oldView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int position, View oldView, ViewGroup parent) {
            IconListViewItem view = mFactory.getIconListViewItem(oldView, R.drawable.ic_logo_lutron_default);
            view.setBackground(R.color.light_gray);
            return view;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconListViewItem"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconListViewItem";
        }
    }
}
