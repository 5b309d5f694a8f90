/*
 * Lets the signed-in user create a new persona by typing a name and tapping add. The click handler
 * reads the authenticated user and sends the typed name to the concierge service. It raises a
 * shared in-progress counter, which the success or error callback lowers again. On success the
 * keyboard is hidden and the screen closes by a back press. On failure a toast appears and the
 * button is enabled again for another try.
 */
package com.ralrevik.android.wink.core.premium_services.multiuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ralrevik.android.wink.api.InProgressMonitor;
import com.ralrevik.android.wink.api.MobileDevice;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.Concierge;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.Persona;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import retrofit2.Response;

public class AddPersonaFragment extends BaseFragment {
    public EditText mNameEditText;
    public Button mAddPersonaButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_persona, container, false);
        mNameEditText = (EditText) rootView.findViewById(R.id.name_edit_text);
        mAddPersonaButton = (Button) rootView.findViewById(R.id.add_button);
        mAddPersonaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a signed-in user there is no ID to create the persona under, so a
                // generic failure toast is shown and the fragment is popped.
                User user = User.retrieveAuthUser();
                if (user == null) {
                    Toast.makeText(getContext(), getString(R.string.failure_general), Toast.LENGTH_LONG).show();
                    popFragment();
                } else {
                    // This increment is matched by exactly one decrement in whichever callback
                    // below runs, which keeps the shared progress counter balanced.
                    InProgressMonitor.getInstance().increment();
                    // Disabled so repeated taps cannot send duplicate create requests while one is
                    // pending; only the error path turns it back on, since success leaves the
                    // screen.
                    mAddPersonaButton.setEnabled(false);
                    MobileDevice.getMobileIdPref(getContext());
                    // The field text is sent as is, with no trimming or empty check here.
                    Concierge.getInstance().createPersona(user.getUserId(), mNameEditText.getText().toString(), new Callback<Persona>() {
                        @Override
                        public void update(Persona data) {
                            InProgressMonitor.getInstance().decrement();
                            Utils.hideKeyboard(getActivity());
                            getActivity().onBackPressed();
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void error(Response response, Throwable error) {
                            InProgressMonitor.getInstance().decrement();
                            Toast.makeText(getContext(), getString(R.string.failure_general), Toast.LENGTH_LONG).show();
                            mAddPersonaButton.setEnabled(true);
                        }
                    });
                }
            }
        });
        return rootView;
    }
}
