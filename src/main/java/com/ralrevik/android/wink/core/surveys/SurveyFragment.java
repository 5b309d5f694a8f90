/*
 * Shows one of three feedback surveys and posts the answer to "/users/me/ml_data". onCreate picks
 * the mode from the arguments. A feature-flag survey offers five scored buttons plus cancel. A hub
 * provisioning survey or a hub transfer survey offers happy, neutral and sad faces plus skip. If
 * none of these keys is present, the activity is finished. Flag answers go through sendData, which
 * also marks the flag hidden and drops it locally. Hub answers go through sendHubData; after a
 * neutral or sad answer it opens a free-text form whose text is posted again under a text version.
 */
package com.ralrevik.android.wink.core.surveys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.Concierge;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.Conditions;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.FeatureFlag;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.Metadata;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class SurveyFragment extends BaseFragment {

    /**
     * Feature flag whose metadata supplies the prompt and scale labels; its name is also sent as
     * the flag survey's version.
     */
    public String mSurveyFlagName;
    public TextView mSurveyTitle;
    public TextView mNotLikely;
    public TextView mVeryLikely;
    public ProgressBar mProgressBar;
    /**
     * Blocks repeated sendData posts until a response callback clears it.
     */
    public boolean mRequestInProgress;
    public TextView mThanksTextView;
    public ImageView mHappyFaceImage;
    public ImageView mMehFaceImage;
    public ImageView mSadFaceImage;
    /**
     * Hub type from the arguments; "wink_hub" and "wink_hub2" select the version names.
     */
    public String mDeviceType;
    public boolean mIsHubProvSurvey;
    public boolean mIsHubTransferSurvey;
    /**
     * Version sent with hub answers. It starts as a face-choice analysis name and is switched to a
     * text analysis name before the free-text answer is posted.
     */
    public String mVersion;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The checks run in order, so a bundle with a survey flag ignores the hub extras. The flag
        // key also needs a non-null value to count.
        if (bundle != null && bundle.get("survey_flag") != null) {
            mSurveyFlagName = bundle.getString("survey_flag");
        } else if (bundle != null && bundle.containsKey("survey_hub_prov_extra")) {
            mDeviceType = bundle.getString("survey_hub_prov_extra");
            mIsHubProvSurvey = true;
        } else if (bundle != null && bundle.containsKey("survey_hub_transfer_extra")) {
            mIsHubTransferSurvey = true;
        } else {
            // With no recognised key there is no survey to show, so the hosting activity is
            // closed.
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view;
        // Both hub survey kinds share the face layout and differ only in title and version names.
        if (mIsHubProvSurvey || mIsHubTransferSurvey) {
            view = inflater.inflate(R.layout.hub_feedback_layout, viewGroup, false);
            mSurveyTitle = (TextView) view.findViewById(R.id.feedback_title_textview);
            mThanksTextView = (TextView) view.findViewById(R.id.feedback_thanks_textview);
            if (mIsHubProvSurvey) {
                mSurveyTitle.setText(R.string.survey_hub_prov_title);

                // Only these two device types set a provisioning version.
                if (mDeviceType.equals("wink_hub")) {
                    mVersion = "hub_1_provisioning_analysis";
                } else if (mDeviceType.equals("wink_hub2")) {
                    mVersion = "hub_2_provisioning_analysis";
                }

            } else {
                mSurveyTitle.setText(R.string.survey_hub_transfer_title);
                mVersion = "hub_2_transfer_analysis";
            }

            mHappyFaceImage = (ImageView) view.findViewById(R.id.face_happy_small);
            mHappyFaceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Face taps pass false for isTextData, so the response decides between showing
                    // thanks, closing, or opening the text form.
                    sendHubData(mVersion, "happy", false);
                }
            });
            mMehFaceImage = (ImageView) view.findViewById(R.id.face_meh_small);
            mMehFaceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendHubData(mVersion, "neutral", false);
                }
            });
            mSadFaceImage = (ImageView) view.findViewById(R.id.face_sad_small);
            mSadFaceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendHubData(mVersion, "sad", false);
                }
            });

            ImageView skipButton = (ImageView) view.findViewById(R.id.survey_close_button);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendHubData(mVersion, "skip", false);
                }
            });

        } else {
            view = inflater.inflate(R.layout.survey_layout, viewGroup, false);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            mSurveyTitle = (TextView) view.findViewById(R.id.survey_title);
            mNotLikely = (TextView) view.findViewById(R.id.not_likely);
            mVeryLikely = (TextView) view.findViewById(R.id.very_likely);

            // Assumes an authenticated user who holds this flag. Only the metadata is optional;
            // without it the layout's own texts stay.
            User user = User.retrieveAuthUser();
            FeatureFlag feature = user.getFeatureFlag(mSurveyFlagName);
            Metadata metadata = feature.getMetadata();

            if (metadata != null) {
                mSurveyTitle.setText(feature.getMetadata().getSurveyPrompt());
                mNotLikely.setText(metadata.getSurveyLowerBound());
                mVeryLikely.setText(metadata.getSurveyUpperBound());
            }


            ImageView skipButton = (ImageView) view.findViewById(R.id.survey_close_button);
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendData("cancel");
                }
            });

            // The loop index is not the score. Every listed button must carry a non-null tag, or
            // its click throws.
            int[] viewIds = new int[]{R.id.one_sentiment_value, R.id.two_sentiment_value, R.id.three_sentiment_value,
                    R.id.four_sentiment_value, R.id.five_sentiment_value};

            // each sentiment button carries its score in its tag
            for (int i = 0; i < viewIds.length; i++) {
                ImageView sentimentButton = (ImageView) view.findViewById(viewIds[i]);
                sentimentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendData(v.getTag().toString());
                    }
                });
            }
        }

        // The cast assumes the host is a BaseActivity. The action bar is hidden for every survey
        // mode.
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resizing for the soft keyboard keeps the hub text form and its done button reachable
        // while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Posts the score or "cancel" with the flag name as version. mProgressBar exists only in the
     * flag layout, so this method serves only that mode.
     */
    public void sendData(String result) {
        if (!mRequestInProgress) {
            mRequestInProgress = true;
            mProgressBar.setVisibility(View.VISIBLE);
            JsonObject root = new JsonObject();
            root.addProperty("log_type", "survey");

            JsonObject data = new JsonObject();
            data.addProperty("version", mSurveyFlagName);
            data.addProperty("result", result);

            root.add("data", data);
            RestManager.postWithAuth(getActivity(),
                    "/users/me/ml_data",
                    root,
                    new CacheableApiElement.ResponseHandler() {
                        @Override
                        public void onSuccess(CacheableApiElement element) {
                            // The response can arrive after the fragment has detached. The
                            // returned user replaces the stored auth user only while the fragment
                            // is still attached.
                            if (getActivity() != null) {
                                User user = (User) element;
                                user.persistAsAuthUser();
                                mRequestInProgress = false;
                                hideFragment();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, String s) {
                            mRequestInProgress = false;
                            hideFragment();
                        }
                    }
            );

            // mark the survey flag as answered and hidden (timestamp in seconds)
            FeatureFlag featureFlag = new FeatureFlag();
            Metadata metadata = new Metadata();
            metadata.setSurveyResult(result);
            Conditions conditions = new Conditions();
            // Dividing by 1e3 keeps a fractional double; for example, 12345 ms becomes 12.345
            // seconds.
            conditions.setHiddenAt(System.currentTimeMillis()/1e3);
            featureFlag.setMetadata(metadata);
            featureFlag.setConditions(conditions);
            // The remote flag update and local removal run right after the post is queued, whether
            // or not the post later succeeds.
            Concierge.getInstance().updateFeatureFlag(mSurveyFlagName, featureFlag);

            FeatureFlag.removeFlag(mSurveyFlagName);
        }

    }

    /**
     * Posts one hub answer with the given version. isTextData marks the free-text submission,
     * whose success simply closes the fragment. There is no in-progress guard here, so each tap
     * posts.
     */
    public void sendHubData(String version, final String result, final boolean isTextData) {
        JsonObject root = new JsonObject();
        root.addProperty("log_type", "survey");

        JsonObject data = new JsonObject();
        data.addProperty("version", version);
        data.addProperty("result", result);

        root.add("data", data);
        RestManager.postWithAuth(getActivity(),
                "/users/me/ml_data",
                root,
                new CacheableApiElement.ResponseHandler() {
                    @Override
                    public void onSuccess(CacheableApiElement element) {
                        // Guards the view lookups below for when the fragment is no longer shown.
                        if (isPresent()) {
                            if (isTextData) {
                                SurveyFragment.this.hideFragment();
                            } else if ("happy".equals(result)) {
                                // A happy answer dims the other two faces to half opacity, shows
                                // the thanks text, then closes after 1000 ms.
                                mMehFaceImage.animate().alpha(0.5f).start();
                                mSadFaceImage.animate().alpha(0.5f).start();
                                mThanksTextView.setVisibility(View.VISIBLE);
                                getView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SurveyFragment.this.hideFragment();
                                    }
                                }, 1000);
                            } else if ("skip".equals(result)) {
                                SurveyFragment.this.hideFragment();
                            } else {
                                // A neutral or sad answer switches mVersion before opening the
                                // form, so the text is logged separately from the face choice. For
                                // example, a "wink_hub2" provisioning survey answered "sad" later
                                // posts its text under "hub_2_text_provisioning_analysis".
                                if (mIsHubProvSurvey) {
                                    if (mDeviceType.equals("wink_hub")) {
                                        mVersion = "hub_1_text_provisioning_analysis";
                                    } else if (mDeviceType.equals("wink_hub2")) {
                                        mVersion = "hub_2_text_provisioning_analysis";
                                    }
                                } else if (mIsHubTransferSurvey) {
                                    mVersion = "hub_2_transfer_text_analysis";
                                }
                                // Swaps the title area for the text form within the same view.
                                getView().findViewById(R.id.feedback_title_layout).setVisibility(View.GONE);
                                getView().findViewById(R.id.feedback_form_layout).setVisibility(View.VISIBLE);
                                final EditText editText = (EditText) getView().findViewById(R.id.feedback_form_edit_text);
                                Button submitButton = (Button) getView().findViewById(R.id.feedback_done_button);
                                submitButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Empty text is refused with a toast; text of only spaces
                                        // is not empty and is sent.
                                        if (editText.getText().toString().isEmpty()) {
                                            Utils.showToast(getContext(), R.string.feedback_text_missing);
                                        } else {
                                            // Resubmits through this method with isTextData true,
                                            // so a successful post closes the fragment.
                                            sendHubData(mVersion, editText.getText().toString(), true);
                                        }
                                    }
                                });
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        // Any failure closes the fragment, including a failed text submission,
                        // which is not retried.
                        SurveyFragment.this.hideFragment();
                    }
                }
        );
    }
}
