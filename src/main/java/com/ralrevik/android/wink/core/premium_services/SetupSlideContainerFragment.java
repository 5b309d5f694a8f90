/*
 * Hosts a single setup slide so one setting of an automation service can be edited on its own
 * page. Static starters put the slide type and the service into the arguments and open this
 * fragment in the generic wrapper activity with a title and a slide-in animation. onCreate builds
 * the slide from those arguments, and onCreateView places it, themes it and wires the submit
 * button. The slide reports the user's choice through the submit methods. Each one changes the
 * local model and sends it to Geppetto, finishing the slide on success and restoring the button on
 * failure. requestAdvanceToNextSlide closes the hosting activity, since there is no next slide
 * here.
 */
package com.ralrevik.android.wink.core.premium_services;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.premium_services.setup_flow.DeviceFilter;
import com.ralrevik.android.wink.core.premium_services.setup_flow.SetupFlowFactory;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.SetupSlide;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class SetupSlideContainerFragment extends BaseFragment implements SetupFlowFactory.SetupSlideContainer {

    /**
     * The model being edited, which each successful save replaces with the server's returned copy.
     */
    public AutomationService mAutomationService;

    /**
     * Looked up in onCreate from the automation service's id.
     */
    public PremiumService mPremiumService;

    /**
     * Disabled on each click until validateCurrentSlide runs again from a failure callback.
     */
    public Button mSubmitButton;

    /**
     * Created in onCreate, before any view exists, and added to the layout in onCreateView.
     */
    public SetupSlide mInnerSlide;

    /**
     * A failed volume, timing or favorite update keeps the slide with the user's choice, and the
     * button comes back for another try.
     */
    public final ErrorCallback mSaveErrorCallback = new ErrorCallback() {
        @Override
        public void error(Response response, Throwable throwable) {
            // The toast and the button state need the fragment's context and views, so both are
            // skipped once the fragment is no longer present.
            if (isPresent()) {
                Utils.showToast(getContext(), R.string.unexpected_error);
                validateCurrentSlide();
            }
        }
    };

    /**
     * The keys "slide_type" and "automation_service" are the ones onCreate reads back. Every
     * starter below fills both.
     */
    public static void startWithLocationSlide(Context context, AutomationService automationService) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("slide_type", SetupSlide.SlideContentType.LOCATION);
        arguments.putSerializable("automation_service", automationService);

        String pageTitle = context.getString(R.string.location);

        // Slide in animation from right
        arguments.putInt("extra_entrance_animation", R.anim.slide_in_right);

        GenericFragmentWrapperActivity.startWithFragment(
                context, SetupSlideContainerFragment.class, arguments, pageTitle);
    }

    public static void startWithTimingSlide(Context context, AutomationService automationService) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("slide_type", SetupSlide.SlideContentType.TIMING);
        arguments.putSerializable("automation_service", automationService);

        String pageTitle = context.getString(R.string.timing);

        // Slide in animation from right
        arguments.putInt("extra_entrance_animation", R.anim.slide_in_right);

        GenericFragmentWrapperActivity.startWithFragment(
                context, SetupSlideContainerFragment.class, arguments, pageTitle);
    }

    /**
     * isForVolume selects the Sonos device slide with the speakers title. Otherwise the device
     * slide is used, titled "manage device alerts" for home_alerts and "lights" for any other
     * service.
     */
    public static void startWithDeviceSelectionSlide(Context context, AutomationService automationService, boolean isForVolume) {
        Bundle arguments = new Bundle();

        String title;
        if (isForVolume) {
            arguments.putSerializable("slide_type", SetupSlide.SlideContentType.SONOS_DEVICE);
            title = context.getString(R.string.speakers);
        } else {
            arguments.putSerializable("slide_type", SetupSlide.SlideContentType.DEVICE);
            title = context.getString(R.string.manage_device_alerts);
            if (!"home_alerts".equals(automationService.getId())) {
                title = context.getString(R.string.lights);
            }
        }
        arguments.putSerializable("automation_service", automationService);

        // Slide in animation from right
        arguments.putInt("extra_entrance_animation", R.anim.slide_in_right);

        GenericFragmentWrapperActivity.startWithFragment(
                context, SetupSlideContainerFragment.class, arguments, title);
    }

    public static void startWithFavoritesSelectionSlide(Context context, AutomationService automationService) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("slide_type", SetupSlide.SlideContentType.FAVORITES);
        arguments.putSerializable("automation_service", automationService);

        String title = context.getString(R.string.favorites);

        // Slide in animation from right
        arguments.putInt("extra_entrance_animation", R.anim.slide_in_right);

        GenericFragmentWrapperActivity.startWithFragment(
                context, SetupSlideContainerFragment.class, arguments, title);
    }

    public static void startWithVolumeSelectionSlide(Context context, AutomationService automationService) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("slide_type", SetupSlide.SlideContentType.VOLUME);
        arguments.putSerializable("automation_service", automationService);

        String pageTitle = context.getString(R.string.volume);

        // Slide in animation from right
        arguments.putInt("extra_entrance_animation", R.anim.slide_in_right);

        GenericFragmentWrapperActivity.startWithFragment(
                context, SetupSlideContainerFragment.class, arguments, pageTitle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The arguments must hold both keys a starter puts. The fields are set before
        // super.onCreate so the slide exists before the base class runs.
        Bundle arguments = getArguments();
        mAutomationService = (AutomationService) arguments.getSerializable("automation_service");
        mPremiumService = PremiumService.getPremiumServiceById(getContext(), mAutomationService.getId());
        SetupSlide.SlideContentType slideType = (SetupSlide.SlideContentType) arguments.getSerializable("slide_type");
        mInnerSlide = SetupFlowFactory.getSlideForService(getContext(), this, mAutomationService, slideType);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_device_selection, null);

        mSubmitButton = (Button) layout.findViewById(R.id.submit_button);

        // The button is disabled right after submit so a second tap cannot send a duplicate
        // request while the first is in flight.
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInnerSlide.submit();
                mSubmitButton.setEnabled(false);
            }
        });

        ViewGroup slideContainer = (ViewGroup) layout.findViewById(R.id.slide_container);

        // The slide's own title is cleared, and its body text size is set to 16.
        mInnerSlide.setTitle(null);
        mInnerSlide.getSlideBody().setTextSize(16);
        slideContainer.addView(mInnerSlide);

        // Only home_alerts keeps the default background, with dark slate text. Every other service
        // gets the premium blue theme.
        if (!"home_alerts".equals(mAutomationService.getId())) {
            setPremiumTheme(layout);
        } else {
            mInnerSlide.setTextColorRes(R.color.wink_med_dark_slate);
        }

        // Sets the button's starting state from the freshly built slide.
        validateCurrentSlide();

        return layout;
    }

    /**
     * Needs mSubmitButton already assigned and a hosting activity that is a BaseActivity.
     */
    public final void setPremiumTheme(View layout) {
        PremiumServicesDisplayUtils.setPremiumToolbar((BaseActivity) getActivity());
        layout.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.wink_blue));
        layout.findViewById(R.id.premium_texture).setVisibility(View.VISIBLE);
        mSubmitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_outline_rounded_button));
        mSubmitButton.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void submitVolume(int volume) {
        // The local model is changed before the request. On success it is replaced by the returned
        // copy, and the slide finishes only if the fragment is still present. On failure it keeps
        // the choice, which the slide still shows and another try sends again.
        mAutomationService.group_volume = volume;

        Geppetto.getInstance().updateVolume(mAutomationService, new Callback<AutomationService>() {
            @Override
            public void update(AutomationService object) {
                if (isPresent()) {
                    mAutomationService = object;
                    finishCurrentSlide();
                }
            }
        }, mSaveErrorCallback);
    }

    /**
     * Follows the same order as submitVolume. The recurrence is set locally, sent, and on success
     * the model is replaced and the slide finished.
     */
    @Override
    public void submitTiming(String recurrence) {
        mAutomationService.recurrence = recurrence;
        Geppetto.getInstance().updateRecurrence(mAutomationService, new Callback<AutomationService>() {
            @Override
            public void update(AutomationService object) {
                if (isPresent()) {
                    mAutomationService = object;
                    finishCurrentSlide();
                }
            }
        }, mSaveErrorCallback);
    }

    /**
     * The favorite ids string is stored unchanged on the model before the update is sent.
     */
    @Override
    public void submitFavorite(String favoriteIds) {
        mAutomationService.favorite_id = favoriteIds;

        Geppetto.getInstance().updateFavorite(mAutomationService, new Callback<AutomationService>() {
            @Override
            public void update(AutomationService object) {
                if (isPresent()) {
                    mAutomationService = object;
                    finishCurrentSlide();
                }
            }
        }, mSaveErrorCallback);
    }

    /**
     * The saved list is the selected members plus existing members whose device fails the filter.
     * Existing members that pass it but were not selected are dropped, and so are members whose
     * object cannot be retrieved. For example, with existing A (passes) and B (fails), and [C]
     * selected, the result is [C, B].
     */
    @Override
    public void submitMembers(List<Member> members, DeviceFilter filter) {
        List<Member> membersThatDontMeetFilter = new ArrayList<>();

        // This scan has to read the old list, so it must run before the list is cleared below.
        for (Member member : mAutomationService.getMembers()) {
            ObjectWithState objectWithState = member.retrieveObject();
            // Each retrieved object is cast to WinkDevice before the filter checks it.
            if (objectWithState != null && !filter.passesAllFilters((WinkDevice) objectWithState)) {
                membersThatDontMeetFilter.add(member);
            }
        }

        // The model's own member list is edited in place, so the local model already holds the new
        // selection before the request is sent.
        mAutomationService.getMembers().clear();
        mAutomationService.getMembers().addAll(members);
        mAutomationService.getMembers().addAll(membersThatDontMeetFilter);

        Geppetto.getInstance().updateMembers(mAutomationService, new Callback<AutomationService>() {
            @Override
            public void update(AutomationService object) {
                if (isPresent()) {
                    mAutomationService = object;
                    finishCurrentSlide();
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable throwable) {
                // A 400 response shows the server's message, any other failure a general one. The
                // button comes back for another try.
                if (response != null && response.code() == 400) {
                    Utils.showToast(getContext(), response.message());
                } else {
                    Utils.showToast(getContext(), R.string.unexpected_error);
                }
                if (isPresent()) {
                    validateCurrentSlide();
                }
            }
        });
    }

    /**
     * Hands control to the slide, which decides what happens after a successful save.
     */
    public void finishCurrentSlide() {
        mInnerSlide.finishSlide();
    }

    @Override
    public void requestAdvanceToNextSlide() {
        // Closes the wrapper activity only while the fragment is still attached.
        if (isPresent()) {
            getActivity().finish();
        }
    }

    @Override
    public void validateCurrentSlide() {
        // A slide that cannot submit leaves the button disabled at 0.4 alpha. INVISIBLE rather
        // than GONE keeps the button's space in the layout when the slide hides it.
        final boolean canSubmit = mInnerSlide.canSubmit();
        mSubmitButton.setEnabled(canSubmit);
        mSubmitButton.setAlpha(canSubmit ? 1f : 0.4f);
        mSubmitButton.setVisibility(mInnerSlide.shouldShowButton() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void enableService() {
    }

    @Override
    public PremiumService getPremiumService() {
        return mPremiumService;
    }

    @Override
    public void exitFromFlow() {
    }

    @Override
    public void setFavorites(boolean isForFavorites) {
    }
}
