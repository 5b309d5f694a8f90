/*
 * Account settings screen: it shows the signed-in user's name, email and phone, and lets the user
 * edit them, change the password or log out. An account edit is checked locally, then the current
 * password is verified with the server before the update is sent, and a changed email must first
 * be confirmed in a dialog. A password change passes two whitespace checks and a dialog that
 * decides whether other sessions' tokens are cleared. Both kinds of request report to the
 * UserResponse held in mUserResponseHandler, and mUpdatedPassword tells it which kind it is
 * answering, deciding whether the saved account is restored on failure and how success is shown.
 * On resume, a user with an unconfirmed email is fetched again, and the confirm-email dialog is
 * offered only once, a limit kept across recreation through the saved instance state.
 */
package com.ralrevik.android.wink.core.engine.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.OAuth;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.ui.PasswordEditTextView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import cz.msebera.android.httpclient.client.HttpResponseException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateAccountFragment extends BaseFragment {

    public static final Logger log = LoggerFactory.getLogger(UpdateAccountFragment.class);

    public TextView mFirstNameField;
    public TextView mLastNameField;
    public TextView mEmailField;
    public EditText mPhoneEdit;
    public PasswordEditTextView mCurrentPasswordField;
    public Button mUpdateAccountBtn;

    public PasswordEditTextView mOldPasswordField;
    public PasswordEditTextView mNewPasswordField;
    public PasswordEditTextView mNewPasswordConfirmField;
    public Button mChangePasswordBtn;

    public Button mLogoutBtn;

    /**
     * Kept as a field so updateFields can run the same watcher on a number loaded from the
     * account.
     */
    public PhoneNumberFormattingTextWatcher phoneNumberTextWatcher;

    public User mUser;
    // The account as it was before the last account update, put back if that update fails.
    public String mSavedUser;

    /**
     * Created in onActivityCreated and created again before each account update. A password change
     * uses whichever handler is current at that moment.
     */
    public UserResponse mUserResponseHandler;

    /**
     * Set by updatePassword before the request goes out and read by UserResponse and updateFields,
     * so it must be true only while a password change is pending.
     */
    public boolean mUpdatedPassword = false;
    /**
     * Stored under "HAS_SEEN_CONFIRM" so a recreated fragment does not show the confirm-email
     * dialog a second time.
     */
    public boolean mHasSeenConfirmDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wink_core_update_settings, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        initialize(root);
        // With no signed-in user the fields stay empty: updateAccountClick returns early and
        // changePassword does nothing.
        mUser = User.retrieveAuthUser();
        if (mUser != null) {
            updateFields();
        }
    }

    /**
     * Must run before updateFields, which writes into these views and uses phoneNumberTextWatcher.
     */
    public final void initialize(View root) {

        mFirstNameField = root.findViewById(R.id.first_name);
        mLastNameField = root.findViewById(R.id.last_name);
        mEmailField = root.findViewById(R.id.email);
        mPhoneEdit = root.findViewById(R.id.phoneEditText);
        mCurrentPasswordField = root.findViewById(R.id.current_password);
        mUpdateAccountBtn = root.findViewById(R.id.edit_account);

        mUpdateAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAccountClick();
            }
        });

        phoneNumberTextWatcher = new PhoneNumberFormattingTextWatcher();
        mPhoneEdit.addTextChangedListener(phoneNumberTextWatcher);

        mOldPasswordField = root.findViewById(R.id.old_password);
        mNewPasswordField = root.findViewById(R.id.new_password);
        mNewPasswordConfirmField = root.findViewById(R.id.new_password_confirm);
        mChangePasswordBtn = root.findViewById(R.id.edit_password);

        mChangePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePasswordClick();
            }
        });

        mLogoutBtn = root.findViewById(R.id.logout);
        mLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout needs confirmation. Cancel closes the dialog and keeps the session.
                WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
                builder.setTitle(R.string.wink_core_navigation_logout);
                builder.setMessage(R.string.wink_core_logout_message);
                builder.setPositiveButton(R.string.wink_core_logout_positive_action, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        onLogout();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.show();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs a context, so it is built here and not in a field initializer.
        mUserResponseHandler = new UserResponse(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the once-only flag written in onSaveInstanceState.
            mHasSeenConfirmDialog = savedInstanceState.getBoolean("HAS_SEEN_CONFIRM");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Utils.setActionBarTitle(getActivity(), getString(R.string.account_settings));

        // if the user has an unconfirmed email we need to refresh the user object
        // in case the email has been confirmed
        if (mUser != null && mUser.getUnconfirmedEmail() != null) {
            // The fetched user replaces mUser, but updateFields is not called, so the text fields
            // keep the values loaded in onViewCreated.
            User.fetchMe(getContext(), new User.ResponseHandler(getContext()) {

                @Override
                public void onSuccess(User user) {
                    // The reply may arrive after the screen was closed, when there is no context
                    // for the dialogs.
                    if (!isPresent()) return;
                    mUser = user;
                    showConfirmEmailIfNeeded();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("HAS_SEEN_CONFIRM", mHasSeenConfirmDialog);
    }

    public final void updateFields() {
        mFirstNameField.setText(mUser.getFirstName());
        mLastNameField.setText(mUser.getLastName());
        mEmailField.setText(mUser.getEmail());

        String phoneNumber = mUser.getPhoneNumber();
        mPhoneEdit.setText(phoneNumber);
        if (phoneNumber != null && phoneNumber.length() > 0) {
            phoneNumberTextWatcher.afterTextChanged(new SpannableStringBuilder(phoneNumber));
        }

        // Set by updatePassword and cleared here, so the password inputs are wiped and the success
        // alert is shown once per change.
        if (mUpdatedPassword) {
            mUpdatedPassword = false;
            mOldPasswordField.setText("");
            mNewPasswordField.setText("");
            mNewPasswordConfirmField.setText("");
            WinkDialogBuilder.showAlertDialog(getContext(), R.string.success_bang, R.string.wink_core_password_changed);
        }
    }

    public final void updateAccountClick() {

        if (mUser == null) {
            log.debug("updateAccountClick: no user!");
            return;
        }

        // Captured as finals so the asynchronous callbacks below send exactly what was on screen
        // at the time of the click.
        final String firstName = mFirstNameField.getText().toString();
        final String lastName = mLastNameField.getText().toString();
        final String email = mEmailField.getText().toString();
        // Only what Utils.getPhoneNumberDigits keeps is compared and sent, so formatting added by
        // the watcher does not count as an edit.
        final String phone = Utils.getPhoneNumberDigits(mPhoneEdit.getText().toString());
        final String password = mCurrentPasswordField.getText().toString();

        // Checks run in order and only the first failing one shows its alert. The current password
        // is required for any edit, including a phone-only change.
        if (password.length() == 0) {
            WinkDialogBuilder.showAlertDialog(getContext(), R.string.wink_core_must_enter_password, R.string.wink_core_must_enter_password_explanation);
        }
        else if (!Utils.isValidEmailAddress(email)) { // validate the email field
            WinkDialogBuilder.showAlertDialog(getContext(), R.string.wink_core_invalid_email, R.string.wink_core_invalid_email_explanation);
        }
        else if (StringUtils.isNotEmpty(phone) && !Utils.isValidPhoneNumber(phone)) {
            WinkDialogBuilder.showAlertDialog(getContext(), R.string.invalid_phone_number, R.string.invalid_phone_number_explanation);
        }
        else if (email.equals(mUser.getEmail()) &&
                 firstName.equals(mUser.getFirstName()) &&
                 lastName.equals(mUser.getLastName()) &&
                 phone.equals(mUser.getPhoneNumber())) {
            // Nothing is sent when all four values match the stored account; only a toast is
            // shown.
            Utils.showToast(getContext(), R.string.no_changes_made);
        }
        else {
            // check the password. If that's successful, we'll try to update the user properties
            User.passwordVerify(mUser.getEmail(), password, getContext(), new OAuth.ResponseHandler() {

                @Override
                public void onFailure(Throwable ex, String err) {

                    if (!isPresent()) return;
                    // 400 is the server rejecting the password, as on the login screen; any other
                    // failure, such as no network, says nothing of the password.
                    if (mResponseCode == 400) {
                        WinkDialogBuilder.showAlertDialog(getContext(), R.string.wink_core_wrong_password, R.string.wink_core_wrong_password_explanation);
                    } else {
                        Utils.showToast(getContext(), R.string.wink_core_update_failure);
                    }
                }

                @Override
                public void onSuccess(OAuth oAuth) {

                    if (!isPresent()) return;

                    // A new handler is created here because the fragment may have a different
                    // context than when onActivityCreated ran.
                    mUserResponseHandler = new UserResponse(getContext());

                    // Verify the new email
                    if (!email.equals(mUser.getEmail())) {

                        WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
                        builder.setTitle(R.string.wink_core_confirm_email);
                        builder.setMessage(getString(R.string.wink_core_confirm_email_explanation) + email);
                        builder.setPositiveButton(R.string.confirm, new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                mUserResponseHandler = new UserResponse(getContext());
                                // The request is sent only after this dialog is confirmed.
                                updateAccount(firstName, lastName, email, phone);
                            }
                        });
                        builder.setNegativeButton(R.string.cancel, null);
                        builder.create().show();
                    }
                    else {
                        updateAccount(firstName, lastName, email, phone);
                    }
                }
            });
        }
    }

    /**
     * The edited values are written into mUser before the request is sent; UserResponse puts the
     * saved account back if it fails. mUserResponseHandler must already be set.
     */
    public final void updateAccount(String firstName, String lastName, String email, String phoneNumber) {

        // The snapshot is taken before any setter runs; UserResponse.onFailure parses it back if
        // the request fails.
        mSavedUser = mUser.toJSON();
        mUser.setFirstName(firstName);
        mUser.setLastName(lastName);
        mUser.setEmail(email);
        mUser.setPhoneNumber(phoneNumber);
        mUser.clearState();
        mUser.update(getContext(), mUserResponseHandler);
    }

    /**
     * Password rules: old and new must both be non-empty, new must differ from old, and the
     * confirmation must match new. For example, old "abc" with new "abc" fails, and so does new
     * "xyz" with confirmation "xyZ".
     */
    public final void changePasswordClick() {

        final String oldPassword = mOldPasswordField.getText().toString();
        final String newPassword = mNewPasswordField.getText().toString();
        final String newPasswordConfirm = mNewPasswordConfirmField.getText().toString();

        if (oldPassword.length() == 0 || newPassword.length() == 0 ||
                newPassword.equals(oldPassword) || !newPassword.equals(newPasswordConfirm)) {

            WinkDialogBuilder.showAlertDialog(getContext(), R.string.wink_core_invalid_password, R.string.wink_core_invalid_password_explanation);
        }
        else {
            // The two checks are nested, so the old password is handled first, then the new one.
            // changePassword runs only after both callbacks fire, and it gets the strings they
            // pass back.
            Utils.warnWhitespaceIfNeeded(getContext(), oldPassword, getString(R.string.current_password), new Utils.WarnWhitespaceCallback() {

                @Override
                public void trimmedInput(final String trimmedOldPassword) {

                    Utils.warnWhitespaceIfNeeded(getContext(), newPassword, getString(R.string.new_password), new Utils.WarnWhitespaceCallback() {

                        @Override
                        public void trimmedInput(String trimmedNewPassword) {
                            changePassword(trimmedOldPassword, trimmedNewPassword);
                        }
                    });
                }
            });
        }
    }

    /**
     * Both passwords are set on mUser before the dialog. Each button then sends the change,
     * differing only in the clear-tokens flag.
     */
    public final void changePassword(String oldPassword, String newPassword) {

        if (mUser != null) {

            mUser.setOldPassword(oldPassword);
            mUser.setPassword(newPassword);

            WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
            builder.setTitle(R.string.password_updated);
            builder.setMessage(getString(R.string.password_updated_prompt_clear_tokens));
            builder.setPositiveButton(R.string.logout_others, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    // Asks the server to clear other sessions' tokens along with the change.
                    mUser.setClearTokens(true);
                    updatePassword();
                }
            });
            builder.setNegativeButton(R.string.change_password, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    mUser.setClearTokens(false);
                    updatePassword();
                }
            });
            builder.show();
        }
    }

    public final void updatePassword() {
        // Set before the request starts so the response handler treats the reply as a password
        // change.
        mUpdatedPassword = true;
        mUser.updatePassword(getContext(), mUserResponseHandler);
    }

    public final void onLogout() {
        WinkCoreApplication.logout(getActivity());
    }

    /**
     * The flag is set before the email is checked, so a call that shows no dialog still uses up
     * the single showing.
     */
    public final void showConfirmEmailIfNeeded() {
        // show the confirm email dialog only once
        if (mHasSeenConfirmDialog) return;

        mHasSeenConfirmDialog = true;

        // Two cases: a pending address that differs from the current one gets an information
        // dialog naming it; otherwise the user is offered a resend of the confirmation email.
        if (mUser.getUnconfirmedEmail() != null && !mUser.getEmail().equals(mUser.getUnconfirmedEmail())) {
            WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
            builder.setTitle(R.string.wink_core_update_email_confirm_title);
            builder.setMessage(String.format(getString(R.string.wink_core_update_email_confirm_message), mUser.getUnconfirmedEmail()));
            builder.setPositiveButton(R.string.ok, null);
            builder.show();

        }
        // check if user should confirm their email
        else if (mUser.getUnconfirmedEmail() != null) {

            WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
            builder.setTitle(R.string.wink_core_update_email_confirm_title);
            builder.setMessage(getString(R.string.confirm_email_prompt));
            builder.setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    User.resendConfirmationEmail(getContext(), null);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
        // Reached from an asynchronous reply, so the context may already be gone. The current
        // email is stored in the default preferences under the login key.
        if (getContext() != null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("com.ralrevik.android.wink.core.login.pref.EMAIL", mUser.getEmail());
            editor.apply();
        }
    }

    /**
     * Handles the replies to both account updates and password changes, using mUpdatedPassword to
     * tell them apart.
     */
    public class UserResponse extends User.ResponseHandler {

        public UserResponse(Context context) {
            super(context);
        }

        @Override
        public void onFailure(Throwable ex, String[] errMsgs) {

            // A failed account update leaves the signed-in user as it was, so a retry is compared
            // and its password checked against the saved account.
            if (!mUpdatedPassword) {
                // Only account updates take a snapshot, so a failed password change skips the
                // restore.
                mUser = (User) User.fromJSON(mSavedUser, User.class);
                mUser.persistAsAuthUser();
            }
            // The restore above runs even when the screen is gone, so the persisted auth user is
            // put back regardless. Only the UI work is skipped.
            if (!isPresent()) return;

            String errMsg = getString(R.string.wink_core_update_failure);
            if (ex instanceof HttpResponseException) {
                int statusCode = ((HttpResponseException) ex).getStatusCode();
                // 422 unprocessable entity
                if (statusCode == 422) {
                    // 422 shows the first server message, or a generic duplicate message when the
                    // server sent none.
                    errMsg = errMsgs.length > 0 ? errMsgs[0] : getString(R.string.wink_core_update_failure_duplicate);
                }
            }
            // Reset for any failure, so the next successful account update is not mistaken for a
            // password change.
            mUpdatedPassword = false;
            Utils.showToast(getContext(), errMsg);
        }

        @Override
        public void onSuccess(User result) {

            if (!isPresent()) return;

            // after a password change the fields are refreshed,
            // otherwise only a success alert is shown
            if (mUpdatedPassword) {
                // mUpdatedPassword is still true here, so updateFields wipes the password inputs,
                // shows the password-changed alert and clears the flag.
                updateFields();

            } else {
                // A title of 0 gives an alert with the success text only.
                WinkDialogBuilder.showAlertDialog(getContext(), 0, R.string.success_bang);
            }
        }
    }
}
