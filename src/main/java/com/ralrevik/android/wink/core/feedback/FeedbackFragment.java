/*
 * Shows a feedback form whose face, title and hint follow the feedback type, and sends the typed
 * text in the background. newInstance stores email, name, device and the type's enum name as
 * arguments. On send, every String argument plus the typed content is copied into a map for
 * SendFeedbackTask under the same keys that task reads. The activity's own action bar is hidden
 * while the form is up and shown again when the form closes, by cancel or after a send completes.
 * A successful send shows a confirmation dialog and calls the listener set through
 * setOnFormListener.
 */
package com.ralrevik.android.wink.core.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.util.StringUtil;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerView;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.HashMap;

/**
 * Fragment that shows the form that allow the user to send feedback
 */

public class FeedbackFragment extends BaseFragment {

    /**
     * Read when the user taps send, both to check for text and to fill the content parameter.
     */
    public EditText mFeedbackEditText;
    public ConfigurableActionBar mActionBar;

    /**
     * Must be set before a send succeeds, since the success branch calls it without a null check.
     */
    public OnFormListener mOnFormListener;

    /**
     * Static method that pass the basic information that feedback
     * form will send.
     *
     * @return FeedbackFragment new instance
     */
    public static FeedbackFragment newInstance(String email, String name, String device, FeedbackBannerView.FeedbackType feedbackType) {
        Bundle args = new Bundle();
        args.putString("email_arg", email);
        args.putString("name_arg", name);
        args.putString("device_arg", device);
        // Stored as the enum name so onCreateView and SendFeedbackTask can compare it against
        // FeedbackType names.
        args.putString("feedback_type_arg", feedbackType.name());

        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_form_layout, container, false);
        mFeedbackEditText = (EditText) view.findViewById(R.id.feedback_form_edit_text);
        mActionBar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);
        mActionBar.setRightText(R.string.feedback_send);
        mActionBar.setLeftText(R.string.cancel);
        mActionBar.setTitle(getString(R.string.feedback));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onDone() {
                // Send the feedback only if some text was entered
                if (!StringUtil.isNullOrEmpty(mFeedbackEditText.getText().toString().trim())) {
                    SendFeedbackTask task = new SendFeedbackTask(getContext(), new SendFeedbackTask.FormCompletedListener() {
                        @Override
                        public void formCompleted(boolean success) {
                            // The task may finish after the user has left the form, so the UI
                            // steps run only while isPresent() holds; the listener is skipped too
                            // in that case.
                            if (isPresent()) {
                                // Shows back the action bar of the current activity
                                Utils.showActionBar(getActivity());
                                // Close the form
                                popFragment();
                                // Hiding the keyboard
                                Utils.hideKeyboard(getActivity());

                                if (success) {
                                    WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
                                    builder.setTitle(getString(R.string.feedback_dialog_title));
                                    builder.setMessage(getString(R.string.feedback_dialog_message));
                                    builder.setMessageCentered(true);
                                    builder.setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.show();

                                    mOnFormListener.onFormSent();
                                }
                            }
                        }
                    });

                    // Keys must match those SendFeedbackTask reads: email_arg, name_arg,
                    // device_arg, feedback_type_arg and content_arg.
                    HashMap<String, String> parameters = new HashMap<>();

                    // First of all set as parameter all the information given by arg fields
                    for (String argName : getArguments().keySet()) {
                        Object object = getArguments().get(argName);

                        // Only String values are copied; the four values from newInstance are all
                        // strings, so each reaches the task.
                        if (object instanceof String) {
                            String value = getArguments().getString(argName);
                            parameters.put(argName, value);
                        }
                    }

                    // Set content text with the correct content...
                    parameters.put("content_arg", mFeedbackEditText.getText().toString());
                    // Runs doInBackground off the UI thread with this map, and formCompleted comes
                    // back on the UI thread after the post. The content sent is untrimmed;
                    // trimming only decided above whether text was entered, so whitespace alone
                    // gets the missing-text toast.
                    task.execute(parameters);

                } else {
                    Utils.showToast(getContext(), R.string.feedback_text_missing, false);
                }
            }

            @Override
            public void onCancel() {
                popFragment();
                // Shows back the action bar of the current activity
                Utils.showActionBar(getActivity());
                // Hiding the keyboard
                Utils.hideKeyboard(getActivity());

            }

            @Override
            public void onEdit() {
                //No-Op
            }
        });

        // Hidden so the form's own ConfigurableActionBar takes its place; both onCancel and
        // formCompleted show it again.
        Utils.hideActionBar(getActivity());

        // Getting the feedback type
        ImageView face = (ImageView) view.findViewById(R.id.face_imageview);
        TextView title = (TextView) view.findViewById(R.id.feedback_form_title);
        // Null when the fragment was not made through newInstance, and equals below would then
        // throw, so newInstance is the required way in.
        String type = getArguments().getString("feedback_type_arg");

        // Neutral and negative set their own face, title and hint; any other type keeps the
        // layout's defaults.
        if (type.equals(FeedbackBannerView.FeedbackType.neutral.name())) {
            face.setImageResource(R.drawable.face_meh_big);
            title.setText(R.string.feedback_improve_title);
            mFeedbackEditText.setHint(R.string.feedback_improve_message);

        } else if (type.equals(FeedbackBannerView.FeedbackType.negative.name())) {
            face.setImageResource(R.drawable.face_sad_big);
            title.setText(R.string.feedback_not_right_title);
            mFeedbackEditText.setHint(R.string.feedback_not_right_message);

        }

        return view;

    }

    public void setOnFormListener(OnFormListener onFormListener) {
        this.mOnFormListener = onFormListener;
    }

    public interface OnFormListener {
        void onFormSent();
    }

}
