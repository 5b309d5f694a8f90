/*
 * Inflates a sectioned list and fills one adapter with three sections: a doorbell image with an
 * action button, the locks, and the scene shortcuts. The owning fragment pushes data in through
 * setDoorbell, setLocks, setShortcuts and setParentFragment, and each setter refreshes the
 * adapter. The kiosk flag drops the action button and is passed to each lock row. Lock rows flip
 * the lock, save it and send it on. Dragging a lock slider pauses pager paging.
 */
package com.ralrevik.android.wink.core.devices.doorbell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.common.base.Joiner;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.doorbell.Doorbell;
import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.engine.ShortcutSection;
import com.ralrevik.android.wink.core.listviewitem.ButtonListViewItem;
import com.ralrevik.android.wink.core.listviewitem.ImageListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.LockListItem;
import com.ralrevik.android.wink.core.listviewitem.effect.LockView;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.SectionedListView;
import com.ralrevik.android.wink.core.ui.ToggleSlider;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoorbellView extends RelativeLayout {

    public static final Logger log = LoggerFactory.getLogger(DoorbellView.class);

    public Doorbell mDoorbell;
    public LockSection mlockSection;
    public ShortcutSection mShortcutSection;

    public SectionalAdapter mAdapter;
    public boolean mIsKiosk;
    public BaseDevicePagerFragment mParentFragment;

    /**
     * Joins three parts with ":"; inner "scene" with element key "7" gives "doorbell_:scene:7".
     */
    public static String getKey(String inner, CacheableApiElement element) {
        return Joiner.on(":").join("doorbell_", inner, element.getKey());
    }

    public DoorbellView(Context context) {
        super(context);
        init(context);
    }

    public DoorbellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DoorbellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Runs from init after mAdapter exists; the lock and shortcut sections are kept in fields so
     * the setters can feed them later.
     */
    public void addSections() {
        mAdapter.addSection(new DoorbellSection(getContext()), null);
        mlockSection = new LockSection(getContext());
        mAdapter.addSection(mlockSection, null);
        mShortcutSection = new ShortcutSection(getContext(), 3, R.dimen.spacing_large);
        mShortcutSection.setHeader(R.string.shortcuts);
        mShortcutSection.setTitleColorRes(R.color.wink_dark_slate);
        mShortcutSection.showAddShortcut(false);
        mAdapter.addSection(mShortcutSection, null);
    }

    public class DoorbellSection extends Section {

        public DoorbellSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // mIsKiosk is read at layout time, so setDoorbell refreshes the adapter after changing
            // it: row 1, the button, exists only outside kiosk mode.
            return mIsKiosk ? 1 : 2;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View v;
            switch (position) {
                case 0:
                    // getRowViewType maps row 0 to the image type, so this cast relies on the
                    // adapter recycling views by that type.
                    if (convertView == null) {
                        convertView = new ImageListViewItem(mContext);
                    }
                    ImageListViewItem item = (ImageListViewItem)convertView;
                    item.setImage(R.drawable.ring_main);
                    v = convertView;
                    break;
                case 1:
                    v = mFactory.getButtonListViewItem(convertView, getString(R.string.open_ring_app), R.layout.listview_item_action_button, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the external package name to Utils along with the context.
                            Utils.openAppOrPlay(getContext(), "com.ringapp");
                        }
                    });
                    ButtonListViewItem buttonView = (ButtonListViewItem)v;
                    buttonView.setButtonStyle(ButtonListViewItem.ButtonStyle.MEDIUM_BLUE_OUTLINE);
                    break;
                default:
                    throw new IllegalStateException("undefined row");
            }
            return v;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "ImageListViewItem", "ButtonListViewItem-Action"};
        }

        @Override
        public String getRowViewType(int position) {
            // Every position but 0 maps to the button type, matching the two entries listed above.
            return (position == 0) ? "ImageListViewItem" : "ButtonListViewItem-Action";
        }
    }

    public class LockSection extends Section {

        /**
         * Locks by key, while mActiveOrderedKeys gives display order: position leads to a key, and
         * the key to a lock.
         */
        public Map<String, Lock> mLocks = new HashMap<String, Lock>();
        public List<String> mActiveOrderedKeys = new ArrayList<String>();

        public LockSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.locks);
        }

        @Override
        public int getRowCount() {
            return mLocks.size();
        }

        /**
         * Index into the ordered key list, then look the key up in the map.
         */
        public final Lock getLock(int position) {
            String key = mActiveOrderedKeys.get(position);
            return mLocks.get(key);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            LockListItem item = convertView == null ? new LockListItem(mContext) : (LockListItem)convertView;
            // Listeners are set again on every bind and capture this row's lock, so a recycled row
            // acts on its current lock.
            final Lock lock = getLock(position);
            item.setLockStateListener(new LockView.LockStateListener() {
                @Override
                public void onLockStateChanged() {
                    // Flips the displayed locked value, saves it locally, then sends it to the
                    // device; the failure handler only shows a toast.
                    lock.setLocked(!lock.getDisplayBooleanValue("locked"));
                    lock.persist(getContext());
                    lock.updateState(getContext(), new WinkDevice.ResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String failureString) {
                            Utils.showToast(getContext(), R.string.failure_general);
                        }
                    });
                }

                @Override
                public void onLockArrowClicked() {}
            });
            item.setDisplayLockBackground(false);
            item.setSliderDragListener(new ToggleSlider.SliderDragListener() {
                @Override
                public void onDrag(boolean active) {
                    // mParentFragment stays null until setParentFragment runs; until then drags
                    // leave paging alone. Paging is off while active and back on when the drag
                    // ends.
                    if (mParentFragment != null) {
                        mParentFragment.setPagingEnabled(!active);
                    }
                }
            });

            item.setLock(lock, mIsKiosk);
            return item;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "LockListItem" };
        }

        @Override
        public String getRowViewType(int position) {
            return "LockListItem";
        }

        public void setLocks(List<Lock> locks) {
            // The map is rebuilt from scratch, so a lock absent from the new list disappears and a
            // repeated key keeps the last lock.
            mLocks.clear();
            for (Lock lock : locks) {
                mLocks.put(lock.getKey(), lock);
            }
            // Display order comes from the stored ordering for type "lock", computed against the
            // current map.
            mActiveOrderedKeys = CacheableApiElement.retrieveActiveOrderedKeys(getContext(), "lock", mLocks);
            notifyDataSetChanged();
        }
    }

    public final void init(Context context) {
        // Inflating with attach true makes the layout children of this view, which lets
        // findViewById find the list.
        LayoutInflater.from(context).inflate(R.layout.sectioned_list_w_banner_view, this, true);
        ListView listView = (SectionedListView)findViewById(R.id.listview);
        mAdapter = new SectionalAdapter(listView);

        // addSections needs mAdapter, so it runs after the adapter is built and before the list
        // gets it.
        addSections();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mAdapter);
        mAdapter.setStyle(SectionedListViewItem.Style.GROUPED);
        mAdapter.onAdapterAttached();
    }

    public final void configureView() {
        mAdapter.notifyDataSetChanged();
    }

    public void setDoorbell(Doorbell doorbell, boolean isKiosk) {
        mDoorbell = doorbell;
        mIsKiosk = isKiosk;
        // The kiosk flag changes DoorbellSection's row count and is passed to each LockListItem,
        // so the whole list is refreshed.
        configureView();
    }

    public void setParentFragment(BaseDevicePagerFragment fragment) {
        mParentFragment = fragment;
    }

    public void setLocks(List<Lock> locks) {
        // mlockSection is set in addSections, which every constructor reaches through init.
        mlockSection.setLocks(locks);
        mAdapter.notifyDataSetChanged();
    }

    public void setShortcuts(List<Scene> shortcuts) {
        mShortcutSection.setShortcuts(shortcuts);
        mAdapter.notifyDataSetChanged();
    }

}
