/*
 * Shows one fridge's refrigerator and freezer state (target and current temperatures, door open or
 * closed times, ice makers, an error banner and a note shortcut) and turns user input into state
 * changes on the Fridge model. After inflation a caller fills it with setFridge, which pushes
 * model values into the child views and hands the same state listener to both IceViews. It then
 * applies connection, error and enablement, in that order. Temperature and ice changes are written
 * to the Fridge and reported through the UpdateStateListener, so setStateListener must run before
 * setFridge for the IceViews to receive it.
 */
package com.ralrevik.android.wink.core.devices.fridge.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.fridge.Fridge;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.fridge.EditNoteFragment;
import com.ralrevik.android.wink.core.ui.FridgeUpdateBanner;
import com.ralrevik.android.wink.core.ui.TempControlView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.bannerview.BannerHelp;
import com.ralrevik.android.wink.core.ui.bannerview.SlidingBannerView;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FridgeView extends RelativeLayout{
    public static final Logger log = LoggerFactory.getLogger(FridgeView.class);
    public Context mContext;
    public TempControlView mFridgeTempControlView;
    public TempControlView mFreezerTempControlView;
    public TextView mFridgeCurrentTempView;
    public TextView mFreezerCurrentTempView;
    public TextView mFridgeOpenedTime;
    public TextView mFreezerOpenedTime;
    public IceView mTopIceView;
    public IceView mBottomIceView;
    public SlidingBannerView mErrorView;
    public ImageView mNoteIcon;
    /**
     * Null until setFridge runs; configureEnabled and setHasConnection do nothing while it is
     * null.
     */
    public Fridge mFridge;
    public CacheableApiElement.UpdateStateListener mStateListener;
    /**
     * Note actions only run while this is non-null and isPresent() holds.
     */
    public BaseDevicePagerFragment mParentFragment;
    /**
     * Dimmed to 0.3 alpha by configureEnabled while the fridge needs an update, is unknown or is
     * updating.
     */
    public View mContainer;
    public FridgeUpdateBanner mUpdateBanner;
    /**
     * When true, taps on the note icon are ignored.
     */
    public boolean mIsKiosk;

    public FridgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FridgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FridgeView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The note icon is switched through clickability rather than the enabled flag; the other four
     * controls use setEnabled.
     */
    private void setControlsEnabled(boolean enabled) {
        mFridgeTempControlView.setEnabled(enabled);
        mFreezerTempControlView.setEnabled(enabled);
        mTopIceView.setEnabled(enabled);
        mBottomIceView.setEnabled(enabled);
        mNoteIcon.setClickable(enabled);
    }

    /**
     * Controls need both a usable fridge (no pending update, known device, not updating) and a
     * connection, but the container alpha reflects only the first. For example, an offline fridge
     * that is otherwise usable keeps full container opacity while its controls are disabled.
     */
    public final void configureEnabled() {
        if(mFridge != null) {
            boolean isEnabled = !mFridge.getUpdateNeeded(getContext()) && !mFridge.isUnknownDevice() && !mFridge.getUpdating(getContext());
            setControlsEnabled(isEnabled && mFridge.hasConnection(getContext()));
            mContainer.setAlpha(isEnabled ? 1 : .3f);
        }
    }

    /**
     * Inflates the three-door layout into this view and caches its children; each constructor
     * calls it, so the fields are set before any setter runs.
     */
    public final void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.fridge_three_door_view, this, true);
        mFridgeTempControlView = (TempControlView) findViewById(R.id.fridge_temp_control);
        mFreezerTempControlView = (TempControlView) findViewById(R.id.freezer_temp_control);
        mFridgeCurrentTempView = (TextView) findViewById(R.id.fridge_current_temp);
        mFreezerCurrentTempView = (TextView) findViewById(R.id.freezer_current_temp);
        mFridgeOpenedTime = (TextView) findViewById(R.id.fridge_opened_time);
        mFreezerOpenedTime = (TextView) findViewById(R.id.freezer_opened_time);
        mTopIceView = (IceView) findViewById(R.id.top_ice_view);
        mBottomIceView = (IceView) findViewById(R.id.bottom_ice_view);
        mNoteIcon = (ImageView) findViewById(R.id.note_icon);

        mFridgeTempControlView.setOnTempControlListener(new TempControlView.OnTempControlListener() {

            @Override
            public void onChangeTarget(Double newTemp) {
                // Writes the new refrigerator target to the model first, so the listener reached
                // through onStateChanged sees the updated value.
                mFridge.setTemperatureState("refrigerator_set_point", newTemp);
                onStateChanged();
            }
        });
        mFridgeTempControlView.setTargetClickListener(new TempControlView.TargetClickListener() {
            @Override
            public void onTargetClick() {
               // Tapping the target toggles the door-status text; INVISIBLE rather than GONE keeps
               // its layout space.
               mFridgeOpenedTime.setVisibility(mFridgeOpenedTime.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mFreezerTempControlView.setOnTempControlListener(new TempControlView.OnTempControlListener() {

            @Override
            public void onChangeTarget(Double newTemp) {
                // Same flow as the refrigerator control, using the freezer set point key.
                mFridge.setTemperatureState("freezer_set_point", newTemp);
                onStateChanged();
            }
        });

        mFreezerTempControlView.setTargetClickListener(new TempControlView.TargetClickListener() {
            @Override
            public void onTargetClick() {
                mFreezerOpenedTime.setVisibility(mFreezerOpenedTime.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        });
        mErrorView = (SlidingBannerView) findViewById(R.id.error_view);
        mUpdateBanner = (FridgeUpdateBanner) findViewById(R.id.update_banner);
        mContainer = findViewById(R.id.container);

        // mIsKiosk is read here, at construction time, before setFridge has assigned it, so it is
        // also checked on each click.
        if(!mIsKiosk){
            mNoteIcon.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (mIsKiosk) {
                        return;
                    }
                    // Looks up the "notes" automation attached to this fridge; null means none
                    // exists. No note opens the editor to create one. An enabled note that has
                    // never fired opens the editor with its id. Any other note shows the sent
                    // dialog.
                    final Robot note = Robot.retrieveByAutomationTypeForDevice("notes", mFridge);
                    if (mParentFragment != null && mParentFragment.isPresent()) {
                        final Bundle args = new Bundle();
                        // The fridge key travels in the arguments on every path, so the editor
                        // knows which fridge the note belongs to.
                        args.putString("fridge.note", mFridge.getKey());
                        if(note == null){
                            GenericFragmentWrapperActivity.startWithFragment(getContext(), EditNoteFragment.class, args);
                        }else if (note.getDisplayBooleanValue("enabled") && note.getDisplayLongValueAllowNull("fired_changed_at") == null) {
                            args.putString("object_key", note.getId());
                            GenericFragmentWrapperActivity.startWithFragment(getContext(), EditNoteFragment.class, args);
                        }else{
                            showNoteSentDialog(note, args);
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards the current fridge to the listener, or does nothing when none is set.
     */
    public final void onStateChanged() {
        if (mStateListener != null) {
            mStateListener.onStateChanged(mFridge);
        }
    }

    /**
     * Asks for confirmation because OK leaves the app, opening the maintenance URL from resources
     * through an ACTION_VIEW intent; Cancel only dismisses.
     */
    public final void scheduleMaintenance(){
        new WinkDialogBuilder(mContext)
                .setTitle(R.string.leave_wink_app)
                .setMessage(R.string.schedule_maintenance_message)
                .setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse((mContext.getString(R.string.schedule_maintenance_url))));
                        mContext.startActivity(intent);
                    }
                }).create().show();
    }

    /**
     * Looks lastError up in three parallel resource arrays: a match at index i takes label i and
     * message i. For example, if lastError equals the third key, the banner title is the third
     * label and the explanation is the third message. A null error or an unmatched key hides the
     * banner.
     */
    public void setError(String lastError) {
        if(lastError != null) {
            mErrorView.setVisibility(VISIBLE);
            String[] errorKeys = getResources().getStringArray(R.array.fridge_error_keys);
            String[] errorLabels = getResources().getStringArray(R.array.fridge_error_labels);
            String[] errorMessages = getResources().getStringArray(R.array.fridge_error_messages);
            boolean found = false;

            // The loop stops at the first matching key, so a key listed twice only ever uses its
            // first entry.
            for (int index = 0; index < errorKeys.length; index++) {
                if (lastError.equals(errorKeys[index])) {
                    found = true;
                    mErrorView.clearHelp();
                    mErrorView.getBannerView().setIconRes(R.drawable.ic_danger);
                    mErrorView.getBannerView().setTitle(errorLabels[index]);

                    BannerHelp help = new BannerHelp(getContext());
                    help.setExplanationText(errorMessages[index]);
                    help.setPositiveActionButtonText(R.string.schedule_maintenance);
                    help.setPositiveActionButtonVisibility(VISIBLE);
                    // A known error banner cannot be dismissed by the user; it clears only when a
                    // later call hides it.
                    mErrorView.setDismissable(false);
                    help.setPositiveActionButtonOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            scheduleMaintenance();
                        }
                    });
                    mErrorView.addHelp(help);
                    mErrorView.setVisibility(VISIBLE);
                    break;
                }
            }
            if (!found) {
                //keep it hidden if the error is not in the known list
                log.error("Unknown error message = " + lastError);
                mErrorView.setVisibility(GONE);
            }
        }else{
            mErrorView.setVisibility(GONE);
        }

    }

    /**
     * Order matters here: the fields are assigned first because the child views and the later
     * helper calls read mFridge and mParentFragment.
     */
    public void setFridge(Fridge fridge, BaseDevicePagerFragment parentFragment, boolean isKiosk){
        mIsKiosk = isKiosk;
        mFridge = fridge;
        mUpdateBanner.setFridge(mFridge);
        mParentFragment = parentFragment;

        mFridgeTempControlView.setMaxMinTemp(mFridge.getMaxFridgeTemp(), mFridge.getMinFridgeTemp());
        mFridgeTempControlView.setTarget(mFridge.getFridgeTemperature());
        mFreezerTempControlView.setMaxMinTemp(mFridge.getMaxFreezerTemp(), mFridge.getMinFreezerTemp());
        mFreezerTempControlView.setTarget(mFridge.getFreezerTemperature());

        mFridgeCurrentTempView.setText(TempUtil.formattedTemperature(mFridge.getCurrentFridgeTemperature()));
        mFreezerCurrentTempView.setText(TempUtil.formattedTemperature((mFridge.getCurrentFreezerTemperature())));

        String relativeTimeFormat = getContext().getString(R.string.verb_ago_format);
        // Both the timestamp and the flag must be present; otherwise the text is blanked so a
        // value from an earlier fridge does not remain.
        if (mFridge.getDisplayLongValueAllowNull("refrigerator_door_ajar_updated_at") != null && mFridge.getDisplayBooleanValueAllowNull("refrigerator_door_ajar") != null) {
            long updatedAt = mFridge.getDisplayLongValue("refrigerator_door_ajar_updated_at");
            boolean isOpen = mFridge.getDisplayBooleanValue("refrigerator_door_ajar");
            String status = mContext.getString(isOpen ? R.string.opened : R.string.closed) + "\n";
            // The stored timestamp is in seconds and Date expects milliseconds, so 1,500 s becomes
            // 1,500,000 ms.
            Date lastUpdated = new Date(updatedAt * 1000);
            String openedAgo = BaseUtils.getRelativeDateString(mContext, lastUpdated, false);
            // The format receives the open or closed word and then the relative time; the
            // refrigerator word ends with a line break.
            mFridgeOpenedTime.setText(String.format(relativeTimeFormat, status, openedAgo));
        }else{
            mFridgeOpenedTime.setText("");
        }
        if (mFridge.getDisplayLongValueAllowNull("freezer_door_ajar_updated_at") != null && mFridge.getDisplayBooleanValueAllowNull("freezer_door_ajar") != null) {
            long updatedAt = mFridge.getDisplayLongValue("freezer_door_ajar_updated_at");
            boolean isOpen = mFridge.getDisplayBooleanValue("freezer_door_ajar");
            String status = mContext.getString(isOpen ? R.string.opened : R.string.closed);
            Date lastUpdated = new Date(updatedAt * 1000);
            String openedAgo = BaseUtils.getRelativeDateString(mContext, lastUpdated, false);
            mFreezerOpenedTime.setText(String.format(relativeTimeFormat, status, openedAgo));
        }else{
            mFreezerOpenedTime.setText("");
        }

        boolean fridgeIceMaker = mFridge.supportsField("refrigerator_ice_maker_enabled");
        boolean freezerIceMaker = mFridge.supportsField("freezer_ice_maker_enabled");

        // Both views get the same count so each shows its location label only when both ice makers
        // exist. For example, if only the freezer supports one, the count is 1, the top view is
        // hidden and the bottom view shows no label.
        int iceMakerCount = (freezerIceMaker ? 1 : 0) + (fridgeIceMaker ? 1 : 0);
        if(mTopIceView != null) {
            // The current mStateListener is captured here, so a listener set after this call never
            // reaches the ice views.
            mTopIceView.setStatus(mFridge, IceView.Location.REFRIGERATOR, iceMakerCount, mStateListener);
            mTopIceView.setVisibility(fridgeIceMaker ? VISIBLE : GONE);
        }
        if(mBottomIceView != null) {
            mBottomIceView.setStatus(mFridge, IceView.Location.FREEZER, iceMakerCount, mStateListener);
            mBottomIceView.setVisibility(freezerIceMaker ? VISIBLE : GONE);
        }

        // configureEnabled runs last and overrides the controls' enabled state from
        // setHasConnection, adding the update and unknown-device checks.
        setHasConnection(mFridge.hasConnection(getContext()));
        setError(mFridge.getDisplayStringValue("last_error"));

        configureEnabled();
    }

    /**
     * Fades the whole view to 0.7 alpha when offline. Called on its own, it enables controls on
     * connection alone, without the checks configureEnabled applies.
     */
    public void setHasConnection(boolean hasConnection) {
        if(mFridge != null) {
            setAlpha(hasConnection ? 1.0f : 0.7f);
            setControlsEnabled(hasConnection);
        }
    }

    public void setStateListener(CacheableApiElement.UpdateStateListener listener) {
        mStateListener = listener;
    }

    /**
     * Shows when the note was fired, converting seconds to milliseconds, or the unknown-time text
     * when no fire time exists. "New note" deletes the existing note before opening the editor;
     * "No thanks" does nothing further.
     */
    public final void showNoteSentDialog(final Robot note, final Bundle args) {
        final WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
        builder.setTitle(R.string.note_sent_title);
        String timeDayString = getResources().getString(R.string.unknown_time);
        Long firedAt = note.getDisplayLongValueAllowNull("fired_changed_at");
        if (firedAt != null) {
            timeDayString = BaseUtils.getTimeDayString(getContext(), new Date(firedAt * 1000));
        }
        builder.setMessage(String.format(getContext().getString(R.string.note_sent_text), timeDayString));
        builder.setPositiveButton(R.string.new_note, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        note.delete(getContext(), new BaseResponseHandler() {
                            @Override
                            public void onSuccess(String responseBody) {
                                // The fragment is checked again because delete reports back
                                // through a callback, and the fragment may be gone by the time it
                                // succeeds.
                                if (mParentFragment != null && mParentFragment.isPresent()) {
                                    note.clear(getContext());
                                    // The args come from the branch that does not add object_key,
                                    // so the editor opens for a fresh note.
                                    GenericFragmentWrapperActivity.startWithFragment(getContext(), EditNoteFragment.class, args);
                                }
                            }
                        });
                    }
                }
        );
        builder.setNegativeButton(R.string.no_thanks, null);
        builder.create().show();

    }

}
