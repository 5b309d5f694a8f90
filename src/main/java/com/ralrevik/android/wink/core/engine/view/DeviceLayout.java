/*
 * Shows a two-column grid with one tile per active device type and a trailing "add new device"
 * tile, and routes taps and long presses on the tiles to listeners. Callers hand in the present
 * types through setNavigationTypes. generateOrderedTypes merges them into the stored
 * "product_v1.1" ordering, and generateActiveOrderedKeys filters that ordering down to the types
 * actually present. The adapter reads only mActiveOrderedKeys. init must run before any
 * regeneration, because generateActiveOrderedKeys notifies mDeviceAdapter, which init creates.
 */
package com.ralrevik.android.wink.core.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import app.device.grid.listeners.DeviceErrorCallback;
import app.device.grid.listeners.DeviceGridClickListener;
import app.device.grid.listeners.DeviceGridLongClickListener;
import app.device.grid.listeners.DevicePremiumCallback;
import com.ralrevik.android.wink.core.engine.SubscriptionWarningDialog;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.premium_services.PremiumServiceWizard;
import com.ralrevik.android.wink.core.premium_services.ServicePurchase;
import com.ralrevik.android.wink.core.ui.recycler_view.SpacesItemDecoration;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceLayout extends RelativeLayout {
    public static final Logger log = LoggerFactory.getLogger(DeviceLayout.class);
    public RecyclerView mDeviceListView;
    public DeviceLayoutHeaderView mDeviceLayoutHeaderView;
    public RecyclerView.Adapter mDeviceAdapter;
    public EngineRoomFragment.ElementLongClickListener mLongClickListener;

    /**
     * Full display ordering, which may hold types that are not currently present;
     * mActiveOrderedKeys is this ordering filtered by mNavigationTypes, and mNavigationTypes is
     * the set of types present.
     */
    public List<String> mAllOrderedTypes = new ArrayList<String>();
    public List<String> mActiveOrderedKeys = new ArrayList<String>();
    public List<String> mNavigationTypes = new ArrayList<String>();

    public OnGridItemClickListener mOnGridItemClickListener;

    public DeviceLayout(Context context) {
        super(context);
        init();
    }

    public DeviceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeviceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void configure() {
        generateActiveOrderedKeys();
    }

    /**
     * Keeps the order of mAllOrderedTypes and drops types absent from mNavigationTypes. For
     * example, all [lock, light, camera] with navigation [camera, lock] gives [lock, camera].
     */
    public final void generateActiveOrderedKeys() {
        List<String> activeOrderedKeys = new ArrayList<String>();
        for (String orderedKey : mAllOrderedTypes) {
            if (mNavigationTypes.contains(orderedKey)) {
                activeOrderedKeys.add(orderedKey);
            }
        }

        // List equality compares elements in order, so the grid is redrawn only when the contents
        // or order actually change. During init both lists are empty and no notify happens.
        if (!mActiveOrderedKeys.equals(activeOrderedKeys)) {
            mActiveOrderedKeys = activeOrderedKeys;
            mDeviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The premium tile is added only for users with hasLookout whose "home_alerts" service already
     * has at least one necessary device. Otherwise the purchase state is checked asynchronously
     * through a DevicePremiumCallback bound to this layout. The tile is added to the list passed
     * to setNavigationTypes itself, because that list is stored uncopied.
     */
    public void generateOrderedTypes() {
        if (!mNavigationTypes.contains("premium_service")) {
            User user = User.retrieveAuthUser();
            if (user != null && user.hasLookout()) {
                PremiumService premiumService = PremiumService.getPremiumServiceById(getContext(), "home_alerts");
                boolean hasNecessaryDevices = premiumService.getNecessaryDeviceFilter().getFilteredDevices().size() > 0;

                if (hasNecessaryDevices) {
                    mNavigationTypes.add("premium_service");
                } else {
                    ServicePurchase.hasPurchase(getContext(), "home_alerts", new DevicePremiumCallback(this), DeviceErrorCallback.instance);

                }
            }
        }
        // A null or empty stored order becomes a new list, so the loop below always has a list to
        // extend.
        mAllOrderedTypes = CacheableApiElement.retrieveLocalOrder(getContext(), "product_v1.1");
        if (mAllOrderedTypes == null || mAllOrderedTypes.size() <= 0) {
            mAllOrderedTypes = new ArrayList<String>();
        }

        // Types missing from the stored order are appended at the end in navigation order. For
        // example, stored [light] with navigation [lock, light] gives [light, lock].
        for (int i = 0; i < mNavigationTypes.size(); i++) {
            if (!mAllOrderedTypes.contains(mNavigationTypes.get(i))) {
                mAllOrderedTypes.add(mNavigationTypes.get(i));
            }
        }
        generateActiveOrderedKeys();
    }

    public List<String> getActiveOrderedKeys() {
        return mActiveOrderedKeys;
    }

    public void hideProgress() {
        mDeviceLayoutHeaderView.hideProgress();
    }

    /**
     * Inflates the layout into this view, then sets up the two-column grid with horizontal spacing
     * from spacing_xlarge, and runs an initial configure while every list is still empty.
     */
    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.engine_room_device_layout, this, true);
        mDeviceListView = (RecyclerView) findViewById(R.id.device_listview);
        mDeviceLayoutHeaderView = (DeviceLayoutHeaderView) findViewById(R.id.header_layout);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing_xlarge);
        int SPAN_COUNT = 2;
        SpacesItemDecoration decoration = new SpacesItemDecoration(0, spacingInPixels, SPAN_COUNT);
        mDeviceAdapter = new DeviceAdapter();
        mDeviceListView.addItemDecoration(decoration);
        mDeviceListView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        mDeviceListView.setAdapter(mDeviceAdapter);
        setupPillSlider();
        configure();
    }

    /**
     * Builds one blank instance per navigation type, in navigation order rather than display
     * order, each named with its plural type string. Types with no resolved class, or whose
     * instantiation fails, are silently skipped.
     */
    public final List<WinkDevice> placeholderDevices() {
        List<WinkDevice> list = new ArrayList<WinkDevice>();
        for (String type : mNavigationTypes) {
            if ("premium_service".equals(type)) {
                type = "unknown_device";
            }
            Class cls = ClassResolver.getPrimaryClassByType(type);
            if (cls != null) {
                try {
                    WinkDevice element = (WinkDevice)cls.newInstance();
                    // The name comes from the instance's own getType, so a premium_service entry
                    // is named after whatever type the unknown_device class reports.
                    element.name = getResources().getString(ObjectUtil.getPluralRes(element.getType()));
                    list.add(element);
                } catch (InstantiationException e) {
                } catch (IllegalAccessException e) {
                }
            }
        }
        return list;
    }

    public void setElementLongClickListener(EngineRoomFragment.ElementLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Stores the caller's list without copying, and later additions such as "premium_service" go
     * into it. It then rebuilds both orderings.
     */
    public void setNavigationTypes(List<String> list) {
        mNavigationTypes = list;
        generateOrderedTypes();
    }

    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        mOnGridItemClickListener = listener;
    }

    /**
     * Replaces the full ordering without merging in navigation types, so any present type missing
     * from the list is not shown.
     */
    public void setOrderedKeys(List<String> list) {
        mAllOrderedTypes = list;
        generateActiveOrderedKeys();
    }

    public final void setupPillSlider() {
        int[] pillBackgroundsRes = new int[2];
        Arrays.fill(pillBackgroundsRes, R.drawable.light_gray_rounded_rect);

        int[] pillColorsRes = new int[2];
        Arrays.fill(pillColorsRes, R.color.wink_dark_slate);
    }

    public void showProgress() {
        mDeviceLayoutHeaderView.showProgress();
    }

    /**
     * Every item view must be a GridIconView, as created in onCreateViewHolder; otherwise the cast
     * fails.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public GridIconView mGridIconView;

        public ViewHolder(View itemView) {
            super(itemView);
            mGridIconView = (GridIconView)itemView;
        }
    }

    public class DeviceAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public int getItemCount() {
            // Always one more than the active key count, for the trailing add tile. Three keys
            // give 4 items, and none gives 1.
            return mActiveOrderedKeys.isEmpty() ? 1 : mActiveOrderedKeys.size() + 1;
        }

        /**
         * A position equal to the key count is the add tile. mOnGridItemClickListener is called
         * without a null check, so it must be set before the user can tap.
         */
        public void onGridItemClick(int position) {
            if (position == mActiveOrderedKeys.size()) {
                mOnGridItemClickListener.selectNavigationType("add_new_device");
            } else {
                if ("premium_service".equals(mActiveOrderedKeys.get(position))) {
                    // Subscribers open the home_alerts wizard or its settings; everyone else sees
                    // the subscription warning instead.
                    if (EngineRoomFragment.sSubscribedCustomer == Utils.SubscriptionType.SUBSCRIBED) {
                        PremiumServiceWizard.openWizardOrSettings(getContext(), PremiumService.getPremiumServiceById(getContext(), "home_alerts"));
                    } else {
                        new SubscriptionWarningDialog(getContext()).show();
                    }
                } else {
                    String key = mActiveOrderedKeys.get(position);
                    mOnGridItemClickListener.selectNavigationType(key);
                }
            }
        }

        /**
         * Long presses on the add tile do nothing. For real tiles, a blank instance of the tile's
         * class is passed along with all placeholder devices. The method returns true in every
         * case, so the press is always consumed.
         */
        public boolean onGridItemLongClick(int position) {
            if (position < mActiveOrderedKeys.size()) {
                String type = mActiveOrderedKeys.get(position);
                if ("premium_service".equals(type)) {
                    type = "unknown_device";
                }

                Class cls = ClassResolver.getPrimaryClassByType(type);
                if (cls != null) {
                    try {
                        WinkDevice winkObj = (WinkDevice)cls.newInstance();
                        if (mLongClickListener != null) {
                            mLongClickListener.onElementClicked(winkObj, placeholderDevices());
                        }
                    } catch (InstantiationException e) {
                    } catch (IllegalAccessException e) {
                    }
                }
            }
            return true;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position < mActiveOrderedKeys.size()) {
                String key = mActiveOrderedKeys.get(position);
                holder.mGridIconView.configure(key);
            } else if (position == mActiveOrderedKeys.size()) {
                holder.mGridIconView.configure("add_new_device");
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Tiles are created in code rather than inflated, and each one's listeners receive the
            // adapter and holder so a press can be mapped back to its position.
            GridIconView gridIconView = new GridIconView(getContext());
            ViewHolder holder = new ViewHolder(gridIconView);
            holder.itemView.setOnClickListener(new DeviceGridClickListener(this, holder));
            holder.itemView.setOnLongClickListener(new DeviceGridLongClickListener(this, holder));
            return holder;
        }
    }

    public interface OnGridItemClickListener {
        void selectNavigationType(String key);

    }
}
