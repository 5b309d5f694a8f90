/*
 * Handles a failed request to turn a premium automation service on or off. It first sets the
 * service's enabled flag and the row icon back to their state before the tap, then refreshes the
 * adapter. If the response has an error body and the fragment still has a context, it shows the
 * first entry of the JSON "errors" array in a dialog. Bodies that cannot be read or parsed are
 * logged to Crashlytics instead.
 */
package com.ralrevik.android.wink.core.devices.light;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import java.io.IOException;

import retrofit2.Response;

public class PremiumServiceErrorCallback implements ErrorCallback {
    private final LightsDeviceFragment.PremiumServiceAdapter adapter;
    private final AutomationService automationService;
    /**
     * The state the user asked for; the revert stores its negation.
     */
    private final boolean isChecked;
    private final LightsDeviceFragment.PremiumServiceAdapter.ViewHolder holder;
    private final PremiumService service;

    public PremiumServiceErrorCallback(LightsDeviceFragment.PremiumServiceAdapter adapter, AutomationService automationService,
                                       boolean isChecked, LightsDeviceFragment.PremiumServiceAdapter.ViewHolder holder, PremiumService service) {
        this.adapter = adapter;
        this.automationService = automationService;
        this.isChecked = isChecked;
        this.holder = holder;
        this.service = service;
    }

    @Override
    public void error(Response response, Throwable error) {
        // Revert the toggle to its previous state
        automationService.enabled = !isChecked;
        adapter.setRowIcon(holder, service, automationService.enabled);
        // Set before notifyDataSetChanged, so it is already raised when the adapter rebinds the
        // row.
        holder.mPauseListener = true;
        adapter.notifyDataSetChanged();

        // Without a context no dialog can be built, so a detached fragment gets only the revert
        // above.
        if (response != null && response.errorBody() != null && adapter.fragment.getContext() != null) {
            // Declared outside the try so the catch block can log the raw body.
            String errorResponse = null;
            try {
                errorResponse = response.errorBody().string();
                JsonParser parser = new JsonParser();
                // getAsJsonObject throws IllegalStateException when the body is not a JSON object;
                // the catch below handles it.
                JsonObject errorJson = parser.parse(errorResponse).getAsJsonObject();
                String errorString = "";

                // Only the first error is shown: a body of {"errors":["x","y"]} gives "x", while a
                // missing or empty array leaves an empty message.
                if (errorJson.getAsJsonArray("errors") != null && errorJson.getAsJsonArray("errors").size() > 0) {
                    errorString = errorJson.getAsJsonArray("errors").get(0).getAsString();
                }

                new WinkDialogBuilder(adapter.fragment.getContext()).setMessage(errorString).setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).build().show();
            } catch (IOException | JsonParseException | IllegalStateException e) {
                // Parse and read failures raise no dialog; they are only logged with the raw body.
                if (FirebaseCrashlytics.getInstance() != null) {
                    FirebaseCrashlytics.getInstance().log("non json errorResponse:" + errorResponse);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }
}
