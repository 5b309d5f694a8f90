/*
 * Builds a full-screen action list for one light or light group. onCreate resolves the device from
 * the "object_key" argument, keeps a copy of it and asks for the manufacturer logo URL in the
 * background. createSections then stacks logo, color, energy, edit and rearrange sections, and
 * each section decides whether it shows a row through getRowCount. User actions reach the host
 * only through the LightActionListener: finishing (Done or back), state changes from the color
 * control, and a prepared rearrange Intent. The activity's own action bar is hidden while this
 * fragment is resumed and shown again on pause. The sections read the device, the flags, the logo
 * URL and the listener from the enclosing fragment.
 */
package com.ralrevik.android.wink.core.devices.light.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.EditGroupFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.RearrangeActivity;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.light.view.ColorSettingsListViewItem;
import com.ralrevik.android.wink.core.devices.outlink.OutlinkConsumptionFragment;
import com.ralrevik.android.wink.core.external.philips.PhilipsManager;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Full-screen list fragment with color wheel, and possibly actions like energy consumption,
 * rearrange, edit, etc
 */
public class LightActionFragment extends SectionalListFragment implements PhilipsManager.PhilipsConnectionListener {
    public static final Logger log = LoggerFactory.getLogger(LightActionFragment.class);

    /**
     * Copy of the element found under "object_key". It stays null when there are no arguments or
     * the lookup fails, and every section except rearrange then reports zero rows.
     */
    public WinkDevice mDevice;
    /**
     * Cleared in onDestroy, so callbacks that arrive later (color changes, clicks) find no host to
     * notify.
     */
    public LightActionListener mActionListener;
    /**
     * Read from the "kiosk" argument (default false). It forces mHideAdditionalActions and is
     * forwarded as the "kiosk" extra of the rearrange Intent.
     */
    public boolean mKiosk;
    /**
     * True in kiosk mode or when hasPartnerDemoFlag() holds. It removes the energy section
     * entirely and makes the edit section report zero rows.
     */
    public boolean mHideAdditionalActions;
    /**
     * Filled in by the asynchronous logo lookup. Until it is non-null the logo section has no
     * rows.
     */
    public String mLogoUrl;

    @Override
    public void createSections() {
        addSection(new LogoSection(getActivity(), mDevice));
        addSection(new ColorSection(getActivity(), mDevice));
        if (!mHideAdditionalActions) {
            addSection(new EnergyConsumptionSection(getActivity(), mDevice));
        }
        addSection(new EditSection(getActivity(), mDevice));
        addSection(new RearrangeSection(getActivity(), mDevice, getArguments().getString("device_list_json")));
    }

    @Override
    public BaseActivity getActivityContext() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            String dataKey = getArguments().getString("object_key");
            mKiosk = getArguments().getBoolean("kiosk", false);
            // For example, kiosk=false without the demo flag leaves the extra actions visible;
            // either condition being true hides them.
            mHideAdditionalActions = mKiosk || hasPartnerDemoFlag();

            ApiElement e = WinkDevice.retrieve(dataKey);
            if (e != null) {
                // The sections and the color control are handed this copy, not the element
                // returned by retrieve.
                mDevice = (WinkDevice) e.copy();
                mDevice.getManufacturerLogoUrl(false, new WinkDevice.RealmResultCallback() {
                    @Override
                    public void handleResult(String logoUrl) {
                        // The result can arrive after the fragment has lost its context, and then
                        // it is dropped. Otherwise notifyDataSetChanged makes the logo section
                        // recount from 0 rows to 1.
                        if (Utils.isContextValid(LightActionFragment.this.getContext())) {
                            mLogoUrl = logoUrl;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        // The bar is hidden here and again in onResume, and onPause restores it, so it reappears
        // whenever another screen comes to the front.
        Utils.hideActionBar(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActionListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.showActionBar(getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.hideActionBar(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view must be focusable, and it takes focus below, for this key listener to
        // receive the back key at all.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed for both key-down and key-up, so the default back handling
                // never runs. The host is told only on ACTION_UP, so one press gives a single
                // onActionsDone.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mActionListener != null && event.getAction() == KeyEvent.ACTION_UP) {
                        mActionListener.onActionsDone();
                    }
                    return true;
                }
                return false;
            }
        });
        view.requestFocus();

        // The fragment's own bar is set up only when a device was resolved. It shows the device's
        // display name and a right-side Done button that ends the screen the same way the back key
        // does.
        if (mDevice != null) {
            mActionBar.setTitle(mDevice.getDisplayName(getActivity()));
            mActionBar.setRightText(R.string.done);
            mActionBar.setRightVisible(true);
            mActionBar.setLeftVisible(false);
            mActionBar.setVisibility(View.VISIBLE);
            mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
                @Override
                public void onEdit() {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onDone() {
                    if (mActionListener != null) {
                        mActionListener.onActionsDone();
                    }
                }
            });
        }
    }

    /**
     * Must be called by the host for any action to take effect. Every section checks the listener
     * for null and then skips its notification or navigation.
     */
    public void setLightActionListener(LightActionListener actionListener) {
        mActionListener = actionListener;
    }

    @Override
    public void onPhilipsDataSetChanged() {

    }

    @Override
    public void onConnectionStateChanged(PhilipsManager.ConnectionState connectionState) {

    }

    /**
     * The header is always an empty header item, so the logo, when present, sits at the top with
     * no visible section title.
     */
    public class LogoSection extends Section {
        public WinkDevice mDevice;

        public LogoSection(Context context, WinkDevice device) {
            super(context);
            mDevice = device;
        }


        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // The logo row is sized by the logo_width and logo_height dimensions on a light gray
            // background. The empty-header fallback covers a null URL, which getRowCount already
            // maps to zero rows.
            if (mLogoUrl != null) {
                SectionedListViewItem lvi = mFactory.getIconListViewItem(
                        convertView,
                        mLogoUrl,
                        getContext().getResources().getDimensionPixelSize(R.dimen.logo_width),
                        getContext().getResources().getDimensionPixelSize(R.dimen.logo_height));
                lvi.setBackgroundColorRes(R.color.light_gray);
                return lvi;
            } else {
                return mFactory.getEmptyHeaderListViewItem(convertView);
            }
        }

        @Override
        public String getRowViewType(int position) {
            return "IconListViewItem";
        }

        @Override
        public int getRowCount() {
            // Needs both a device and a logo URL. For example, with a device but the lookup still
            // pending, the count is 0.
            return mDevice == null ? 0 : (mLogoUrl != null ? 1 : 0);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconListViewItem"};
        }
    }

    public class ColorSection extends Section {

        public WinkDevice mDevice;

        public ColorSection(Context context, WinkDevice device) {
            super(context);
            mDevice = device;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // The color item is built and wired only when no view is recycled. A recycled view is
            // returned unchanged and keeps the device and listener it was first given.
            if (convertView == null) {
                convertView = new ColorSettingsListViewItem(mContext);
                ((ColorSettingsListViewItem) convertView).setUpdateStateListener(new CacheableApiElement.UpdateStateListener() {
                    @Override
                    public void onStateChanged(CacheableApiElement updatedDevice) {
                        if (mActionListener != null) {
                            mActionListener.onStateChanged(updatedDevice);
                        }
                    }
                });
                ((ColorSettingsListViewItem) convertView).setDevice(mDevice);
            }
            return convertView;
        }

        @Override
        public String getRowViewType(int position) {
            return "ColorWheelListViewItem";
        }


        @Override
        public int getRowCount() {
            // One row if the device supports color, brightness or color temperature. A device
            // supporting none of the three, such as a plain on/off light, shows no color row.
            if (mDevice != null) {
                boolean staticColor = mDevice.supportsColor();
                boolean hasBrightness = mDevice.supportsField("brightness");
                boolean hasColorTemp = mDevice.supportsField("color_temperature");
                return staticColor || hasBrightness || hasColorTemp ? 1 : 0;
            } else {
                return 0;
            }
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ColorWheelListViewItem"};
        }
    }

    public class EnergyConsumptionSection extends Section {

        public WinkDevice mDevice;

        public EnergyConsumptionSection(Context context, WinkDevice  device) {
            super(context);
            mDevice = device;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            return mFactory.getIconTextListViewItem(convertView, getString(R.string.energy_consumption), R.drawable.ic_energy);
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            Bundle extras = new Bundle();
            extras.putString("object_id", mDevice.getId());
            GenericFragmentWrapperActivity.startWithFragment(mContext, OutlinkConsumptionFragment.class, extras);
            if (mActionListener != null) {
                mActionListener.onActionsDone();
            }
        }

        @Override
        public int getRowCount() {
            // Zero rows for a null device or a non-outlink device, independent of the hide flag,
            // which instead removes the whole section.
            return mDevice != null && mDevice.isOutlinkDevice() ? 1 : 0;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public boolean isRowEnabled(int i) {
            return true;
        }
    }

    public class EditSection extends Section {

        public WinkDevice mDevice;

        public EditSection(Context context, WinkDevice device) {
            super(context);
            mDevice = device;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // A Group gets the group label; any other device gets the light label.
            int stringRes = mDevice instanceof Group ? R.string.edit_this_group : R.string.edit_this_light;
            return mFactory.getIconTextListViewItem(convertView, mContext.getString(stringRes), R.drawable.ic_edit);
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            // The same "@lights" exclusion as in getRowCount guards the click. The host is
            // notified before the edit screen is started.
            if (mActionListener != null && mDevice != null && !"@lights".equals(mDevice.getName())) {
                mActionListener.onActionsDone();

                // Groups open EditGroupFragment, keyed by object id. Single lights open the
                // settings fragment the application registers for "light_bulb", keyed by object
                // key.
                if (mDevice instanceof Group) {
                    Bundle extras = new Bundle();
                    extras.putString("object_id", mDevice.getId());
                    extras.putString("object_type", "light_bulb");
                    GenericFragmentWrapperActivity.startWithFragment(mContext, EditGroupFragment.class, extras);
                } else {
                    Class settingsFragment = ((WinkCoreApplication) mContext.getApplicationContext()).getSettingsFragment("light_bulb");
                    Bundle extras = new Bundle();
                    extras.putString("object_key", mDevice.getKey());
                    extras.putString("object_type", "light_bulb");
                    GenericFragmentWrapperActivity.startWithFragment(mContext, settingsFragment, extras);
                }
            }
        }

        @Override
        public int getRowCount() {
            // Hidden when there is no device, when actions are hidden, or when the device is named
            // "@lights".
            return mDevice != null && !mHideAdditionalActions && !"@lights".equals(mDevice.getName()) ? 1 : 0;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public boolean isRowEnabled(int i) {
            return true;
        }
    }


    /**
     * Always reports one row, whether or not a device was resolved and even in kiosk mode.
     */
    public class RearrangeSection extends Section {

        public String mDeviceListJson;

        public RearrangeSection(Context context, WinkDevice device, String deviceListJson) {
            super(context);
            mDeviceListJson = deviceListJson;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            return mFactory.getIconTextListViewItem(convertView, mContext.getString(R.string.rearrange_all_lights), R.drawable.ic_rearrange);
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            if (mActionListener != null) {
                Bundle extras = new Bundle();
                extras.putString("object_type", "light_bulb");
                extras.putString("device_list_json", mDeviceListJson);
                Intent intent = new Intent(mContext, RearrangeActivity.class);
                intent.putExtra("kiosk", mKiosk);
                intent.putExtras(extras);

                mActionListener.onOpenRearrange(intent);
            }
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public boolean isRowEnabled(int i) {
            return true;
        }
    }

    /**
     * Host callback contract. Besides onActionsDone and onOpenRearrange it inherits
     * onStateChanged, which receives devices updated by the color control.
     */
    public interface LightActionListener extends CacheableApiElement.UpdateStateListener {
        void onActionsDone();
        void onOpenRearrange(Intent intent);
    }
}
