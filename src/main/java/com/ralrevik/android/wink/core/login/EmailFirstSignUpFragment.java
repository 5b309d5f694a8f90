/*
 * Runs the email-first sign-up screen as one fragment that switches between four modes (email
 * entry, sign-up form, sign-in and password reset) by showing or hiding the same views and
 * rebinding the Next button and the underlined link text. onViewCreated must look up the views
 * before any configure method runs, and the host activity must implement LoginCallback, which
 * onAttach checks. Sign-up goes from submitEmail to configureSignup, then signup, loginNewUser and
 * fetchMe. Sign-in goes through login, then RestManager.setAuthToken and fetchUser. Both paths end
 * in LoginCallback.userLoggedIn and a RequestRefreshEvent. mEmailEntered and mNextButton are
 * shared by every mode.
 */
package com.ralrevik.android.wink.core.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.login.listeners.EmailFirstForgotPasswordListener;
import app.login.listeners.EmailFirstNextClickListener;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.OAuth;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.events.RequestRefreshEvent;
import com.ralrevik.android.wink.api.util.StringUtil;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.NetworkStatus;
import com.ralrevik.android.wink.core.util.Utils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.HttpResponseException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements TextWatcher so that, in sign-up mode, every edit to the four inputs re-checks the
 * form and enables or disables the Next button.
 */
public class EmailFirstSignUpFragment extends BaseFragment implements TextWatcher {

    /**
     * The only view bound by ButterKnife. All other views are looked up with findViewById in
     * onViewCreated.
     */
    @BindView(R.id.next_button)
    public Button mNextButton;

    public static final Logger log = LoggerFactory.getLogger(EmailFirstSignUpFragment.class);

    public TextInputLayout mPasswordLayout;
    public TextInputEditText mPassword;
    public LinearLayout mNameLayout;
    public TextInputEditText mFirstName;
    public TextInputEditText mLastName;
    public TextInputEditText mEmail;
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    public LoginCallback mLoginCallback;
    public CropImageView mSignImage;

    /**
     * Holds the ButterKnife binding from onViewCreated, which is released in onDestroyView.
     */
    public Unbinder mUnbinder;
    public TextView mHaveAccountText;
    public TextView mPasswordRequirements;
    public TextView mForgotPassword;
    public TextView mForgotPasswordInstructions;
    /**
     * Becomes true once submitEmail accepts an address, and nothing in this class sets it back to
     * false. It decides whether the sign-up link in login mode opens the full form or the email
     * step.
     */
    public boolean mEmailEntered;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment machinery adds the returned view to
        // the container itself.
        View layout = inflater.inflate(R.layout.signup_email_first, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log.debug("onViewCreated()");
        // Binding has to happen before configureLogin below, because every configure method uses
        // mNextButton.
        mUnbinder = ButterKnife.bind(this, view);
        mHaveAccountText = (TextView) view.findViewById(R.id.have_account);
        mNameLayout = (LinearLayout) view.findViewById(R.id.name_layout);
        mFirstName = (TextInputEditText) view.findViewById(R.id.firstname_edittext);
        mLastName = (TextInputEditText) view.findViewById(R.id.lastname_edittext);
        mPassword = (TextInputEditText) view.findViewById(R.id.password_edit_text);
        mEmail = (TextInputEditText) view.findViewById(R.id.email_edittext);
        mPasswordLayout = (TextInputLayout) view.findViewById(R.id.password_text_layout);
        mPasswordRequirements = (TextView) view.findViewById(R.id.remember_password_requirements);
        mSignImage = (CropImageView) view.findViewById(R.id.signup_graphic);

        mForgotPassword = (TextView) view.findViewById(R.id.forgot_password);
        // ORs in the underline flag so that paint flags already set on the view are kept.
        mForgotPassword.setPaintFlags(mForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mForgotPasswordInstructions = (TextView) view.findViewById(R.id.forgot_password_info);

        mPasswordLayout.setPasswordVisibilityToggleEnabled(true);


        // Sign-in is the first mode shown. The other modes are reached only through the link text
        // and the buttons.
        configureLogin();

        // The same listener instance is removed in onDestroyView, so it is kept in a field rather
        // than created inline.
        view.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        log.debug("NotificationFlow before isNotificationReceived()");
        // Reads the extras of the intent that launched the host activity. A notification that
        // carries a web request opens its url in WebviewActivity over this screen.
        Bundle extras = getActivity().getIntent().getExtras();
        if(extras != null && Utils.isNotificationReceived(extras)) {
            log.debug("NotificationFlow isNotificationReceived()");
            if(Utils.isNotificationWebRequest(extras)) {
                log.debug("NotificationFlow isNotificationWebRequest()");
                String url = extras.getString("url");
                // Uses "LUMO" as the page title when the notification has no nav_title extra.
                String navTitle = extras.getString("nav_title") == null ? "LUMO"
                        : extras.getString("nav_title");
                // A missing or blank url skips opening the page, but the rest of the screen still
                // sets up as normal.
                if(StringUtils.isNotBlank(url)) {
                    log.debug("NotificationFlow isNotBlank(url)()");
                    WebviewActivity.open(getActivity(), url, navTitle, false);
                }
            }
        }

    }

    /**
     * Password-reset mode hides the password field and shows the instructions. It turns the link
     * into a way back to sign-in and makes Next send a reset request for the typed email.
     */
    public final void configureForgotPassword() {
        // Clears the keyboard action listener that email-entry mode may have left, so the
        // keyboard's Next key no longer submits the email in this mode.
        mEmail.setOnEditorActionListener(null);
        mForgotPasswordInstructions.setVisibility(View.VISIBLE);
        mForgotPassword.setVisibility(View.GONE);
        mPasswordLayout.setVisibility(View.GONE);

        final SpannableString text = formatSpannable(getString(R.string.find_your_password), getString(R.string.sign_in), new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                configureLogin();

            }
            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                // Gives the link the same color as the rest of the TextView, so only the underline
                // marks it as clickable.
                ds.setColor(mHaveAccountText.getCurrentTextColor());
                ds.setUnderlineText(true);
            }
        });
        mHaveAccountText.setText(text);
        mHaveAccountText.setVisibility(View.VISIBLE);
        mHaveAccountText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a colored box from being drawn over the link while it is
        // pressed.
        mHaveAccountText.setHighlightColor(Color.TRANSPARENT);

        mNextButton.setText(R.string.reset);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String email = mEmail.getText().toString();
                // An invalid address shows a dialog and sends no request.
                if (!Utils.isValidEmailAddress(email)) {
                    showInvalidEmailDialog();
                    return;
                }

                // disable button
                mNextButton.setEnabled(false);
                mNextButton.setText(R.string.resetting);
                User.passwordReset(email, getActivity(), new BaseResponseHandler() {
                            @Override
                            public void onFailure(final Throwable error, final String content) {
                                // Returns early when isPresent() is false, so no views or dialogs
                                // are touched after the fragment has gone away.
                                if (!isPresent()) {
                                    return;
                                }

                                // enable button
                                mNextButton.setEnabled(true);
                                mNextButton.setText(R.string.reset);

                                // An HTTP error status counts as a server error. Any other failure
                                // is sorted by showNonHttpErrorAlert.
                                if (error instanceof HttpResponseException) {
                                    ((BaseActivity) getActivity()).showNoConnectionAlert(NetworkStatus.ConnectionStatus.SERVER_ERROR);
                                } else {
                                    showNonHttpErrorAlert(error);
                                }
                            }

                            @Override
                            public void onSuccess(String response) {
                                if (!isPresent()) {
                                    return;
                                }

                                // enable button
                                mNextButton.setEnabled(true);
                                mNextButton.setText(R.string.reset);

                                // The dialog message is the success text with the submitted email
                                // formatted into it.
                                showForgotPasswordDialog(getString(R.string.wink_core_login_forgot_password_content, email));
                            }
                        });
            }
        });
    }

    /**
     * Email-entry mode hides everything except the email field. Both the Next button and the
     * keyboard's Next action go to submitEmail.
     */
    public final void configureGetEmail() {
        mNameLayout.setVisibility(View.GONE);
        mPasswordLayout.setVisibility(View.GONE);
        mForgotPassword.setVisibility(View.GONE);
        mPasswordRequirements.setVisibility(View.GONE);
        mForgotPasswordInstructions.setVisibility(View.GONE);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                submitEmail();
            }
        });
        mEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Only IME_ACTION_NEXT is consumed here. Returning false for other actions leaves
                // their default handling in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    submitEmail();
                    return true;
                }
                return false;
            }
        });

        final SpannableString text = formatSpannable(getString(R.string.already_have_account), getString(R.string.sign_in), new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                configureLogin();

            }
            @Override
            public void updateDrawState(final TextPaint ds) {
                // Unlike the other link spans, this one skips restyling when isPresent() is false.
                if (isPresent()) {
                    super.updateDrawState(ds);
                    ds.setColor(mHaveAccountText.getCurrentTextColor());
                    ds.setUnderlineText(true);
                }
            }
        });
        mHaveAccountText.setText(text);
        mHaveAccountText.setMovementMethod(LinkMovementMethod.getInstance());
        mHaveAccountText.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * On a valid address, the email is saved under "signup" with an empty response handler and the
     * form opens straight away. The result of the save request is not awaited and does not change
     * what happens here.
     */
    public final void submitEmail() {
        if (!Utils.isValidEmailAddress(mEmail.getText().toString())) {
            showInvalidEmailDialog();
        } else {
            User.saveEmail(mEmail.getText().toString(), "signup", null, getActivity(), new BaseResponseHandler() {});
            mEmailEntered = true;
            configureSignup();
        }

    }

    /**
     * Sign-in mode shows the password field and the forgot-password link, and hands the Next
     * button and the forgot-password link to listener objects that receive this fragment.
     */
    public final void configureLogin() {
        mEmail.setOnEditorActionListener(null);

        final SpannableString text = formatSpannable(getString(R.string.new_to_wink), getString(R.string.sign_up), new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                // Returning users who already gave an email skip the email step and go straight to
                // the full form.
                if (mEmailEntered) {
                    configureSignup();
                } else {
                    configureGetEmail();
                }
            }

            @Override
            public void updateDrawState(final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mHaveAccountText.getCurrentTextColor());
                ds.setUnderlineText(true);
            }
        });

        mHaveAccountText.setText(text);
        mHaveAccountText.setVisibility(View.VISIBLE);
        mHaveAccountText.setMovementMethod(LinkMovementMethod.getInstance());
        mHaveAccountText.setHighlightColor(Color.TRANSPARENT);

        mForgotPasswordInstructions.setVisibility(View.GONE);
        mPasswordRequirements.setVisibility(View.GONE);
        mForgotPassword.setVisibility(View.VISIBLE);
        mForgotPassword.setOnClickListener(new EmailFirstForgotPasswordListener(this));

        mNameLayout.setVisibility(View.GONE);
        mPasswordLayout.setVisibility(View.VISIBLE);

        // Re-enables the button because sign-up mode, or a pending reset or sign-up, can leave it
        // disabled.
        mNextButton.setEnabled(true);
        mNextButton.setText(R.string.sign_in);
        mNextButton.setOnClickListener(new EmailFirstNextClickListener(this));
    }

    /**
     * Sign-up mode starts with Next disabled. The text watchers added here enable it only once
     * isValid accepts all four inputs.
     */
    public final void configureSignup() {
        mNextButton.setEnabled(false);
        mFirstName.addTextChangedListener(this);
        mLastName.addTextChangedListener(this);
        mEmail.addTextChangedListener(this);
        mPassword.addTextChangedListener(this);

        // Clears the email-step keyboard action, so pressing Next in the email field no longer
        // calls submitEmail.
        mEmail.setOnEditorActionListener(null);

        mNameLayout.setVisibility(View.VISIBLE);
        mPasswordLayout.setVisibility(View.VISIBLE);
        mPasswordRequirements.setVisibility(View.VISIBLE);
        mForgotPassword.setVisibility(View.GONE);
        mForgotPasswordInstructions.setVisibility(View.GONE);
        // Focus moves to the first-name field because the email is normally already filled in from
        // the previous step.
        mFirstName.requestFocus();

        mNextButton.setText(R.string.wink_core_login_create_button_label);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String email = mEmail.getText().toString();
                final String password = mPassword.getText().toString();
                final String firstName = mFirstName.getText().toString();
                final String lastName = mLastName.getText().toString();

                // When the login check passes, the email and then the password each go through
                // warnWhitespaceIfNeeded. signup receives the trimmed email and password, but the
                // names exactly as typed.
                if (Utils.isValidLogin(email, password)) {
                    Utils.warnWhitespaceIfNeeded(getActivity(),
                            email,
                            getString(R.string.email),
                            new Utils.WarnWhitespaceCallback() {
                                @Override
                                public void trimmedInput(final String trimmedEmail) {
                                    Utils.warnWhitespaceIfNeeded(getActivity(),
                                                                 password,
                                                                 getString(R.string.password_lc),
                                                                 new Utils.WarnWhitespaceCallback() {
                                                                     @Override
                                                                     public void trimmedInput(final String trimmedPassword) {
                                                                         signup(trimmedEmail, trimmedPassword, firstName, lastName);
                                                                     }
                                                                 });
                                }
                            });

                } else if (StringUtil.isNullOrWhitespace(password)) {
                    showInvalidPasswordDialog();
                } else {
                    showInvalidEmailDialog();
                }
            }
        });

        final SpannableString text = formatSpannable(getString(R.string.already_have_account), getString(R.string.sign_in),
                new ClickableSpan() {
                    @Override
                    public void onClick(final View widget) {
                        configureLogin();

                    }

                    @Override
                    public void updateDrawState(final TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(mHaveAccountText.getCurrentTextColor());
                        ds.setUnderlineText(true);
                    }
                }
        );
        // INVISIBLE keeps the link's layout space, so the form does not shift. The span is still
        // set on the text below.
        mHaveAccountText.setVisibility(View.INVISIBLE);

        // Builds a second link inside the password hint text that opens the requirements dialog.
        final SpannableString password = formatSpannable(getString(R.string.remember_the),
                getString(R.string.password_requirements_title),
                new ClickableSpan() {
                    @Override
                    public void onClick(final View widget) {
                        showPasswordRequirements();
                    }

                    @Override
                    public void updateDrawState(final TextPaint ds) {
                        if (isPresent()) {
                            super.updateDrawState(ds);
                            ds.setColor(mPasswordRequirements.getCurrentTextColor());
                            ds.setUnderlineText(true);
                        }
                    }
                }
        );

        mHaveAccountText.setText(text);
        mHaveAccountText.setMovementMethod(LinkMovementMethod.getInstance());
        mHaveAccountText.setHighlightColor(Color.TRANSPARENT);

        mPasswordRequirements.setText(password);
        mPasswordRequirements.setMovementMethod(LinkMovementMethod.getInstance());
        mPasswordRequirements.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Formats formattedString into base and makes the inserted text clickable. The span starts at
     * the first "%" in base and runs for the length of the inserted string. For example, base "Hi
     * %s" with "Bo" gives start 3 and end 5, so "Bo" is linked in "Hi Bo". This works only if base
     * has exactly one placeholder and no earlier "%", since any other expansion shifts the
     * offsets.
     */
    public final SpannableString formatSpannable(String base, String formattedString, ClickableSpan clickableSpan) {
        int start = base.indexOf("%");
        int end = formattedString.length() + start;
        final String constructedText = String.format(base, formattedString);
        final SpannableString text = new SpannableString(constructedText);
        text.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /**
     * Kept in a field so that onDestroyView can remove the same instance that onViewCreated added.
     */
    public ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {handleGlobalLayoutChanged();}
    };

    /**
     * Treats the keyboard as open when the root view is more than 300 dp taller than this
     * fragment's view. For example, if 300 dp is 900 px, a 2000 px root with a 1000 px view gives
     * 1000 > 900, so the graphic switches to MATRIX. With an 1100 px view the difference is 900,
     * so it uses FIT_CENTER.
     */
    public final void handleGlobalLayoutChanged() {
        final View contentView = getView();
        if (contentView != null && isPresent() && mSignImage != null) {
            int heightDiff = contentView.getRootView().getHeight() - getView().getHeight();
            int contentViewTop = Utils.pixelsFromDP(getContext(), 300);

            boolean keyboardIsUp = heightDiff > contentViewTop;
            if (keyboardIsUp) {
                mSignImage.setScaleType(ImageView.ScaleType.MATRIX);
            } else {
                mSignImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // Sets the drawable again on every layout pass, right after the scale type is chosen.
            mSignImage.setImageResource(R.drawable.sign_up_graphic);
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 1010 is handled. It reports the stored auth user as an
        // existing account (justJoined false) and posts a refresh event.
        if (requestCode == 1010 && isPresent() && resultCode == Activity.RESULT_OK) {
            final User authUser = User.retrieveAuthUser();
            mLoginCallback.userLoggedIn(authUser, false);
            EventBus.getDefault().post(new RequestRefreshEvent());
        }
    }

    /**
     * Creates an account for the user with the given parameters.
     */
    public final void signup(final String email, final String password, final String firstName, final String lastName) {
        // disable button
        mNextButton.setEnabled(false);
        // The label and disabled state stay until one of the handler callbacks below restores
        // them.
        mNextButton.setText(R.string.creating_account);

        User.signup(email, password, firstName, lastName, getActivity(), new User.ResponseHandler(getActivity()) {
            @Override
            public void onFailure(Throwable error, String content) {
                // The base handler's failure handling runs first, before the presence check, so it
                // runs even if this fragment has gone away.
                super.onFailure(error, content);

                if (!isPresent()) {
                    return;
                }

                // enable button
                mNextButton.setEnabled(true);
                mNextButton.setText(R.string.wink_core_login_create_button_label);

                if (error instanceof HttpResponseException) {
                    String errorString = "";

                    boolean emailTaken = false;
                    // Only a 422 body is parsed. An entry equal to "Email has already been taken"
                    // sets emailTaken, and every other entry is added to errorString followed by a
                    // newline. For example, ["Email has already been taken", "Password is too
                    // short"] gives emailTaken true and errorString "Password is too short\n".
                    if (((HttpResponseException) error).getStatusCode() == 422) {
                        try {
                            JsonParser jsonParser = new JsonParser();
                            JsonObject errorJSON = (JsonObject) jsonParser.parse(content);

                            if (errorJSON != null) {
                                if (errorJSON.get("errors") != null) {
                                    JsonArray errorJSONArray = errorJSON.get("errors").getAsJsonArray();

                                    for (JsonElement element : errorJSONArray) {
                                        String errorFromJSONArray = element.getAsString();
                                        if (errorFromJSONArray.equals("Email has already been taken")) {
                                            emailTaken = true;
                                        } else {
                                            errorString += errorFromJSONArray + "\n";
                                        }
                                    }
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            // Ignore any exception parsing JSON and use default error message
                        }
                    }

                    // A taken email wins over any other listed errors. With no usable message the
                    // failure falls back to the generic server-error alert, and a non-HTTP failure
                    // is shown as no internet.
                    if (emailTaken) {
                        String errorMessage = getString(R.string.wink_core_login_exists_description, email);
                        showLoginError(getString(R.string.error_creating_account), errorMessage);
                    } else if (!TextUtils.isEmpty(errorString)) {
                        showLoginError(getString(R.string.error_creating_account), errorString);
                    } else {
                        ((BaseActivity) getActivity()).showNoConnectionAlert(NetworkStatus.ConnectionStatus.SERVER_ERROR);
                    }
                } else {
                    ((BaseActivity) getActivity()).showNoConnectionAlert(NetworkStatus.ConnectionStatus.NO_INTERNET);
                }
            }

            @Override
            @SuppressLint("NewApi")
            public void onSuccess(User user) {
                if (!isPresent()) {
                    return;
                }

                // automatically login
                loginNewUser(email, password);
            }
        });
    }

    /**
     * Logs in the newly created user. If login fails, shows a toast.
     *
     * @param email Email address of the newly created user
     * @param password Password of the newly created user
     */
    public final void loginNewUser(final String email, final String password) {
        // Mirrors login for a new account but reports justJoined as true, and on failure shows a
        // toast with the email instead of a dialog.
        final User u = new User(email);
        u.login(password, getActivity(), new OAuth.ResponseHandler() {
            @Override
            public void onSuccess(final OAuth response) {
                if (!isPresent()) {
                    return;
                }

                // The token is stored before fetchMe is issued.
                RestManager.setAuthToken(email, response);

                User.fetchMe(getActivity(), new User.ResponseHandler(getActivity()) {
                    @Override
                    public void onSuccess(final User response) {
                        if (!isPresent()) {
                            return;
                        }

                        mLoginCallback.userLoggedIn(response, true);
                        EventBus.getDefault().post(new RequestRefreshEvent());
                    }
                });
            }

            @Override
            public void onFailure(final Throwable error, final String content) {
                super.onFailure(error, content);
                if (isPresent()) {
                    Utils.showToast(getContext(), String.format(getActivity().getResources().getString(R.string.wink_core_login_failed), u.getEmail()));
                }
            }
        });
    }

    /**
     * Returns false, so fetchUser passes every 401 response to the base handler.
     */
    public boolean handleInvalidToken() {
        return false;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Throws when the host activity does not implement LoginCallback, so the callback cannot
        // be missing while attached.
        if (activity instanceof LoginCallback) {
            mLoginCallback = (LoginCallback) activity;
        } else {
            throw new IllegalArgumentException("Activity does not implement LoginCallback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding on to the activity.
        mLoginCallback = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the text drops the spans, which are anonymous inner classes that refer back to
        // this fragment.
        if (mHaveAccountText != null) {
            mHaveAccountText.setText("");
        }
        if (mPasswordRequirements != null) {
            mPasswordRequirements.setText("");
        }
        // Releases the ButterKnife binding made in onViewCreated.
        mUnbinder.unbind();
        final View mainView = getView();
        if (mainView != null) {
            // Removes the layout listener added in onViewCreated.
            mainView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    /**
     * Checks for validity of the Sign Up Form.
     * Form is valid if the names and password are not blank or whitespace only and the email address is valid.
     * @return true if form is valid, false otherwise.
     */
    public final boolean isValid(final String firstName, final String lastName, final String email, final String password) {
        return (!StringUtil.isNullOrWhitespace(firstName)
                && !StringUtil.isNullOrWhitespace(lastName)
                && Utils.isValidEmailAddress(email)
                && !StringUtil.isNullOrWhitespace(password));
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        // The watchers stay attached after leaving sign-up mode. Comparing the button label to the
        // create label keeps them from toggling the button in other modes, where the label is, for
        // example, sign-in or reset.
        if (mNextButton.getText().toString().equals(getString(R.string.wink_core_login_create_button_label))) {
            final String firstName = mFirstName.getText().toString();
            final String lastName = mLastName.getText().toString();
            final String email = mEmail.getText().toString();
            final String password = mPassword.getText().toString();

            mNextButton.setEnabled(isValid(firstName, lastName, email, password));
        }
    }

    /**
     * A null positive-button listener means the button only dismisses the dialog.
     */
    public final void showInvalidPasswordDialog() {
        WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
        builder.setTitle(R.string.wink_core_slideshow_no_password);
        builder.setMessage(R.string.blank_password);
        builder.setPositiveButton(R.string.try_again, null);
        builder.show();
    }

    public final void showInvalidEmailDialog() {
        WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
        builder.setTitle(R.string.email_required);
        builder.setMessage(R.string.please_enter_valid_email);
        builder.setPositiveButton(R.string.try_again, null);
        builder.show();
    }

    /**
     * The parameter receives the full formatted message from configureForgotPassword, not just an
     * address.
     */
    public final void showForgotPasswordDialog(String email) {
        WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
        builder.setTitle(R.string.sent);
        builder.setMessage(email);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    public final void showPasswordRequirements() {
        WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
        builder.setTitle(R.string.password_requirements_title);
        builder.setMessage(R.string.password_requirements);
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Shows a {@link com.ralrevik.android.wink.core.ui.WinkDialogBuilder} with the given parameters for the {@code title} and {@code message}
     * of the dialog.
     * @param title the string of the title for the dialog
     * @param message the string of the message for the dialog
     */
    public final void showLoginError(final String title, final String message) {
        WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.try_again, null);
        builder.show();
    }

    /**
     * Shows a {@link com.ralrevik.android.wink.core.ui.WinkDialogBuilder} with the given parameters for the {@code titleRes} and {@code messageRes}
     * of the dialog.
     * @param titleRes the string of the title for the dialog
     * @param messageRes the string of the message for the dialog
     */
    public final void showLoginError(@StringRes final int titleRes, @StringRes final int messageRes) {
        showLoginError(getString(titleRes), getString(messageRes));
    }

    /**
     * Shows alert based on the connection status of the network to the server.
     * @param error the error object that is thrown.
     */
    public final void showNonHttpErrorAlert(Throwable error) {
        // An SSL handshake failure is checked first and reported as unable to reach the server.
        // Otherwise the current connection state chooses between no internet and no network.
        if (error instanceof SSLHandshakeException) {
            ((BaseActivity) getActivity()).showNoConnectionAlert(NetworkStatus.ConnectionStatus.CANT_REACH_SERVER);
        } else if (RestManager.isConnected(getActivity())) {
            ((BaseActivity) getActivity()).showNoConnectionAlert(NetworkStatus.ConnectionStatus.NO_INTERNET);
        } else {
            ((BaseActivity) getActivity()).showNoConnectionAlert(NetworkStatus.ConnectionStatus.NO_NETWORK);
        }
    }

    /**
     * Fetches the user.
     */
    public void fetchUser() {
        User.fetchMe(getActivity(), new User.ResponseHandler(getActivity()) {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // Intercepts a 401 only when handleInvalidToken returns true. Every other failure
                // goes to the base handler.
                if (statusCode == 401 && handleInvalidToken()) {
                    String response = errorResponse != null ? new String(errorResponse) : null;
                    onFailure(error, response);
                    handleInvalidToken();
                    return;
                }
                super.onFailure(statusCode, headers, errorResponse, error);
            }

            @SuppressLint("NewApi")
            @Override
            public void onSuccess(final User u) {
                if (!isPresent()) {
                    return;
                }
                //Continue Login
                mLoginCallback.userLoggedIn(u, false);

                EventBus.getDefault().post(new RequestRefreshEvent());
            }
        });
    }

    /**
     * Logs in the user with the given parameters.
     * If the login was not successful, will show an error. Otherwise, stores the auth token and fetches the user.
     */
    public final void login(final String email, final String password) {
        // disable login button
        mNextButton.setEnabled(false);
        // The disabled state is restored only in onFailure below. The early returns in onSuccess
        // leave the button as it is.
        mNextButton.setText(R.string.logging_in);

        User u = new User(email);
        u.login(password, getActivity(), new OAuth.ResponseHandler() {

            @Override
            public void onSuccess(final OAuth response) {
                if (!isPresent()) {
                    log.warn("onSuccess: activity not running!");
                    return;
                }

                // A null response or a response without an access token is logged and ignored, and
                // no token is stored.
                if (response == null) {
                    log.warn("onSuccess: no auth response!");
                    return;
                }

                if (response.getAccess_token() == null) {
                    log.warn("onSuccess: invalid auth response! {}", response);
                    return;
                }

                // Stores the token first, then fetchUser loads the account and completes the login
                // through LoginCallback.
                RestManager.setAuthToken(email, response);
                fetchUser();
            }

            @Override
            public void onFailure(final Throwable error, final String content) {

                if (!isPresent()) {
                    return;
                }
                // enable login button
                mNextButton.setEnabled(true);
                mNextButton.setText(R.string.next);



                // mResponseCode comes from the inherited response handler. A 400 status means
                // rejected credentials, and 429 means too many attempts.
                if (mResponseCode == 400) {
                    showLoginError(R.string.login_error_title, R.string.wink_core_login_error);
                } else if (mResponseCode == 429) {
                    // For a 429, the first entry of the body's "errors" array is shown when it is
                    // a plain value. For example, {"errors":["Wait a minute"]} shows "Wait a
                    // minute". A null, unparseable or non-object body falls back to the default
                    // too-many-attempts text.
                    boolean errorItemAdded = false;
                    JsonParser jsonParser = new JsonParser();
                    JsonElement jsonTree;
                    try {
                        jsonTree = content == null ? null : jsonParser.parse(content);
                    } catch (JsonParseException e) {
                        jsonTree = null;
                    }

                    if (jsonTree != null && jsonTree instanceof JsonObject) {
                        JsonObject jsonObject = (JsonObject) jsonTree;
                        JsonArray errorArray = jsonObject.getAsJsonArray("errors");
                        if (errorArray != null && errorArray.size() > 0) {
                            JsonElement errorMessage = errorArray.get(0);
                            if (errorMessage.isJsonPrimitive()) {
                                showLoginError(getString(R.string.login_error_title), errorMessage.getAsString());
                                errorItemAdded = true;
                            }
                        }
                    }
                    if (!errorItemAdded) {
                        showLoginError(R.string.login_error_title, R.string.wink_core_login_too_many_attempts);
                    }
                } else {
                    // Any other status is treated as a network-level failure.
                    showNonHttpErrorAlert(error);
                }
            }
        });
    }


    /**
     * Implemented by the host activity. justJoined is true only from loginNewUser and false from
     * fetchUser and onActivityResult.
     */
    public interface LoginCallback {

        void userLoggedIn(User user, boolean justJoined);
    }
}
