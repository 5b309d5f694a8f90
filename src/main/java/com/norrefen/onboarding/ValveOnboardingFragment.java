/*
 * Shows a single onboarding page that offers to enable a robot passed in as JSON. onCreate parses
 * the robot from the fragment arguments. The page's Activate button sets the robot's enabled state
 * and saves it, showing a spinner while the request runs and dismissing on success, while No
 * Thanks dismisses at once.
 */
package com.norrefen.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.onboarding.BaseOnboardingSlideshowFragment;
import com.ralrevik.android.wink.core.onboarding.OnBoardingBasePagerAdapter;

/**
 * Onboarding fragment for valves, offering to enable the auto-close robot.
 */

public class ValveOnboardingFragment extends BaseOnboardingSlideshowFragment {

    /**
     * Parsed in onCreate and changed in place when the user activates; the listener in getItem
     * relies on it being set first.
     */
    public Robot mAutoCloseRobot;

    public ValveOnboardingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the robot from the "auto_close_robot" argument as JSON with the shared Gson
        // instance, so the fragment must be created with that argument.
        mAutoCloseRobot = GsonSingle.getInstance().fromJson(getArguments().getString("auto_close_robot"), Robot.class);
    }

    public class SlideAdapter extends OnBoardingBasePagerAdapter {

        @Override
        public View getItem(ViewGroup container, int position) {

            Context context = container.getContext();
            if (context == null) {
                return null;
            }
            // Declared final so the response handler can reach it to switch its spinner on and
            // off.
            final ValveOnboardingView onboardingView = new ValveOnboardingView(getContext());
            onboardingView.setValveOnboardingViewListener(new ValveOnboardingView.ValveOnboardingViewListener() {
                @Override
                public void onActivate() {
                    // The enabled state is set on the local object before upsert sends it, and the
                    // spinner follows the request's start and finish callbacks.
                    mAutoCloseRobot.setState("enabled", true);
                    mAutoCloseRobot.upsert(getActivity(), new Robot.ResponseHandler() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            onboardingView.showProgress(false);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            onboardingView.showProgress(true);
                        }

                        // Only success closes the onboarding; no other callback here calls
                        // dismiss, so the page stays open otherwise.
                        @Override
                        public void onSuccess(Robot robot) {
                            dismiss();
                        }
                    });
                }

                @Override
                public void onNoThanks() {
                    dismiss();
                }
            });
            return onboardingView;
        }

        @Override
        public int getCount() {
            // A single page, so getItem does not look at position.
            return 1;
        }
    }

    @Override
    public OnBoardingBasePagerAdapter getSlideAdapter() {
        return new SlideAdapter();
    }

    @Override
    public void startAnimation(int position) {

    }
}
