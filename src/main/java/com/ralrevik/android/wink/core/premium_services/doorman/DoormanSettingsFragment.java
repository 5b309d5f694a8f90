/*
 * Shows a settings list with one switch that turns an automation service on or off. onCreate takes
 * the service from the fragment arguments and looks up the matching premium service. onResume
 * reloads the home geofence and fetches the latest service state, then redraws the list. Toggling
 * the switch changes the local flag at once and sends the change; on error it restores the old
 * value and shows the first server error message in a dialog. The section's mPauseListener flag
 * makes the next onCheckedChanged call after a rollback return without sending anything.
 */
package com.ralrevik.android.wink.core.premium_services.doorman;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.io.IOException;

import retrofit2.Response;

/**
 * A fragment that allows customization of Doorman
 */
public class DoormanSettingsFragment extends SectionalListFragment {

    /**
     * Comes from the "automationService" argument in onCreate and is replaced by the fetched copy
     * on each resume; the switch handlers mutate its enabled flag directly.
     */
    public AutomationService mAutomationService;
    /**
     * Set in onResume only when the user has a home_geofence_id value; otherwise it keeps whatever
     * it held before.
     */
    public WinkGeofence mHomeGeofence;
    /**
     * Looked up in onCreate by the automation service's id.
     */
    public PremiumService mPremiumService;

    @Override
    public void createSections() {
        addSection(new EnableAutomationServiceSection(getActivity()));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() can be null here, so the title is only set when the fragment is attached.
        if (getActivity() != null) {
            Utils.setActionBarTitle(getActivity(), getResources().getString(titleRes()));
        }

        Bundle args = getArguments();
        // Without this argument the fragment throws IllegalStateException; the rest of the class
        // dereferences mAutomationService with no null checks, relying on this.
        if (args != null && args.containsKey("automationService")) {
            mAutomationService = (AutomationService) args.getSerializable("automationService");
        } else {
            throw new IllegalStateException("args must contain automation service");
        }

        mPremiumService = PremiumService.getPremiumServiceById(getActivity(), mAutomationService.getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        String homeGeofenceId = User.retrieveAuthUser().getDisplayStringValue("home_geofence_id");
        if (homeGeofenceId != null) {
            mHomeGeofence = WinkGeofence.retrieve(homeGeofenceId);
        }

        // The service is refetched on every resume; the callback only applies the result while
        // isPresent() is true, so a late response after the fragment leaves changes nothing.
        Geppetto.getInstance().getAutomationService(mAutomationService.getId(), new Callback<AutomationService>() {

            @Override
            public void update(AutomationService automationService) {
                if (isPresent()) {
                    mAutomationService = automationService;
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Used both for the action bar title and inside the switch label.
     */
    public int titleRes() {
        return R.string.lock_reminders;
    }

    public class EnableAutomationServiceSection extends Section {

        /**
         * One-shot flag: set to true just before a rollback redraw, and cleared by the next
         * onCheckedChanged call, which then returns without sending an update.
         */
        public boolean mPauseListener;

        public EnableAutomationServiceSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View returnedView, ViewGroup listView) {
            return mFactory.getShortHeaderListViewItem(returnedView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int i, View returnedView, ViewGroup viewGroup) {
            // A null service counts as enabled, so the switch shows on until the service is known.
            Boolean enabled = mAutomationService == null || mAutomationService.enabled;
            final SwitchListViewItem enableService = mFactory.getSwitchListViewItem(returnedView, String.format(getString(R.string.enable_premium_service), getString(titleRes())), enabled, null);

            enableService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, final boolean b) {

                    // Consume the flag so that only this one change event is skipped.
                    if (mPauseListener) {
                        mPauseListener = false;
                        return;
                    }

                    // Optimistic update: the list redraws with the new value before the server
                    // answers.
                    mAutomationService.enabled = b;
                    DoormanSettingsFragment.this.notifyDataSetChanged();
                    Geppetto.getInstance().updateEnabled(mAutomationService, null, new ErrorCallback() {

                        @Override
                        public void error(Response response, Throwable error) {
                            // Roll back to the previous value; for example, turning the switch off
                            // (b false) and failing sets enabled back to true.
                            mAutomationService.enabled = !b;
                            mPauseListener = true;
                            notifyDataSetChanged();
                            // With no response or no context, only the rollback happens and no
                            // dialog is shown.
                            if (response != null && getContext() != null) {
                                try {
                                    String errorBody = response.errorBody().string();
                                    JsonObject errors = new JsonParser().parse(errorBody).getAsJsonObject();
                                    // Expects a body like {"errors": ["..."]}; an empty array
                                    // gives an empty message, and a missing key or non-JSON body
                                    // throws a RuntimeException that is caught below.
                                    String message = errors.getAsJsonArray("errors").size() > 0 ? errors.getAsJsonArray("errors").get(0).getAsString() : "";
                                    WinkDialogBuilder builder = new WinkDialogBuilder(getContext())
                                            .setMessage(message)
                                            .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                                    materialDialog.dismiss();
                                                }
                                            });

                                    builder.build().show();
                                } catch (IOException | RuntimeException e) {
                                    // Unreadable or unexpected error bodies are only printed, so
                                    // no dialog appears.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
            return enableService;
        }

        @Override
        public String getRowViewType(int position) {
            // The single row always uses the switch item type, matching the one entry in
            // getRowViewTypes.
            return SwitchListViewItem.class.getSimpleName();
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {SwitchListViewItem.class.getSimpleName()};
        }
    }
}
