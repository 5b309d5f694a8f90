/*
 * Runs the flow that moves a user's setup from a source hub of model "wink_hub" to the target hub
 * whose id and key arrive as arguments. The steps are: pick the source hub, check that both hubs
 * are connected and up to date, confirm the user's password, then ask the source hub to start the
 * transfer. onCreate reads the arguments, and onCreateView builds one of two screens: a reset
 * notice when "hub_reset_arg" is true, or the transfer screen. On the transfer screen,
 * setTransferView, preCheck and the submit handler step through the transfer, hub selection,
 * password and error layouts by toggling their visibility. The chosen source hub is shared through
 * mHub and mRestoreFromHubId, which the single-hub shortcut, the Next button and
 * HubSelectionSection all write, and which preCheck and startTransfer read.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.OAuth;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.ProductHelpFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.surveys.SurveyManager;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransferHubFragment extends BaseFragment {
    public static final Logger log = LoggerFactory.getLogger(TransferHubFragment.class);

    /**
     * Calls setTransferView again, which resets the button text and re-registers the replace
     * button's click handler.
     */
    public View.OnClickListener replaceHubOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setTransferView();
        }
    };
    public Button mReplaceHubButton, mUseBothHubsButton, mSubmitPasswordButton, mNextButton;
    /**
     * Source hub of the transfer. It must be non-null before preCheck runs, because preCheck
     * dereferences it without a check.
     */
    public Hub mHub;
    public TextView mForgotPasswordButton, mReplaceHubTextView;
    /**
     * Source hub id. It can be preset by the "from_hub_id_arg" argument and is overwritten
     * whenever a hub is picked.
     */
    public String mRestoreFromHubId;
    /**
     * Target hub id, passed to transferPrecheck and startTransfer and used to look the target up
     * with Hub.retrieve.
     */
    public String mRestoreToHubId;
    public String mRestoreToHubKey;
    public SectionedListView mHubListView;
    public ViewGroup mTransferLayout, mPasswordLayout, mHubSelectionLayout, mErrorLayout;
    public ImageView mArrowsImageView;
    public SectionalAdapter mListAdapter;
    public PasswordEditTextView mPasswordEditTextView;
    public ConfigurableActionBar mActionBar;
    public TextView mErrorTitleTextView;
    /**
     * Chooses which layout onCreateView inflates. In reset mode none of the transfer views are
     * bound, so the other methods here are never reached.
     */
    public boolean mOriginalHubReset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced without a check, so the fragment must be created with an
        // arguments bundle.
        Bundle args = getArguments();
        mRestoreToHubId = args.getString("object_id");
        mRestoreToHubKey = args.getString("object_key");
        mOriginalHubReset = args.getBoolean("hub_reset_arg", false);
        mRestoreFromHubId = args.getString("from_hub_id_arg");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Reset-notice mode has only two actions: dismissing the notice, or opening the help page.
        if (mOriginalHubReset) {
            rootView = inflater.inflate(R.layout.hub_reset_fragment, container, false);
            Button gotIt = (Button)rootView.findViewById(R.id.got_it_button);
            gotIt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The transfer survey is offered before the fragment is hidden, while
                    // getContext is still available.
                    SurveyManager.INSTANCE.showHubTransferSurveyIfNeeded(getContext());
                    hideFragment();
                }
            });

            TextView learnMore = (TextView)rootView.findViewById(R.id.learn_more);
            learnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    // The first entry of WINK_HUB2_UPCS picks which product's help page
                    // ProductHelpFragment shows.
                    args.putString("upc_extra", Product.WINK_HUB2_UPCS[0]);
                    args.putBoolean("show_action_bar", false);
                    ProductHelpFragment fragment = new ProductHelpFragment();
                    fragment.setArguments(args);
                    pushFragment(fragment);
                }
            });
        } else {
            rootView = inflater.inflate(R.layout.transfer_hub_layout, container, false);
            mActionBar = rootView.findViewById(R.id.custom_action_bar);
            mActionBar.setTitle(getString(R.string.hub_transfer));
            mActionBar.setRightVisible(true);
            mActionBar.setRightText(R.string.help);
            mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
                @Override
                public void onCancel() {
                    hideFragment();
                }

                // The right-hand action bar button is labelled help, so onDone opens help instead
                // of confirming anything. It opens the same help fragment with "override_url"
                // pointing at the transfer FAQ.
                @Override
                public void onDone() {
                    Bundle args = new Bundle();
                    args.putString("upc_extra", Product.WINK_HUB2_UPCS[0]);
                    args.putBoolean("show_action_bar", false);
                    args.putString("override_url", "http://www.vendor.example/help/faq/hub-2-transfer/");
                    ProductHelpFragment fragment = new ProductHelpFragment();
                    fragment.setArguments(args);
                    pushFragment(fragment);
                }

                @Override
                public void onEdit() {
                }
            });

            mReplaceHubButton = (Button)rootView.findViewById(R.id.replace_hub_button);
            mUseBothHubsButton = (Button)rootView.findViewById(R.id.use_both_hubs_button);
            mSubmitPasswordButton = (Button)rootView.findViewById(R.id.submit_pwd_button);

            mNextButton = (Button)rootView.findViewById(R.id.next_button);
            mReplaceHubTextView = (TextView)rootView.findViewById(R.id.replace_hub_textview);
            mHubListView = (SectionedListView)rootView.findViewById(R.id.hub_listview);
            // The adapter is bound to the list view now, but it gets its hub section only when the
            // user has to choose between hubs.
            mListAdapter = new SectionalAdapter(mHubListView);

            mTransferLayout = (ViewGroup)rootView.findViewById(R.id.transfer_layout);
            mPasswordLayout = (ViewGroup)rootView.findViewById(R.id.password_layout);
            mHubSelectionLayout = (ViewGroup)rootView.findViewById(R.id.hub_selection_layout);
            mErrorLayout = (ViewGroup)rootView.findViewById(R.id.error_layout);
            mPasswordEditTextView = (PasswordEditTextView)rootView.findViewById(R.id.password);
            mErrorTitleTextView = (TextView)rootView.findViewById(R.id.error_title);

            mArrowsImageView = (ImageView)rootView.findViewById(R.id.hub_arrows_image);
            // This must come after the findViewById calls, because setTransferView uses the
            // replace button, arrows image, message text and use-both button.
            setTransferView();

            mUseBothHubsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideFragment();
                }
            });

            mSubmitPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The button is disabled to block duplicate submissions. It is re-enabled when
                    // the password is empty or verification fails. After a successful verification
                    // the fragment is hidden instead, either directly or from the error dialog's
                    // OK button.
                    v.setEnabled(false);
                    mErrorLayout.setVisibility(View.GONE);
                    final String password = mPasswordEditTextView.getText().toString();
                    if (!password.isEmpty()) {
                        User user = User.retrieveAuthUser();
                        if (user != null) {
                            // The password is first verified against the signed-in user's email.
                            // Only on success is that same password sent with startTransfer.
                            User.passwordVerify(user.getEmail(),
                                    password, getActivity(), new OAuth.ResponseHandler() {
                                        @Override
                                        public void onSuccess(OAuth oAuth) {
                                            mHub.startTransfer(getContext(), password, mRestoreToHubId, new JsonResponseHandler() {
                                                @Override
                                                public void onFailure(Throwable throwable, String s) {
                                                    // Network callbacks can arrive after the fragment
                                                    // has gone, so UI work is guarded by isPresent.
                                                    if (!isPresent())
                                                        return;
                                                    new WinkDialogBuilder(getActivity())
                                                            .setTitle(R.string.transfer_error_title)
                                                            .setMessage(R.string.transfer_error_message)
                                                            .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                                                                @Override
                                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                                    if (isPresent())
                                                                        hideFragment();
                                                                }
                                                            })
                                                            .build().show();
                                                }

                                                @Override
                                                public void onSuccess(String s) {
                                                    if (isPresent())
                                                        hideFragment();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable, String s) {
                                            super.onFailure(throwable, s);
                                            // The button is re-enabled even when the fragment is
                                            // no longer present.
                                            v.setEnabled(true);
                                            if (isPresent()) {
                                                mErrorLayout.setVisibility(View.VISIBLE);
                                                mErrorTitleTextView.setText(R.string.wink_pwd_incorrect);
                                                // For HTTP 429 (too many requests), the
                                                // incorrect-password title is replaced by the
                                                // server's first error string. For example, a body
                                                // of {"errors":["Try again later"]} shows "Try again
                                                // later". A non-object body, an empty or missing
                                                // array, or a non-primitive first entry keeps the
                                                // default title.
                                                if (mResponseCode == 429) {
                                                    JsonElement data = null;
                                                    try {
                                                        data = new JsonParser().parse(s);
                                                    } catch (RuntimeException e) {
                                                        // An empty or non-JSON body keeps the incorrect-password title.
                                                    }
                                                    if (data != null && data instanceof JsonObject) {
                                                        JsonArray errors = ((JsonObject) data).getAsJsonArray("errors");
                                                        if (errors != null && errors.size() > 0) {
                                                            JsonElement error = errors.get(0);
                                                            if (error.isJsonPrimitive()) {
                                                                String errorString = error.getAsString();
                                                                mErrorTitleTextView.setText(errorString);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    } else {
                        // An empty password makes no request. It just shows the error layout with
                        // whatever title it currently holds.
                        v.setEnabled(true);
                        mErrorLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            mForgotPasswordButton = (TextView)rootView.findViewById(R.id.forgot_password);
            mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a reset email to the signed-in user. The link is disabled from onStart
                    // to onFinish so only one request runs at a time.
                    final String email = User.retrieveAuthUser().getEmail();
                    User.passwordReset(email, getActivity(), new BaseResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            mForgotPasswordButton.setEnabled(false);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            mForgotPasswordButton.setEnabled(true);
                        }

                        @Override
                        public void onSuccess(String response) {
                            if (isPresent()) {
                                new WinkDialogBuilder(getActivity())
                                        .setTitle(R.string.wink_core_login_forgot_password_heading)
                                        .setMessage(getString(R.string.wink_core_login_forgot_password_content, email))
                                        .build().show();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String description) {
                            if (isPresent()) {
                                new WinkDialogBuilder(getActivity())
                                        .setTitle(R.string.wink_core_login_forgot_password_heading)
                                        .setMessage(R.string.failure_general)
                                        .build().show();
                            }
                        }
                    });
                }
            });
        }
        // The activity's action bar is hidden in both modes, and onResume hides it again each time
        // the fragment resumes.
        Utils.hideActionBar(getActivity());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.hideActionBar(getActivity());
    }

    /**
     * Stops with an offline dialog if the source hub reports no connection, or if the target hub
     * can't be found locally or reports no connection. Otherwise it checks locally whether the
     * source hub needs an update, then asks the server via transferPrecheck. The password step is
     * shown only when both checks pass.
     */
    public final void preCheck() {
        ObjectWithState restoreToHub = Hub.retrieve(mRestoreToHubId);
        if (!mHub.getDisplayBooleanValue("connection", true) ||
                (restoreToHub == null || !restoreToHub.getDisplayBooleanValue("connection", true))) {
            new WinkDialogBuilder(getActivity())
                    .setTitle(R.string.transfer_hub_offline_title)
                    .setMessage(R.string.transfer_hub_offline_message)
                    .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (isPresent())
                                dialog.dismiss();
                        }
                    })
                    .build().show();
        } else {
            // A local update need skips the server call and goes straight to the update dialog.
            if (!mHub.needsHubUpdate(getContext())) {
                mHub.transferPrecheck(getActivity(), mRestoreToHubId, new JsonResponseHandler() {
                    @Override
                    public void onFailure(Throwable throwable, String[] responseMessages) {
                        // Any failure of the server-side precheck is treated as an update being
                        // needed.
                        if (isPresent())
                            displayUpdateNeededDialog();
                    }

                    @Override
                    public void onSuccess(String s) {
                        // Switches to the password step: the action bar and password layout are
                        // shown, and the transfer and selection layouts are hidden.
                        mActionBar.setVisibility(View.VISIBLE);
                        mActionBar.setTitle("Hub Transfer");
                        mPasswordLayout.setVisibility(View.VISIBLE);
                        mTransferLayout.setVisibility(View.GONE);
                        mHubSelectionLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                displayUpdateNeededDialog();
            }
        }
    }

    /**
     * When the user taps OK, this fragment is replaced by an update screen that lists the source
     * and target hubs. The HashSet holds a single entry if the two hubs are equal.
     */
    public final void displayUpdateNeededDialog() {
        new WinkDialogBuilder(getActivity())
                .setTitle(R.string.update_required)
                .setMessage(R.string.transfer_update_needed_text)
                .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (isPresent()) {
                            HashSet<Hub> hubs = new HashSet<>();
                            hubs.add(mHub);
                            hubs.add(Hub.retrieve(mRestoreToHubId));
                            MultipleHubFragment hubTransferFragment = new TransferMultipleHubFragment();
                            hubTransferFragment.setTitle(getString(R.string.update_required));
                            hubTransferFragment.setHubs(hubs);
                            if (isPresent())
                                ((BaseActivity)getActivity()).showFragment(hubTransferFragment, false, BaseActivity.FragmentTransactionType.REPLACE);
                            dialog.dismiss();
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * Because this screen replaced the transfer fragment, dismissing it finishes the whole
     * activity instead of returning to the transfer flow.
     */
    public static class TransferMultipleHubFragment extends MultipleHubFragment {

        @Override
        public void dismiss() {
            super.dismiss();
            if (isPresent()) {
                getActivity().finish();
            }
        }
    }

    /**
     * The arrows image must have an AnimationDrawable background, because it is cast and started
     * here.
     */
    public final void setTransferView() {
        mReplaceHubButton.setText(R.string.start_transfer);
        AnimationDrawable animation = (AnimationDrawable)mArrowsImageView.getBackground();
        animation.start();
        mArrowsImageView.setVisibility(View.VISIBLE);
        mReplaceHubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one matching hub is taken as the source and goes straight to preCheck.
                // Any other count, including zero, shows the selection list. A null result does
                // nothing.
                List<Hub> hubs = Hub.retrieveHubsByModels(Collections.singletonList("wink_hub"));
                if (hubs != null) {
                    if (hubs.size() == 1) {
                        mHub = hubs.get(0);
                        mRestoreFromHubId = hubs.get(0).getId();
                        preCheck();
                    } else {
                        mActionBar.setTitle(getString(R.string.choose_hub_title));
                        mActionBar.setVisibility(View.VISIBLE);
                        mHubSelectionLayout.setVisibility(View.VISIBLE);
                        mTransferLayout.setVisibility(View.GONE);
                        mNextButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Next proceeds only once a source hub is known, either by a list
                                // pick or by the "from_hub_id_arg" argument.
                                if (mHub == null && mRestoreFromHubId != null) {
                                    // A source id preset by argument, with no list pick yet, is
                                    // turned into a hub here.
                                    mHub = Hub.retrieve(mRestoreFromHubId);
                                }
                                if (mHub != null) {
                                    preCheck();
                                } else {
                                    Utils.showToast(getContext(), "Please select a hub");
                                }
                            }
                        });
                        // The section writes the tapped hub into mHub and mRestoreFromHubId, which
                        // the Next button then reads.
                        mListAdapter.addSection(new HubSelectionSection(getContext(), hubs), TransferHubFragment.this);
                        mHubListView.setAdapter(mListAdapter);
                        // The adapter also acts as the list's row click listener.
                        mHubListView.setOnItemClickListener(mListAdapter);
                    }
                }
            }
        });

        // An extra paragraph is appended to the message only when the device lookup below returns
        // at least one device.
        String msg = getString(R.string.transfer_products_long_message);
        List<WinkDevice> lutronProducts = WinkDevice.retrieveLutronProducts();
        if (!lutronProducts.isEmpty()) {
            msg = new StringBuilder(msg).append(getString(R.string.transfer_products_lutron_long_message)).toString();
        }
        mReplaceHubTextView.setText(
                msg
        );

        mUseBothHubsButton.setText(R.string.no_thanks_comma);
    }

    /**
     * An inner, non-static class, so row clicks write the outer fragment's mHub and
     * mRestoreFromHubId directly.
     */
    public class HubSelectionSection extends Section {
        public final List<Hub> mHubs;

        public HubSelectionSection(Context context, List<Hub> hubs) {
            super(context);
            mHubs = hubs;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return mHubs.size();
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "RadioButtonListViewItem" };
        }

        @Override
        public String getRowViewType(int pos) {
            return "RadioButtonListViewItem";
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public View getRowView(int pos, View convertView, ViewGroup parent) {
            final Hub hub = mHubs.get(pos);
            // A row is checked only when its hub equals mHub, so the selection is redrawn
            // correctly when row views are recycled.
            setItemChecked(pos, hub.equals(mHub));
            final SectionedListViewItem item = mFactory.getRadioButtonDetailListViewItem(convertView, hub.getName(), null, true, R.color.wink_dark_slate, 0, null);
            item.setSeparatorHidden(true);
            return item;
        }

        @Override
        public int getChoiceMode() {
            // Single-choice mode allows only one radio row to be checked at a time.
            return ListView.CHOICE_MODE_SINGLE;
        }

        @Override
        public void onItemClick(boolean isHeader, int pos) {
            // Tapping a row makes that hub the transfer source and records its id for the Next
            // button.
            setItemChecked(pos, true);
            mHub = mHubs.get(pos);
            mRestoreFromHubId = mHub.getId();
        }
    }
}
