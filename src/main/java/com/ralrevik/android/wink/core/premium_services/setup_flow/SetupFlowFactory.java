/*
 * Builds the ordered setup slides for a premium service and, on demand, a single slide preloaded
 * with an automation's current settings. getSlides resolves a PremiumService from the feature or,
 * failing that, from the automation service id, then branches on its supported feature; other
 * feature values yield an empty list. getSonosHomeSitterSlides builds a speaker sequence that the
 * vacation-lights flow splices in when the account has Sonos and the user has Sonos home sitter.
 * getSlideForService rebuilds the whole list on each call and picks one slide by content type.
 * Every slide shares one context and one container, which receives the slides' listener callbacks.
 */
package com.ralrevik.android.wink.core.premium_services.setup_flow;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.speaker.SpeakerHousehold;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.ConfirmationSlide;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.DeviceSelectionSlide;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.FavoriteSelectionSlide;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.HomeLocationSlide;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.SetupSlide;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.SonosDetectedSlide;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.TimingSelectionSlide;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.VolumeSelectionSlide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetupFlowFactory {

    /**
     * One object implements every slide listener, so each slide constructor can take the same
     * container.
     */
    public interface SetupSlideContainer extends SetupSlide.SetupSlideListener,
            TimingSelectionSlide.TimingSelectionListener,
            DeviceSelectionSlide.DeviceSelectionListener,
            FavoriteSelectionSlide.FavoriteSelectionListener,
            VolumeSelectionSlide.VolumeSelectionListener{
    }

    /**
     * Returns the first slide whose class matches the requested content type, after copying the
     * automation's current selection into it, or null if none matches. Because the list is built
     * anew, each call returns a new slide instance.
     */
    public static SetupSlide getSlideForService(@NonNull Context context,
                                                @NonNull SetupSlideContainer container,
                                                @NonNull AutomationService automationService,
                                                @NonNull SetupSlide.SlideContentType type
    ) {
        // This overload passes a null feature, so the service is looked up by the automation
        // service's id.
        List<SetupSlide> setupSlides = SetupFlowFactory.getSlides(context, container, automationService);

        for (SetupSlide setupSlide : setupSlides) {
            // DEVICE takes the first DeviceSelectionSlide; in the vacation-lights list that is the
            // lights slide, which comes before the speaker slide.
            if ((SetupSlide.SlideContentType.DEVICE == type)
                    && (setupSlide instanceof DeviceSelectionSlide)) {

                if (automationService.getId().equals("vacation_lights")) {
                    ((DeviceSelectionSlide) setupSlide).setSelectedMembers(automationService.getLightMembers());
                }
                else {
                    ((DeviceSelectionSlide) setupSlide).setSelectedMembers(automationService.getMembers());
                }
            } else if ((SetupSlide.SlideContentType.LOCATION == type)
                    && (setupSlide instanceof HomeLocationSlide)) {
                // nothing to preselect on the location slide
            } else if ((SetupSlide.SlideContentType.TIMING == type)
                    && (setupSlide instanceof TimingSelectionSlide)) {
                // A service with no saved recurrence shows MIDNIGHT as selected.
                AutomationService.RecurrenceOption recurrenceOption = automationService.getRecurrenceOption();
                if (recurrenceOption == null) {
                    recurrenceOption = AutomationService.RecurrenceOption.MIDNIGHT;
                }

                ((TimingSelectionSlide) setupSlide).setSelectedRecurrenceOption(recurrenceOption);
            } else if ((SetupSlide.SlideContentType.SONOS_DEVICE == type)
                    && (setupSlide instanceof DeviceSelectionSlide)
                    && setupSlide.getSlideTag().equals("sounds")) {
                ((DeviceSelectionSlide) setupSlide).setSelectedMembers(automationService.getSonosMembers());
            }
            else if ((SetupSlide.SlideContentType.FAVORITES == type)
                    && (setupSlide instanceof FavoriteSelectionSlide)) {
                ((FavoriteSelectionSlide) setupSlide).setSelectedFavoriteOption(automationService.favorite_id);
            }
            else if ((SetupSlide.SlideContentType.VOLUME == type)
                    && (setupSlide instanceof VolumeSelectionSlide)) {
                ((VolumeSelectionSlide)setupSlide).setAutomationService(automationService);
            }
            else {
                // Non-matching slides are skipped; each matching branch, including the location
                // one that sets nothing, falls through to the return below. SONOS_DEVICE also
                // needs the tag "sounds", which in these lists only the speaker slide carries.
                continue;
            }

            return setupSlide;
        }

        // Reached when the flow has no slide of that type, e.g. TIMING for vacation lights, whose
        // list has no TimingSelectionSlide.
        return null;
    }

    public static List<SetupSlide> getSlides(@NonNull Context context, @NonNull SetupSlideContainer slideContainer,
                                             @NonNull AutomationService automationService) {
        return getSlides(context, slideContainer, null, automationService);
    }

    /**
     * is_layoff switches the detected-Sonos slide from a header-titled default to a prompt with
     * its own image, texts and two buttons. The order is detected-Sonos, speakers, favorite,
     * volume, confirmation.
     */
    public static List<SetupSlide> getSonosHomeSitterSlides(Context context, SetupSlideContainer slideContainer,
                                             @Nullable Feature feature, @NonNull AutomationService automationService,boolean is_layoff) {
        List<SetupSlide> setupSlides = new ArrayList<>();

        SonosDetectedSlide sonosDetectedSlide = (SonosDetectedSlide) new SonosDetectedSlide(context, slideContainer)
                .displayHeader(false).setHasHeaderTitle(!is_layoff);
        if(is_layoff){
            sonosDetectedSlide.setPrimaryButtonText(R.string.add_to_homesitter);
            sonosDetectedSlide.setSecondaryButton(R.string.add_later);
            sonosDetectedSlide.setImage(R.drawable.home_sitter_neighborhood);
            sonosDetectedSlide.setHeaderText(R.string.home_sitter);
            sonosDetectedSlide.setBodyText(R.string.add_sonos_homesitter);
            sonosDetectedSlide.setSubtitle(R.string.hello);
        }
        setupSlides.add(sonosDetectedSlide);

        // Shows only devices of type "speaker"; the "sounds" tag lets getSlideForService tell it
        // apart from other device selection slides.
        SetupSlide soundSlide = new DeviceSelectionSlide(
                context,
                slideContainer,
                new DeviceFilter().ofType(Arrays.asList("speaker")),
                false)
                .setTitle(context.getString(R.string.sounds)).setSlideTag("sounds");

        // The description depends only on whether a feature was given.
        soundSlide.setBodyText(context.getString(feature != null ? R.string.select_speakers_desc : R.string.select_speakers_desc2));

        setupSlides.add(soundSlide);

        setupSlides.add(new FavoriteSelectionSlide(context, slideContainer));

         VolumeSelectionSlide volumeSelectionSlide = new VolumeSelectionSlide(context, slideContainer);
         // Set here at creation, and set again by getSlideForService's VOLUME branch.
         volumeSelectionSlide.setAutomationService(automationService);
         setupSlides.add(volumeSelectionSlide);

        // Submits by default and shows no secondary button, so this confirmation offers a single
        // action.
        setupSlides.add(new ConfirmationSlide(context, slideContainer)
                .setDesiredButtonAction(ConfirmationSlide.ButtonAction.DEFAULT_SUBMIT)
                .setCenterBodyText(R.string.home_sitter_confirmation)
                .shouldShowSlideText(true)
                .shouldShowSecondaryButton(false)
                .setButtonText(context.getString(R.string.ok_got_it))
                .setIconRes(R.drawable.home_sitter_neighborhood)
                );
        return setupSlides;

    }

    /**
     * Either feature or automationService must be non-null: with feature null,
     * automationService.getId() is called. The feature path looks up by supported_feature, the
     * other by service id.
     */
    public static List<SetupSlide> getSlides(Context context, SetupSlideContainer slideContainer,
                                             @Nullable Feature feature, @Nullable AutomationService automationService) {
        List<SetupSlide> setupSlides = new ArrayList<>();
        PremiumService premiumService;

        if (feature != null) {
            premiumService = PremiumService.getPremiumServiceBySupportedFeature(context, feature.supported_feature);
        } else {
            premiumService = PremiumService.getPremiumServiceById(context, automationService.getId());
        }

        // The service title is filled into the location and lights prompts below.
        String featureName = context.getString(premiumService.getTitleRes());

        // Only three supported-feature values add slides; any other returns the empty list.
        switch(premiumService.getSupportedFeature()) {
            case "vacation_lights":

                // Opening slide explaining location use; it has no header title and shows the
                // cancel-flow option.
                ConfirmationSlide permissionSlide = new ConfirmationSlide(context, slideContainer)
                        .setCenterTitle(featureName)
                        .setCenterSubtitle(R.string.location)
                        .setCenterBodyText(R.string.location_education)
                        .shouldShowSlideText(true);

                setupSlides.add(permissionSlide.setIconRes(R.drawable.home_sitter_neighborhood)
                        .setButtonText(context.getString(R.string.ok_got_it))
                        .setTitle(null)
                        .setHasHeaderTitle(false)
                        .setShouldDisplayCancelFlow(true)
                        .setSlideTag("location_education")
                );

                setupSlides.add(new HomeLocationSlide(context, slideContainer).setBodyText(context.getString(R.string.which_location_for_x, featureName)));

                SetupSlide lightSlide = new DeviceSelectionSlide(
                        context,
                        slideContainer,
                        premiumService.getCompatibleDeviceFilter(),
                        false)
                        .setTitle(context.getString(R.string.lights)).setSlideTag("lights");

                // When a feature is given, the change-later sentence is appended after the lights
                // prompt, as in the porch-lights branch.
                if (feature == null) {
                    lightSlide.setBodyText(context.getString(R.string.which_lights_for_x, featureName));
                } else {
                    lightSlide.setBodyText(context.getString(R.string.which_lights_for_x, featureName) + " " + context.getString(R.string.you_can_always_change_later));
                }

                setupSlides.add(lightSlide);

                // Both checks must hold. The Sonos sequence is built with is_layoff false, and its
                // detected-Sonos and confirmation slides are dropped, so only the speaker,
                // favorite and volume slides land between the lights slide and the final
                // confirmation.
                if(SpeakerHousehold.hasSonosOnAccount() && User.retrieveAuthUser().hasSonosHomeSitter()) {
                    List<SetupSlide> speakerSlides = getSonosHomeSitterSlides(context, slideContainer, feature, automationService,false);
                    for (SetupSlide slide : speakerSlides) {
                        if(slide instanceof ConfirmationSlide || slide instanceof SonosDetectedSlide) {
                            continue;
                        } else {
                            setupSlides.add(slide);
                        }
                    }
                }

                // Final slide enables the service and also shows a secondary button.
                setupSlides.add(new ConfirmationSlide(context, slideContainer)  .setDesiredButtonAction(ConfirmationSlide.ButtonAction.ENABLE)
                        .setCenterBodyText(R.string.home_sitter_confirmation)
                        .shouldShowSlideText(true)
                        .shouldShowSecondaryButton(true)
                        .setIconRes(R.drawable.home_sitter_neighborhood)
                );

                break;

            case "porch_lights":

                // Same opening as vacation lights with the moonlight icon, but a timing slide
                // follows the lights slide instead of any Sonos slides.
                ConfirmationSlide locationPermissionSlide = new ConfirmationSlide(context, slideContainer)
                        .setCenterTitle(featureName)
                        .setCenterSubtitle(R.string.location)
                        .setCenterBodyText(R.string.location_education)
                        .shouldShowSlideText(true);

                setupSlides.add(locationPermissionSlide.setIconRes(R.drawable.moonlight_neighborhood)
                        .setButtonText(context.getString(R.string.ok_got_it))
                        .setTitle(null)
                        .setHasHeaderTitle(false)
                        .setShouldDisplayCancelFlow(true)
                        .setSlideTag("location_education")
                );

                setupSlides.add(new HomeLocationSlide(context, slideContainer).setBodyText(context.getString(R.string.which_location_for_x, featureName)));

                SetupSlide selectLightSlide = new DeviceSelectionSlide(
                        context,
                        slideContainer,
                        premiumService.getCompatibleDeviceFilter(),
                        false)
                        .setTitle(context.getString(R.string.lights)).setSlideTag("lights");

                if (feature == null) {
                    selectLightSlide.setBodyText(context.getString(R.string.which_lights_for_x, featureName));
                } else {
                    selectLightSlide.setBodyText(context.getString(R.string.which_lights_for_x, featureName) + " " + context.getString(R.string.you_can_always_change_later));
                }

                setupSlides.add(selectLightSlide);
                // The only timing slide in any flow, so a TIMING lookup finds a slide only for
                // this service.
                setupSlides.add( new TimingSelectionSlide(context, slideContainer));
                // Unlike the vacation-lights confirmation, no center body text is set.
                setupSlides.add(new ConfirmationSlide(context, slideContainer)
                        .setDesiredButtonAction(ConfirmationSlide.ButtonAction.ENABLE)
                        .shouldShowSlideText(true)
                        .setIconRes(R.drawable.moonlight_neighborhood)
                        .shouldShowSecondaryButton(true)
                );

                break;

            case "home_alerts":

                // Alerts flow is just two slides: device selection with the service's compatible
                // filter, then a confirmation.
                setupSlides.add(new DeviceSelectionSlide(context, slideContainer,
                        premiumService.getCompatibleDeviceFilter(),
                        false).setBodyText(context.getString(R.string.lookout_select_devices)));

                ConfirmationSlide lookOutConfirmation = new ConfirmationSlide(context, slideContainer)
                        .setIconRes(R.drawable.ic_lookout);

                // The primary button is recolored and the title, body and button text are set on
                // the slide object, so this confirmation does not use the centered-text setup the
                // other flows use.
                lookOutConfirmation.getPrimaryButton().setTextColor(ContextCompat.getColor(context, R.color.wink_blue));
                lookOutConfirmation.setTitle(context.getString(R.string.congratulations));
                lookOutConfirmation.setBodyText(context.getString(R.string.lookout_confirmation));
                lookOutConfirmation.setButtonText(context.getString(R.string.lookout_confirmation_button));

                setupSlides.add(lookOutConfirmation);
                break;
        }

        return setupSlides;
    }
}
