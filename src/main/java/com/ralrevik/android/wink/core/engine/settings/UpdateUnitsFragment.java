/*
 * Display-units screen: a list with a single section of two radio rows, Fahrenheit and Celsius,
 * for the signed-in user's temperature unit. On each resume the section gets the auth user and
 * reads its "units" display value, falling back to a new UnitConfiguration set to
 * TempUtil.preferredUnit(). A tap stores "f" or "c" on the user at once and sends it as desired
 * state. On success the returned user is persisted as the auth user.
 */
package com.ralrevik.android.wink.core.engine.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.configuration.UnitConfiguration;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;

public class UpdateUnitsFragment extends SectionalListFragment {

    /**
     * Created in createSections, which must run before onResume calls setUser on it.
     */
    public TemperatureUserUnitSection mUnitSection = null;

    @Override
    public void createSections() {
        mUnitSection = new TemperatureUserUnitSection(getActivity());
        addSection(mUnitSection);
    }

    @Override
    public void onResume() {
        super.onResume();

        Utils.setActionBarTitle(getActivity(), getActivity().getResources().getString(R.string.display_units));

        // retrieveAuthUser may return null; setUser then keeps any earlier user and units.
        mUnitSection.setUser(User.retrieveAuthUser());
    }

    public static class TemperatureUserUnitSection extends Section {

        public User mUser;
        public UnitConfiguration mUnits;

        public TemperatureUserUnitSection(Context context) {
            super(context);
        }

        public int getRowCount() {
            // Rows appear only once a user is set; with no user the section shows just its header.
            return mUser != null ? 2 : 0;
        }

        public String[] getRowViewTypes() {
            String[] row_types = {"RadioButtonListViewItem"};
            return row_types;
        }

        public boolean isRowEnabled(int pos) {
            return true;
        }

        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

        public String getRowViewType(int position) {
            return "RadioButtonListViewItem";
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.temperature_units);
        }

        @Override
        public View getRowView(int pos, View convert_view, ViewGroup view_group) {

            RadioButtonListViewItem item = null;

            String units = mUnits.getTemperatureUnit();

            switch (pos) {
                case 0:
                    item = mFactory.getRadioButtonListViewItem(convert_view, R.string.fahrenheit);
                    item.setChecked(units.equals("f"));

                    // Both the row's own radio button and the list's checked state are set. For
                    // example, with units "c", row 0 is unchecked and row 1 is checked.
                    setItemChecked(pos, units.equals("f"));
                    break;

                case 1:
                    item = mFactory.getRadioButtonListViewItem(convert_view, R.string.celsius);
                    item.setChecked(units.equals("c"));

                    setItemChecked(pos, units.equals("c"));
                    break;
            }

            return item;
        }

        public void onAdapterAttached() {

            if (mUnits != null) {
                String units = mUnits.getTemperatureUnit();
                // Any unit other than "c" checks row 0, Fahrenheit.
                setItemChecked(units.equals("c") ? 1 : 0, true);
            }
        }

        @Override
        public void onItemClick(boolean isHeader, int pos) {

            if (mUser != null) {

                // Covers a tap made before setUser has supplied a configuration.
                if (mUnits == null) mUnits = new UnitConfiguration();

                switch (pos) {
                    case 0:
                        mUnits.temperature = "f";
                        break;

                    case 1:
                        mUnits.temperature = "c";
                        break;
                }

                setItemChecked(pos, true);

                // The local state is set before the request, so the choice shows at once whatever
                // the server replies.
                mUser.setState("units", mUnits);
                mUser.updateDesiredState(mContext, "units", mUnits, new User.ResponseHandler(mContext) {

                    @Override
                    public void onSuccess(User user) {
                        // Only a non-null user from a successful reply is persisted. A failure
                        // leaves the stored auth user unchanged.
                        if (user != null) {
                            user.persistAsAuthUser();
                        }
                    }
                });
            }
        }

        public void setUser(User user) {

            if (user != null) {
                mUser = user;
                // getDisplayValue may give no units; the block below then supplies a default.
                mUnits = (UnitConfiguration) mUser.getDisplayValue("units");
            }

            if (mUnits == null) {
                mUnits = new UnitConfiguration();
                mUnits.setTemperatureUnit(TempUtil.preferredUnit());
            }

            notifyDataSetChanged();
        }
    }
}
