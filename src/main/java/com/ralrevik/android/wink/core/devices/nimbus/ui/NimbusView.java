/*
 * Shows the dials of a CloudClock in a grid above a clock bar, with the focused dial's menu hosted
 * as a child fragment in a frame below. A caller supplies the clock through setCloudClock, along
 * with the parent fragment, the listeners and the service, piggy bank and egg tray lists. setDials
 * pushes the dials array into the adapter, and setMenu swaps in a freshly configured
 * NimbusMenuFragment. Dial taps, drag reordering and the dial-type picker all edit
 * mCloudClock.dials in place and then report through mUpdateStateListener. Menu callbacks come
 * back through NimbusListener and LinkedServicesListener. The update and view listeners are called
 * without null checks, so they must be set before dials are dragged, retyped or given a menu.
 */
package com.ralrevik.android.wink.core.devices.nimbus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.configuration.ChannelConfiguration;
import com.ralrevik.android.wink.api.eggminder.Eggtray;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.api.nimbus.CloudClock;
import com.ralrevik.android.wink.api.nimbus.Dial;
import com.ralrevik.android.wink.api.porkfolio.PiggyBank;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.nimbus.NimbusMenuFragment;
import com.ralrevik.android.wink.core.devices.nimbus.adapter.DialAdapter;
import com.ralrevik.android.wink.core.devices.nimbus.adapter.NimbusDialAdapter;
import com.ralrevik.android.wink.core.devices.nimbus.listener.NimbusMenuListener;
import com.ralrevik.android.wink.core.devices.nimbus.util.NimbusResources;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Used to display the Nimbus dials and the current dial's menu options
 */
public class NimbusView extends RelativeLayout {

    /**
     * Shared clock whose dials array is edited in place by swapDials, selectNewDialType and
     * LinkedServicesListener; it stays null until setCloudClock.
     */
    public CloudClock mCloudClock = null;
    /**
     * Passed into every new menu fragment; LinkedServicesListener may replace this list or update
     * it in place.
     */
    public List<LinkedService> mServices = null;
    public List<PiggyBank> mPiggyBanks = null;
    public List<Eggtray> mEggMinders = null;

    /**
     * Dial whose menu is shown; its dial_index is used directly as an index into
     * mCloudClock.dials.
     */
    public Dial mCurrentDial;

    public DialGrid mDialGrid;
    public ImageView mClockBar;
    public FrameLayout mMenuFrameLayout;
    public NimbusDialAdapter mDialAdapter;
    public ImageView mLogo;

    /**
     * Supplies the activity and the child fragment manager; setMenu does nothing while this is
     * null.
     */
    public BaseDevicePagerFragment mParentFragment;
    public NimbusViewListener mViewListener;
    public CacheableApiElement.UpdateStateListener mUpdateStateListener;

    public LinkedServicesListener mServicesListener = new LinkedServicesListener();

    /**
     * While true, taps on dials are ignored, so neither the menu nor the picker can be opened.
     */
    public boolean mIsKiosk;

    public NimbusListener mListener = new NimbusListener();

    /**
     * onDialChanged fires from setMenu each time a menu is built; onServicesChanged fires from
     * NimbusListener.onServicesUpdate.
     */
    public interface NimbusViewListener {
        void onDialChanged(CloudClock cloudClock, Dial dial);
        void onServicesChanged(List<LinkedService> services);
    }

    public NimbusView(Context context) {
        super(context);
        init();
    }

    public NimbusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NimbusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called by every constructor, so each view inflates its layout and wires the adapter and grid
     * listeners exactly once.
     */
    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.nimbus, this, true);
        mDialGrid = (DialGrid) findViewById(R.id.dial_layout);
        mClockBar = (ImageView) findViewById(R.id.clock_bar);
        mMenuFrameLayout = (FrameLayout) findViewById(R.id.menu_list);
        // setMenu uses mMenuFrameLayout.getId() as the container for the fragment transaction, so
        // it picks up the generated id set here.
        mMenuFrameLayout.setId(Utils.generateViewId());

        mDialAdapter = new NimbusDialAdapter(getContext());

        // Once the clock bar is measured, size the dial pages to its width minus a scaled margin of 36,
        // so that all dials are contained in the clock bar.
        mClockBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        int clockWidth = mClockBar.getMeasuredWidth();

                        // Layout can run before the bar has a width; the listener stays registered
                        // until the width is positive and then removes itself, so sizing happens
                        // once. For example, a width of 900 with a scaled margin of 54 gives pages
                        // 846 wide.
                        if (clockWidth > 0) {
                            mClockBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            mDialAdapter.setPageWidth(clockWidth - Utils.scale(getContext(), 36));
                            mDialGrid.notifyDataSetChanged();
                        }
                    }
                }
        );

        mDialAdapter.setDialAdapterListener(new NimbusDialAdapter.DialAdapterListener() {


            @Override
            public void draggingStarted() {
                // Clear the focused dial while dragging
                mDialGrid.setFocusedIndex(-1);
            }

            // Moves the dragged dial from oldIndex to newIndex and shifts the dials in between by
            // one place, like a list remove and insert. For example, A B C D with oldIndex 0 and
            // newIndex 2 becomes B C A D.
            @Override
            public void swapDials(int oldIndex, int newIndex) {
                Dial draggedDial = mCloudClock.dials[oldIndex];

                // Save the ids/indexes of each slot so they can be restored after reordering
                String[] ids = new String[mCloudClock.dials.length];
                int[] indexes = new int[mCloudClock.dials.length];
                for (int i = 0; i < mCloudClock.dials.length; ++i) {
                    ids[i] = mCloudClock.dials[i].dial_id;
                    indexes[i] = mCloudClock.dials[i].dial_index;
                }

                int focused = mDialAdapter.getFocusedIndex();
                int newFocused = focused;

                // Forward drag: each dial at i+1 slides down to i, and a focus on it follows to i.
                // In B C A D from A B C D, a focus on B at 1 becomes 0.
                if (oldIndex < newIndex) {
                    for (int i = oldIndex; i < newIndex; ++i) {
                        mCloudClock.dials[i] = mCloudClock.dials[i + 1];
                        if (focused == i + 1) {
                            newFocused = i;
                        }
                    }
                } else {
                    // Backward drag: each dial at i-1 slides up to i. With oldIndex 3 and newIndex
                    // 1, A B C D becomes A D B C, and a focus on B at 1 becomes 2.
                    for (int i = oldIndex; i > newIndex; --i) {
                        mCloudClock.dials[i] = mCloudClock.dials[i - 1];
                        if (focused == i - 1) {
                            newFocused = i;
                        }
                    }
                }
                mCloudClock.dials[newIndex] = draggedDial;

                // If the dragged dial itself was focused, the focus goes to its drop position,
                // overriding any shift above.
                if (oldIndex == focused) {
                    newFocused = newIndex;
                }

                // A focused index of -1 means no dial is focused, so neither the adapter nor the
                // grid is updated.
                if (newFocused >= 0) {
                    mDialAdapter.setFocusedIndex(newFocused);
                    mDialGrid.setFocusedIndex(newFocused);
                }

                // Restore the slot ids and indexes in the new order
                for (int i = 0; i < mCloudClock.dials.length; ++i) {
                    mCloudClock.dials[i].dial_id = ids[i];
                    mCloudClock.dials[i].dial_index = indexes[i];
                }

                // Fired only after the slot ids are restored, so the listener sees dial ids and
                // indexes that match their positions.
                mUpdateStateListener.onStateChanged(mCloudClock);
            }
        });

        mDialGrid.setAdapter(mDialAdapter);
        mDialGrid.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsKiosk) {
                    return;
                }
                Dial dial = ((DialView) v).getDial();
                if (dial != null) {
                    // Tapping a dial that has a channel and is not yet focused focuses it and
                    // shows its menu. Tapping the focused dial, or a dial with no channel id,
                    // opens the picker instead.
                    if (dial.channel_configuration.channel_id != null) {
                        if (mDialAdapter.getFocusedIndex() != dial.dial_index) {
                            mDialAdapter.setFocusedIndex(dial.dial_index);
                            mDialGrid.notifyDataSetChanged();
                            mDialGrid.setFocusedIndex(dial.dial_index);
                            setMenu(dial, false);
                            return;
                        }
                    }
                    openDialSelector(dial);
                }
            }
        });

        mLogo = (ImageView) findViewById(R.id.ge_logo);
    }

    /**
     * The dial-type adapter and click handler are attached in onShow. A pick passes the grid
     * position to selectNewDialType, then cancels the dialog.
     */
    public final void openDialSelector(final Dial dial) {

        WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
        builder.setTitle(R.string.select_a_clock_face);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View menuView = inflater.inflate(R.layout.nimbus_dial_grid, NimbusView.this, false);
        final GridView gridview = (GridView) menuView.findViewById(R.id.dial_gridview);
        builder.setView(menuView);

        final MaterialDialog alert = builder.create();
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                gridview.setAdapter(new DialAdapter(getContext()));

                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int position, long id) {
                        selectNewDialType(position, dial);
                        alert.cancel();
                    }
                });

                gridview.setVisibility(View.VISIBLE);
            }
        });
        alert.show();
    }

    /**
     * Position indexes both NimbusResources.mDialNames and mDialTypes, so those lists must line up
     * with the picker adapter's positions. The dial is reset to a new channel of that type using
     * the clock's locale, with no dial configuration and a value and position of 0. It is then
     * stored back at its own index, focused, and given a menu.
     */
    public final void selectNewDialType(int position, Dial dial) {
        int index = (dial != null) ? dial.dial_index : -1;
        dial.dial_index = index;
        dial.name = dial.label = getContext().getResources().getString(NimbusResources.mDialNames.get(position));
        dial.channel_configuration = new ChannelConfiguration();
        dial.channel_configuration.channel_id = Integer.toString(NimbusResources.mDialTypes.get(position));
        dial.channel_configuration.name = getContext().getResources().getString(NimbusResources.mDialNames.get(position));
        dial.channel_configuration.locale = mCloudClock.locale;
        dial.dial_configuration = null;
        dial.value = 0.0;
        dial.position = 0.0;
        mCloudClock.dials[index] = dial;
        mCurrentDial = dial;

        mDialAdapter.setFocusedIndex(dial.dial_index);
        mDialGrid.setFocusedIndex(dial.dial_index);
        setDials();
        // autoEdit is true only on this path, after a new type is picked; every other call to
        // setMenu passes false.
        setMenu(mCloudClock.dials[mCurrentDial.dial_index], true);

        mUpdateStateListener.onStateChanged(mCloudClock);
    }

    /**
     * Entry point for new data. With a null dial the clock is still shown, but nothing is focused
     * and no menu is built.
     */
    public void setCloudClock(CloudClock element, final Dial dial, boolean isKiosk) {

        mIsKiosk = isKiosk;

        mCloudClock = element;

        mCurrentDial = dial;
        setDials();

        if (mCurrentDial != null) {
            mDialAdapter.setFocusedIndex(mCurrentDial.dial_index);
            mDialGrid.notifyDataSetChanged();
            mDialGrid.setFocusedIndex(mCurrentDial.dial_index);

            // The menu is built from the array entry at that index, not from the passed dial
            // object.
            setMenu(mCloudClock.dials[mCurrentDial.dial_index], false);
        }
        mIsKiosk = isKiosk;
    }

    public final void setDials() {
        // Outside the main thread this does nothing, so callers on other threads must post to the
        // UI thread first, as onClockUpdate does.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mDialAdapter.setDials(mCloudClock.dials);
            mDialGrid.setAdapter(mDialAdapter);
            mDialGrid.notifyDataSetChanged();
        }
    }

    public void setEggMinders(List<Eggtray> eggMinders) {
        mEggMinders = eggMinders;
    }

    public void setLinkedServices(List<LinkedService> services) {
        mServices = services;
    }

    public void setNimbusViewListener(NimbusViewListener listener) {
        mViewListener = listener;
    }

    public void setParentFragment(BaseDevicePagerFragment fragment) {
        mParentFragment = fragment;
    }

    public void setPiggyBanks(List<PiggyBank> piggyBanks) {
        mPiggyBanks = piggyBanks;
    }

    /**
     * Each call builds a new NimbusMenuFragment, hands it the shared clock, lists and listeners,
     * and replaces the current menu under a tag like "SLIDER:2" for a dial at index 2. The logo is
     * hidden once any menu has been set.
     */
    public final void setMenu(Dial dial, boolean autoEdit) {

        if (mParentFragment == null
                || mParentFragment.getActivity() == null
                || !((BaseActivity) mParentFragment.getActivity()).isPresent()) {
            // Only change the menu while the activity is present
            return;
        }

        mCurrentDial = dial;
        mViewListener.onDialChanged(mCloudClock, mCurrentDial);
        FragmentTransaction transaction = mParentFragment.getChildFragmentManager().beginTransaction();
        NimbusMenuFragment menu = new NimbusMenuFragment();

        menu.setCloudClock(mCloudClock);
        menu.setEggMinders(mEggMinders);
        menu.setPiggyBanks(mPiggyBanks);
        menu.setLinkedServices(mServices);
        menu.setServicesListener(mServicesListener);

        menu.setListener(mListener);
        menu.setDial(dial, autoEdit);
        transaction.replace(mMenuFrameLayout.getId(), menu, String.format("SLIDER:%d", mCurrentDial.dial_index));
        // The activity is checked again just before committing. commitAllowingStateLoss avoids the
        // exception a plain commit throws after the activity has saved its state.
        if (mParentFragment.getActivity() != null && ((BaseActivity) mParentFragment.getActivity()).isPresent()) {
            transaction.commitAllowingStateLoss();
        }
        mLogo.setVisibility(View.GONE);
    }

    public void setUpdateStateListener(CacheableApiElement.UpdateStateListener listener) {
        mUpdateStateListener = listener;
    }

    /**
     * Handles the result of a third-party login made from a menu: a failure shows a toast, and a
     * success merges the service and relinks the matching dials.
     */
    public class LinkedServicesListener extends LinkedService.ResponseHandler {

        @Override
        public void onFailure(Throwable e, String error) {
            Utils.showToast(getContext(), getContext().getResources().getString(R.string.failure_third_party_login));
        }

        @Override
        public void onSuccess(LinkedService service) {

            if (service != null && getContext() != null) {

                // Update or add linked service
                boolean updated = false;
                int index = -1;
                // A service is matched by both service and account. A match is replaced at its
                // position; anything else is appended.
                if (mServices != null) {
                    for (LinkedService s : mServices) {
                        if (s.service.equals(service.service) && s.account.equals(service.account)) {
                            updated = true;
                            index = mServices.indexOf(s);
                            break;
                        }
                    }

                    if (!updated) {
                        mServices.add(service);
                    } else {
                        mServices.set(index, service);
                    }
                } else {
                    // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                    // to let later successes call add.
                    mServices = new ArrayList<>(Arrays.asList(service));
                }

                // The menu is rebuilt and the view listener told about the new list before the
                // dials are relinked below.
                mListener.onServicesUpdate(mServices);


                String id = service.service;
                // The linked type becomes the service name plus ".read_calendar" when the current
                // dial's channel id is "4", and ".read_messages" otherwise.
                String type = (mCurrentDial.channel_configuration != null && mCurrentDial.channel_configuration.channel_id != null && mCurrentDial.channel_configuration.channel_id.equals(Integer.toString(4))) ?
                        ".read_calendar" : ".read_messages";

                // Update the existing linked service info in each dial with this linked service id / type

                List<Dial> dials = mCloudClock.getDialsWithServiceType(mCurrentDial.channel_configuration.channel_id);
                // The current dial always gets the new linked service id. Other dials of the same
                // channel get it only when they have no id yet, so their existing links are kept.
                // Every matched dial has its types overwritten and its device links and dial
                // configuration cleared.
                for (Dial eachDial : dials) {

                    boolean doIt = false;
                    if (eachDial == mCurrentDial) {
                        doIt = true;
                    } else if (eachDial.channel_configuration.linked_service_ids == null
                            || eachDial.channel_configuration.linked_service_ids.length == 0
                            || eachDial.channel_configuration.linked_service_ids[0] == null) {
                        doIt = true;
                    }

                    if (doIt) {
                        eachDial.channel_configuration.linked_service_ids = new String[]{service.linked_service_id};
                    }
                    eachDial.channel_configuration.linked_service_types = new String[]{id + type};

                    // Clear the dial configuration and the linked device ids/types
                    eachDial.dial_configuration = null;
                    eachDial.channel_configuration.wink_device_ids = null;
                    eachDial.channel_configuration.wink_device_types = null;

                    // Writes the dial back at its own dial_index in the shared dials array.
                    mCloudClock.dials[eachDial.dial_index] = eachDial;
                }


                // Push the updated cloud clock data
                mListener.onClockUpdate(mCloudClock);
            }
        }
    }

    /**
     * Every callback has an empty body, so updates delivered to this listener have no effect.
     * Being static, one instance is shared by all views.
     */
    public static final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * The private constructor means only the enclosing view creates it, through the mListener
     * field.
     */
    public class NimbusListener implements NimbusMenuListener {
        private NimbusListener() {
        }

        @Override
        public void onClockUpdate(final CloudClock element) {

            // The context must be an Activity. The work is posted to its UI thread because
            // setDials only acts on the main thread. The new clock replaces the old one, then the
            // grid is refreshed, the current menu rebuilt and the update listener notified.
            Activity mainActivity = (Activity) getContext();

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCloudClock = element;

                    setDials();

                    if (mCurrentDial != null && getContext() != null) {
                        setMenu(mCurrentDial, false);
                    }

                    mUpdateStateListener.onStateChanged(mCloudClock);
                }
            });
        }

        @Override
        public void onServicesUpdate(List<LinkedService> services) {

            // Unlike onClockUpdate, this runs on the caller's thread and replaces the list
            // reference itself rather than merging into it.
            NimbusView.this.mServices = services;

            if (mCurrentDial != null) {
                setMenu(mCurrentDial, false);
            }

            mViewListener.onServicesChanged(NimbusView.this.mServices);
        }
    }
}
