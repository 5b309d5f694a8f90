/*
 * A full-screen fragment that shows fridge firmware-update progress. setFridge must run before the
 * view is created, because onViewCreated ends with loadContent, and that dismisses the screen when
 * there is no fridge. loadContent picks one of three states: update required (button shown,
 * throbber stopped), updating (throbber spinning), or neither, which leaves the screen. The
 * activity's action bar is hidden while the fragment is resumed and restored on pause. A
 * successful update persists the new fridge, reports it to the listener and refreshes the screen.
 * That refresh dismisses the screen once the fridge reports neither updating nor an update needed.
 */
package com.ralrevik.android.wink.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.fridge.Fridge;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class FridgeUpdatingFragment extends BaseFragment {

    /**
     * FridgeUpdateBanner uses the same callback, both for this screen and for its own updates.
     */
    public interface FridgeUpdateListener {
        public void onUpdateFridge(final Fridge fridge);
    }

    public Fridge mFridge;
    public ConfigurableActionBar mActionBar;
    public ImageView mHubIcon;
    public ImageView mThrobber;
    public TextView mUpdateHeader;
    public TextView mUpdateDescription;
    public Button mUpdateButton;
    /**
     * Called without a null check on a successful update, so it must be set before the update
     * button can be pressed.
     */
    public FridgeUpdateListener mListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fridge_update_fragment, container, false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Leaving also pops the back stack, so the screen is removed from the activity's fragment
        // history.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores the action bar that onResume hid.
        Utils.showActionBar(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.hideActionBar(getActivity());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setBackground(R.color.wink_dark_slate);
        // Only cancel does anything on this bar; it leaves the screen through dismiss.
        mActionBar.setRightVisible(false);
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {
                // no-op
            }

            @Override
            public void onCancel() {
                dismiss();
            }

            @Override
            public void onDone() {
                // no-op
            }
        });

        mHubIcon = (ImageView) view.findViewById(R.id.hub_icon);
        mHubIcon.setImageResource(R.drawable.ic_device_fridge_selection);
        mThrobber = (ImageView) view.findViewById(R.id.throbber);
        mUpdateHeader = (TextView) view.findViewById(R.id.update_heading);
        mUpdateDescription = (TextView) view.findViewById(R.id.update_description);

        mUpdateButton = (Button) view.findViewById(R.id.update_hub_button);
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                updateFridgeFirmware();
            }
        });
        mUpdateButton.setText(R.string.fridge_update_now);

        // With no fridge set yet, this call dismisses the screen at once.
        loadContent();
    }

    public final void loadContent() {
        if (mFridge != null) {
            boolean isUpdating = false;
            final boolean updating = mFridge.getUpdating(getActivity());
            if (updating || mFridge.isUnknownDevice()) {
                isUpdating = true;
            }
            boolean isUpdateRequired = false;
            final boolean updateNeeded = mFridge.getUpdateNeeded(getActivity());
            // "Required" can only be true while not updating, so checking it first gives the same
            // precedence as the banner: updating wins.
            if (updateNeeded && !isUpdating) {
                isUpdateRequired = true;
            }
            if (isUpdateRequired) {
                mUpdateButton.setVisibility(View.VISIBLE);
                mThrobber.setVisibility(View.GONE);
                mUpdateDescription.setText(R.string.fridge_update_required_description);
                mUpdateHeader.setText(R.string.fridge_update_required);
                // Stops a spin left over from an earlier updating state.
                mThrobber.clearAnimation();
            } else if (isUpdating) {
                mUpdateButton.setVisibility(View.GONE);
                mThrobber.setVisibility(View.VISIBLE);
                // A fresh slow-rotate animation is started on every refresh that finds the fridge
                // updating.
                mThrobber.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_slow));
                mUpdateDescription.setText(R.string.fridge_updating_description);
                mUpdateHeader.setText(R.string.fridge_updating);
            } else {
                // no update required or in progress- leave this screen
                dismiss();
            }
        } else {
            // no fridge present- leave this screen
            dismiss();
        }
    }

    /**
     * Does not refresh the views; it must run before onViewCreated, or loadContent must be called
     * afterwards.
     */
    public void setFridge(final Fridge fridge) {
        mFridge = fridge;
    }

    public void setFridgeUpdateListener(final FridgeUpdateListener listener) {
        mListener = listener;
    }

    public final void updateFridgeFirmware() {
        if (mFridge != null) {
            final CacheableApiElement.ResponseHandler responseHandler = new CacheableApiElement.ResponseHandler() {
                @Override
                public void onStart() {
                    mUpdateButton.setVisibility(View.GONE);
                    super.onStart();
                }

                @Override
                public void onSuccess(final CacheableApiElement response) {
                    // If the fragment is no longer present, the response is dropped entirely, and
                    // nothing is persisted.
                    if (!isPresent()) {
                        return;
                    }
                    final Fridge fridge = (Fridge) response;
                    fridge.persist(getActivity());
                    mFridge = fridge;
                    mListener.onUpdateFridge(mFridge);
                    // This refresh may dismiss the screen if the new fridge reports neither
                    // updating nor an update needed.
                    loadContent();
                }

                @Override
                public void onFailure(final Throwable e, final String errorResponse) {
                    if (!isPresent()) {
                        return;
                    }
                    // On failure the screen is redrawn from the unchanged fridge, which can bring
                    // the update button back, and then a toast is shown.
                    loadContent();
                    Utils.showToast(getContext(), R.string.fridge_update_failed, false);
                }
            };
            mFridge.updateFirmware(getActivity(), responseHandler);
        }
    }

}
