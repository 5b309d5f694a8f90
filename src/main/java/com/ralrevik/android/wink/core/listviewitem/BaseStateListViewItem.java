/*
 * Provides a checkable list row that pairs an object with a desired state and shows the state
 * editor (mStateLayout) only while the row is checked. Each constructor runs init, inflates the
 * subclass layout with createView(int), then binds child views in createView(). Both run inside
 * the constructor, so subclass overrides execute before the subclass's own field initializers.
 * configure stores the object and desired state and then recomputes enablement through isEnabled,
 * which reads the cause flags set by setCauseMatches, so those flags must be set first. Check
 * changes and desired-state changes are reported through StateViewListener.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkCheckBox;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public abstract class BaseStateListViewItem extends SectionedListViewItem implements Checkable {
    public ColorableImageView mIcon;
    public TextView mTitle;
    public TextView mSubTitle;
    public ViewGroup mStateLayout;
    public WinkCheckBox mCheckBox;
    /**
     * Backs isChecked; only configureChecked writes it, and isChecked never reads the checkbox
     * widget.
     */
    public boolean mChecked;
    /**
     * While false, the row cannot be checked or unchecked, and the state layout is kept visible.
     */
    public boolean mSelectable = true;
    public ObjectWithState mEffectObject;
    /**
     * Set together with mMatchesCause in setCauseMatches and read only by isEnabled.
     */
    public boolean mCauseIsDelayed;

    /**
     * Remembered so that setCheckBoxEnabled reapplies the visibility chosen through
     * setDisplayCheck.
     */
    public boolean mDisplayCheck = true;
    public StateViewListener mListener;
    public boolean mMatchesCause;
    public ObjectState mDesiredState;
    public ViewGroup mCheckRow;

    /**
     * Host callbacks: onDesiredStateChange receives the current mDesiredState, and onChecked fires
     * from the checkbox listener only while the row is selectable.
     */
    public interface StateViewListener {
        void onDesiredStateChange(ObjectState desiredState);
        void onChecked(boolean checked);
    }

    public BaseStateListViewItem(Context context) {
        super(context);
        init();
        // The layout must be inflated before createView() looks up child views, otherwise
        // findViewById returns nothing to bind.
        createView(getLayoutRes());
        createView();
    }

    public BaseStateListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        createView(getLayoutRes());
        createView();
    }

    public void init() {
    }

    public abstract int getLayoutRes();


    /**
     * A null desired state becomes an empty ObjectState, so mDesiredState is non-null after
     * configure. configureEnabled runs last because isEnabled reads the mEffectObject just stored.
     */
    public void configure(ObjectWithState obj, ObjectState desiredState) {
        if (desiredState != null) {
            mDesiredState = desiredState;
        } else {
            mDesiredState = new ObjectState();
        }
        mEffectObject = obj;

        configureEnabled();
    }

    /**
     * Changes only the field and the state layout's visibility and leaves the checkbox widget
     * alone, which is why setChecked also sets the widget.
     */
    public void configureChecked(boolean isChecked) {
        mChecked = isChecked;
        mStateLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    public boolean configureEnabled() {

        // This calls the isEnabled override below, which judges the effect object, not the View's
        // own enabled flag.
        boolean isEnabled = isEnabled();
        setCheckBoxEnabled(isEnabled);

        return isEnabled;

    }

    public void createView() {
        mIcon = (ColorableImageView) findViewById(R.id.icon);
        mTitle = (TextView) findViewById(R.id.title);
        mSubTitle = (TextView) findViewById(R.id.subtitle);

        mStateLayout = (ViewGroup) findViewById(getStateLayoutRes());

        mCheckBox = (WinkCheckBox) findViewById(R.id.checkbox);
        mCheckBox.setStyle(WinkCheckBox.CheckBoxStyle.ROUND);

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the row is not selectable, the change is neither recorded nor reported, and
                // the state layout is forced visible instead.
                if (mSelectable) {
                    configureChecked(isChecked);
                    if (mListener != null) {
                        mListener.onChecked(isChecked);
                    }
                } else {
                    mStateLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mCheckRow = (ViewGroup) findViewById(R.id.top_row);
    }

    public abstract int getStateLayoutRes();

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    // disables devices that need a remote control to be on
    public boolean isEnabled() {
        // A null effect object, or any object that is not a WinkDevice, counts as enabled.
        if (mEffectObject == null) return true;
        if (!(mEffectObject instanceof WinkDevice)) return true;

        WinkDevice effectDevice = (WinkDevice)mEffectObject;

        // Example: a device that matches the cause, cannot cause itself and is not delayed is
        // disabled even if it has a remote control. With isDelayed true, the same device passes
        // the first test and then depends on hasRemoteControl and needsLinkedService.
        return !(mMatchesCause && !effectDevice.canCauseSelf() && !mCauseIsDelayed) &&
                effectDevice.hasRemoteControl(getContext()) &&
                !effectDevice.needsLinkedService(getContext());
    }

    public void onDesiredStateChange() {
        if (mListener != null) {
            mListener.onDesiredStateChange(mDesiredState);
        }
    }

    public void setCauseMatches(boolean matches, boolean isDelayed) {
        mMatchesCause = matches;
        mCauseIsDelayed = isDelayed;
    }

    public void setCheckBoxEnabled(boolean shouldEnable) {

        // The title dims to the 40 shade while disabled, so a disabled row still shows its label.
        int titleColor = getContext().getResources().getColor(shouldEnable ? R.color.wink_dark_slate : R.color.wink_dark_slate_40);
        mTitle.setTextColor(titleColor);

        mCheckBox.setEnabled(shouldEnable);

        // Visibility follows mDisplayCheck regardless of enabled state.
        mCheckBox.setVisibility(mDisplayCheck ? View.VISIBLE : View.GONE);

    }

    /**
     * Does nothing when the row is not selectable. Setting the widget may also trigger the change
     * listener set in createView, which notifies mListener.
     */
    public void setChecked(boolean checked) {
        if (mSelectable) {
            configureChecked(checked);
            mCheckBox.setChecked(checked);
        }
    }

    public void setDisplayCheck(boolean shouldShow) {
        mDisplayCheck = shouldShow;
        mCheckBox.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    /**
     * A resource id of 0 hides the icon instead of clearing it.
     */
    public void setIcon(int iconResource) {
        if (iconResource != 0) {
            mIcon.setImageResource(iconResource);
            mIcon.setVisibility(View.VISIBLE);
        } else {
            mIcon.setVisibility(View.GONE);
        }
    }

    /**
     * A color resource of 0 leaves the current tint unchanged.
     */
    public void setIconColor(int colorRes) {
        if(colorRes != 0) {
            mIcon.setColor(getResources().getColor(colorRes));
        }
    }

    /**
     * Passing true later does not bring the check row back; only the flag changes.
     */
    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
        if (!selectable) {
            mCheckRow.setVisibility(View.GONE);
            mStateLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setStateViewListener(StateViewListener listener) {
        mListener = listener;
    }

    /**
     * Null hides the subtitle; an empty string shows an empty one.
     */
    public void setSubTitle(String subTitleText) {
        if (subTitleText != null) {
            mSubTitle.setText(subTitleText);
            mSubTitle.setVisibility(View.VISIBLE);
        } else {
            mSubTitle.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Unlike setDisplayCheck, this does not update mDisplayCheck, so the next setCheckBoxEnabled
     * call restores the visibility recorded there.
     */
    public void showCheckbox(boolean shouldShow) {
        mCheckBox.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void toggle() {
        // Ignored when the row is not selectable, the same as setChecked.
        if (mSelectable) {
            setChecked(!isChecked());
        }
    }
}
