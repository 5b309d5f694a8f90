/*
 * Shows instructions for resetting a product and changes the view once a reset has been started.
 * The reset and try-again buttons both call clearDeviceSettings, which sets a flag and hands off
 * to the BlinkUp controller's clearDevice. When the fragment resumes with the flag set, it
 * vibrates and switches to the after-reset text, image and layout. Done leaves through the
 * activity's back handling.
 */
package com.ralrevik.android.wink.core.provisioning;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drarevel.blinkup.BlinkupController;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class ResetProductFragment extends Fragment {

    public Button mResetDoneButton;
    public TextView mResetText;
    public Button mResetButton;
    public Button mResetTryButton;
    /**
     * Set just before the BlinkUp call and read in onResume, so the after-reset view appears only
     * on returning from a reset attempt.
     */
    public boolean mClearSettings;
    public LinearLayout mResetLayout;
    public ImageView mResetImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reset_product_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mResetDoneButton = (Button)v.findViewById(R.id.done_button);
        mResetDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mResetTryButton = (Button)v.findViewById(R.id.try_again_button);
        mResetTryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearDeviceSettings();
            }
        });

        mResetText = (TextView)v.findViewById(R.id.reset_product_text);
        mResetButton = (Button)v.findViewById(R.id.reset_button);
        mResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearDeviceSettings();
            }
        });

        mResetLayout = (LinearLayout)v.findViewById(R.id.reset_after_layout);
        mResetImageView = (ImageView)v.findViewById(R.id.reset_product_image);
    }

    /**
     * Goes through the activity's back handling instead of removing the fragment itself.
     */
    public void dismiss() {
        getActivity().onBackPressed();
    }

    public final void clearDeviceSettings() {
        // The flag is set before the controller call so it is already true when onResume runs on
        // return.
        mClearSettings = true;
        BlinkupController.getInstance().clearDevice(getActivity(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.setActionBarTitle(getActivity(), getString(R.string.reset_product));

    }

    @Override
    public void onResume() {
        super.onResume();

        if(mClearSettings) {
            // Cleared first so the vibration and view change happen once per reset attempt, not on
            // every later resume.
            mClearSettings = false;

            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

            // Vibrate for 500 milliseconds
            vibrator.vibrate(500);

            mResetText.setText(getString(R.string.reset_product_after_text));
            mResetLayout.setVisibility(View.VISIBLE);
            // Hiding the reset button leaves try again as the way to repeat the same reset call.
            mResetButton.setVisibility(View.GONE);
            mResetImageView.setImageResource(R.drawable.blinkup_img_orange);

        }
    }
}
