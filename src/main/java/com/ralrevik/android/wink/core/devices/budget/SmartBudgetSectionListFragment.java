/*
 * Shows and edits one device's budget for one month as a sectional list. Sections come in a fixed
 * order: an explanation, an on/off switch with the month's cost projection, the budget details
 * (goal, location, price per kWh), and a disclaimer. The hosting SmartBudgetActivity pushes
 * device, month and projection in through the setters, and each data setter calls
 * notifyDataSetChanged so the sections recompute their rows from the shared fields mDevice,
 * mCurrentMonth and mProjection. Every server change (create, delete or update a budget, change
 * the location) ends by refetching or updating the device and passing the result back through the
 * activity's setWinkDeviceWithBudget, which feeds it to this fragment again. mFirstRun is kept in
 * saved state so the automatic location prompt fires at most once.
 */
package com.ralrevik.android.wink.core.devices.budget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkDeviceWithBudget;
import com.ralrevik.android.wink.api.budget.Budget;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.action.EditTextFragment;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.location.EditLocationActivity;

import java.util.Calendar;

public class SmartBudgetSectionListFragment extends SectionalListFragment {
    public WinkDeviceWithBudget mDevice;
    /**
     * Kept as a field so onActivityResult can hand the location picker's result to this section.
     */
    public SmartBudgetInfoSection mInfoSection = null;
    public Calendar mCurrentMonth;
    /**
     * 0 means no projection is known; that value decides how the projection row looks and whether
     * it can be clicked.
     */
    public float mProjection = 0f;
    /**
     * Cleared when the automatic location prompt fires; saved and restored so a recreated fragment
     * does not prompt again.
     */
    public boolean mFirstRun = true;

    private static final String EXTRA_FIRST_RUN = "extra_first_run";

    @Override
    public void createSections() {
        // The order of addSection calls is the display order of the sections.
        mInfoSection = new SmartBudgetInfoSection(getActivity());
        addSection(new SmartBudgetExplanationSection(getActivity()));
        addSection(new SmartBudgetEnabledSection(getActivity()));
        addSection(mInfoSection);
        addSection(new DisclaimerSection(getActivity()));
    }

    public void setCurrentMonth(Calendar currentMonth) {
        // Unlike the other setters this does not refresh; the activity calls it right after
        // creating the fragment, before data is shown.
        mCurrentMonth = currentMonth;
    }

    public void setWinkDeviceWithBudget(WinkDeviceWithBudget device) {
        mDevice = device;
        notifyDataSetChanged();
    }

    public void setProjection(float projection) {
        mProjection = projection;
        notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded regardless of request code; the only request started here is
        // the location picker with code 0.
        mInfoSection.onActivityResult(resultCode, data);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Restores the flag only when the key was saved; otherwise the field keeps its initial
        // true.
        if (bundle != null && bundle.containsKey(EXTRA_FIRST_RUN)) {
            mFirstRun = bundle.getBoolean(EXTRA_FIRST_RUN);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean(EXTRA_FIRST_RUN, mFirstRun);
    }

    /****************************************************************************
     *
     *              SmartBudgetEnabledSection
     *
     ****************************************************************************/

    public class SmartBudgetEnabledSection extends Section {

        public SmartBudgetEnabledSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public String getRowViewType(int position) {
            // Row 0 is the switch; row 1 uses the detail layout when a projection exists and the
            // warning layout when it does not.
            if (position == 0) {
                return "SwitchListViewItem";
            } else {
                return mProjection > 0 ?
                        "IconTextDetailListViewItem-Horiz" : "ICON_ICON";
            }
        }

        @Override
        public String[] getRowViewTypes() {
            // All three types are declared because row 1 switches between two of them as
            // mProjection changes.
            return new String[] {
                    "SwitchListViewItem",
                    "IconTextDetailListViewItem-Horiz",
                    "ICON_ICON",
            };
        }

        @Override
        public int getRowCount() {
            if (mDevice != null) {
                // Switch plus projection row when the month has a budget, switch only when it does
                // not, and nothing without a device.
                return mDevice.getBudgetEnabledForMonth(mCurrentMonth) ? 2 : 1;
            } else {
                return 0;
            }
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View view;
            if (position == 0) {
                view = mFactory.getSwitchListViewItem(convertView, mContext.getString(R.string.use_smart_budget),
                        mDevice.getBudgetEnabledForMonth(mCurrentMonth),
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                // Turning on creates a budget with the month's goal; turning off
                                // deletes the current budget. Either way the device is then
                                // refetched so the switch and rows match the server.
                                if (isChecked) {
                                    int goal = mDevice.getGoalForMonth(mCurrentMonth);
                                    if (goal == 0) {
                                        // A month with no goal gets a budget of 20 rather than 0.
                                        goal = 20; // default value
                                    }
                                    mDevice.createBudget(mContext, goal, mCurrentMonth,
                                            new Budget.ResponseHandler() {
                                                @Override
                                                public void onSuccess(Budget budget) {
                                                    updateWinkDevice();
                                                }
                                            });
                                } else if (mDevice.current_budget != null) {
                                    mDevice.current_budget.delete(mContext,
                                            new BaseResponseHandler() {
                                                @Override
                                                public void onSuccess(String response) {
                                                    updateWinkDevice();
                                                }
                                            });
                                }
                            }
                        });
            }
            else {
                if (mProjection > 0) {
                    // Two decimals, for example 12.5 becomes "$12.50".
                    String text = String.format("$%.2f", mProjection);
                    view = mFactory.getIconDetailTextListViewItem(convertView, mContext.getString(R.string.month_projection), text, 0, 0);
                } else {
                    // Without a projection the row shows the danger icon and becomes clickable to
                    // explain why.
                    view = mFactory.getIconTextIconListViewItem(convertView, 0, 0, mContext.getString(R.string.month_projection),
                            R.drawable.ic_danger, R.color.wink_dark_slate);
                }
            }
            return view;
        }

        @Override
        public boolean isRowEnabled(int position) {
            if (position==0) {
                return super.isRowEnabled(position);
            } else {
                // The projection row is clickable only while mProjection is exactly 0, which is
                // when the warning version shows.
                return mProjection == 0;
            }
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            if (position == 1) {
                // Only the projection row reacts; position 0 is handled by the switch itself.
                showBudgetCalculationDialog();
            }
        }

        public final void showBudgetCalculationDialog() {
            WinkDialogBuilder builder = new WinkDialogBuilder(mContext);
            builder.setTitle(0);
            builder.setMessage(String.format(mContext.getString(R.string.budget_calculation_explanation),
                    mDevice.getDisplayType(), mDevice.getDisplayType()));
            builder.setNegativeButton(R.string.ok, null);
            builder.show();
        }

        public final void updateWinkDevice() {
            // Refetches the device and hands it to the activity, which stores it and forwards it
            // here, triggering a refresh; nothing happens if the context is not a
            // SmartBudgetActivity or the activity is not present.
            mDevice.fetch(mContext,
                    new WinkDevice.ResponseHandler() {
                        @Override
                        public void onSuccess(WinkDevice device) {
                            if (mContext instanceof SmartBudgetActivity) {
                                SmartBudgetActivity activity = (SmartBudgetActivity) mContext;
                                if (mContext != null && activity.isPresent()) {
                                    activity.setWinkDeviceWithBudget((WinkDeviceWithBudget) device);
                                }
                            }
                        }
                    });
        }
    }

    /****************************************************************************
     *
     *              SmartBudgetInfoSection
     *
     ****************************************************************************/

    public class SmartBudgetInfoSection extends Section {

        public SmartBudgetInfoSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int postion) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public int getRowCount() {
            if (mDevice != null) {
                // Goal, location and kWh price rows exist only while the month has a budget.
                return mDevice.getBudgetEnabledForMonth(mCurrentMonth) ? 3 : 0;
            } else {
                return 0;
            }
        }

        @Override
        public boolean isRowEnabled(int position) {
            // Goal and location rows are always clickable; the price row has no click action here
            // and defers to the base class.
            if (position < 2) {
                return true;
            }
            return super.isRowEnabled(position);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View ret = null;
            if (position == 0) {
                int goal = mDevice.getGoalForMonth(mCurrentMonth);
                // The goal is a whole number, for example 20 becomes "$20".
                String text = String.format("$%d", goal);
                ret = mFactory.getIconDetailTextListViewItem(convertView, mContext.getString(R.string.month_budget), text, R.color.wink_blue, 0, 0);
            } else if (position == 1) {
                String text = mDevice.location;
                ret = mFactory.getIconDetailTextListViewItem(convertView, mContext.getString(R.string.location), text, R.color.wink_blue, 0, 0);
            } else {
                // For example a price of 0.1234 becomes "$0.12".
                String text = String.format("$%.2f", mDevice.getPricePerKwh());
                ret = mFactory.getIconDetailTextListViewItem(convertView, mContext.getString(R.string.kwh_price), text, R.color.wink_blue, 0, 0);
            }
            return ret;
        }

        @Override
        public void onItemClick(boolean isLongClick, int position) {
            if (position == 0) {
                displaySetGoalDialog();
            } else if (position == 1) {
                startEditLocation();
            }
        }

        public final void displaySetGoalDialog() {
            EditTextFragment etf = new EditTextFragment();
            etf.setOnSubmitListener(new EditTextFragment.OnSubmitListener() {
                @Override
                public void onSubmit(String text) {
                    // Text that does not parse as an int, including empty text, leaves newGoal at
                    // 0, which is then sent.
                    int newGoal = 0;
                    try {
                        newGoal = Integer.valueOf(text);
                    } catch (NumberFormatException ne) {}

                    // Shared by create and update: after either succeeds the device is refetched,
                    // handed to the activity, and persisted.
                    Budget.ResponseHandler responseHandler = new Budget.ResponseHandler() {
                        @Override
                        public void onSuccess(Budget budget) {
                            mDevice.fetch(mContext, new WinkDevice.ResponseHandler() {
                                @Override
                                public void onSuccess(WinkDevice device) {
                                    if (mContext instanceof SmartBudgetActivity) {
                                        SmartBudgetActivity activity = (SmartBudgetActivity) mContext;
                                        activity.setWinkDeviceWithBudget((WinkDeviceWithBudget) device);
                                    }
                                    device.persist(mContext);
                                }
                            });
                        }
                    };
                    // Creates a budget when there is none or it has no id yet; otherwise changes
                    // the existing budget's threshold and updates it.
                    if (mDevice.current_budget == null || mDevice.current_budget.budget_id == null) {
                        mDevice.createBudget(mContext, newGoal, mCurrentMonth, responseHandler);
                    } else {
                        mDevice.current_budget.threshold = newGoal;
                        mDevice.current_budget.update(mContext, responseHandler);
                    }
                }
            });
            etf.setHint(mContext.getString(R.string.month_budget));
            // The prefill is the month's goal, or 20 when that is 0; the check below then only
            // skips negative goals.
            int goal = mDevice.getGoalForMonth(mCurrentMonth);
            if (goal == 0) {
                goal = 20; // default value
            }
            if (goal > 0) {
                etf.setText(Integer.toString(goal));
            }
            etf.setExplanation(mContext.getString(R.string.goal_explanation));

            String projectionText;
            // Cut to whole dollars, for example 37.9 becomes "$37"; "--" shows when no projection
            // is known.
            if (mProjection > 0f) {
                projectionText = String.format("$%d", (int) mProjection);
            } else {
                projectionText = "--";
            }
            etf.setSecondaryText(projectionText);

            etf.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Requires mContext to be a FragmentActivity, since the dialog is shown through its
            // support fragment manager.
            etf.show(((FragmentActivity) mContext).getSupportFragmentManager(), "EditTextFragment");
        }


        public void onActivityResult(int resultCode, Intent data) {
            // On success the picker's location text and coordinates are written to the device,
            // saved to the server without touching desired state, and the returned device goes
            // back through the activity.
            if (resultCode == Activity.RESULT_OK) {

                Bundle addressBundle = data.getExtras();
                mDevice.location = addressBundle.getString("location");

                Double[] latLng = new Double[2];
                // Bundle.getDouble yields 0.0 for a missing key, so absent coordinates become 0.
                latLng[0] = addressBundle.getDouble("latitude");
                latLng[1] = addressBundle.getDouble("longitude");
                mDevice.lat_lng = latLng;
                mDevice.updateWithoutDesiredState(mContext, new WinkDevice.ResponseHandler() {
                    @Override
                    public void onSuccess(WinkDevice device) {
                        if (mContext instanceof SmartBudgetActivity && SmartBudgetSectionListFragment.this.isPresent()) {
                            SmartBudgetActivity activity = (SmartBudgetActivity) SmartBudgetSectionListFragment.this.getActivity();
                            activity.setWinkDeviceWithBudget((WinkDeviceWithBudget) device);
                        }
                    }
                });
            } else {
                // Cancelling the picker while the device still has no location shows a prompt to
                // pick one.
                if (mDevice.location == null) {
                    Utils.showToast(getContext(), R.string.location_select_location, false);
                }
            }
        }

        public void startEditLocation() {
            Intent intent = new Intent(mContext, EditLocationActivity.class);
            intent.putExtra("location", mDevice.location);
            // Request code 0; the result comes back through the fragment's onActivityResult, which
            // passes it to this section.
            mHost.startActivityForResult(intent, 0);
        }

        @Override
        public void onNotifyDataSetChanged() {
            if (mDevice != null) {
                boolean budgetEnabled = mDevice.getBudgetEnabledForMonth(mCurrentMonth);
                // Runs on every refresh while the month has a budget: the first time with no
                // location it opens the location picker, otherwise a goal of 0 opens the goal
                // dialog, and that can repeat on each refresh until a goal is set.
                if (budgetEnabled) {

                    if (mDevice.location == null && mFirstRun) {
                        mFirstRun = false;
                        startEditLocation();
                    } else {
                        int budget = mDevice.getGoalForMonth(mCurrentMonth);
                        if (budget == 0) {
                            displaySetGoalDialog();
                        }
                    }
                }
            }
        }
    }

    /****************************************************************************
     *
     *              SmartBudgetExplanationSection
     *
     ****************************************************************************/

    public class SmartBudgetExplanationSection extends Section {

        public SmartBudgetExplanationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.smart_budget,
                    R.drawable.ic_smart_display, R.color.wink_dark_slate);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // The device's display type is put into the explanation text; this only runs when a
            // device exists, as getRowCount guarantees.
            String text = String.format(getString(R.string.budget_explanation), mDevice.getDisplayType());
            IconTextDetailListViewItem v = mFactory.getTextListViewItem(convertView, text);
            // A transparent background and light title color make the row read as plain
            // explanatory text, not a setting.
            v.setBackground(R.color.transparent);
            v.setTitleColor(SmartBudgetSectionListFragment.this.getResources().getColor(R.color.wink_light_slate));
            return v;
        }

        @Override
        public int getRowCount() {
            // No row without a device, since the text needs its display type.
            return mDevice != null ? 1 : 0;
        }
    }

    /****************************************************************************
     *
     *              DisclaimerSection
     *
     ****************************************************************************/

    public class DisclaimerSection extends Section {

        public DisclaimerSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int postion) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public int getRowCount() {
            // Always one row, so the disclaimer shows even before the device has loaded.
            return 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // Passes 0 as the icon argument, so the row carries the disclaimer text only.
            IconTextDetailListViewItem v = mFactory.getIconTextListViewItem(convertView, getString(R.string.budget_disclaimer), 0);
            v.setTitleColor(SmartBudgetSectionListFragment.this.getResources().getColor(R.color.wink_light_slate));
            v.setBackground(R.color.transparent);
            return v;
        }
    }
}
