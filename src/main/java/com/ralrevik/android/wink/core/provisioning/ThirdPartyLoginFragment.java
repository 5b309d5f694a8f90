/*
 * Shows a login form for one linked third-party service, where the user enters an email and
 * password, and registers that service for the user. The view setup wires both text fields to this
 * fragment as a text watcher, so the login button is enabled only while the input passes the login
 * check. Pressing login sends the credentials through LinkedService. On success the host activity
 * is told and the fragment removes itself, and on failure a toast is shown. The service name comes
 * from the "linked_service" argument in onStart, which also picks the logo.
 */
package com.ralrevik.android.wink.core.provisioning;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.slideview.ProvisioningSlideView;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.PasswordEditTextView;
import com.ralrevik.android.wink.core.util.Utils;

public class ThirdPartyLoginFragment extends BaseFragment implements TextWatcher {

    /**
     * Service name read from the arguments on each start. It drives both the logo lookup and the
     * LinkedService request.
     */
    public String mLinkedService;
    public EditText mEmailText;
    public PasswordEditTextView mPasswordText;
    public Button mLogin;
    public ImageView mLogo;
    public ConfigurableActionBar mActionBar;

    /**
     * Called from the login button. The email is passed for both the second and third constructor
     * arguments, and the password is both set on the object and passed to add().
     */
    public final void createLinkedService() {
        String email = mEmailText.getText().toString();
        String password = mPasswordText.getText().toString();

        LinkedService linkedService = new LinkedService(mLinkedService, email, email);
        linkedService.setPassword(password);
        linkedService.add(getActivity(), new LinkedService.ResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String errorMessage) {
                Utils.showToast(getContext(), R.string.error_logging_in, false);
            }

            @Override
            public void onSuccess(LinkedService object) {
                // The cast throws if the host activity is not a SlideListener. The null check only
                // covers a fragment that is already detached.
                ProvisioningSlideView.SlideListener slideListener =
                        (ProvisioningSlideView.SlideListener) getActivity();
                if (slideListener != null) {
                    slideListener.onThirdPartyAuthSuccess();
                }
                // Runs after the host is notified, so the listener sees success before the form is
                // removed.
                dismiss();
            }
        }, password);
    }

    @Override
    public void dismiss() {
        // Guards against being dismissed twice, for example by cancel and a late success callback,
        // or after the fragment has left the activity.
        if (!isPresent()) {
            return;
        }
        // Hides the keyboard using the email field's window token before the view is removed, so
        // it does not stay open over the next screen.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEmailText.getWindowToken(), 0);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(this);
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, which can happen when a network callback arrives late.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Maps the service name to its logo drawable, for example "honeywell_oauth" and "honeywell" to
     * the same Honeywell logo. It returns 0 for any other name, and onStart then leaves the
     * layout's default image.
     */
    public final int getLogoRes() {
        int res = 0;
        if (mLinkedService.equals("chamberlain")) {
            res = R.drawable.ic_logo_chamberlain_active;
        } else if (mLinkedService.equals("dropcam")) {
            res = R.drawable.ic_logo_dropcam_active;
        } else if (mLinkedService.equals("greenwave")) {
            res = R.drawable.ic_logo_tcp_active;
        } else if (mLinkedService.equals("honeywell_oauth")) {
            res = R.drawable.ic_logo_honeywell_active;
        } else if (mLinkedService.equals("honeywell")) {
            res = R.drawable.ic_logo_honeywell_active;
        } else if (mLinkedService.equals("rheem")) {
            res = R.drawable.ic_logo_rheem_active;
        } else if (mLinkedService.equals("ring")) {
            res = R.drawable.ic_logo_ring_default;
        }
        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.third_party_login_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onViewCreated, so mLogo is already bound when the logo is applied here.
        mLinkedService = getArguments().getString("linked_service");

        int res = getLogoRes();
        if (res != 0) {
            mLogo.setImageResource(res);
        }
    }

    /**
     * Both fields share this watcher, so an edit in either one re-checks the whole pair.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String email = mEmailText.getText().toString();
        String password = mPasswordText.getText().toString();

        mLogin.setEnabled(Utils.isValidLogin(email, password));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mEmailText = (EditText) view.findViewById(R.id.email);
        mEmailText.addTextChangedListener(this);

        mPasswordText = (PasswordEditTextView) view.findViewById(R.id.password);
        mPasswordText.addTextChangedListener(this);
        mPasswordText.setEditTextBackgroundResource(R.drawable.login_edit_text);

        mLogin = (Button) view.findViewById(R.id.login_button);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLinkedService();
            }
        });

        mLogo = (ImageView) view.findViewById(R.id.logo);
        mActionBar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);
        // The title comes from the caller's arguments, not from the service name.
        mActionBar.setTitle(getArguments().getString("title"));
        // Hides the right action so that only cancel is offered on this form.
        mActionBar.setRightVisible(false);
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onCancel() {
                dismiss();
            }

            @Override
            public void onDone() {

            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
