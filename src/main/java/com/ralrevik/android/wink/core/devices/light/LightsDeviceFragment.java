/*
 * The layout is built in code: a FrameLayout holds a vertical column of the light grid and the
 * premium list, with the banner laid over the top. setElements first merges in the Hue bridge's
 * lights through PhilipsManager, hands the merged list to the base class, then rebuilds the list
 * of offline keys from it. processElement keeps that list current as single devices change.
 * configureOfflineBanner redraws the banner from the offline list and the Hue link flag.
 * PhilipsManager runs from onResume to onPause and reports back through the listener methods. The
 * premium adapter reloads its services on each resume and fetches each service's automation
 * asynchronously.
 */
package com.ralrevik.android.wink.core.devices.light;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.premium.listeners.PremiumServiceCheckedListener;
import app.premium.listeners.PremiumServiceClickListener;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.BaseDeviceControlScreenFragment;
import com.ralrevik.android.wink.core.external.philips.PhilipsManager;
import com.ralrevik.android.wink.core.listviewitem.effect.LightView;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.ui.bannerview.BannerHelp;
import com.ralrevik.android.wink.core.ui.bannerview.BannerView;
import com.ralrevik.android.wink.core.ui.bannerview.SlidingBannerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Control screen for lights and switches: a two-column grid of the lights, an offline banner over
 * it, and below it the premium light services (such as porch and vacation lights) with their
 * on/off toggles.
 */
public class LightsDeviceFragment extends BaseDeviceControlScreenFragment implements PhilipsManager.PhilipsConnectionListener {

    /**
     * Null until onCreateView runs; configureOfflineBanner returns early while it is null.
     */
    public SlidingBannerView mBannerView;
    public RecyclerView mLightsRecycler;
    /**
     * Also null before onCreateView, which is why onNotifyDataSetChanged checks it.
     */
    public LightsAdapter mLightsAdapter;
    public RecyclerView mPremiumRecycler;
    /**
     * onResume uses this without a null check, so onCreateView must have run first.
     */
    public PremiumServiceAdapter mPremiumServiceAdapter;

    /**
     * Keys of the lights that cannot be controlled, in the order they were found.
     */
    public List<String> mDevicesOffline = new ArrayList<String>();
    /**
     * Hub ids already given a banner entry during the current rebuild.
     */
    public ArrayList<String> mOfflineHubs = new ArrayList<String>();
    /**
     * Set while the Hue bridge waits for its link button to be pressed.
     */
    public boolean mRequiresHueAuth;

    /**
     * Besides identifying the screen, this value filters which premium services the adapter lists.
     */
    @Override
    public String getObjectType() {
        return "light_bulb";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout root = new FrameLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mLightsRecycler = new RecyclerView(context);
        // Lights are laid out in two columns.
        mLightsRecycler.setLayoutManager(new GridLayoutManager(context, 2));
        mLightsAdapter = new LightsAdapter();
        mLightsRecycler.setAdapter(mLightsAdapter);
        // Height 0 with weight 1 gives the grid all the space left after the wrap-content premium
        // list, so the list stays visible below the grid and the grid scrolls.
        content.addView(mLightsRecycler, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mPremiumRecycler = new RecyclerView(context);
        mPremiumRecycler.setLayoutManager(new LinearLayoutManager(context));
        mPremiumServiceAdapter = new PremiumServiceAdapter(this);
        mPremiumRecycler.setAdapter(mPremiumServiceAdapter);
        content.addView(mPremiumRecycler, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Added after the content, so it draws on top of it. It stays GONE until
        // configureOfflineBanner has something to show.
        mBannerView = new SlidingBannerView(context);
        mBannerView.setVisibility(View.GONE);
        root.addView(mBannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as the connection listener for as long as the screen is resumed;
        // stop() in onPause ends it.
        PhilipsManager.getManager(getActivity()).start(this, false);
        // Runs on every resume: the service list is replaced and each automation is fetched again.
        mPremiumServiceAdapter.loadServices();
    }

    @Override
    public void onPause() {
        super.onPause();
        PhilipsManager.getManager(getActivity()).stop();
    }

    @Override
    public void setElements(List<? extends CacheableApiElement> elements) {
        // The lights of a linked Hue bridge are its own bulbs, switched through the bridge.
        elements = PhilipsManager.getManager(getActivity()).getMergedLights(new ArrayList<CacheableApiElement>(elements));
        // Order matters: the base class gets the merged list first, the offline scan uses that
        // same list, and the banner is rebuilt without animation.
        super.setElements(elements);
        processOfflineElements(elements);
        configureOfflineBanner(false);
    }

    /**
     * Lists every light of the new list that has no connection.
     */
    public void processOfflineElements(List<? extends CacheableApiElement> list) {
        // Cleared first so lights that left the list also leave the offline set. Every element
        // must be a WinkDevice, or the cast below throws.
        mDevicesOffline.clear();
        for (CacheableApiElement element : list) {
            WinkDevice device = (WinkDevice) element;
            // The contains check keeps one entry per key even if a device appears twice in the
            // list.
            if (!device.hasConnection(getActivity()) && !mDevicesOffline.contains(device.getKey())) {
                mDevicesOffline.add(device.getKey());
            }
        }
    }

    @Override
    public void processElement(CacheableApiElement element) {
        WinkDevice device = (WinkDevice) element;
        // The banner is rebuilt, with animation, only when this device's offline state disagrees
        // with the list. Example: a light listed as offline comes back online, so offline is false
        // while contains is true; the key is removed, and if no other light is offline and no Hue
        // link is pending, the banner hides.
        boolean offline = !device.hasConnection(getActivity());
        if (offline != mDevicesOffline.contains(device.getKey())) {
            if (offline) {
                mDevicesOffline.add(device.getKey());
            } else {
                // The key is a String, so this is List.remove(Object), which drops the first
                // matching entry rather than an index.
                mDevicesOffline.remove(device.getKey());
            }
            configureOfflineBanner(true);
        }
    }

    /**
     * Shows one banner for all lights that cannot be controlled, and the Hue link entry while the
     * bridge waits for its button. Hidden when there is nothing to report.
     */
    public void configureOfflineBanner(boolean animate) {
        // setElements can run before the view exists.
        if (mBannerView == null) {
            return;
        }
        mOfflineHubs = new ArrayList<String>();
        // Old entries are removed first so repeated rebuilds do not stack help entries.
        mBannerView.clearHelp();
        if (mDevicesOffline.isEmpty() && !mRequiresHueAuth) {
            mBannerView.setVisibility(View.GONE);
            return;
        }
        BannerView bannerView = mBannerView.getBannerView();
        bannerView.setTitle(getString(R.string.unable_to_control_light));
        bannerView.setIconRes(R.drawable.ic_offline_cloud, R.color.wink_dark_slate);
        bannerView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        bannerView.setTitleColorRes(R.color.wink_dark_slate);
        // When a Hue link is pending, only the link entry is added, even if other lights are also
        // offline; the title stays the same in both cases.
        if (mRequiresHueAuth) {
            BannerHelp helpView = new BannerHelp(getActivity());
            connectHueBridge(helpView);
            mBannerView.addHelp(helpView);
        } else {
            BannerHelp helpView = new BannerHelp(getActivity());
            helpView.setExplanationText(getString(R.string.unable_to_control_troubleshoot));
            helpView.setPositiveActionButtonVisibility(View.GONE);
            mBannerView.addHelp(helpView);
        }
        mBannerView.displayModal(false);
        mBannerView.setDismissable(true);
        mBannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Fills a banner entry that asks the user to press the Hue bridge's link button.
     */
    public void connectHueBridge(BannerHelp helpView) {
        helpView.setExplanationText(getString(R.string.hue_bridge_login));
        helpView.setPositiveActionButtonText(R.string.connect_bridge);
        helpView.setPositiveActionButtonVisibility(View.VISIBLE);
        helpView.setPositiveActionButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is looked up through getActivity at click time.
                PhilipsManager.getManager(getActivity()).startPushlinkAuthentication();
            }
        });
    }

    @Override
    public void onNotifyDataSetChanged() {
        super.onNotifyDataSetChanged();
        if (mLightsAdapter != null) {
            mLightsAdapter.notifyDataSetChanged();
        }
    }

    // PhilipsConnectionListener

    @Override
    public void onConnectionStateChanged(PhilipsManager.ConnectionState connectionState) {
        // Only NEEDS_BUTTON_PRESS sets the flag; any other state, null included, clears it, since
        // equals is called on the constant.
        boolean requiresAuth = PhilipsManager.ConnectionState.NEEDS_BUTTON_PRESS.equals(connectionState);
        // Repeated callbacks with the same state do not rebuild the banner.
        if (requiresAuth != mRequiresHueAuth) {
            mRequiresHueAuth = requiresAuth;
            configureOfflineBanner(false);
        }
    }

    @Override
    public void onPhilipsDataSetChanged() {
        // Changes to the bridge's lights go through the base refresh instead of updating grid
        // cells directly.
        refresh();
    }

    @Override
    public BaseActivity getActivityContext() {
        // The host activity must be a BaseActivity, or this cast throws.
        return (BaseActivity) getActivity();
    }

    /**
     * One grid cell per displayed light, in the stored order.
     */
    public class LightsAdapter extends RecyclerView.Adapter<LightsAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            // Keys and elements come from the base class, so the grid shows whatever the base
            // class currently holds as active.
            return mActiveOrderedKeys.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LightView view = new LightView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // configure and the state listener run even when the element is null; the long press
            // below is attached only when there is a device.
            final WinkDevice device = (WinkDevice) getElement(position);
            holder.mLightView.configure(device);
            // State changes made in the cell are reported back to this fragment.
            holder.mLightView.setUpdateStateListener(LightsDeviceFragment.this);
            if (device == null) {
                return;
            }
            // A long press opens the settings of this light.
            holder.mLightView.getClickableView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The application object chooses which settings fragment fits this device.
                    WinkCoreApplication application = (WinkCoreApplication) getActivity().getApplicationContext();
                    Bundle args = new Bundle();
                    // The settings screen gets the key and type, not the device object itself.
                    args.putString("object_key", device.getKey());
                    args.putString("object_type", device.getType());
                    GenericFragmentWrapperActivity.startWithFragment(getActivity(), application.getSettingsFragment(device), args);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LightView mLightView;

            public ViewHolder(LightView view) {
                super(view);
                mLightView = view;
            }
        }
    }

    /**
     * Rows of the premium services that work with lights. A row's toggle enables or disables the
     * service's automation; tapping the row opens its wizard or settings.
     */
    public static class PremiumServiceAdapter extends RecyclerView.Adapter<PremiumServiceAdapter.ViewHolder> {
        /**
         * A static nested class, so it reaches the fragment only through this explicit reference.
         */
        public final LightsDeviceFragment fragment;
        public List<PremiumService> mServices = new ArrayList<>();
        public HashMap<String, AutomationService> mAutomations = new HashMap<>();

        public PremiumServiceAdapter(LightsDeviceFragment fragment) {
            this.fragment = fragment;
        }

        public final void loadServices() {
            Context context = fragment.getActivity();
            // Services are filtered by the signed-in user, the settings display location and this
            // screen's object type.
            mServices = PremiumService.filteredPremiumServicesForUser(context, User.retrieveAuthUser(),
                    PremiumService.DisplayLocation.SETTINGS, fragment.getObjectType());
            // Rows appear right away with disabled toggles, before any automation has arrived.
            notifyDataSetChanged();
            for (final PremiumService service : mServices) {
                // One request per service. Each answer is stored under its Geppetto id and redraws
                // every row. mAutomations is not cleared, so a row keeps its previous automation
                // until the new answer replaces it.
                Geppetto.getInstance().getAutomationService(service.getGeppettoId(), new Callback<AutomationService>() {
                    @Override
                    public void update(AutomationService automationService) {
                        // The answer can arrive after the fragment has gone; null answers and late
                        // answers are dropped.
                        if (automationService != null && fragment.isPresent()) {
                            mAutomations.put(service.getGeppettoId(), automationService);
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mServices.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int padding = context.getResources().getDimensionPixelSize(R.dimen.spacing_large);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Vertical padding is half the horizontal padding: if spacing_large were 16 px, that
            // gives 16, 8, 16, 8.
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewHolder holder = new ViewHolder(row);
            row.addView(holder.mIcon);
            // Zero width with weight 1 lets the title fill the space between the icon and the
            // toggle.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            titleParams.setMargins(padding, 0, padding, 0);
            row.addView(holder.mTitle, titleParams);
            row.addView(holder.mToggle);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            PremiumService service = mServices.get(position);
            AutomationService automation = mAutomations.get(service.getGeppettoId());
            holder.mTitle.setText(service.getTitleRes());
            holder.itemView.setOnClickListener(new PremiumServiceClickListener(this, service));
            // Cleared before setChecked so that setting the state of a recycled row does not fire
            // the listener left from its previous binding.
            holder.mToggle.setOnCheckedChangeListener(null);
            // The toggle stays disabled until this service's automation has loaded.
            holder.mToggle.setEnabled(automation != null);
            // A null enabled value counts as off.
            boolean enabled = automation != null && Boolean.TRUE.equals(automation.enabled);
            holder.mToggle.setChecked(enabled);
            setRowIcon(holder, service, enabled);
            // The toggle was set with no listener attached, so no change is pending to skip.
            holder.mPauseListener = false;
            // A listener is attached only when there is an automation for the toggle to change.
            if (automation != null) {
                holder.mToggle.setOnCheckedChangeListener(new PremiumServiceCheckedListener(this, holder, automation, service));
            }
        }

        public void setRowIcon(ViewHolder holder, PremiumService service, boolean enabled) {
            Context context = holder.itemView.getContext();
            holder.mIcon.setImageResource(service.getIconRes());
            // SRC_IN keeps the icon's shape but paints it green when enabled and slate when not.
            holder.mIcon.setColorFilter(ContextCompat.getColor(context, enabled ? R.color.wink_green : R.color.wink_med_slate), PorterDuff.Mode.SRC_IN);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView mIcon;
            public TextView mTitle;
            public SwitchCompat mToggle;
            /**
             * Set to skip the next toggle change, which comes from the code and not the user.
             */
            public boolean mPauseListener;

            public ViewHolder(View row) {
                super(row);
                // The views get no layout params here; onCreateViewHolder adds them to the row in
                // the order icon, title, toggle.
                mIcon = new ImageView(row.getContext());
                mTitle = new TextView(row.getContext());
                mToggle = new SwitchCompat(row.getContext());
            }
        }
    }
}
