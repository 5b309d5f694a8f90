/*
 * Asks the signed-in user to re-enter their password before opening user code screens. The screen
 * has three sections: a password field, an explanation, and a Next button. Next sends the user's
 * email and the typed password to the verify call. On success it opens the code list for a Lock or
 * the edit screen for a UserCode, then finishes. On failure it shows a toast, using the server's
 * first error string when the response code is 429.
 */
package com.ralrevik.android.wink.core.devices.lock.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrevik.android.wink.api.OAuth;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.api.lock.UserCode;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.PasswordListItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeviceSettingsFragment;
import com.ralrevik.android.wink.core.util.Utils;

public class LockPasswordCheckFragment extends DeviceSettingsFragment {

    /**
     * Set each time the password row is bound, and read by the Next button. It is null until that
     * row has been drawn.
     */
    public PasswordListItem mPasswordEditText;

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pan mode keeps the password field visible above the keyboard instead of resizing the
        // window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Utils.setActionBarTitle(getActivity(), getString(R.string.settings_user_codes));
    }

    @Override
    public void createSections() {
        addSection(new EditTextSection(getActivity()));
        addSection(new TextSection(getActivity()));
        addSection(new ButtonSection(getActivity()));
    }

    public class EditTextSection extends Section {

        public EditTextSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.password_sc);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int position) {
            return "EditTextListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"EditTextListViewItem"};
        }

        @Override
        public View getRowView(int index, View convertView, ViewGroup parent) {
            // This row type is used only here, so a recycled convertView is taken to be a
            // PasswordListItem; a new one is built only when none is given.
            if (convertView == null) {
                convertView = new PasswordListItem(getContext());
            }

            // Keeps a reference to the most recently bound row, so the button reads whatever was
            // typed there.
            mPasswordEditText = (PasswordListItem) convertView;

            return convertView;
        }
    }

    public class TextSection extends Section {

        public TextSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public View getRowView(int index, View convertView, ViewGroup parent) {
            // The text is static, drawn with a transparent background and a muted title colour.
            final IconTextDetailListViewItem view = mFactory.getTextListViewItem(convertView, getString(R.string.settings_user_code_enter_password));
            view.setBackground(R.color.transparent);
            view.setTitleColor(getResources().getColor(R.color.wink_light_slate));
            return view;
        }
    }

    public class ButtonSection extends Section {

        public ButtonSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int position) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Action"};
        }

        @Override
        public View getRowView(int index, View convertView, ViewGroup parent) {
            return mFactory.getButtonListViewItem(convertView, getString(R.string.next), R.layout.listview_item_action_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String password = mPasswordEditText.getText().toString();
                    // An empty password does nothing at all, with no message and no request.
                    if (password.isEmpty()) return;
                    User user = User.retrieveAuthUser();
                    // With no authenticated user there is no email to verify, so the request is
                    // skipped after the toast.
                    if (user == null) {
                        Utils.showToast(getContext(), "Please enter password", false);
                        return;
                    }
                    User.passwordVerify(user.getEmail(), password, getActivity(), new OAuth.ResponseHandler() {
                        @Override
                        public void onFailure(Throwable throwable, String errorResponse) {
                            // The parent handler runs first; mResponseCode is then read below to
                            // choose the message.
                            super.onFailure(throwable, errorResponse);
                            if (!isPresent()) return;
                            // Too many attempts: show the server's error message if present
                            if (mResponseCode == 429) {
                                JsonParser jsonParser = new JsonParser();
                                JsonElement jsonElement = null;
                                try {
                                    // Bodies that are empty or not JSON leave jsonElement null and
                                    // fall through to the generic toast.
                                    jsonElement = jsonParser.parse(errorResponse);
                                } catch (RuntimeException e) {
                                    // An empty or non-JSON body falls through to the generic message.
                                }
                                if (jsonElement != null && jsonElement instanceof JsonObject) {
                                    JsonArray errorsArray = ((JsonObject) jsonElement).getAsJsonArray("errors");
                                    if (errorsArray != null && errorsArray.size() > 0) {
                                        JsonElement errorElement = errorsArray.get(0);
                                        // An empty array, or a first element that is an object or
                                        // array, also falls through to the generic toast.
                                        if (errorElement.isJsonPrimitive()) {
                                            String errorString = errorElement.getAsString();
                                            Utils.showToast(getContext(), errorString, false);
                                            return;
                                        }
                                    }
                                }
                            }
                            // Reached for every other status code and for any 429 body without a
                            // usable message.
                            Utils.showToast(getContext(), "Password is invalid", false);
                        }

                        @Override
                        public void onSuccess(OAuth token) {
                            // The destination depends on the device type and both receive the same
                            // object_key. Any other type opens nothing, but the activity still
                            // finishes below.
                            if (mDevice != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("object_key", mDevice.getKey());
                                if (mDevice instanceof Lock) {
                                    GenericFragmentWrapperActivity.startWithFragment(mContext, LockUserCodesFragment.class, bundle);
                                } else if (mDevice instanceof UserCode) {
                                    GenericFragmentWrapperActivity.startWithFragment(mContext, LockEditUserCodeFragment.class, bundle);
                                }
                            }
                            // The check screen closes only while still attached, so back
                            // navigation from the next screen skips the password step.
                            if (getActivity() == null || !isPresent()) return;
                            getActivity().finish();
                        }
                    });
                }
            });
        }
    }
}
