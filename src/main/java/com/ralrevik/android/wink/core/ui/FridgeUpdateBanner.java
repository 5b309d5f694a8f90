/*
 * A banner row that reports fridge firmware-update status and lets the user start the update.
 * setFridge stores the fridge and calls loadContent. That shows "updating" with no button while
 * the fridge is updating or unknown, shows "update required" with the button when an update is
 * needed, and otherwise hides the whole banner. Tapping the banner opens the updating screen
 * through the hosting BaseActivity, whose callback swaps in the returned fridge and refreshes. The
 * button asks for confirmation, then starts the firmware update. Its handler persists the returned
 * fridge, notifies mUpdateListener and refreshes. The context is cast to BaseActivity, so the
 * banner must live inside one.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.fridge.Fridge;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class FridgeUpdateBanner extends RelativeLayout {

    public Fridge mFridge;
    public TextView mUpdateButton;
    public TextView mTitle;
    /**
     * Notified only after a successful update started from this banner's own button, not from the
     * updating-screen path.
     */
    public FridgeUpdatingFragment.FridgeUpdateListener mUpdateListener;

    public FridgeUpdateBanner(final Context context) {
        super(context);
        init();
    }

    public FridgeUpdateBanner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FridgeUpdateBanner(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from each constructor while mFridge is still null, so the closing loadContent call
     * hides the banner until setFridge supplies a fridge.
     */
    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.hub_update_banner, this, true);
        setBackgroundResource(R.color.wink_dark_slate);
        final int height = getContext().getResources().getDimensionPixelSize(R.dimen.default_cell_height);
        setMinimumHeight(height);
        mUpdateButton = (TextView) findViewById(R.id.update_button);
        mTitle = (TextView) findViewById(R.id.title);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((BaseActivity) getContext()).showFridgeUpdatingFragment(mFridge, new FridgeUpdatingFragment.FridgeUpdateListener() {
                    @Override
                    public void onUpdateFridge(final Fridge fridge) {
                        // The fridge reported by the updating screen replaces the banner's own
                        // copy before the banner redraws.
                        mFridge = fridge;
                        loadContent();
                    }
                });
            }
        });
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                promptUpdate();
            }
        });
        loadContent();
    }

    public final void loadContent() {
        if (mFridge != null) {
            // Updating takes precedence: a fridge that is both updating and in need of an update
            // shows the "updating" text with no button.
            boolean updatingHeader = false;
            final boolean updating = mFridge.getUpdating(getContext());
            if (updating || mFridge.isUnknownDevice()) {
                updatingHeader = true;
            }
            boolean header = false;
            final boolean updateNeeded = mFridge.getUpdateNeeded(getContext());
            if (updateNeeded && !updatingHeader) {
                header = true;
            }
            if (updatingHeader) {
                mTitle.setText(R.string.fridge_updating);
                mUpdateButton.setVisibility(GONE);
                setVisibility(VISIBLE);
            } else if (header) {
                mTitle.setText(R.string.fridge_update_required);
                mUpdateButton.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    public final void promptUpdate() {
        final WinkDialogBuilder dialogBuilder = new WinkDialogBuilder(getContext());
        dialogBuilder.setTitle(R.string.fridge_update_now_title);
        dialogBuilder.setMessage(R.string.fridge_update_unplug_warning);
        dialogBuilder.setPositiveButton(R.string.update_now, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which) {
                updateFridgeFirmware();
            }
        });
        // A null callback means "later" just closes the dialog.
        dialogBuilder.setNegativeButton(R.string.later, null);
        dialogBuilder.create().show();
    }

    public void setFridge(final Fridge fridge) {
        mFridge = fridge;
        loadContent();
    }

    public void setFridgeUpdateListener(final FridgeUpdatingFragment.FridgeUpdateListener updateListener) {
        mUpdateListener = updateListener;
    }

    public final void updateFridgeFirmware() {
        if (mFridge != null) {
            final CacheableApiElement.ResponseHandler responseHandler = new CacheableApiElement.ResponseHandler() {
                @Override
                public void onStart() {
                    // The button disappears as soon as the request starts, before any response
                    // arrives.
                    mUpdateButton.setVisibility(View.GONE);
                    super.onStart();
                }

                @Override
                public void onSuccess(final CacheableApiElement response) {
                    final Fridge fridge = (Fridge) response;
                    // The fridge is persisted and stored before the presence check, so the saved
                    // copy is updated even when the activity has gone.
                    fridge.persist(getContext());
                    mFridge = fridge;
                    // UI work and the listener are skipped when there is no context or the
                    // activity is no longer present.
                    if (getContext() == null || !((BaseActivity) getContext()).isPresent()) {
                        return;
                    }
                    if (mUpdateListener != null) {
                        mUpdateListener.onUpdateFridge(mFridge);
                    }
                    loadContent();
                }

                @Override
                public void onFailure(final Throwable e, final String errorResponse) {
                    if (getContext() == null || !((BaseActivity) getContext()).isPresent()) {
                        return;
                    }
                    loadContent();
                    Utils.showToast(getContext(), R.string.fridge_update_failed, false);
                }
            };
            mFridge.updateFirmware(getContext(), responseHandler);
            // Refreshes right after the request is issued, so the banner reflects whatever
            // updating flag the fridge reports at that moment.
            loadContent();
        }
    }
}
