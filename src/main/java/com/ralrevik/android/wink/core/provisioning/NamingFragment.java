/*
 * Lets the user rename one or more newly added devices and, when an identify label is given, make
 * each one identify itself. onCreate rebuilds the devices from JSON strings in the arguments and
 * passes them through the Philips manager's merge. onViewCreated then adds one editable row per
 * resulting device, so rows and devices share indexes. Done copies each row's text into its
 * device, sends an update through one shared response handler, and reports each name to the
 * listener; the screen closes once every update has succeeded.
 */
package com.ralrevik.android.wink.core.provisioning;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.external.philips.PhilipsManager;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.EditTextWithButtonView;

import java.util.ArrayList;
import java.util.List;

public class NamingFragment extends BaseFragment {

    public ConfigurableActionBar mActionBar;
    public LinearLayout mLayout;
    /**
     * Rows in the same order as mWinkDevices; Done reads row i for device i, so the two lists must
     * stay index-aligned.
     */
    public List<EditTextWithButtonView> mEditTexts;
    public List<WinkDevice> mWinkDevices;
    /**
     * One flag for the whole screen, not one per row: while any device is identifying, a tap on
     * any row's button takes the stop branch for that row's device.
     */
    public boolean mIsBlinking;
    /**
     * Label for the identify button; when null, the button is hidden on every row.
     */
    public String mIdentifyAction;
    public OnNameChangedListener mOnNameChangedListener;
    public String mDisplayNameTitle;

    @Override
    public void dismiss() {
        // Any row serves here, since only its window token is used and the rows share one window;
        // the keyboard is hidden before the base dismiss runs.
        if(mEditTexts.size() > 0 && getActivity() != null) {
            // Collapse the keyboard
            EditTextWithButtonView wnt = mEditTexts.get(0);
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(wnt.getWindowToken(), 0);
        }

        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each entry is a JSON string that CacheableApiElement.retrieve turns back into a device,
        // in list order.
        List<String> jsons = getArguments().getStringArrayList("new_devices_list");

        mIdentifyAction = getArguments().getString("identify_action");
        mDisplayNameTitle = getArguments().getString("name_device_extra");

        mWinkDevices = new ArrayList<>();
        for (String json : jsons) {
            WinkDevice winkDevice = (WinkDevice) CacheableApiElement.retrieve(json);
            mWinkDevices.add(winkDevice);
        }

        // If we have any Philips bulbs, we need to merge them for this screen
        PhilipsManager mng = PhilipsManager.getManager(getActivity().getApplicationContext());
        // The raw casts only let the device list pass as a list of CacheableApiElement and come
        // back. The merged list can differ in size from the JSON list, and every later step uses
        // the merged one.
        mWinkDevices = (List)mng.getMergedLights((List<CacheableApiElement>) (List) mWinkDevices);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.naming_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        mLayout = (LinearLayout)view.findViewById(R.id.edit_text_layout);

        mActionBar = (ConfigurableActionBar)view.findViewById(R.id.custom_action_bar);
        mActionBar.setTitle(getArguments().getString("action_bar_title"));

        // One handler is shared by every save started from Done. It counts requests still in
        // flight so the screen closes only after the last success, and only if none failed.
        // Example: three devices push the count to 3, and three successes bring it back to 0 and
        // dismiss. One failure keeps the screen open until a new save succeeds.
        final WinkDevice.ResponseHandler responseHandler = new WinkDevice.ResponseHandler() {

            public int mNumRequests = 0;
            public boolean mFailed = false;

            @Override
            public void onSuccess(WinkDevice winkDevice) {
                // Decremented before the isPresent check, so the count stays right even when the
                // fragment is gone; the device is persisted only while it is present.
                mNumRequests--;
                if(isPresent()) {
                    winkDevice.persist(getActivity());
                    if(mNumRequests == 0 && !mFailed) {
                        mActionBar.showProgress(false);
                        dismiss();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                mActionBar.showProgress(true);
                // The failure flag resets only when nothing is in flight, so a failure earlier in
                // the same batch still blocks the dismiss, while a new Done after all requests
                // have finished starts clean.
                if(mNumRequests == 0) {
                    mFailed = false;
                }
                mNumRequests++;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failure hides the progress indicator at once, even if other requests of the
                // batch are still running.
                mNumRequests--;
                mActionBar.showProgress(false);
                mFailed = true;
            }
        };

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                dismiss();
            }

            @Override
            public void onDone() {
                // Row i gives the name for device i. Null devices are skipped, so their rows are
                // ignored, and the listener is called once for each non-null device.
                for (int i=0; i<mWinkDevices.size(); i++) {
                    WinkDevice winkDevice = mWinkDevices.get(i);
                    if(winkDevice != null) {
                        winkDevice.name = mEditTexts.get(i).getText().toString();
                        winkDevice.updateWithoutDesiredState(getActivity(), responseHandler);

                        if(mOnNameChangedListener != null) {
                            mOnNameChangedListener.onNameChanged(winkDevice.name);
                        }
                    }
                }
            }

            @Override
            public void onEdit() {

            }
        });

        // Added before the rows so it sits at the top; it is not in mEditTexts, so row indexes are
        // unaffected.
        if(mDisplayNameTitle != null) {
            TextView titleText = new TextView(getActivity());
            titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_light_slate));
            titleText.setText(mDisplayNameTitle.toUpperCase());
            titleText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.light_gray));
            titleText.setPadding(0, 0, 0, (int)getResources().getDimension(R.dimen.spacing_medium));
            mLayout.addView(titleText);
        }

        mEditTexts = new ArrayList<>();
        for(int i=0; i<mWinkDevices.size(); i++) {

            final WinkDevice winkDevice = mWinkDevices.get(i);
            final EditTextWithButtonView editTextWithButtonView = new EditTextWithButtonView(getActivity());
            mLayout.addView(editTextWithButtonView);

            // Separators go only between rows: three devices get two separators.
            if(i < mWinkDevices.size() - 1) {
                // With attachToRoot true, inflate returns the parent, so the new separator is
                // fetched as the layout's last child to set its side margins.
                LayoutInflater.from(getActivity()).inflate(R.layout.separator, mLayout, true);
                View separator =  mLayout.getChildAt(mLayout.getChildCount() - 1);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) separator.getLayoutParams();
                layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
                layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.spacing_medium);
                separator.setLayoutParams(layoutParams);
            }

            mEditTexts.add(editTextWithButtonView);
            // A null device still gets a row, which keeps indexes aligned, but its text stays
            // empty.
            if(winkDevice != null) {
                editTextWithButtonView.setText(winkDevice.name);
            }

            if(mIdentifyAction != null) {
                editTextWithButtonView.setButtonText(mIdentifyAction);
                editTextWithButtonView.setButtonVisibility(View.VISIBLE);
                editTextWithButtonView.setEditTextBackgroundResource(R.drawable.login_edit_text);
                editTextWithButtonView.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Handler handler=new Handler();
                        // Start branch: the label becomes Stop, identify_mode true is sent, and a
                        // task 5000 ms later sends false and restores the label.
                        if(!mIsBlinking) {
                            mIsBlinking = true;
                            editTextWithButtonView.setButtonText(getContext().getResources().getString(R.string.stop));

                            // clearState runs first, so identify_mode is the only state set before
                            // the update.
                            winkDevice.clearState();
                            winkDevice.setState("identify_mode", true);
                            winkDevice.updateState(getActivity(), new WinkDevice.ResponseHandler() {
                            });

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mIsBlinking = false;
                                    editTextWithButtonView.setButtonText(mIdentifyAction);

                                    winkDevice.clearState();
                                    winkDevice.setState("identify_mode", false);
                                    winkDevice.updateState(getActivity(), null);
                                }
                            }, 5000);

                        } else {
                            // Stop branch: identify_mode false is sent right away and the label is
                            // restored.
                            mIsBlinking = false;
                            editTextWithButtonView.setButtonText(mIdentifyAction);

                            winkDevice.clearState();
                            winkDevice.setState("identify_mode", false);
                            winkDevice.updateState(getActivity(), null);

                            handler.removeCallbacks(null);
                        }
                    }
                });
            } else {
                editTextWithButtonView.setButtonVisibility(View.GONE);
            }
        }

    }

    public void setOnNameChangedListener(OnNameChangedListener onNameChangedListener) {
        mOnNameChangedListener = onNameChangedListener;
    }

    public interface OnNameChangedListener {
        void onNameChanged(String newName);
    }
}
