/*
 * Builds a slideshow dialog that announces services, one slide per entry in the shared
 * mNewServices list. showAll queues every service for the signed-in user, showIfNeeded queues only
 * those whose per-user preference flag is not yet true, and showServiceFragment queues one given
 * service and sets mClickFromAd. Each of them then shows the dialog under the tag "whats_new" only
 * when getSlideCount() is above zero. The inner adapter reads mNewServices live for its count and
 * builds a WhatsNewView per position, choosing colors, background and buttons by the service's
 * type. Most button handlers set the service's preference flag to true, so a later showIfNeeded
 * skips that service.
 */
package com.norrefen.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.model.BundleService;
import com.ralrevik.android.wink.core.model.Hub2Service;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.model.WinkService;
import com.ralrevik.android.wink.core.onboarding.BaseOnboardingSlideshowFragment;
import com.ralrevik.android.wink.core.onboarding.OnBoardingBasePagerAdapter;
import com.ralrevik.android.wink.core.premium_services.PremiumServiceWizard;
import com.ralrevik.android.wink.core.provisioning_one_page.AddHubActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Slideshow that presents new services to the user.
 */
public class WhatsNewOnboardingFragment extends BaseOnboardingSlideshowFragment implements WinkCoreApplication.BaseWhatsNewFragment {

    public final String WINK_BRIGHT = "wink_bright";

    /**
     * Read by position in SlideAdapter; this class only appends to it, so each show call adds to
     * whatever earlier calls on the same instance left here.
     */
    public List<WinkService> mNewServices = new ArrayList<>();
    /**
     * Set only by showServiceFragment; a bundle slide checks it to decide whether to make the
     * pager indicator invisible.
     */
    public boolean mClickFromAd = false;

    @Override
    public OnBoardingBasePagerAdapter getSlideAdapter() {
        // The adapter holds no copy of the services; it reads mNewServices each time it is asked.
        return new SlideAdapter();
    }

    @Override
    public void showAll(Fragment fragment) {
        // With no signed-in user nothing is queued, and showInFragment then shows nothing unless
        // earlier calls left entries.
        User winkUser = User.retrieveAuthUser();
        if (winkUser != null) {
            List<WinkService> allServices = WinkService.allWinkServicesForUser(fragment.getActivity(), winkUser);
            mNewServices.addAll(allServices);
        }
        showInFragment(fragment);
    }

    @Override
    public void showIfNeeded(Fragment fragment, List<WinkDevice> devices) {
        // Per-user store in which a service's key set to true means the user has already handled
        // its slide.
        SharedPreferences sp = CacheableApiElement.getUserSpecificPrefs(fragment.getActivity());
        User winkUser = User.retrieveAuthUser();
        if (winkUser != null) {
            List<WinkService> allServices = WinkService.allWinkServicesForUser(fragment.getActivity(), winkUser);
            for (WinkService winkService : allServices) {
                // A missing key reads as false, so a service counts as new until a handler writes
                // true; with services A and B and only A's key true, only B is queued and one
                // slide shows.
                boolean preferenceExist = sp.getBoolean(winkService.getPrefencesKey(), false);
                if (!preferenceExist) {
                    mNewServices.add(winkService);
                }
            }
        }
        showInFragment(fragment);
    }

    /**
     * Uses the host fragment's child fragment manager, which ties the dialog to that fragment.
     */
    public final void showInFragment(Fragment fragment) {
        if (getSlideCount() > 0) {
            show(fragment.getChildFragmentManager(), "whats_new");
        }
    }

    @Override
    public void showServiceFragment(WinkService service, FragmentManager fragmentManager) {
        // Appended after anything already queued, so the advertised service is not necessarily the
        // first slide.
        mNewServices.add(service);
        mClickFromAd = true;
        showInFragment(fragmentManager);
    }

    /**
     * Same check as the Fragment overload, for callers that already hold a FragmentManager.
     */
    public final void showInFragment(FragmentManager fragmentManager) {
        if (getSlideCount() > 0) {
            show(fragmentManager, "whats_new");
        }
    }

    /**
     * Turns each queued service into a slide; the constructor is private, so only getSlideAdapter
     * creates one.
     */
    public class SlideAdapter extends OnBoardingBasePagerAdapter {

        private SlideAdapter() {

        }

        @Override
        public int getItemPosition(Object object) {
            // viewpager depends on this to be POSITION_NONE so that it can refresh stuff when the adapter is notified of a data change
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mNewServices.size();
        }

        @Override
        public View getItem(ViewGroup container, final int position) {
            // Without an attached activity no slide is built and null is returned.
            final Context context = getActivity();

            // our container may not be here, leave it alone
            if (context == null) {
                return null;
            }

            WhatsNewView wnv = new WhatsNewView(context);

            final WinkService service = mNewServices.get(position);
            // A service with its own icon view gets the textured look: a texture image inserted at
            // index 0 of the colored layout, which draws it beneath the other children, plus the
            // icon view stretched over the images layout.
            if (service.getWhatsNewIconView(getContext()) != null) {
                ImageView mPatternBackgroundImageView = new ImageView(getContext());
                mPatternBackgroundImageView.setImageResource(R.drawable.premium_texture);
                TypedValue typedValue = new TypedValue();
                // The opacity is stored as a dimension resource and read as a float through
                // TypedValue, with references resolved.
                getResources().getValue(R.dimen.premium_texture_opacity, typedValue, true);
                mPatternBackgroundImageView.setAlpha(typedValue.getFloat());
                mPatternBackgroundImageView.setScaleType(ImageView.ScaleType.CENTER);
                wnv.getColoredLayout().addView(mPatternBackgroundImageView, 0);

                wnv.getImagesLayout().addView(service.getWhatsNewIconView(getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                setPremiumTexture(wnv);


                wnv.getImagesLayout().addView(service.getWhatsNewIconView(getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            }

            // Only the middle icon slot is filled; setIcons hides slots given 0, so the first and
            // third are always hidden here.
            wnv.setIcons(0, service.getIconRes(), 0);

            // premium
            boolean premium = service instanceof PremiumService;
            // Premium services supply their own color ids (one gives a solid color, two a
            // gradient); every other type gets a single blue.
            if (premium) {
                int[] colors = ((PremiumService) service).getBackgroundRes();
                wnv.setColoredLayoutColorRes(colors);

            }else {
                int[] colors = new int[]{R.color.wink_blue};
                wnv.setColoredLayoutColorRes(colors);
            }

            // A zero title resource hides the header line; the main title still comes from
            // getTitleRes.
            if(service.getWhatsNewTitleRes() == 0){
                wnv.setWhatsNewTitleHidden(true);
            }

            wnv.setTitle(service.getTitleRes());
            wnv.setDescription(service.getWhatsNewDescriptionRes());
            wnv.setDescriptionColor(R.color.wink_dark_slate);

            // Shared defaults for every slide; the type branches below override the ones they
            // need.
            wnv.getDescription().setVisibility(View.VISIBLE);
            wnv.setSeparatorLineHidden(true);
            wnv.setVerticalButtonsHidden(true);


            wnv.setHeaderTwoHidden(true);
            wnv.setButtonsLayoutHidden(false);
            wnv.setCloseBundleBtnHidden(true);

            // Dismiss label default; Hub2 slides switch it to "no thanks" and plain slides to "got
            // it", while premium and bundle slides keep "later".
            int okRes = R.string.later;
            if (premium) {
                // premium
                wnv.setActionButtonHidden(false);
                wnv.setActionButtonTextRes(R.string.learn_more);
                // Marks the service as seen before opening the premium wizard or settings, then
                // closes the slideshow.
                wnv.setActionButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences prefs = CacheableApiElement.getUserSpecificPrefs(context);
                        if (prefs != null) {
                            // apply() writes the flag in the background without blocking the
                            // click.
                            prefs.edit().putBoolean(service.getPrefencesKey(), true).apply();
                        }

                        PremiumServiceWizard.openWizardOrSettings(getActivity(), ((PremiumService) service));
                        dismiss();
                    }
                });
            } else if (service instanceof Hub2Service) {
                wnv.setActionButtonHidden(false);
                // Hub2 slides swap the blue colored layout for a full image background;
                // setColoredLayoutBackground hides the colored layout set above.
                wnv.setActionButtonColor(R.drawable.blue_button, ContextCompat.getColor(getContext(), R.color.white));
                wnv.setColoredLayoutBackground(R.drawable.whats_new_hub2);
                wnv.setActionButtonTextRes(R.string.upgrade);
                wnv.setActionButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences prefs = CacheableApiElement.getUserSpecificPrefs(context);

                        if (prefs != null) {
                            prefs.edit().putBoolean(service.getPrefencesKey(), true).apply();
                        }

                        // Opens the product page in the in-app web view after the flag is written,
                        // then dismisses.
                        WebviewActivity.open(getActivity(), "http://www.vendor.example/products/hub-2/?utm_source=Android%20App&utm_medium=What%27s%20New%20Slide%20WH2", getString(R.string.wink_bright), false);
                        dismiss();
                    }
                });
                okRes = R.string.no_thanks;
            } else if (service instanceof BundleService) {
                // Bundle slides show the second header, hide the normal button row and use the
                // vertical buy and connect buttons plus a close button instead.
                wnv.setHeaderTwoHidden(false);
                wnv.setButtonsLayoutHidden(true);
                wnv.setColoredLayoutBackground(R.drawable.bundle_hero_medium);
                wnv.setDescriptionColor(R.color.wink_med_slate_70);
                wnv.setSeparatorLineHidden(false);

                // Moves the title beneath the background image view in the RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // place the title below the background image
                layoutParams.addRule(RelativeLayout.BELOW, R.id.background_image);
                wnv.getTitle().setLayoutParams(layoutParams);


                wnv.setVerticalButtonsHidden(false);
                // Buying opens a web page but neither sets the flag nor dismisses, so the slide
                // stays up.
                wnv.setBuyBundleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        WebviewActivity.open(getActivity(), "https://www.vendor.example/products/bright-smart-lighting-essentials/?utm_source=Android%20App&utm_medium=Whats%20New%20Bright", getString(R.string.wink_bright), false);

                    }
                });
                // Connecting dismisses first, then starts the add-hub screen with a "whats_new"
                // extra; the flag is not written here.
                wnv.setConnectBundleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        Intent intent = new Intent(getActivity(), AddHubActivity.class);
                        intent.putExtra("whats_new", true);
                        getActivity().startActivity(intent);

                    }
                });
                wnv.setCloseBundleBtnHidden(false);
                // Closing dismisses and marks the service as seen, so showIfNeeded will not queue
                // it again.
                wnv.setCloseBundleBtnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();

                        SharedPreferences prefs = CacheableApiElement.getUserSpecificPrefs(context);
                        if (prefs != null) {
                            prefs.edit().putBoolean(service.getPrefencesKey(), true).apply();
                        }
                    }
                });

                // For an ad-triggered show or a single slide the indicator becomes INVISIBLE,
                // which keeps its layout space but draws nothing.
                if(mClickFromAd || getSlideCount()  == 1) {
                    mViewPagerIndicator.setShouldDisplay(true);
                    mViewPagerIndicator.setVisibility(View.INVISIBLE);
                }

            } else {
                // Plain services get no action button, only the dismiss button.
                wnv.setActionButtonHidden(true);
                okRes = R.string.got_it;
            }



            // ok button
            wnv.setDismissButtonTextRes(okRes);
            // Dismissing marks the current service as seen, then advances or closes the slideshow.
            wnv.setDismissButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SharedPreferences prefs = CacheableApiElement.getUserSpecificPrefs(context);
                    if (prefs != null) {
                        prefs.edit().putBoolean(service.getPrefencesKey(), true).apply();
                    }
                    nextSlideOrDismiss();
                }
            });

            // there's always a dismiss button
            wnv.setDismissButtonHidden(false);

            return wnv;
        }

        /**
         * Dismisses when the pager is on the last page, index getCount()-1 (index 2 with three
         * slides); from an earlier page the pager animates one index forward, e.g. 0 to 1.
         */
        public final void nextSlideOrDismiss() {
            if (mViewPager.getCurrentItem() == getCount()-1) {
                dismiss();
            }

            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        }

        /**
         * Adds a new centered texture image at index 0 of the colored layout, with its opacity
         * read from a dimension resource; each call adds another view.
         */
        public final void setPremiumTexture(WhatsNewView wnv) {
            ImageView mPatternBackgroundImageView = new ImageView(getContext());
            mPatternBackgroundImageView.setImageResource(R.drawable.premium_texture);
            TypedValue typedValue = new TypedValue();
            getResources().getValue(R.dimen.premium_texture_opacity, typedValue, true);
            mPatternBackgroundImageView.setAlpha(typedValue.getFloat());
            mPatternBackgroundImageView.setScaleType(ImageView.ScaleType.CENTER);
            wnv.getColoredLayout().addView(mPatternBackgroundImageView, 0);
        }
    }
}
