/*
 * Collects a support request, builds it into a ZendeskTicket and submits it for the signed-in
 * user. onCreate builds the ticket from the arguments: a product found by "upc_extra" sets the
 * device type, and a boolean argument adds an option and a tag. onViewCreated binds the form,
 * inserts the beta feedback view only when hasAdvancedFeedback allows it, and then wires Submit.
 * Submit copies subject and description into the ticket, checks them, resolves hub firmware
 * fields, and only then posts. mConfirmedExit is set after a discard confirmation or a successful
 * post, and it lets the next back press through.
 */
package com.ralrevik.android.wink.core.help;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.util.StringUtil;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.zendesk.Zendesk;
import com.ralrevik.android.wink.api.zendesk.ZendeskTicket;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.events.ActivityResultEvent;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.HubUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class EmailHelpFragment extends BaseFragment {
    public static final Logger log = LoggerFactory.getLogger(EmailHelpFragment.class);

    public ConfigurableActionBar mActionBar;
    public EditText mEmailText;
    public EditText mSubjectText;
    public EditText mPhoneText;
    public EditText mDescriptionText;
    public Button mSubmitButton;
    /**
     * Created in onCreate, filled in by the form and the beta view, and sent by postTicket.
     */
    public ZendeskTicket mZendeskTicket;
    public BetaFeedbackFormView mBetaFeedbackFormView;

    /**
     * Once true, handleBackPress stops asking for confirmation.
     */
    public boolean mConfirmedExit;
    public Product mProduct;

    public final void configureView() {
        mEmailText.setText(User.retrieveAuthUser().getEmail());

        if (mProduct != null) {
            // When opened for a product, the subject defaults to its model name.
            mSubjectText.setText(mProduct.getModelName());
        }

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the current text first so validation checks what is on screen.
                mZendeskTicket.setSubject(mSubjectText.getText().toString());
                mZendeskTicket.setDescription(mDescriptionText.getText().toString());
                String invalidField = getInvalidFieldMessage();
                if (invalidField != null) {
                    showInvalidFieldDialog(invalidField);
                } else if (resolveFirmwareVersionFields()) {
                    postTicket();
                }
            }
        });
    }

    public void confirmExit() {
        new WinkDialogBuilder(getContext())
                .setTitle(R.string.feedback_discard_feedback)
                .setMessage(R.string.feedback_are_you_sure)
                .setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    }
                })
                .setPositiveButton(R.string.discard, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // Set before onBackPressed so that handleBackPress returns false and the
                        // back press goes through instead of reopening this dialog.
                        EmailHelpFragment.this.mConfirmedExit = true;
                        getActivity().onBackPressed();
                    }
                })
                .build()
                .show();
    }

    public String getInvalidFieldMessage() {
        // Subject is checked before description, so only the first failing field is reported. Text
        // of only whitespace counts as empty.
        if (StringUtil.isNullOrWhitespace(mZendeskTicket.getSubject())) {
            return getString(R.string.incomplete_feedback_subject);
        }
        if (StringUtil.isNullOrWhitespace(mZendeskTicket.getDescription())) {
            return getString(R.string.incomplete_feedback_description);
        }
        return null;
    }

    @Override
    public boolean handleBackPress() {
        // Consumes the back press and asks to discard only when subject or description has text. A
        // subject prefilled from the product also counts.
        if (!mConfirmedExit && (mSubjectText.getText().length() != 0 || mDescriptionText.getText().length() != 0)) {
            confirmExit();
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mZendeskTicket = new ZendeskTicket(getActivity());
        // Arguments must be present. When no product is found, the device type stays "n/a";
        // otherwise it is "manufacturer model", for example "Acme X1".
        mProduct = Product.getProduct(getActivity(), getArguments().getString("upc_extra"));
        String deviceType = "n/a";
        if (mProduct != null) {
            deviceType = String.format("%s %s", mProduct.getManufacturerName(),
                    mProduct.getModelName());
        }
        mZendeskTicket.setDeviceType(deviceType);
        // When this flag is set, the ticket gets an extra option and tag.
        if (getArguments().getBoolean("wink_plus_extra")) {
            mZendeskTicket.setOption(114101967113L, "true");
            mZendeskTicket.addTag("wink_blue");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
            Bundle bundle) {
        return inflater.inflate(R.layout.email_form_layout, viewGroup, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ActivityResultEvent event) {
        // Reacts only to request code 36 results that carry an intent. The returned URI becomes an
        // attachment, and the beta view reloads to show it.
        if (event.getRequestCode() == 36 && event.getIntent() != null) {
            Uri selectedImage = event.getIntent().getData();
            mZendeskTicket.addAttachment(selectedImage);
            mBetaFeedbackFormView.loadContent();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        log.debug("onViewCreated");

        mActionBar = view.findViewById(R.id.custom_action_bar);
        mActionBar.setRightVisible(false);
        mActionBar.setLeftText(R.string.cancel);
        mActionBar.setTitle(getString(R.string.email_us));
        mActionBar.setConfigurableActionBarListener(
                new ConfigurableActionBar.ConfigurableActionBarListener() {
                    public void onCancel() {
                        if (isPresent()) {
                            Utils.hideKeyboard(getActivity());
                            getActivity().onBackPressed();
                        }
                    }

                    public void onDone() {
                    }

                    public void onEdit() {
                    }
                });

        mEmailText = view.findViewById(R.id.email_text);
        mSubjectText = view.findViewById(R.id.subject_text);
        mDescriptionText = view.findViewById(R.id.description_text);
        mPhoneText = view.findViewById(R.id.phone_text);
        mSubmitButton = view.findViewById(R.id.submit);
        // hasAdvancedFeedback returns false in this class, so this block runs only in a subclass
        // that overrides it.
        if (hasAdvancedFeedback()) {
            mBetaFeedbackFormView = new BetaFeedbackFormView(getActivity());
            mBetaFeedbackFormView.setParentFragment(this);
            mBetaFeedbackFormView.setZendeskTicket(mZendeskTicket);

            LinearLayout container = view.findViewById(R.id.form_linear_layout);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Inserted at Submit's index so the extra form sits directly above the button.
            int index = container.indexOfChild(mSubmitButton);
            container.addView(mBetaFeedbackFormView, index, params);
        }

        // Must follow the findViewById calls, since configureView uses the bound fields.
        configureView();

        // resize the layout when the soft keyboard is shown
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public final void postTicket() {
        if (!isPresent()) {
            return;
        }
        // Phone is read here and passed to submit separately from the ticket.
        String phone = mPhoneText.getText().toString();
        // The comment body is built just before sending, so it reflects the final form state.
        mZendeskTicket.buildComment(getActivity());
        // Disabled so a second tap cannot post again while the request is pending. The callbacks
        // below turn it back on.
        mSubmitButton.setEnabled(false);
        Zendesk ticketSerivce = new Zendesk();

        try {
            Callback<Void> onPostSuccess = new Callback<Void>() {
                @Override
                public void update(Void success) {
                    if (isPresent()) {
                        Utils.hideKeyboard(getActivity());
                        mActionBar.showProgress(false);
                        mSubmitButton.setEnabled(true);
                        // Lets the following back press skip the discard prompt.
                        mConfirmedExit = true;
                        getActivity().onBackPressed();
                    }
                }
            };

            ErrorCallback onPostFailure = new ErrorCallback() {
                @Override
                public void error(Response response, Throwable error) {
                    // Re-enables Submit so the user can retry, and reports a network or server
                    // error.
                    Utils.hideKeyboard(getActivity());
                    mActionBar.showProgress(false);
                    mSubmitButton.setEnabled(true);
                    log.debug("onFailure: " + response);
                    Utils.showToast(getContext(), R.string.wink_core_network_server_error_text, false);
                }
            };

            // The user is read again at send time, and the post is dropped with a message if
            // nobody is signed in.
            User user = User.retrieveAuthUser();
            if (user == null) {
                log.error("postTicket: no user!");
                Utils.showToast(getContext(), R.string.unexpected_error, false);
                return;
            }

            ticketSerivce.submit(user, mZendeskTicket, phone, onPostSuccess, onPostFailure);
        } catch (Exception e) {
            log.error("postTicket: Exception", e);
        }
    }

    public boolean resolveFirmwareVersionFields() {
        // Checks these three hub type models in this order.
        List<String> hubTypes = Arrays.asList("wink_hub", "wink_relay", "quirky_ge_gateway");
        String selectedTypeModel = mZendeskTicket.getSelectedHubTypeModel();
        for (String typeModel : hubTypes) {
            Set<Hub> hubs = mZendeskTicket.getSelectedHubs(typeModel);
            // Only the hub type chosen in the ticket must have exactly one hub selected. Zero or
            // more than one shows a dialog and stops the submit.
            if (typeModel.equals(selectedTypeModel)) {
                String displayName = getString(HubUtil.getDisplayRes(typeModel));
                if (hubs.size() == 0) {
                    String errorMessage = getString(R.string.invalid_selection_no_devices,
                            displayName, displayName);
                    showInvalidSelectionDialog(errorMessage);
                    return false;
                } else if (hubs.size() > 1) {
                    String errorMessage = getString(R.string.invalid_selection_too_many_devices,
                            displayName, displayName, displayName);
                    showInvalidSelectionDialog(errorMessage);
                    return false;
                }
            }
            // Any type with exactly one selected hub gets its firmware version copied into a
            // ticket field. Only two types have a field, so the third adds nothing. For example,
            // with the relay type chosen and one relay selected, the relay version is stored.
            if (hubs.size() == 1) {
                for (Hub hub : hubs) {
                    String firmwareVersion = hub.getDisplayStringValue("firmware_version");
                    if ("wink_hub".equals(typeModel)) {
                        mZendeskTicket.putFieldIdAndName(26902837L, firmwareVersion); // firmware_version.wink_hub
                    } else if ("wink_relay".equals(typeModel)) {
                        mZendeskTicket.putFieldIdAndName(26961577L, firmwareVersion); // firmware_version.wink_relay
                    }
                }
            }
        }
        return true;
    }

    /**
     * Shows a dialog with an OK button only.
     */
    public final void showInvalidFieldDialog(String message) {
        WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
        builder.setTitle(R.string.incomplete_feedback);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Shows a dialog with an OK button only.
     */
    public final void showInvalidSelectionDialog(String message) {
        WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
        builder.setTitle(R.string.invalid_selection);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Returning false keeps the beta feedback view out of the form.
     */
    public boolean hasAdvancedFeedback() {
        return false;
    }
}
