/*
 * Shows the user's locks as a single-section list, with a hub update banner and an offline banner
 * above it. Lock updates come in through putElement: it checks whether a pending lock or unlock
 * failed, keeps the list of locks that have no connection, and refreshes the adapter.
 * onNotifyDataSetChanged then rebuilds the offline banner from that list. onStart creates
 * mLockAdapter, so putElement and onNotifyDataSetChanged need onStart to have run first.
 * onCreateView may cover the screen with a configuring overlay for 20 seconds on the first run.
 */
package com.ralrevik.android.wink.core.devices.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.devices.BaseDeviceControlScreenFragment;
import com.ralrevik.android.wink.core.devices.lock.settings.LockPasswordCheckFragment;
import com.ralrevik.android.wink.core.devices.lock.settings.LockSettingsFragment;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.engine.SubscriptionWarningDialog;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.LockListItem;
import com.ralrevik.android.wink.core.listviewitem.effect.LockView;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.HubUpdateBanner;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.bannerview.BannerHelp;
import com.ralrevik.android.wink.core.ui.bannerview.BannerView;
import com.ralrevik.android.wink.core.ui.bannerview.SlidingBannerView;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockListDeviceFragment extends BaseDeviceControlScreenFragment {

    public static final Logger log = LoggerFactory.getLogger(LockListDeviceFragment.class);
    public SectionalAdapter mLockAdapter;
    public ListView mListView;
    public HubUpdateBanner mUpdateBanner;
    public View mLockConfiguringView;
    public SlidingBannerView mOfflineBannerView;
    /**
     * Locks whose latest update reported no connection; null until the first such lock arrives,
     * and putElement keeps one entry per key.
     */
    public List<Lock> mOfflineLocksList;

    /**
     * Posts the delayed task that ends the first-run configuring overlay; it is bound to the
     * thread that built the fragment.
     */
    public Handler mHandler = new Handler();


    /**
     * Rebuilds the offline banner only when at least one lock is offline; with a null or empty
     * list nothing changes, so a banner shown earlier stays visible. clearHelp runs first so that
     * repeated calls do not pile up help entries.
     */
    public final void configureOfflineBanner() {
        if(mOfflineLocksList != null && mOfflineLocksList.size() > 0) {
            mOfflineBannerView.clearHelp();
            BannerHelp offlineOtherHelp = new BannerHelp(getActivity());
            BannerView offlineView = mOfflineBannerView.getBannerView();
            offlineView.setIconRes(R.drawable.ic_offline_cloud, R.color.wink_dark_slate);
            offlineView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            offlineView.setTitleColorRes(R.color.wink_dark_slate);
            offlineView.setSubtitleColorRes(R.color.wink_light_slate);

            String titleStr;
            // One lock gives "1 " plus the singular word; three give "3 " plus the plural word;
            // either is passed as the argument of the x_offline format.
            if(mOfflineLocksList.size() ==1) {
                String lockStr = new StringBuilder("1 ").append(getString(ObjectUtil.getStringRes("lock"))).toString();
                titleStr = getString(R.string.x_offline, lockStr);
            } else {
                String lockStr = mOfflineLocksList.size() + " " + getString(ObjectUtil.getPluralRes("lock"));
                titleStr = getString(R.string.x_offline, lockStr);

            }
            offlineView.setTitle(titleStr);

            offlineOtherHelp.setExplanationText(getString(R.string.lock_offline_troubleshoot));
            offlineOtherHelp.setPositiveActionButtonText(getString(R.string.device_settings_delete_action, "Lock"));
            offlineOtherHelp.setPositiveActionButtonVisibility(View.VISIBLE);

            offlineOtherHelp.setPositiveActionButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The list is read when the button is clicked, not when the banner was built,
                    // so it includes putElement changes made since then. With several offline
                    // locks a picker dialog chooses one; with exactly one, its settings open
                    // directly.
                    if (mOfflineLocksList.size() > 1) {
                        WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
                        builder.setTitle(getString(R.string.choose_remove_lock));

                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                                getContext(), android.R.layout.simple_list_item_1) {
                            // Recolours each row's built-in text view to dark slate, because the
                            // stock simple_list_item_1 layout supplies its own text colour.
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);
                                TextView tv = (TextView) view.findViewById(android.R.id.text1);
                                tv.setTextColor(getContext().getResources().getColor(R.color.wink_dark_slate));
                                return view;
                            }
                        };

                        for (Lock lock : mOfflineLocksList) {
                            arrayAdapter.add(lock.getName());
                        }
                        builder.setAdapter(arrayAdapter, new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // which is the row position, and rows were added in list order, so
                                // it picks the lock at the same index of mOfflineLocksList as it
                                // stands when the row is tapped.
                                resetLock(mOfflineLocksList.get(which));
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    } else {
                        resetLock(mOfflineLocksList.get(0));
                    }
                }
            });
            offlineOtherHelp.setNegativeActionButtonText(R.string.wink_support);
            offlineOtherHelp.setNegativeActionButtonVisibility(View.VISIBLE);
            offlineOtherHelp.setNegativeActionButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The support button opens the in-app web view on the FAQ page, titled with
                    // the localised FAQ string.
                    Intent intent = new Intent(getActivity(), WebviewActivity.class);
                    intent.putExtra("url","http://www.homehub.example/help/faq");
                    intent.putExtra("title",getResources().getString(R.string.wink_faq));
                    getActivity().startActivity(intent);
                }
            });
            mOfflineBannerView.addHelp(offlineOtherHelp);
            mOfflineBannerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
    }

    @Override
    public void processFailure(Throwable anError, String anErrorMessage) {
        // Every reported failure shows the same generic toast; the error and its message are not
        // used.
        Utils.showToast(getContext(), R.string.failure_general);
    }

    @Override
    public void putElement(CacheableApiElement anElement) {
        if (isPresent()) {
            Lock newLock = (Lock) anElement;
            Lock oldLock = (Lock) mElements.get(newLock.getKey());
            // Detects a lock or unlock that did not take. The cached lock was waiting on "locked",
            // the new update is no longer waiting, and the displayed values differ. For example,
            // the old lock displays true while waiting and the update displays false. Then the old
            // lock is stored again with its transition cleared, and an error toast is shown,
            // instead of storing the update.
            if(oldLock != null && oldLock.getIsInTransitionaryState("locked")
                    && !newLock.getIsInTransitionaryState("locked")
                    && oldLock.getDisplayBooleanValue("locked")
                    != newLock.getDisplayBooleanValue("locked")) {
                oldLock.clearTransitionaryState("locked");
                super.putElement(oldLock);
                Utils.showToast(getContext(), R.string.lock_setting_error, false);
            } else {
                super.putElement(anElement);
            }
            // Removes every entry with this key, walking backwards so that removals do not shift
            // the indices still to be visited. The lock is then re-added only if it still lacks a
            // connection, so each key appears at most once.
            if(mOfflineLocksList != null) {
                for (int i = mOfflineLocksList.size() - 1; i >= 0; i--) {
                    if (mOfflineLocksList.get(i).getKey().equals(newLock.getKey())) {
                        mOfflineLocksList.remove(i);
                    }
                }
            }
            if(!newLock.hasConnection(getContext())) {
                if(mOfflineLocksList == null) {
                    mOfflineLocksList = new ArrayList<>();
                }
                // The new update is recorded here even when the failed-transition branch kept the
                // old lock in the element store.
                mOfflineLocksList.add(newLock);
            }
        }

        // Runs even when isPresent() is false, so mLockAdapter must already exist.
        mLockAdapter.notifyDataSetChanged();
    }

    /**
     * Opens LockSettingsFragment in the generic wrapper activity, identifying the lock by its key
     * and type; the offline banner uses this for its delete action.
     */
    public final void resetLock(Lock lock) {
        Bundle args = new Bundle();
        args.putString("object_key", lock.getKey());
        args.putString("object_type", lock.getType());
        GenericFragmentWrapperActivity.startWithFragment(getActivity(), LockSettingsFragment.class, args);
    }

    @Override
    public String getObjectType() {
        return "lock";
    }

    @Override
    public void onNotifyDataSetChanged() {
        // After the base refresh, redraws the rows, passes the current hubs and the kiosk flag to
        // the update banner, and rebuilds the offline banner from the current offline list.
        super.onNotifyDataSetChanged();
        mLockAdapter.notifyDataSetChanged();
        mUpdateBanner.setHubs(getHubs(), isKioskMode());
        configureOfflineBanner();
    }

    @Override
    public void onResume() {
        super.onResume();
        APIService.getAPIService().refreshLocalHubs(); //to refresh the local connectivity of the hub
        // In kiosk mode the control bar shows the upper-cased "locks" title; the null check covers
        // screens where the base class set no title view.
        if(isKioskMode() && mControlBarTitle != null) {
            mControlBarTitle.setText(getString(R.string.locks).toUpperCase());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.lock_listview_layout, container, false);
        mListView = (ListView) v.findViewById(R.id.listview);

        mUpdateBanner = (HubUpdateBanner) v.findViewById(R.id.update_banner);

        mOfflineBannerView = (SlidingBannerView) v.findViewById(R.id.offline_banner_view);

        mLockConfiguringView = v.findViewById(R.id.configuring_lock_overlay);
        mLockConfiguringView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // block all touch events by returning true here, since Android delivers them top-down and stops when someone consumes them
                return true;
            }
        });

        // Only on the first run after navigating to a specific device, and only when that device
        // is a Lock whose isAugust() is false. The overlay is shown at once. Then 20000 ms later
        // the task clears mIsFirstRun, redraws the rows so they are all enabled again, and hides
        // the overlay.
        if(mIsFirstRun && mNavigationDeviceKey != null) {
            CacheableApiElement cacheableApiElement = CacheableApiElement.retrieve(mNavigationDeviceKey);
            if(cacheableApiElement instanceof Lock && !((Lock)cacheableApiElement).isAugust()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsFirstRun = false;
                        // The adapter is only created in onStart, so the delayed task checks it
                        // before refreshing.
                        if (mLockAdapter != null) {
                            mLockAdapter.notifyDataSetChanged();
                        }
                        showConfiguringLock(false);
                    }
                }, 20000);

                showConfiguringLock(true);
            }
        }

        return v;
    }


    @Override
    public void onStart() {
        super.onStart();
        // A new adapter with one LockSection is built on every start, replacing the previous one;
        // it must exist before any putElement or onNotifyDataSetChanged call.
        mLockAdapter = new SectionalAdapter(mListView);
        mLockAdapter.addSection(new LockSection(getActivity()), null);
        mListView.setAdapter(mLockAdapter);
        mLockAdapter.setStyle(SectionedListViewItem.Style.GROUPED);
        mLockAdapter.notifyDataSetChanged();
    }

    /**
     * Showing the overlay makes it visible and starts the rotate animation on its spinner. Hiding
     * it sets GONE and clears the animation so the spinner stops.
     */
    public void showConfiguringLock(boolean visible) {
        ImageView ivConfiguring = (ImageView) mLockConfiguringView.findViewById(R.id.configuring_lock_spinner);
        if(visible) {
            mLockConfiguringView.setVisibility(View.VISIBLE);
            Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
            ivConfiguring.startAnimation(rotateAnimation);
        } else {
            mLockConfiguringView.setVisibility(View.GONE);
            ivConfiguring.clearAnimation();
        }
    }

    /**
     * The only section of the list. It has one row per key in mActiveOrderedKeys, and row n shows
     * the lock returned by getElement(n).
     */
    public class LockSection extends Section {

        @Override
        public String getRowViewType(int anIndex) {
            return "LockListItem";
        }

        public LockSection(Context aContext) {
            super(aContext);

        }


        @Override
        public String[] getRowViewTypes() {
            return new String[]{"LockListItem"};
        }

        @Override
        public int getRowCount() {
            return mActiveOrderedKeys.size();
        }

        @Override
        public View getRowView(int anIndex, View aRecycledView, ViewGroup aParent) {
            // Casting a recycled view is sound because getRowViewTypes declares only the single
            // "LockListItem" type.
            LockListItem lockListItem = (aRecycledView != null) ? (LockListItem) aRecycledView : new
                    LockListItem(getActivity());

                final Lock lock = (Lock) getElement(anIndex);
            lockListItem.setLockStateListener(new LockView.LockStateListener() {
                @Override
                public void onLockArrowClicked() {
                    // Only subscribed customers can open a lock's settings; others get the
                    // subscription warning dialog. Locks whose capabilities include key_codes open
                    // LockPasswordCheckFragment instead of LockSettingsFragment.
                    if(EngineRoomFragment.isSubscribedCustomer()) {
                        Bundle args = new Bundle();
                        args.putString("object_key", lock.getKey());
                        args.putString("object_type", lock.getType());
                        if (lock.getCapabilities().key_codes) {
                            GenericFragmentWrapperActivity.startWithFragment(getActivity(), LockPasswordCheckFragment.class, args);
                        } else {
                            GenericFragmentWrapperActivity.startWithFragment(getActivity(), LockSettingsFragment.class, args);
                        }

                    } else {
                        new SubscriptionWarningDialog(getActivity()).show();
                    }

                }

                @Override
                public void onLockStateChanged() {
                    // Flips the lock's currently displayed locked value and passes the lock to the
                    // base class's onStateChanged. A later update that disagrees is caught by the
                    // check in putElement.
                    lock.setLocked(!lock.getDisplayBooleanValue("locked"));
                    onStateChanged(lock);
                }
            });

            // On the first run, while the navigated-to device is a non-August lock, that lock's own
            // row is disabled and the other rows are enabled.
            lockListItem.setEnabled(true);
            if(mIsFirstRun && mNavigationDeviceKey != null) {
                CacheableApiElement cacheableApiElement = CacheableApiElement.retrieve(mNavigationDeviceKey);
                if(cacheableApiElement instanceof Lock && !((Lock)cacheableApiElement).isAugust()){
                    lockListItem.setEnabled(!lock.getKey().equals(mNavigationDeviceKey));
                }
            }
            // Binds the lock only after the listener and the enabled state are set.
            lockListItem.setLock(lock, isKioskMode());


            return lockListItem;
        }

        @Override
        public View getHeaderView(View aRecycledView, ViewGroup aParent) {
            // The section has no visible header, so an empty header item comes from the base
            // class's mFactory.
            return mFactory.getEmptyHeaderListViewItem(aRecycledView);
        }
    }
}
