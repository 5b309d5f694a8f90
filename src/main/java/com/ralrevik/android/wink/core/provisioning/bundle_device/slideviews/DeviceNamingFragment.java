/*
 * Dialog-like fragment that renames one or more freshly added devices to a single typed name.
 * onCreate turns the wkid list argument into cached WinkDevice objects and merges lights through
 * PhilipsManager. onViewCreated fills the editor with the first device's name and wires the done
 * button. Clicking done sends one update per device through a shared response handler, which
 * counts outstanding requests and dismisses the fragment once all of them succeed. A listener, if
 * set, hears each new name.
 */
package com.ralrevik.android.wink.core.provisioning.bundle_device.slideviews;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.util.StringUtil;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.external.philips.PhilipsManager;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

import java.util.ArrayList;
import java.util.List;

public class DeviceNamingFragment extends BaseFragment {
    /**
     * Optional. When set, it is called once per device renamed on each done click.
     */
    public OnNameChangedListener mOnNameChangedListener;
    public List<WinkDevice> mWinkDevices;
    public EditText mEditText;
    public TextView mNameTextView;
    public Button mButton;
    public ImageView mImageView;
    public ConfigurableActionBar mActionBar;
    public String mDeviceName;

    public interface OnNameChangedListener {
        public void onNameChanged(String name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding "new_devices_list". A null list makes the for-each loop throw
        // NullPointerException.
        List<String> wkids = getArguments().getStringArrayList("new_devices_list");
        mWinkDevices = new ArrayList<>();
        for (String wkid : wkids) {
            WinkDevice winkDevice = (WinkDevice) CacheableApiElement.retrieve(wkid);
            mWinkDevices.add(winkDevice);
        }
        mDeviceName = getArguments().getString("device");
        // Replaces the retrieved list with the merged result. Later code sees only the merged
        // devices, so their count sets how many updates a click sends. The raw casts only bridge
        // the generic types.
        mWinkDevices = (List<WinkDevice>) (List) PhilipsManager.getManager(getActivity().getApplicationContext())
                .getMergedLights((List<CacheableApiElement>) (List) mWinkDevices);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bundle_device_naming, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mButton = (Button) view.findViewById(R.id.doneBtn);
        mEditText = (EditText) view.findViewById(R.id.editText);
        mEditText.setHint(getString(R.string.device_name));
        // Needs at least one device after merging. An empty list throws IndexOutOfBoundsException
        // here.
        mEditText.setText(mWinkDevices.get(0).getName());
        // The watcher is added after setText, so the pre-filled name never reaches it. The
        // button's first enabled state comes from the layout until the user edits.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mButton.setEnabled(!s.toString().isEmpty());
            }
        });

        mImageView = (ImageView) view.findViewById(R.id.device_img);
        mImageView.setImageResource(getArguments().getInt("drawable_res"));
        mNameTextView = (TextView) view.findViewById(R.id.nameText);
        // The "device" argument fills the format placeholder, so the heading names the device type
        // while the editor holds the current device name.
        String string = String.format(getResources().getString(R.string.name_this), mDeviceName);
        mNameTextView.setText(string);
        mActionBar = (ConfigurableActionBar) view.findViewById(R.id.control_bar);
        mActionBar.setTitle(getArguments().getString("action_bar_title"));
        mActionBar.setSubTitle(getString(R.string.name));
        mActionBar.setRightVisible(false);
        mActionBar.setLeftText(R.string.back);
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onDone() {

            }

            @Override
            public void onCancel() {
                // Back or cancel dismisses without sending anything, and any devices already
                // updated keep their new names.
                dismiss();
            }

            @Override
            public void onEdit() {
            }
        });
        // One handler serves every update request, including those from later clicks. It counts
        // requests in flight and dismisses only when the count returns to zero and none has
        // failed. Example: two devices give a count of 2. The first success leaves 1, and the
        // second success dismisses. After any failure, mFailed stays true until a new request
        // starts with none in flight, so a retry can still dismiss.
        WinkDevice.ResponseHandler mResponseHandler = new WinkDevice.ResponseHandler() {
            public boolean mFailed = false;
            public int mNumRequests = 0;

            @Override
            public void onStart() {
                super.onStart();
                mActionBar.showProgress(true);
                if (mNumRequests == 0) {
                    mFailed = false;
                }
                mNumRequests++;
            }

            @Override
            public void onSuccess(WinkDevice winkDevice) {
                mNumRequests--;
                // The count drops even when isPresent() is false, but then nothing is persisted
                // and nothing is dismissed.
                if (isPresent()) {
                    winkDevice.persist(getActivity());
                    if (mNumRequests == 0 && !mFailed) {
                        mActionBar.showProgress(false);
                        dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String message) {
                mNumRequests--;
                // Hides progress at once, even if other requests are still outstanding, and blocks
                // the success path from dismissing.
                mActionBar.showProgress(false);
                mFailed = true;
            }
        };
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text again for each device. With two merged devices and "Hall", both
                // get the name "Hall", two updates are sent and the listener hears "Hall" twice.
                for (int i = 0; i < mWinkDevices.size(); i++) {
                    WinkDevice winkDevice = mWinkDevices.get(i);
                    // Empty or null text sends nothing, which also covers the button staying
                    // clickable before any edit.
                    if (!StringUtil.isNullOrEmpty(mEditText.getText().toString())) {
                        winkDevice.name = mEditText.getText().toString();
                        winkDevice.updateWithoutDesiredState(getActivity(), mResponseHandler);
                        if (mOnNameChangedListener != null) {
                            mOnNameChangedListener.onNameChanged(winkDevice.name);
                        }
                    }
                }
            }
        });
    }

    public void setOnNameChangedListener(OnNameChangedListener onNameChangedListener) {
        mOnNameChangedListener = onNameChangedListener;
    }
}
