/*
 * Shows a single switch for the authenticated user's robot_subscription email setting.
 * createSections builds the one section. Each onResume reloads the authenticated user and hands it
 * to the section through setUser, which refreshes the list. Toggling the switch updates the
 * in-memory user, sends the desired state, and on success stores the returned user as the
 * authenticated user. onResume uses the section field, so createSections must run before it.
 */
package com.ralrevik.android.wink.core.engine.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;

public class NotificationsSettingsFragment extends SectionalListFragment {
    /**
     * Kept in a field so onResume can hand a freshly loaded user to this section.
     */
    public UserNotificationsSection mNotificationSection;

    @Override
    public void createSections() {
        mNotificationSection = new UserNotificationsSection(getActivity());
        addSection(mNotificationSection);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.setActionBarTitle(getActivity(),
                getActivity().getResources().getString(R.string.notifications));
        // Reloaded on every resume, so the switch shows the stored authenticated user's value when
        // the screen comes back into view.
        mNotificationSection.setUser(User.retrieveAuthUser());
    }

    public static class UserNotificationsSection extends Section {

        public User mUser;

        public UserNotificationsSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
             return mFactory.getHeaderListViewItem(convertView, R.string.robot_schedule_email);
        }

        @Override
        public int getRowCount() {
            // Stays at zero rows until setUser supplies a non-null user, so getRowView never reads
            // a null mUser.
            return mUser != null ? 1 : 0;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            return mFactory.getSwitchListViewItem(convertView,
                    getString(R.string.send_email),
                    getString(R.string.robot_schedule_email_description),
                    mUser.getDisplayBooleanValue("robot_subscription"),
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Records the new value on the in-memory user first, then asks for the
                            // same change remotely.
                            mUser.setState("robot_subscription", isChecked);
                            mUser.updateDesiredState(getContext(),
                                    "robot_subscription",
                                    isChecked, new User.ResponseHandler(mContext) {
                                        @Override
                                        public void onSuccess(User user) {
                                            // A null result is skipped; otherwise the returned
                                            // user is persisted, so the next retrieveAuthUser call
                                            // in onResume sees the change.
                                            if (user != null) {
                                                user.persistAsAuthUser();
                                            }
                                        }
                                    });
                        }
                    });
        }

        @Override
        public String getRowViewType(int position) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{ "SwitchListViewItem" };
        }

        /**
         * notifyDataSetChanged makes the list query getRowCount again, moving from zero rows to
         * one once a user is set.
         */
        public void setUser(User user) {
            mUser = user;
            notifyDataSetChanged();
        }
    }
}
