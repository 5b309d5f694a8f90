/*
 * Runs a bundle provisioning screen that waits for a set number of hub lights to report a
 * connection and shows them in a two-column grid. Bulb list and object update events from the
 * event bus, filtered to the hub given by setHub, go through updateLights. It puts each connected
 * bulb into the first free slot of the static mDevices array and mirrors that slot into
 * WinkBrightAdapter. The first bound connected light starts a three-second timer whose end calls
 * updateUI, which reveals the Done button and sets the static provisioned flag. A 60-second timer
 * started in onCreate shows a timeout dialog if no slot has been filled by then.
 */
package com.ralrevik.android.wink.core.provisioning_one_page;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.LightStateChangedEvent;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.BaseDeviceControlScreenFragment;
import com.ralrevik.android.wink.core.devices.light.actions.LightActionFragment;
import com.ralrevik.android.wink.core.listviewitem.effect.LightView;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LightsBundleFragment extends BaseDeviceControlScreenFragment implements LightActionFragment.LightActionListener {

    public Button mButton;
    public Hub mHub;
    public TextView mTextViewOne;
    public TextView mTextViewTwo;
    public RelativeLayout mBottomContainer;
    public WinkDialogBuilder mWinkDialogBuilder;
    public WinkBrightAdapter mAdapter;
    public EventBus mEventBus;
    public CountDownTimer mCountDownTimer;
    /**
     * Slot count. onCreate sizes mDevices from it and onViewCreated sizes the adapter list from
     * it, so setNumberOfLights only takes effect when called before those run.
     */
    public int mNumberOfLights = 2;
    /**
     * Keys of the bulbs now held in mDevices; updateLights uses it to tell a known bulb from a new
     * one.
     */
    public Set<String> mDeviceKeys;
    public ConfigurableActionBar mActionBar;
    /**
     * Static, so getBundledLights can hand the filled slots to other code; each onCreate replaces
     * it with a fresh empty array.
     */
    public static WinkDevice[] mDevices;
    /**
     * Set by updateUI and not cleared anywhere in this class; it stops onBindViewHolder from
     * scheduling updateUI again.
     */
    public static boolean sLightsProvisioned;
    /**
     * Holds the three-second timer scheduled from onBindViewHolder, and later the one from
     * updateUI, so onCancel can cancel whichever is current.
     */
    public CountDownTimer mInstructionsTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mDevices = new WinkDevice[mNumberOfLights];
        this.mDeviceKeys = new HashSet<>();
        mEventBus = EventBus.getDefault();
        // Interval equals duration, so onTick has nothing to do and onFinish runs once, 60 seconds
        // after creation.
        mCountDownTimer = new CountDownTimer(60000, 60000) {

            public void onTick(long millisUntilFinished) {
                // not used
            }

            public void onFinish() {
                if (!isAnyLightProvisioned()) {
                    showTimeoutError();
                }
            }
        }.start();
    }

    /**
     * Returns true at the first non-null slot; an array with no filled slot, including a
     * zero-length one, gives false.
     */
    public final boolean isAnyLightProvisioned() {
        for (int i = 0; i < mDevices.length; i++) {
            if (mDevices[i] != null) {
                return true;
            } else if (i == mDevices.length - 1) {
                return false;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle icicle) {
        return inflater.inflate(R.layout.wink_bright_lights_provisioning, root, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LightStateChangedEvent event) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStateChanged(CacheableApiElement element) {
        // Records the element in the inherited mElements map under its key before the base class
        // handles the change.
        mElements.put(element.getKey(), element);
        super.onStateChanged(element);
    }

    @Override
    public void onViewCreated(View v, Bundle icicle) {
        super.onViewCreated(v, icicle);
        mActionBar = v.findViewById(R.id.control_bar);
        mTextViewOne = v.findViewById(R.id.twist_play);
        mTextViewTwo = v.findViewById(R.id.twist_play_description);
        mButton = v.findViewById(R.id.done_button);
        mBottomContainer = v.findViewById(R.id.bottom_half);
        // An alpha of 230 out of 255 leaves the bottom panel slightly see-through over the grid.
        mBottomContainer.getBackground().setAlpha(230);
        // The Done button stays hidden until the timer in updateUI reveals it.
        mButton.setVisibility(View.INVISIBLE);
        mTextViewOne.setVisibility(View.VISIBLE);
        mTextViewTwo.setVisibility(View.VISIBLE);
        // One null per slot, so every cell binds as a placeholder with the searching subtitle
        // until updateLights fills it.
        ArrayList<LightBulb> lights = new ArrayList<>();
        for (int i = 0; i < mNumberOfLights; i++) {
            lights.add(null);
        }
        RecyclerView recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager
                = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new WinkBrightAdapter(lights);
        recyclerView.setAdapter(mAdapter);
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(getString(R.string.wink_bright));
        mActionBar.setSubTitle(getString(R.string.lights));
        mActionBar.setLeftText(R.string.back);
        mActionBar.setRightText(R.string.help);
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {

            @Override
            public void onEdit() {

            }

            @Override
            public void onCancel() {
                dismiss();
                // Both timers are cancelled so neither the timeout dialog nor updateUI fires after
                // the screen is dismissed.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                if (mInstructionsTimer != null) {
                    mInstructionsTimer.cancel();
                }
                mEventBus.post(ProvisioningEvents.AddWinkBrightActionEvent.LIGHTSBUNDLEFRAGMENT_BUTTONPRESS);
            }

            @Override
            public void onDone() {
                WebviewActivity.open(getActivity(), "https://support.example/help/products/lighting-bundle", getResources().getString(R.string.connect_bundle), false);
            }
        });
        setKiosk(true);
        // Runs after mAdapter exists, since updateLights writes into the adapter when bulb events
        // arrive.
        LightBulb.retrieveDevices();
    }

    public void setHub(Hub hub) {
        mHub = hub;
    }

    public static WinkDevice[] getBundledLights(){
        return mDevices;
    }

    public static boolean isLightsProvisioned(){
        return sLightsProvisioned;
    }

    public void setNumberOfLights(int numberOfLights) {
        // Values of 2 or less are ignored, so the slot count never drops below 2.
        if (numberOfLights > 2) {
            this.mNumberOfLights = numberOfLights;
        }
    }

    public final void showTimeoutError() {
        // The timeout timer can finish after the screen has moved on, so the dialog is built only
        // while isPresent holds.
        if (isPresent()) {
            mWinkDialogBuilder = new WinkDialogBuilder(getActivity());
            mWinkDialogBuilder.setTitle(R.string.no_light_connection);
            mWinkDialogBuilder.setMessage(R.string.timeout_connecting);
            mWinkDialogBuilder.setPositiveButton(R.string.try_again, null);
            mWinkDialogBuilder.show();
        }
    }

    /**
     * Keeps mDevices, mDeviceKeys and the adapter in step. A known key updates its own slot: a
     * lost connection empties the slot and forgets the key, otherwise the newer object replaces
     * the old one. An unknown key takes the first empty slot only when connected; with no free
     * slot, or when disconnected, it is dropped. With two slots: A connects into slot 0 and B into
     * slot 1, then C is dropped; A disconnects and clears slot 0, so C's next connected update
     * lands in slot 0.
     */
    public final synchronized void updateLights(boolean hasConnection, WinkDevice device) {
        if (mDeviceKeys.contains(device.getKey())) {
            for (int i = 0; i < mDevices.length; i++) {
                if (mDevices[i] != null && device.getKey().equals(this.mDevices[i].getKey())) {
                    if (!hasConnection) {
                        this.mDevices[i] = null;
                        this.mAdapter.updateLightDataSet(i, null);
                        this.mDeviceKeys.remove(device.getKey());
                    }else {
                        this.mDevices[i] = device;
                        // The cast holds because both event handlers pass only LightBulb
                        // instances.
                        this.mAdapter.updateLightDataSet(i, (LightBulb)device);
                    }
                    return;
                }
            }
        } else {
            for (int i = 0; i < mDevices.length; i++) {
                if (mDevices[i] == null && hasConnection) {
                    this.mDevices[i] = device;
                    mAdapter.updateLightDataSet(i, (LightBulb)device);
                    this.mDeviceKeys.add(device.getKey());
                    return;
                }
            }
        }

    }

    /**
     * Switches the screen to its final state. The texts change, the bottom panel hides for three
     * seconds and then returns with the enabled Done button, and sLightsProvisioned is set so
     * onBindViewHolder will not schedule this again.
     */
    public void updateUI() {
        //hide the bottom container, then show it with the done button after a delay
        mBottomContainer.setVisibility(View.GONE);
        // Storing this timer in mInstructionsTimer lets onCancel stop the delayed reveal.
        mInstructionsTimer = new CountDownTimer(3000, 3000) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                mButton.setEnabled(true);
                mButton.setVisibility(View.VISIBLE);
                mBottomContainer.setVisibility(View.VISIBLE);
            }
        }.start();
        mTextViewOne.setText(getString(R.string.play_ligths));
        mTextViewTwo.setText(getString(R.string.play_lights_description));
        mButton.setBackgroundColor(Color.parseColor("#00C4FF"));
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done closes the screen and posts the same event as the action bar's cancel.
                dismiss();
                mEventBus.post(ProvisioningEvents.AddWinkBrightActionEvent.LIGHTSBUNDLEFRAGMENT_BUTTONPRESS);
            }
        });
        sLightsProvisioned = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventMainThread(ObjectUpdateEvent event) {
        if (event.getElement() instanceof LightBulb) {
            LightBulb light = (LightBulb) event.getElement();
            // Only bulbs on the hub given by setHub count, so mHub must be set before these events
            // arrive. The connection state is the last reading's connection value, and it counts
            // as disconnected when that value is absent.
            if (light.getHubId().equalsIgnoreCase(mHub.getHubId())) {
                updateLights(light.getLastReading().getBooleanValue("connection", false), light);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventMainThread(ListUpdateEvent event) {
        // Only lists whose types include light_bulb are handled; the double cast through a raw
        // List lets the elements be read as WinkDevice.
        if(event.getTypes().contains(getObjectType())){
            for(WinkDevice lightBulb : (List<WinkDevice>) (List) event.getElements()) {
                // Lists that arrive before setHub has been called are skipped through the null
                // check on mHub.
                if (mHub != null && lightBulb instanceof LightBulb && lightBulb.getHubId().equalsIgnoreCase(mHub.getHubId())) {
                    updateLights(lightBulb.hasConnection(getActivity()), lightBulb);
                }
            }
        }
    }

    /**
     * Shows one cell per slot of mLights, where null means still searching. The list is the one
     * built in onViewCreated and is changed only by index through updateLightDataSet, so its size
     * stays fixed.
     */
    public class WinkBrightAdapter extends RecyclerView.Adapter<WinkBrightAdapter.ViewHolder> {

        public ArrayList<LightBulb> mLights;

        public WinkBrightAdapter(ArrayList<LightBulb> lights) {
            this.mLights = lights;
        }

        @Override
        public int getItemCount() {
            return mLights.size();
        }

        public void updateLightDataSet(int index, LightBulb device) {
            // Using set rather than add keeps the list at its slot count; the whole grid is then
            // refreshed.
            this.mLights.set(index, device);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int index) {
            final LightBulb device = mLights.get(index);
            // Labels are one-based, so slot 0 is titled light 1.
            int value = index +  1;
            if (device == null){
                holder.mLightView.setTitle(getContext().getString(R.string.light) + " " + value);
                holder.mLightView.configure(null);
                holder.mLightView.setIsNew(false);
                holder.mLightView.setPlaceHolder();
                holder.mLightView.mLightIcon.setVisibility(View.INVISIBLE);
                holder.mLightView.setUpdateStateListener(LightsBundleFragment.this);
                holder.mLightView.setSubtitle(getString(R.string.searching));
            } else {
                holder.mLightView.configure(device);
                holder.mLightView.setSubtitle(getString(R.string.light_connected));
                // A connected light is not tappable. A long press opens the settings fragment the
                // application registers for light_bulb, passing this bulb's key.
                holder.mLightView.configureClickable(false);
                holder.mLightView.mLightIcon.setVisibility(View.VISIBLE);
                final WinkDevice configuredDevice = holder.mLightView.getWinkDevice();
                holder.mLightView.getClickableView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        WinkCoreApplication application = ((WinkCoreApplication) getActivity().getApplicationContext());
                        Class fragmentClass = application.getSettingsFragment("light_bulb");
                        Bundle args = new Bundle();
                        args.putString("object_key", configuredDevice.getKey());
                        args.putString("object_type", "light_bulb");
                        GenericFragmentWrapperActivity.startWithFragment(getActivity(), fragmentClass, args);
                        return true;
                    }
                });
                // The first connected bind starts the delay. Because mInstructionsTimer is then
                // non-null, later binds start no other, and once updateUI has run the flag blocks
                // it as well.
                if (!sLightsProvisioned && mInstructionsTimer == null) {
                    mInstructionsTimer = new CountDownTimer(3000, 3000) {

                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            updateUI();
                        }
                    }.start();
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wink_bright_listview_item, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LightView mLightView;

            public ViewHolder(View v) {
                super(v);
                mLightView = v.findViewById(R.id.lightView);
            }
        }
    }

    @Override
    public String getObjectType() {
        // Compared with the types of each ListUpdateEvent to pick out bulb lists.
        return "light_bulb";
    }

    @Override
    public void onActionsDone() {

    }

    @Override
    public void onOpenRearrange(Intent rearrangeIntent) {

    }
}
