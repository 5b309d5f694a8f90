/*
 * Lets the user pick a lock user code length of 4 to 8 digits from a single-choice list and then
 * apply it. The list section rebuilds its baseline length on every row draw: it uses
 * mNewUserCodeLength once a length has been applied, otherwise the lock's "key_code_length" value,
 * and falls back to 4. The button section branches on lock type. Schlage locks write the length to
 * the lock after a confirm dialog and wait on mUserCodeResponseHandler, while other locks carry
 * the choice to LockAddUserCodeFragment and close this screen. The response handler stores the
 * returned device and reloads, so the next draw starts from the saved length.
 */
package com.ralrevik.android.wink.core.devices.lock.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.ButtonListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

public class LockUserCodeLengthFragment extends DeviceSettingsFragment {

    /**
     * Null until a length has been applied, either by a successful lock update or by the
     * non-Schlage button path; once set it replaces the lock's stored value as the baseline on
     * every row draw.
     */
    public Long mNewUserCodeLength;
    /**
     * Set on the first row draw and overwritten by row clicks, so it holds the latest choice
     * shown.
     */
    public Long mUserCodeLength;
    /**
     * Baseline length recomputed on every list row draw and never left null or zero, since 4
     * replaces both.
     */
    public Long mOriginalUserCodeLength;

    /**
     * Holds whichever radio row was built last; getRowView returns it right after assigning it.
     */
    public RadioButtonListViewItem mRadioButtonListViewItem;
    /**
     * Kept so the response handler can re-enable the button that the confirm action disables while
     * the update is in flight.
     */
    public ButtonListViewItem mSetUserCodeLengthButton;

    /**
     * Sections appear in this order: length choices, then an explanation row only for Schlage
     * locks, then the apply button.
     */
    @Override
    public void createSections() {
        addSection(new UserCodeLengthSection(getActivity()));
        if (getLock().isSchlageLock()) {
            addSection(new LockUserCodeLengthExplanationSection(getActivity()));
        }
        addSection(new LockUserCodeButtonSection(getActivity()));
    }

    /**
     * Casts the device held by the parent fragment; a device that isn't a Lock makes this throw
     * ClassCastException.
     */
    public final Lock getLock() {
        return (Lock) mDevice;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Utils.setActionBarTitle(getActivity(), getString(R.string.settings_user_code_length));
    }

    /**
     * Single static text row, added only for Schlage locks, drawn on a transparent background with
     * a light slate title.
     */
    public class LockUserCodeLengthExplanationSection extends Section {

        public LockUserCodeLengthExplanationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public View getRowView(final int position, View convertView, ViewGroup parent) {
            String title = getString(R.string.settings_user_code_length_text);

            IconTextDetailListViewItem iconTextDetailListViewItem = mFactory.getTextListViewItem(convertView, title);
            iconTextDetailListViewItem.setBackground(R.color.transparent);
            iconTextDetailListViewItem.setTitleColor(LockUserCodeLengthFragment.this.getResources().getColor(R.color.wink_light_slate));
            return iconTextDetailListViewItem;
        }
    }

    /**
     * Five radio rows where position p stands for a length of p + 4 digits, so position 2 means 6;
     * single choice mode keeps one row checked at a time.
     */
    public class UserCodeLengthSection extends Section {

        public UserCodeLengthSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // Zero rows while no lock is loaded, so getRowView never runs without one.
            return getLock() != null ? 5 : 0;
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public String getRowViewType(int position) {
            return "RadioButtonListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"RadioButtonListViewItem"};
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // The baseline comes from the lock only until a length has been applied here; after
            // that the applied value wins.
            if (mNewUserCodeLength == null) {
                mOriginalUserCodeLength = getLock().getDisplayLongValue("key_code_length");
            } else {
                mOriginalUserCodeLength = mNewUserCodeLength;
            }
            // Fall back to a 4-digit code when no length is known
            if (mOriginalUserCodeLength == null || mOriginalUserCodeLength == 0) {
                mOriginalUserCodeLength = 4L;
            }
            // Only the first draw seeds the selection; later draws leave a clicked value in place,
            // so redrawing rows doesn't undo the user's pick.
            if (mUserCodeLength == null) {
                mUserCodeLength = mOriginalUserCodeLength;
            }
            // Checks the row whose length matches the selection; for example a selection of 7
            // checks position 3. A length outside 4 to 8 checks no row.
            if (position == 0) {
                mRadioButtonListViewItem = mFactory.getRadioButtonListViewItem(convertView, R.string.settings_alarm_user_code_length_value_1);
                if (mUserCodeLength.equals(4L))
                    setItemChecked(position, true);
            } else if (position == 1) {
                mRadioButtonListViewItem = mFactory.getRadioButtonListViewItem(convertView, R.string.settings_alarm_user_code_length_value_2);
                if (mUserCodeLength.equals(5L))
                    setItemChecked(position, true);

            } else if (position == 2) {
                mRadioButtonListViewItem = mFactory.getRadioButtonListViewItem(convertView, R.string.settings_alarm_user_code_length_value_3);
                if (mUserCodeLength.equals(6L))
                    setItemChecked(position, true);

            } else if (position == 3) {
                mRadioButtonListViewItem = mFactory.getRadioButtonListViewItem(convertView, R.string.settings_alarm_user_code_length_value_4);
                if (mUserCodeLength.equals(7L))
                    setItemChecked(position, true);

            } else if (position == 4) {
                mRadioButtonListViewItem = mFactory.getRadioButtonListViewItem(convertView, R.string.settings_alarm_user_code_length_value_5);
                if (mUserCodeLength.equals(8L))
                    setItemChecked(position, true);

            }
            return mRadioButtonListViewItem;
        }

        @Override
        public void onItemClick(boolean isSectionHeader, int position) {
            // Marks the row checked first, then maps the position to its length with the same p +
            // 4 rule as getRowView; positions beyond 4 leave the selection unchanged.
            setItemChecked(position, true);
            if (position == 0) {
                mUserCodeLength = 4L;
            } else if (position == 1) {
                mUserCodeLength = 5L;
            } else if (position == 2) {
                mUserCodeLength = 6L;
            } else if (position == 3) {
                mUserCodeLength = 7L;
            } else if (position == 4) {
                mUserCodeLength = 8L;
            }
        }

    }

    /**
     * One action button row whose click applies the selected length.
     */
    public class LockUserCodeButtonSection extends Section {

        public LockUserCodeButtonSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // Hidden when no lock is loaded, since the click handler reads the lock.
            return getLock() != null ? 1 : 0;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public View getRowView(final int position, View convertView, ViewGroup parent) {
            String title = getString(R.string.settings_user_code_set_length);

            mSetUserCodeLengthButton = mFactory.getButtonListViewItem(convertView,
                    title,
                    R.layout.listview_item_action_button,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Schlage locks store the length on the lock itself, and only after
                            // the user confirms a dialog.
                            if (getLock().isSchlageLock()) {
                                if (mUserCodeLength != mOriginalUserCodeLength) {
                                    WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
                                    builder
                                            .setTitle(R.string.settings_alarm_user_code_delete_dialog_title)
                                            .setMessage(R.string.settings_alarm_user_code_delete_dialog_message)
                                            .setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setPositiveButton(R.string.confirm, new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    // Writes the new length into the lock's state before
                                                    // update() sends it, then disables the button until
                                                    // mUserCodeResponseHandler re-enables it on success
                                                    // or failure, which blocks a second submission
                                                    // meanwhile.
                                                    getLock().setState("key_code_length", mUserCodeLength);
                                                    getLock().update(mContext, mUserCodeResponseHandler);
                                                    mSetUserCodeLengthButton.setEnabled(false);
                                                }
                                            }).create().show();
                                }
                            } else {
                                // Other locks don't save the length here. The choice is recorded
                                // as the new baseline and the list reloaded. The length then
                                // travels to LockAddUserCodeFragment in the "userCodeLength"
                                // argument along with the lock's key, and this activity finishes
                                // so back navigation skips it.
                                mNewUserCodeLength = mUserCodeLength;
                                loadContent();
                                Bundle args = new Bundle();
                                args.putLong("userCodeLength", mUserCodeLength);
                                args.putString("object_key", getLock().getKey());
                                GenericFragmentWrapperActivity.startWithFragment(mContext, LockAddUserCodeFragment.class, args);
                                getActivity().finish();
                            }

                        }
                    });

            return mSetUserCodeLengthButton;
        }

    }

    /**
     * Handles the result of the Schlage lock update started by the confirm dialog.
     */
    public WinkDevice.ResponseHandler mUserCodeResponseHandler = new WinkDevice.ResponseHandler() {

        @Override
        public void onFailure(Throwable e, String response) {
            // On failure only a toast is shown and the button re-enabled so the user can retry;
            // the baseline stays unchanged.
            Utils.showToast(LockUserCodeLengthFragment.this.getContext(), R.string.failure_server, false);
            mSetUserCodeLengthButton.setEnabled(true);
        }

        @Override
        public void onSuccess(WinkDevice object) {
            // Replaces the held device with the server's copy and persists it. It then records the
            // applied length as the baseline before loadContent redraws the rows from it.
            mDevice = object;
            mDevice.persist(getActivity());
            mNewUserCodeLength = mUserCodeLength;
            mSetUserCodeLengthButton.setEnabled(true);
            loadContent();
        }


    };
}
