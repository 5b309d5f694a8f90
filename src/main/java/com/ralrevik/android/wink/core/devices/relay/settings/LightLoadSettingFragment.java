/*
 * Shows a three-section list for choosing how one switch powers its light load: a caution note,
 * three single-choice rows (smart, default, none) and a Save button. onViewCreated reads the
 * switch id, load position and switch type from the fragment arguments, then takes the switch from
 * the cache or fetches it. The rows read the switch's powering_mode once it is loaded, a click
 * replaces that choice, and Save writes the choice back to the switch. The inner sections and the
 * save callback share mSwitch, mCurrentMode and mModeLoaded, and the two getMode overloads
 * translate between the stored strings and RowType.
 */
package com.ralrevik.android.wink.core.devices.relay.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LightLoadSettingFragment extends SectionalListFragment {
    public static final Logger log = LoggerFactory.getLogger(LightLoadSettingFragment.class);

    public BinarySwitch mSwitch = null;
    public boolean mTopSwitch = false;
    public String mSwitchType;

    /**
     * Enum order sets row order: LightLoadSection has one row per constant, and fromInteger maps
     * position 0 to SMART, 1 to DEFAULT and any other position (here 2) to NONE. Adding or
     * reordering constants changes both the row count and which mode each row stands for.
     */
    public enum RowType {
        SMART,
        DEFAULT,
        NONE;

        public static RowType fromInteger(int x) {
            switch(x) {
                case 0:
                    return SMART;
                case 1:
                    return DEFAULT;
            }
            return NONE;
        }
    }

    /**
     * A one-row section that shows the short smart-configuration warning as plain text, with a
     * transparent background and a slate title color.
     */
    public class CautionSection extends Section {
        public CautionSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View contentView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(contentView);
        }

        @Override
        public int getRowCount() {
            // one row for all settings
            return 1;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {
                    "IconTextDetailListViewItem-Horiz",
            };
        }

        @Override
        public View getRowView(int position, View contentView, ViewGroup parent) {
            IconTextDetailListViewItem listViewItem = mFactory.getTextListViewItem(contentView, getString(R.string.warning_smart_config_120v_short));
            listViewItem.setBackground(R.color.transparent);
            listViewItem.setTitleColor(LightLoadSettingFragment.this.getResources().getColor(R.color.wink_light_slate));
            return listViewItem;
        }
    }

    /**
     * Starts as NONE. It is replaced by the switch's stored mode the first time rows are drawn
     * with the switch loaded, unless the user has already picked, and by the user's pick on
     * click. Save writes whatever it holds.
     */
    public RowType mCurrentMode = RowType.NONE;

    /**
     * Set by the first load in getRowView and by every click, so that rows drawn again later never
     * read powering_mode from the switch a second time.
     */
    private boolean mModeLoaded = false;

    public class LightLoadSection extends Section {

        /**
         * Three rows, one for each RowType, so NONE gets its own row at position 2.
         */
        public final int ROW_COUNT;

        public LightLoadSection(Context context) {
            super(context);
            ROW_COUNT = RowType.values().length;
        }

        @Override
        public View getHeaderView(View contentView, ViewGroup parent) {
            int settingsResource;
            // A "tapt" switch gets the plain light load header. Every other type, including a
            // missing switch_type argument, gets a header naming the top or bottom load from
            // mTopSwitch.
            if ("tapt".equals(mSwitchType)) {
                settingsResource = R.string.light_load_settings;
            } else {
                settingsResource = mTopSwitch ? R.string.top_light_load_settings : R.string.bottom_light_load_settings;
            }
            return mFactory.getHeaderListViewItem(contentView, settingsResource);
        }

        @Override
        public int getRowCount() {
            return ROW_COUNT;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View rv;

            RowType type = RowType.fromInteger(position);

            // Pick up current mode from switch
            if (mSwitch != null && !mModeLoaded) {
                mCurrentMode = getMode(mSwitch.getDisplayStringValue("powering_mode"));
                mModeLoaded = true;
            }

            // This only checks the row that matches mCurrentMode; no row is unchecked here.
            if (mCurrentMode == type) {
                setItemChecked(position, true);
            }

            switch (type) {
                case SMART:
                    rv = mFactory.getRadioButtonDetailListViewItem(convertView, R.string.smart_configuration, R.string.smart_configuration_detail);
                    break;
                case DEFAULT:
                    rv = mFactory.getRadioButtonDetailListViewItem(convertView, R.string.default_configuration, R.string.default_configuration_detail);
                    break;
                default:
                    rv = mFactory.getRadioButtonDetailListViewItem(convertView, R.string.none, R.string.none_detail);
            }

            return rv;
        }

        @Override
        public int getChoiceMode() {
            // single choice
            return ListView.CHOICE_MODE_SINGLE;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean longClick, final int position) {

            setItemChecked(position, true);

            mCurrentMode = RowType.fromInteger(position);
            mModeLoaded = true;

            if (mCurrentMode.equals(RowType.SMART)) {
                // Any switch type other than "relay", including null, is named as a tapt in the
                // warning text.
                String switchName = getString("relay".equals(mSwitchType) ? R.string.relay : R.string.tapt);

                WinkDialogBuilder builder = new WinkDialogBuilder(LightLoadSettingFragment.this.getActivity());

                builder.setTitle(getString(R.string.caution));
                builder.setMessage(String.format(getString(R.string.warning_smart_config_120v),switchName));
                builder.setPositiveButton(android.R.string.ok, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        }

        @Override
        public String getRowViewType(int i) {
            return "RadioButtonListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {
                    "RadioButtonListViewItem",
            };
        }
    }

    public class SaveSection extends Section {

        public SaveSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // just one row for button
            return 1;
        }

        @Override
        public View getHeaderView(View contentView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(contentView);
        }

        @Override
        public View getRowView(int position, View contentView, ViewGroup parent) {
            return mFactory.getButtonListViewItem(contentView, getString(R.string.save), R.layout.listview_item_action_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is sent while the switch has not loaded or the fragment is no longer
                    // present, so a tap on Save at that point does nothing.
                    if (!LightLoadSettingFragment.this.isPresent() || mSwitch == null) {
                        return;
                    }

                    // set the value on the switch
                    mSwitch.setState("powering_mode",getMode(mCurrentMode));
                    // update sends the changed switch. On success the returned device is persisted
                    // and the activity closed; on failure only a toast is shown and the screen
                    // stays open.
                    mSwitch.update(LightLoadSettingFragment.this.getActivity(), new WinkDevice.ResponseHandler() {
                        @Override
                        public void onFailure(Throwable e, String response) {
                            Utils.showToast(getContext(), "Failure updating light load");
                        }

                        @Override
                        public void onSuccess(WinkDevice object) {
                            // The response can arrive after the user has left the screen, so
                            // persisting and finishing happen only while the fragment is still
                            // present.
                            if (LightLoadSettingFragment.this.isPresent()) {
                                log.debug("Updated " + object.getId() + " to " + getMode(mCurrentMode));
                                object.persist(LightLoadSettingFragment.this.getActivity());
                                LightLoadSettingFragment.this.getActivity().finish();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public String getRowViewType(int i) {
            return "ButtonListViewItem-Negative";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String [] {
                    "ButtonListViewItem-Negative",
            };
        }
    }

    /**
     * Maps a choice to the stored powering_mode string; DEFAULT is stored as "dumb", and NONE as
     * "none".
     */
    public final String getMode(RowType type) {
        switch(type) {
            case SMART:
                return "smart";
            case DEFAULT:
                return "dumb";
            case NONE:
                default:
                    return "none";
        }
    }

    /**
     * Inverse of the overload above, except that null also yields DEFAULT. A switch with no stored
     * mode therefore shows Default selected, and saving it writes "dumb". Any other unknown string
     * yields NONE.
     */
    public final RowType getMode(String value) {
        if ("smart".equals(value)) {
            return RowType.SMART;
        } else if (value == null || "dumb".equals(value)){
            return RowType.DEFAULT;
        } else {
            return RowType.NONE;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Without arguments no switch is looked up, so the screen has no switch and Save does
        // nothing.
        if (args != null) {
            mTopSwitch = args.getBoolean("top_load", false);
            mSwitchType = args.getString("switch_type");
            String id = args.getString("object_id");
            if (id != null) {
                // try to retrieve it from cache first
                mSwitch = BinarySwitch.retrieve(id);
                if (mSwitch != null) {
                    log.debug((mTopSwitch ? "TOP":"BOTTOM") + " switch=" + mSwitch.getId()+ " powering_mode=" + mSwitch.getDisplayStringValue("powering_mode"));
                }
            }

            if (mSwitch == null) {
                // not in cache so make API call
                log.debug("fetch switch " + id);
                // The callback only stores the switch and sets the title; it does not redraw the
                // list, so the radio rows pick up the stored mode the next time they are drawn.
                CacheableApiElement.fetch("binary_switches", id, getActivity(), new WinkDevice.ResponseHandler() {
                    @Override
                    public void onSuccess(WinkDevice object) {
                        mSwitch = (BinarySwitch) object;
                        log.debug("onSuccess: " + (mTopSwitch ? "TOP" : "BOTTOM") + " switch=" + mSwitch.getId() + " powering_mode=" + mSwitch.getDisplayStringValue("powering_mode"));
                        Utils.setActionBarTitle(getActivity(), mSwitch.getName());
                    }
                });
            }
        }

        // In case we already have the switch
        if (mSwitch != null) {
            Utils.setActionBarTitle(getActivity(), mSwitch.getName());
        }
    }

    @Override
    public void createSections() {
        addSection(new CautionSection(getActivity()));
        addSection(new LightLoadSection(getActivity()));
        addSection(new SaveSection(getActivity()));
    }
}
