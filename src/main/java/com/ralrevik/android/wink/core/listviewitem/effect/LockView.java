/*
 * Lock control row made of a ToggleSlider for locking and unlocking, an optional lock image and an
 * arrow button for user codes. init inflates one of two layouts and rebinds the children. It runs
 * again from setLock and setDisplayLockBackground because the layout depends on the lock and on
 * the background flag. setLock then works out the connection and hub-update state and feeds it to
 * the slider, the image and the arrow. Slider toggles and arrow clicks go to the
 * LockStateListener, which must be set before the user interacts.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.ToggleSlider;
import com.ralrevik.android.wink.core.util.ObjectUtil;

public class LockView extends RelativeLayout {
    public ToggleSlider mToggleSlider;
    public ImageView mLockView;
    public ImageView mArrowView;
    public Lock mLock;
    public LockStateListener mLockStateListener;
    /**
     * Derived in setLock; false disables the slider and selects the danger icon.
     */
    public boolean mHasConnection = false;
    public boolean mHasUpdatingHub = false;
    /**
     * Kept so that init can reattach it to each newly inflated slider.
     */
    public ToggleSlider.SliderDragListener mDragListener;
    public boolean mDisplayLockBackground = true;

    public LockView(Context context) {
        super(context);
        init();
    }

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The August layout is used only for an August lock with the background shown; before setLock,
     * mLock is null and the plain layout is used.
     */
    public int getLockLayoutRes() {
        return (mLock == null || !mLock.isAugust() || !mDisplayLockBackground)
               ? R.layout.lock_listview : R.layout.lock_august_listview;
    }

    public void init() {
        // Removes the old children first so re-inflation doesn't add a second copy; any state set
        // on the old slider is lost.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(getLockLayoutRes(), this, true);
        mLockView = (ImageView) findViewById(R.id.lock);
        mArrowView = (ImageView) findViewById(R.id.lock_schlage_user_codes_btn);
        mArrowView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLockStateListener.onLockArrowClicked();
            }
        });
        mToggleSlider = (ToggleSlider) findViewById(R.id.toggle_slider);
        mToggleSlider.setToggleStateListener(new ToggleSlider.ToggleStateListener() {
            public void onToggleStateChange() {
                mLockStateListener.onLockStateChanged();
            }
        });
        // In-progress texts for locking and unlocking, then the settled titles.
        mToggleSlider.setWorkingTextResIds(new int[]{R.string.locks_list_locking, R.string.locks_list_unlocking});
        mToggleSlider.setTitleResIds(new int[]{R.string.locked, R.string.unlocked});
        mToggleSlider.setSliderDragListener(mDragListener);
    }

    public boolean isLocked() {
        return mLock.getDisplayBooleanValue("locked");
    }


    public void setDisplayLockBackground(boolean displayLockBackground) {
        mDisplayLockBackground = displayLockBackground;
        // Call setLock after this, since the rebuilt slider and images start without the lock's
        // state.
        init();
    }

    public void setLock(Lock lock, boolean hideArrowBtn) {
        mLock = lock;
        init();

        mHasUpdatingHub = mLock.hasUpdatingHub(getContext());
        // The lock is reachable through the cloud only while its hub isn't updating, or locally
        // when its "connection" value is true (true is the fallback). Example: a hub that is
        // updating and no local control give false, so the slider is disabled and setSliderIcons
        // picks the update icon.
        mHasConnection = (mLock.hasConnection(getContext()) && !mHasUpdatingHub) ||
                         (mLock.hasLocalControl(getContext()) && mLock.getDisplayBooleanValue("connection", true));

        // Position 1 while locking or locked, 0 otherwise; the slider shows progress during either
        // transition or a hub update.
        mToggleSlider.setPosition(mLock.isLocking() || isLocked() ? 1 : 0);
        mToggleSlider.setInProgress(mLock.isLocking() || mLock.isUnLocking() || mHasUpdatingHub);

        mToggleSlider.setEnabled(mHasConnection);
        mToggleSlider.setSubtitle(mLock.getName());
        setSliderIcons();

        mToggleSlider.updateUI();

        if (mLockView != null) {
            if (mDisplayLockBackground) {
                String lockType = "";
                if (mLock.isSchlageLeverLock()) {
                    lockType = "schlage_zwave_lever_lock";
                }
                int lockResource = ObjectUtil.getLockRes(mLock.getDeviceManufacturer(), lockType);
                // 0 means there is no image for this manufacturer and lock type; INVISIBLE keeps
                // the image's space, unlike GONE when the background is off.
                if (lockResource == 0) {
                    mLockView.setVisibility(INVISIBLE);
                } else {
                    mLockView.setImageResource(lockResource);
                    mLockView.setVisibility(VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) mToggleSlider.getLayoutParams();
                    mToggleSlider.setLayoutParams(layoutParams);
                }
            } else {
                mLockView.setVisibility(GONE);
            }
        }

        boolean hasUserCodes = mLock.getCapabilities().key_codes;
        // The arrow shows only when the caller doesn't hide it, the background is shown, the user
        // owns the lock's hub and the lock supports key codes.
        if (hideArrowBtn || !mDisplayLockBackground || !mLock.userIsHubOwner(mLock.hub_id) || !hasUserCodes) {
            mArrowView.setVisibility(GONE);
        } else {
            mArrowView.setVisibility(VISIBLE);
        }
    }

    public void setLockStateListener(LockStateListener lockStateListener) {
        mLockStateListener = lockStateListener;
    }

    public void setSliderDragListener(ToggleSlider.SliderDragListener dragListener) {
        mDragListener = dragListener;
        mToggleSlider.setSliderDragListener(mDragListener);
    }

    /**
     * The update icon takes precedence over the danger icon; with a connection and no update,
     * neither is set and the slider keeps its current icon.
     */
    public final void setSliderIcons() {
        if (mHasUpdatingHub) {
            mToggleSlider.setOfflineIconRes(R.drawable.ic_update);
            mToggleSlider.setOfflineIconColor(getResources().getColor(R.color.wink_light_slate));
        } else if (!mHasConnection) {
            mToggleSlider.setOfflineIconRes(R.drawable.ic_danger);
            mToggleSlider.setOfflineIconColor(getResources().getColor(R.color.wink_yellow));
        }
    }

    public interface LockStateListener {
        public void onLockStateChanged();

        public void onLockArrowClicked();
    }
}
