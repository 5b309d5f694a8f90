/*
 * Builds a lights onboarding slideshow whose pages depend on the devices being onboarded. onCreate
 * scans mDevices into capability flags. The adapter's getCount turns those flags into a run of
 * consecutive page positions and returns their total. getItem compares the requested position with
 * each stored position to build a video page, an image page or the closing coachmark page. Because
 * getItem relies on the positions getCount assigns, the flags must be set before the adapter is
 * counted.
 */
package com.norrefen.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.core.onboarding.BaseOnboardingSlideshowFragment;
import com.ralrevik.android.wink.core.onboarding.OnBoardVideoView;
import com.ralrevik.android.wink.core.onboarding.OnBoardingBasePagerAdapter;
import com.ralrevik.android.wink.core.ui.OnboardingView;
import com.ralrevik.android.wink.core.util.Utils;

public class LightsOnboardingFragment extends BaseOnboardingSlideshowFragment {

    /**
     * Capability flags, all false until onCreate sets them. Any one matching device sets a flag,
     * and nothing resets it afterwards.
     */
    public boolean mIsBinarySwitch = false;
    public boolean mIsOutlink = false;
    public boolean mIsIHome = false;
    public boolean mIsLightBulb = false;
    public boolean mSupportsColor = false;
    public boolean mSupportsColorTemperature = false;

    @Override
    public OnBoardingBasePagerAdapter getSlideAdapter() {
        return new SlideAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each device counts as a switch or a bulb by its type, and a mixed list can set both
        // groups of flags. Outlink and iHome are only checked on switches.
        for (WinkDevice device : mDevices) {
            if (device instanceof BinarySwitch) {
                mIsBinarySwitch = true;
                if (device.isOutlinkDevice()) {
                    mIsOutlink = true;
                }
                if (device.isIHomeSwitch()) {
                    mIsIHome = true;
                }
            } else if (device instanceof LightBulb) {
                mIsLightBulb = true;
                // Color temperature is detected through the supported field name, and color
                // through supportsColor.
                if (device.supportsField("color_temperature")) {
                    mSupportsColorTemperature = true;
                }
                if (device.supportsColor()) {
                    mSupportsColor = true;
                }
            }
        }
    }

    /**
     * Holds the page position of each possible slide, where a slide that is not shown keeps -1.
     */
    public class SlideAdapter extends OnBoardingBasePagerAdapter {

        public int mWelcomeIndex;
        public int mPressAndHoldIndex;
        public int mOutlink1Index;
        public int mOutlink2Index;
        public int mDragToDimIndex;
        public int mColorTemperatureIndex;
        public int mColorIndex;
        public int mPressAndHoldBrightnessOnlyIndex;
        public int mCoachmarksIndex;

        private SlideAdapter() {}

        @Override
        public int getCount() {
            // Every position is reset to -1 first: pages are numbered from 0 up, so a -1 can never
            // match a requested position.
            mWelcomeIndex = mPressAndHoldIndex = mOutlink1Index = mOutlink2Index = mDragToDimIndex
                    = mColorTemperatureIndex = mColorIndex = mPressAndHoldBrightnessOnlyIndex =
                    mCoachmarksIndex = -1;

            // Positions are handed out in a fixed order: welcome, then either the bulb pages or
            // the switch press-and-hold page, then the two outlink pages, and coachmarks last.
            int currIndex = 0;
            mWelcomeIndex = currIndex++;

            // The bulb branch wins over the switch branch, so when both flags are set the switch
            // press-and-hold page is left out.
            if (mIsLightBulb) {
                mDragToDimIndex = currIndex++;

                // The brightness-only page appears only for bulbs that support neither color nor
                // color temperature.
                if (!mSupportsColorTemperature && !mSupportsColor) {
                    mPressAndHoldBrightnessOnlyIndex = currIndex++;
                }

                if (mSupportsColor) {
                    mColorIndex = currIndex++;
                }

                if (mSupportsColorTemperature) {
                    mColorTemperatureIndex = currIndex++;
                }

            } else if (mIsBinarySwitch) {
                mPressAndHoldIndex = currIndex++;
            }

            // The outlink pair is added outside the bulb/switch branch, and mIsOutlink is only
            // ever set from a switch.
            if (mIsOutlink) {
                mOutlink1Index = currIndex++;
                mOutlink2Index = currIndex++;
            }
            mCoachmarksIndex = currIndex++;

            // The next free index is the total. A bulb with color but no color temperature that is
            // not an outlink gives welcome 0, drag to dim 1, color 2, coachmarks 3, for a count of
            // 4. An outlink switch gives welcome 0, press and hold 1, outlink 2 and 3, coachmarks
            // 4, for a count of 5. The minimum is 2: welcome plus coachmarks.
            int count = currIndex;
            return count;
        }

        @Override
        public View getItem(ViewGroup container, int position) {

            // The context comes from the fragment's activity, not the container, and is null when
            // the fragment is not attached.
            Context context = LightsOnboardingFragment.this.getActivity();
            if (context == null) {
                return null;
            }
            OnboardingView onboardingView = null;
            OnBoardVideoView onBoardVideoView = null;
            View item = null;

            // Each branch matches the position against one stored index. Indices left at -1 never
            // match, so only the pages counted by getCount can be built.
            if (position == mWelcomeIndex) {
                // Welcome
                //video onboarding
                onBoardVideoView = new OnBoardVideoView(context);
                onBoardVideoView.setVideoResource(R.raw.lights_welcome);
                onBoardVideoView.setTitle(context.getString(R.string.lights_welcome_title));
                onBoardVideoView.setInfo(context.getString(R.string.lights_welcome_video));
                item = onBoardVideoView;
            } else if (position == mDragToDimIndex) {
                // Drag to Dim
                //video onboarding
                onBoardVideoView = new OnBoardVideoView(context);
                onBoardVideoView.setVideoResource(R.raw.lights_drag_to_brightness);
                onBoardVideoView.setTitle(context.getString(R.string.lights_brightness_title));
                onBoardVideoView.setInfo(context.getString(R.string.lights_brightness_video));
                item = onBoardVideoView;
            } else if (position == mPressAndHoldIndex) {
                // Press and Hold
                //video onboarding
                onBoardVideoView = new OnBoardVideoView(context);
                onBoardVideoView.setVideoResource(R.raw.lights_press_hold);
                onBoardVideoView.setTitle(context.getString(R.string.press_and_hold_onboarding_title));
                onBoardVideoView.setInfo(context.getString(R.string.lights_press_hold_video));
                item = onBoardVideoView;
            } else if (position == mOutlink1Index) {
                // Outlink
                //image onboarding
                onboardingView = new OnboardingView(context);
                // The two outlink pages are still images with text, unlike the video pages around
                // them.
                onboardingView.setImageResource(R.drawable.onboarding_outlink_1);
                onboardingView.setTitle(context.getString(R.string.outlink_1_title));
                onboardingView.setInfo(context.getString(R.string.outlink_1_info));
                item = onboardingView;
            } else if (position == mOutlink2Index) {
                // Outlink
                // image onboarding
                onboardingView = new OnboardingView(context);
                onboardingView.setImageResource(R.drawable.onboarding_outlink_2);
                onboardingView.setTitle(context.getString(R.string.outlink_2_title));
                onboardingView.setInfo(context.getString(R.string.outlink_2_info));
                item = onboardingView;
            } else if (position == mColorIndex) {
                // Color
                // video onboarding
                onBoardVideoView = new OnBoardVideoView(context);
                onBoardVideoView.setVideoResource(R.raw.lights_onboarding_color);
                onBoardVideoView.setTitle(context.getString(R.string.press_and_hold_onboarding_title));
                onBoardVideoView.setInfo(context.getString(R.string.lights_press_hold_color_video));
                item = onBoardVideoView;
            } else if (position == mColorTemperatureIndex) {
                // Color Temperature
                // video onboarding
                onBoardVideoView = new OnBoardVideoView(context);
                onBoardVideoView.setVideoResource(R.raw.lights_onboarding_color_temperature);
                onBoardVideoView.setTitle(context.getString(R.string.press_and_hold_lights_onboarding_title));
                onBoardVideoView.setInfo(context.getString(R.string.lights_press_hold_color_temperature_info));
                item = onBoardVideoView;
            } else if (position == mPressAndHoldBrightnessOnlyIndex) {
                // press and hold - brightness only
                // video onboarding
                onBoardVideoView = new OnBoardVideoView(context);
                onBoardVideoView.setVideoResource(R.raw.lights_onboarding_press_hold_brightness);
                onBoardVideoView.setTitle(context.getString(R.string.press_and_hold_onboarding_title));
                onBoardVideoView.setInfo(context.getString(R.string.lights_press_hold_brightness_info));
                item = onBoardVideoView;
            } else if (position == mCoachmarksIndex) {
                // The coachmark page fills its parent with zero margins and dismisses the
                // slideshow on any tap.
                ImageView imageView = new ImageView(context);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, 0, 0, 0);
                imageView.setLayoutParams(lp);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                // The file is chosen by priority: iHome first, then outlink, then any binary
                // switch, else the lights default. A list of bulbs only keeps the default.
                String coachmarkFile = "coachmarks_lights_android.png";

                if (mIsIHome) {
                    coachmarkFile = "coachmarks_iHome_plug_android.png";
                } else if (mIsOutlink) {
                    coachmarkFile = "coachmarks_outlink_android.png";
                } else if (mIsBinarySwitch) {
                    coachmarkFile = "coachmarks_lights_binary_android.png";
                }

                // Loaded by file name through the fragment's activity.
                Utils.loadCoachmark(getActivity(), coachmarkFile, imageView);
                item = imageView;
            }

            // Null when the position matches no stored index, for example a position at or beyond
            // getCount.
            return item;
        }
    }
}
