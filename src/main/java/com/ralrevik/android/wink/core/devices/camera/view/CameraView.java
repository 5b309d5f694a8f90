/*
 * Shows one camera page: a snapshot or latest clip, a timestamp, an offline overlay, a capture
 * switch and an all-activity button. Most methods read the camera and parent fragment stored by
 * setCamera, which picks the disabled look or the live look and then loads an image. Ring and Arlo
 * cameras fetch their recent activity entries and show the first one with an animated media URL.
 * Other cameras reload a snapshot URL through Glide with caching turned off. The switch flips
 * capturing at once and reverts if the server call fails, and the activity button slides a child
 * fragment over the pager.
 */
package com.ralrevik.android.wink.core.devices.camera.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.api.camera.Camera;
import com.ralrevik.android.wink.core.ActivityElementFragment;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.camera.CameraActivityElementFragment;
import com.ralrevik.android.wink.core.ui.WinkToggleButton;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;
import com.norrefen.common.DeviceType;
import com.norrefen.common.glide.GlideUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraView extends RelativeLayout {

    public ColorableImageView mAllActivity;
    public ImageView mCameraImage;
    public TextView mOfflineBackground;
    public TextView mOfflineText;
    public TextView mTimeStamp;
    public View mMiddleStripContainer;
    public View mRightSeparator;
    public ImageView mPlayButton;
    /**
     * Clip of the chosen Ring or Arlo event; while it is null the play button does nothing.
     */
    public Uri mVideoUri;
    public WinkToggleButton mSwitch;
    public Camera mCamera;
    /**
     * Stays null until setCamera runs, and both activity-fragment methods return early while it is
     * null.
     */
    public BaseDevicePagerFragment mParentFragment;
    public boolean mCapturedImage=false;


    public CameraView(Context context) {
        super(context);
        init();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Undoes the dimming and disabling done by disableCamera. When on, the switch is checked and
     * the overlay is fully transparent; when off, it shows the capture-off text over an overlay at
     * 40% alpha.
     */
    private void setCameraViewState(boolean isToggleOn) {
        mMiddleStripContainer.setAlpha(1.0f);
        mAllActivity.setEnabled(true);
        mSwitch.setEnabled(true);

        if (isToggleOn) {
            mSwitch.setChecked(true);
            mOfflineText.setVisibility(GONE);
            mOfflineBackground.setAlpha(0.0f);
        } else {
            mSwitch.setChecked(false);
            mOfflineText.setText(getContext().getString(R.string.capture_off));
            mOfflineText.setVisibility(VISIBLE);
            mOfflineBackground.setAlpha(0.4f);
        }
    }


    /**
     * mCamera must already be set. The switch is also disabled here, and setCameraViewState
     * enables it again.
     */
    public final void disableCamera() {
        mSwitch.setChecked(false);
        mSwitch.setEnabled(false);
        mPlayButton.setVisibility(GONE);
        mAllActivity.setEnabled(false);
        mMiddleStripContainer.setAlpha(0.3f);

        // Arlo and Ring pages show clips from updateRingArloVideo, so their empty text names video
        // rather than image.
        int stringRes = R.string.no_image_available;
        if (mCamera.isArlo() || mCamera.isRing()) {
            stringRes = R.string.no_video_available;
        }
        mTimeStamp.setText(stringRes);
        mOfflineText.setVisibility(VISIBLE);
        mOfflineBackground.setAlpha(0.4f);

        // Dropcam has its own empty picture; every other make falls back to its device-type
        // selection image.
        if (mCamera.isDropcam()) {
            mCameraImage.setImageResource(R.drawable.dropcam_empty);
        } else {
            mCameraImage.setImageResource(DeviceType.getSelectionRes(mCamera));
        }
    }

    /**
     * Hides the action bar, the page indicator and paging so the user cannot swipe away. It then
     * puts a CameraActivityElementFragment into R.id.settings_content through the parent's child
     * fragment manager; the fragment's close listener calls hideActivityFragment, which undoes
     * each step.
     */
    public final void displayActivityFragment() {
        if (mParentFragment == null) {
            return;
        }

        ActionBar actionBar = ((BaseActivity)mParentFragment.getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        mParentFragment.setPagerIndicatorVisible(false);
        mParentFragment.setPagingEnabled(false);
        FragmentManager fragmentManager = mParentFragment.getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);

        CameraActivityElementFragment fragment = new CameraActivityElementFragment();
        fragment.setCloseListener(new ActivityElementFragment.CloseListener() {
            @Override
            public void onClose() {
                hideActivityFragment();
            }
        });
        Bundle bundle = new Bundle();
        // These four arguments tell the activity fragment which camera's history to load and how
        // to title it.
        bundle.putString("object_type", "camera");
        bundle.putString("object_id", mCamera.getId());
        bundle.putString("name", mCamera.getName());
        bundle.putString("navigation_type", mCamera.getNavigationType());

        fragment.setArguments(bundle);

        // The SLIDER tag must match the lookup in hideActivityFragment, or the fragment could not
        // be removed.
        transaction.replace(R.id.settings_content, fragment, "SLIDER");
        transaction.commit();
    }

    /**
     * Restores the action bar, indicator and paging. The remove is committed only when a SLIDER
     * fragment exists, so a call with nothing shown just restores the chrome.
     */
    public final void hideActivityFragment() {
        if (mParentFragment == null) {
            return;
        }

        ActionBar actionBar = ((BaseActivity)mParentFragment.getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        mParentFragment.setPagerIndicatorVisible(true);
        mParentFragment.setPagingEnabled(true);


        FragmentManager fragmentManager = mParentFragment.getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_bottom);

        Fragment activityFragment = fragmentManager.findFragmentByTag("SLIDER");
        if (activityFragment != null) {
            transaction.remove(activityFragment);
            transaction.commit();
        }
    }

    /**
     * Called from every constructor, so all three build the same child tree, inflated straight
     * into this layout, and wire the same listeners.
     */
    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.camera_view, this, true);

        mCameraImage = findViewById(R.id.camera_image);
        mAllActivity = findViewById(R.id.all_activity_button);
        mAllActivity.setContentDescription(getContext().getString(R.string.all_activity));
        mAllActivity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayActivityFragment();
            }
        });

        mOfflineText = findViewById(R.id.offline);
        mOfflineBackground = findViewById(R.id.offline_bg);

        mTimeStamp = findViewById(R.id.timestamp);

        mMiddleStripContainer = findViewById(R.id.middle_strip);
        mRightSeparator = findViewById(R.id.separator2);


        mPlayButton = findViewById(R.id.play_button);
        mPlayButton.setEnabled(true);
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoUri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, mVideoUri);
                    intent.setDataAndType(mVideoUri, "video/mp4");
                    // Without this check, a device with no app for video/mp4 would throw
                    // ActivityNotFoundException from startActivity.
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                }
            }
        });

        mSwitch = (WinkToggleButton) findViewById(R.id.camera_switch);
        mSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


                // toggle state
                mCamera.toggleCapturing();

                // update view to reflect state
                boolean on = !mCamera.isDropcam() || mCamera.getDisplayBooleanValue("capturing_video");
                setCameraViewState(on);

                // then send request
                mCamera.update(getContext(), new WinkDevice.ResponseHandler() {
                    @Override
                    public void onSuccess(CacheableApiElement element) {
                        // Hands the result to the handler's WinkDevice overload.
                        onSuccess((WinkDevice) element);
                    }
                    @Override
                    public void onFailure(Throwable error, String serverResponse) {
                        // on failure revert state
                        mCamera.toggleCapturing();
                        // Uses the same rule as the click path, so the switch matches the camera
                        // after the second toggle.
                        setCameraViewState(!mCamera.isDropcam() || mCamera.getDisplayBooleanValue("capturing_video"));
                        Utils.showToast(getContext(), R.string.failure_server);
                    }
                });
            }
        });
    }


    /**
     * A null camera leaves the view exactly as it was.
     */
    public void setCamera(Camera camera, BaseDevicePagerFragment parentFragment) {
        if (camera == null) {
            return;
        }
        mCamera = camera;
        mParentFragment = parentFragment;

        // A camera with no connection field counts as connected, because the default here is true.
        boolean isConnected = mCamera.getDisplayBooleanValue("connection", true);

        if (!isConnected) {
            disableCamera();
        } else {
            // For example, a Dropcam with capturing_video false gets the capture-off overlay, and
            // updateCameraImage then returns at its capturing check, keeping the current picture.
            boolean isToggleOn = !mCamera.isDropcam() || mCamera.getDisplayBooleanValue("capturing_video");
            setCameraViewState(isToggleOn);
            updateCameraImage();
        }

        // Nothing in this class makes the activity button visible again.
        if (parentFragment.isKioskMode()) {
            mAllActivity.setVisibility(GONE);
        }

        // INVISIBLE keeps the layout space. For example, an Arlo camera, or any camera without a
        // capturing_video field, hides both the switch and its separator.
        int visibility = (mCamera.isArlo() || !mCamera.supportsField("capturing_video")) ? INVISIBLE : VISIBLE;
        mSwitch.setVisibility(visibility);
        mRightSeparator.setVisibility(visibility);

    }

    /**
     * The pager fragment calls this every 20 seconds and on page selection. Nothing loads without
     * a connection, and Ring and Arlo take the activity-based path.
     */
    public void updateCameraImage() {
        if (mCamera == null || !mCamera.hasConnection(WinkAPI.getContext())) {
            return;
        }

        if (mCamera.isRing() || mCamera.isArlo()) {
            updateRingArloVideo();
        } else {
            mPlayButton.setVisibility(GONE);

            // A non-capturing camera keeps whatever image it already shows.
            if (!mCamera.getDisplayBooleanValue("capturing_video")) {
                return;
            }

            final String imageUrl = mCamera.getCurrentImageUrl(getContext());
            if (mParentFragment == null || mParentFragment.getActivity() == null) {
                return;
            }
            // Moves the Glide request and text updates onto the main thread, whatever thread calls
            // this method.
            mParentFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTimeStamp.setText(R.string.loading);
                    // With memory and disk caching off, each refresh fetches a new snapshot. Using
                    // the current drawable as placeholder keeps the old frame on screen until the
                    // new one arrives, and dontAnimate stops a cross-fade.
                    Glide.with(getContext())
                            .load(GlideUtil.getGlideUrlWithAuthHeaders(imageUrl))
                            .apply(new RequestOptions().skipMemoryCache(true)
                                    .placeholder(mCameraImage.getDrawable())
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .dontAnimate()).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    mTimeStamp.setText(R.string.no_image_available);
                                    mCapturedImage=false;
                                    // Returning true marks the failure as handled, so Glide does
                                    // not change the target and the previous frame stays.
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // The stamp is the local time the image arrived, formatted
                                    // like "3:07:45 PM PST", not a capture time from the server.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm:ss a z");
                                    mTimeStamp.setText(simpleDateFormat.format(new Date().getTime()));
                                    mCapturedImage=true;
                                    // Returning false lets Glide put the drawable into
                                    // mCameraImage as usual.
                                    return false;
                                }
                            }).into(mCameraImage);
                }
            });

        }
    }

    /**
     * The device-type picture is shown first. It is then replaced once the request for up to 20
     * "reading" activity entries for this camera returns with a usable event.
     */
    public final void updateRingArloVideo() {
        mCameraImage.setImageResource(DeviceType.getSelectionRes(mCamera));

        ActivityElement.fetchActivitiesWithLimitAndCategoriesForDevice(getContext(), "cameras", mCamera.getId(), 0L, 20, new String[]{"reading"}, new ActivityElement.ListResponseHandler() {
            @Override
            public void onSuccess(List<ActivityElement> response) {

                // The response may arrive after the page's context is gone, so views are not
                // touched then.
                if (!Utils.isContextValid(getContext())) {
                    return;
                }

                // Filters lazily and keeps the response order, so only the first entry with
                // animated media is used.
                Iterator<ActivityElement> iterator = Iterables.filter(response, new Predicate<ActivityElement>() {
                    @Override
                    public boolean apply(ActivityElement eventMonitor) {
                        return eventMonitor.hasMediaAnimatedUrl();
                    }
                }).iterator();

                if (iterator.hasNext()) {
                    ActivityElement event = iterator.next();
                    // If the chosen entry lacks context or an animated URL, nothing changes and
                    // the timestamp keeps its earlier text.
                    if (event != null && event.getContext() != null && event.getContext().media_animated_url != null) {
                        if (!mParentFragment.isKioskMode()) {
                            mPlayButton.setVisibility(VISIBLE);
                        }

                        if (event.getContext().media_url != null) {
                            // This still frame replaces the device-type picture; it loads the
                            // plain URL without the auth headers used for snapshots.
                            Glide.with(getContext()).load(event.getContext().media_url).into(mCameraImage);
                        }

                        mVideoUri = Uri.parse(event.getContext().media_animated_url);

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy 'at' h:mm:ss a");
                        // getCreatedAt is read as seconds, so it is multiplied by 1000 to get
                        // milliseconds; for example, 1500.25 becomes 1500250 ms.
                        mTimeStamp.setText(simpleDateFormat.format(new Date((long) (event.getCreatedAt() * 1000.0)).getTime()));
                    }
                } else {
                    mTimeStamp.setText(R.string.no_video_available);

                }
            }
        });
    }
}
