/*
 * Shows a single shortcut on the watch and runs its tap feedback. The host must call the setters
 * before the view is created: the robot flag picks the layout and the overlay drawables, and the
 * shortcut and API client are read when the views are bound. Binding shows the name and any cached
 * bitmap, or fetches the icon asset over the Data API and binds again once it is decoded. A tap
 * reports activation, fades the background, shows a selected overlay, and a second later shows a
 * done overlay and reports completion.
 */
package com.ralrevik.android.wink.wink;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;

import java.io.InputStream;

public class WinkShortcutFragment extends Fragment {
    /**
     * Shared with the caller; the decoded icon is written back into its bitmap field, so later
     * binds skip the asset fetch.
     */
    private WearableShortcut mShortcut;
    private GoogleApiClient mGoogleApiClient;
    private TextView mShortcutTitle;
    private TextView mRobotTitleView;
    private ImageView mBackground;
    private ImageView mIcon;
    /**
     * Optional; both callbacks are skipped while it is null.
     */
    private ActivateListener mListener;
    private String mRobotTitle;
    /**
     * Must be set before onCreateView, because it selects both the layout and the overlay
     * drawables used by the tap animation.
     */
    private boolean mOpenedByRobot = false;

    /**
     * Timeline example: onActivate fires at the tap, the fade ends about 500 ms later, and
     * onComplete follows 1000 ms after that, so roughly 1.5 s in total.
     */
    private View.OnClickListener mImageClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the listener first makes the tap one-shot, and nothing here arms it again
            // until the view is created again.
            mBackground.setOnClickListener(null);
            if (mListener != null) {
                mListener.onActivate(mShortcut);
            }

            Animation fade_anim = new AlphaAnimation(1.0f, 0.5f);
            fade_anim.setInterpolator(new AccelerateInterpolator());
            fade_anim.setDuration(500);

            // The circle variants match the round robot layout chosen in onCreateView.
            final int selectedRes = mOpenedByRobot ? R.drawable.selection_overlay_circle_normal : R.drawable.selection_overlay_normal;
            final int doneRes = mOpenedByRobot ? R.drawable.selection_overlay_circle_done : R.drawable.selection_overlay_done;

            fade_anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The listener was already cleared on tap, so the shortcut is not activated
                    // twice.
                    mBackground.setOnClickListener(null);
                    mBackground.setBackgroundResource(selectedRes);
                    // Makes sure the selected overlay is drawn fully opaque after the fade.
                    mBackground.setAlpha(1.0f);

                    // A Handler created here is bound to the thread that runs the animation
                    // callback, so the done state and onComplete also run on that thread.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mBackground.setBackgroundResource(doneRes);
                            if (mListener != null) {
                                mListener.onComplete();
                            }
                        }
                    }, 1000);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mBackground.startAnimation(fade_anim);
        }
    };

    public WinkShortcutFragment() {

    }

    /**
     * Called from onViewCreated and again from the asset callback, and it returns early when no
     * shortcut was set. The title view must already be bound.
     */
    private void configureView() {
        if (mShortcut == null) {
            return;
        }

        mShortcutTitle.setText(mShortcut.name);
        if (mRobotTitleView != null) {
            mRobotTitleView.setText(mRobotTitle);
        }

        // When the layout has no separate icon view, the bitmap is drawn on the tappable
        // background instead.
        if (mShortcut.bitmap != null) {
            if (mIcon != null) {
                mIcon.setImageBitmap(mShortcut.bitmap);
            } else {
                mBackground.setImageBitmap(mShortcut.bitmap);
            }
        } else if (mShortcut.icon != null) { // the phone sends shortcuts without an icon too
            // Reached only while no bitmap is decoded yet. The fetch is asynchronous and ends by
            // calling configureView again, which then takes the bitmap branch.
            loadBitmapFromAsset();
        }
    }

    /**
     * Needs mGoogleApiClient to have been set through setGoogleApiClient before the view is bound.
     */
    private void loadBitmapFromAsset() {
        Asset profileAsset = mShortcut.icon;
        if (profileAsset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }
        // convert asset into a file descriptor asynchronously
        Wearable.DataApi.getFdForAsset(
                mGoogleApiClient, profileAsset).setResultCallback(new ResultCallback<DataApi.GetFdForAssetResult>() {
            @Override
            public void onResult(DataApi.GetFdForAssetResult getFdForAssetResult) {
                InputStream assetInputStream = getFdForAssetResult.getInputStream();
                // A missing stream leaves the bitmap null and the view without an icon.
                if (assetInputStream == null) {
                    return;
                }

                // decode the stream into a bitmap
                mShortcut.bitmap = BitmapFactory.decodeStream(assetInputStream);
                configureView();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(mOpenedByRobot ? R.layout.fragment_wink_robot_circle_shortcut : R.layout.fragment_wink_shortcut, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mShortcutTitle = (TextView) view.findViewById(R.id.txtShortcutTitle);
        mBackground = (ImageView) view.findViewById(R.id.btnShortcutIcon);
        mIcon = (ImageView) view.findViewById(R.id.imgShortcutIcon);
        // mIcon and mRobotTitleView may be null when the inflated layout lacks those ids, and
        // configureView checks both.
        mRobotTitleView = (TextView) view.findViewById(R.id.txtDeviceTitle);

        // Arms the one-shot tap handler before binding; configureView below relies on the views
        // found above.
        mBackground.setOnClickListener(mImageClickListener);

        configureView();
    }

    public void setActivateListener(ActivateListener l) {
        mListener = l;
    }

    public void setGoogleApiClient(GoogleApiClient client) {
        mGoogleApiClient = client;
    }

    public void setOpenedByRobot(boolean value) {
        mOpenedByRobot = value;
    }
    public void setRobotTitle(String title) {mRobotTitle = title;}

    public void setShortcut(WearableShortcut shortcut) {
        this.mShortcut = shortcut;
    }

    /**
     * Implemented by the host: onActivate fires at the tap with the shown shortcut, and onComplete
     * fires once the done overlay appears.
     */
    public interface ActivateListener {
        void onActivate(WearableShortcut shortcut);
        void onComplete();
    }
}
