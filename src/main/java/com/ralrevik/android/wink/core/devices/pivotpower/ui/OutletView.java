/*
 * Shows one power-strip outlet as an icon button, a name button and an OutletSwitch, all filled in
 * by configureOutlet. Picking an icon, renaming and toggling all follow the same steps. Each
 * changes the shared Outlet locally, sends an update, and restores the old value on failure. Each
 * update's onFinish then calls configureOutlet again, so the row matches whatever mOutlet holds
 * and the switch is re-enabled.
 */
package com.ralrevik.android.wink.core.devices.pivotpower.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.api.pivotpower.Outlet;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.action.EditTextFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

public class OutletView extends RelativeLayout implements EditTextFragment.OnSubmitListener {

    /**
     * Replaced by the server's copy when an update succeeds.
     */
    public Outlet mOutlet;
    public Context mCtx;
    public String mPowerStripId;
    public boolean mIsKiosk;
    public ImageButton mOutletImage;
    public Button mOutletButton;
    public OutletSwitch mOutletSwitch;
    public OnOutletChangeListener mOnOutletChangeListener;
    /**
     * URL of the last icon load, used to skip reloading the same image.
     */
    public String mIconUrl;

    public OutletView(Context context) {
        super(context);
        init(context);
    }

    public OutletView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OutletView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void configureOutlet(Outlet outlet, boolean isKiosk) {
        mOutlet = outlet;
        mIsKiosk = isKiosk;

        if (mOutlet.getIconId() != null) {
            String iconUrl = Icon.getIconUrl(mCtx, mOutlet.getIconId());

            // An unchanged URL skips the load; for example, the reconfigure after a rename does
            // not refetch the icon.
            if (iconUrl != null && !iconUrl.equals(mIconUrl)) {
                mIconUrl = iconUrl;
                // A failed image load falls back through error(); a thrown exception falls back to
                // the default image here.
                try {
                    Glide.with(getContext()).load(iconUrl)
                            .apply(new RequestOptions().error(R.drawable.pivotpower_icons_default))
                            .into(mOutletImage);
                } catch (Exception e) {
                    loadDefaultOutletImage();
                }
            }
        } else {
            loadDefaultOutletImage();
            // Cleared so that a later icon id always triggers a fresh load.
            mIconUrl = null;
        }

        mOutletButton.setText(mOutlet.name);
        // configureSwitch installs this listener only after applying the state, so only user taps
        // reach toggleOutlet.
        mOutletSwitch.configureSwitch(mOutlet.getDisplayBooleanValue("powered"), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleOutlet(isChecked);
            }
        });
    }

    public final void init(Context ctx) {
        mCtx = ctx;
        LayoutInflater.from(ctx).inflate(R.layout.ppg_outlet_view, this, true);
        mOutletImage = (ImageButton) findViewById(R.id.outlet_image);
        mOutletButton = (Button) findViewById(R.id.outlet_name);
        mOutletSwitch = (OutletSwitch) findViewById(R.id.outlet_switch);

        mOutletImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePickerDialog();
            }
        });

        mOutletButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming is skipped in kiosk mode.
                if (mIsKiosk) return;
                showRenameDialog();
            }
        });
    }

    public final void loadDefaultOutletImage() {
        mOutletImage.setImageDrawable(getResources().getDrawable(R.drawable.pivotpower_icons_default));
    }

    @Override
    public void onSubmit(String newName) {
        updateName(newName);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        mOutletSwitch.setEnabled(enabled);
    }

    public void setOnOutletChangeListener(OnOutletChangeListener listener) {
        mOnOutletChangeListener = listener;
    }

    public void setPowerStripId(String powerStripId) {
        mPowerStripId = powerStripId;
    }

    /**
     * The dialog is created before the grid's listener so that the click handler can dismiss it.
     */
    public final void showImagePickerDialog() {
        WinkDialogBuilder builder = new WinkDialogBuilder(mCtx);
        builder.setTitle(mOutlet.name);
        final PPGIconGridView gridView = new PPGIconGridView(mCtx);
        builder.setView(gridView);
        final MaterialDialog dialog = builder.create();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Icon icon = gridView.getIcon(position);
                final Outlet outlet = mOutlet;
                // Kept so that a failed update can restore the previous icon.
                final String oldIconId = outlet.getIconId();
                outlet.setIconId(icon.getIconId());
                outlet.update(mCtx, new OutletResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String json) {
                        outlet.setIconId(oldIconId);
                        super.onFailure(error, json);
                    }
                });
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The name comes back through onSubmit and then updateName. mCtx must be a FragmentActivity,
     * or the cast throws.
     */
    public final void showRenameDialog() {
        EditTextFragment editTextFragment = new EditTextFragment();
        editTextFragment.setOnSubmitListener(this);
        editTextFragment.setTitle(mCtx.getResources().getString(R.string.ppg_rename_outlet));
        editTextFragment.setText(mOutlet.name);
        editTextFragment.setHint("");

        editTextFragment.show(((FragmentActivity) mCtx).getSupportFragmentManager(), "EditTextFragment");
    }

    /**
     * Order: set the state locally, notify the listener, send the update, then animate the switch.
     * The animation leaves the toggle disabled until onFinish reconfigures the row.
     * mOnOutletChangeListener must be set before any toggle.
     */
    public final void toggleOutlet(final boolean isChecked) {
        // Captured so that the rollback targets the object that was changed, even if onSuccess
        // replaces mOutlet.
        final Outlet outlet = mOutlet;
        mOutlet.setState("powered", isChecked);
        mOnOutletChangeListener.onOutletChange(mOutlet);
        mOutlet.update(mCtx, new OutletResponseHandler() {
            @Override
            public void onFailure(Throwable error, String json) {
                outlet.setState("powered", !isChecked);
                super.onFailure(error, json);
            }
        });
        mOutletSwitch.setCheckedAnimated(isChecked, true);
    }

    public final void updateName(String outletName) {
        final Outlet outlet = mOutlet;
        final String oldName = outlet.name;
        outlet.name = outletName;
        // Renames optimistically; the old name is restored if the request fails.
        outlet.update(mCtx, new OutletResponseHandler() {
            @Override
            public void onFailure(Throwable error, String json) {
                outlet.name = oldName;
                super.onFailure(error, json);
            }
        });
    }

    /**
     * Lets the owner learn of a power change before the server responds.
     */
    public interface OnOutletChangeListener {
        void onOutletChange(Outlet outlet);
    }

    /**
     * Shared callbacks for outlet updates. Failure shows a toast, and subclasses roll back their
     * change before calling super. onFinish redraws the row from mOutlet.
     */
    public class OutletResponseHandler extends Outlet.ResponseHandler {

        @Override
        public void onFailure(Throwable error, String json) {
            Utils.showToast(getContext(), R.string.ppg_network_failure);
        }

        @Override
        public void onFinish() {
            super.onFinish();

            configureOutlet(mOutlet, mIsKiosk);
        }

        @Override
        public void onSuccess(Outlet outlet) {
            // Stores the server's version so that onFinish configures the row from it.
            mOutlet = outlet;
        }
    }
}
