/*
 * Runs a paged, multi-step setup for one premium service feature. The fragment reads its Feature
 * and optional arguments, builds a list of slide views through SetupFlowFactory, and shows them in
 * a WinkViewPager whose adapter serves those slides directly. Slides report their input through
 * the container methods, which write it onto the shared AutomationService and either let the slide
 * finish or, on the second-to-last slide, start submission. Submission saves the automation
 * service through Geppetto, preceded by a free cashier purchase with retries unless mIsSonosFlow
 * is set, and then jumps to the final slide. Every page selection re-derives the action bar,
 * progress footer, submit button state and allowed swipe direction from the current slide.
 */
package com.ralrevik.android.wink.core.premium_services.setup_flow;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.InProgressMonitor;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.MobileDevice;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.DataWrapper;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.PurchaseRequest;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.Concierge;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.Persona;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.ProductHelpFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.premium_services.PremiumServiceFlowFragment;
import com.ralrevik.android.wink.core.premium_services.PremiumServiceWizard;
import com.ralrevik.android.wink.core.premium_services.ServicePurchase;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.ConfirmationSlide;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.FavoriteSelectionSlide;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.SetupSlide;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.SonosDetectedSlide;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.WinkViewPager;
import com.ralrevik.android.wink.core.util.Utils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Acts both as the container the slides call back into and as a page nested in a parent
 * premium-service pager; the anonymous listeners below read and write its public fields.
 */
public class SetupFlowFragment extends BaseFragment implements SetupFlowFactory.SetupSlideContainer, PremiumServiceFlowFragment.NestedPager {

    public static final Logger log = LoggerFactory.getLogger(SetupFlowFragment.class);

    /**
     * The resolved service description, the Geppetto service being configured by the slides, and
     * the feature being purchased; mAutomationService is replaced by the server's copy after each
     * successful update.
     */
    public PremiumService mPremiumService;
    public AutomationService mAutomationService;
    public Feature mFeature;

    public View mContentView;
    public WinkViewPager mViewPager;
    public SetupFlowPagerAdapter mPagerAdapter;
    public Button mSubmitButton;
    public View mProgressFooter;
    public TextView mProgressText;
    /**
     * Set through setFavorites; decides whether the favorite-selection slide shows its submit
     * button and step text.
     */
    public boolean mHasFavorites;
    public View mLayoutView;
    public View mBackgroundOverlay;
    public ImageView mHeaderLogo;
    public ConfigurableActionBar mActionBar;

    /**
     * Starts empty so the adapter reports zero pages until loadDataFromFeature fills it; each
     * entry is both a slide and the page view itself.
     */
    public List<SetupSlide> mSlides = new ArrayList<>();
    public PremiumServiceFlowFragment mParentPager;
    /**
     * True only when the arguments carry sonos_flow, so whenever it is set the arguments are known
     * to be non-null.
     */
    public boolean mIsSonosFlow;

    /**
     * Only the feature is stored here; the sonos_flow, sonos_provisioning and automationService
     * keys read later default to false or null unless a caller adds them to the arguments.
     */
    public static SetupFlowFragment newInstance(Feature feature) {
        Bundle extras = new Bundle();
        extras.putSerializable("extra_feature", feature);
        SetupFlowFragment fragment = new SetupFlowFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (null != args) {
            // The feature is required: loadDataFromFeature dereferences it without a check.
            mFeature = (Feature) args.getSerializable("extra_feature");
            mIsSonosFlow = args.getBoolean("sonos_flow");
            mAutomationService = (AutomationService) args.getSerializable("automationService");
        }

        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_setup_flow, container, false);
        mLayoutView = mContentView.findViewById(R.id.setup_flow_layout);
        mLayoutView.setOnFocusChangeListener(new DismissKeyboardFocusChangeListener());
        mBackgroundOverlay = mContentView.findViewById(R.id.background_overlay);

        // The adapter must exist before loadDataFromFeature runs, because that method calls
        // notifyDataSetChanged on it.
        mPagerAdapter = new SetupFlowPagerAdapter();
        mViewPager = (WinkViewPager)mContentView.findViewById(R.id.view_pager);
        mViewPager.setKeepScreenOn(true);
        mViewPager.setAdapter(mPagerAdapter);

        mHeaderLogo = (ImageView) mContentView.findViewById(R.id.header_logo);
        mSubmitButton = (Button) mContentView.findViewById(R.id.submit_button);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission is delegated to the slide on screen, which answers through container
                // callbacks such as submitVolume or enableService.
                SetupSlide currentSlide = mSlides.get(mViewPager.getCurrentItem());
                currentSlide.submit();
                Utils.hideKeyboard(getActivity());
            }
        });

        mProgressFooter = mContentView.findViewById(R.id.progress_footer);
        mProgressText = (TextView) mContentView.findViewById(R.id.progress_text);

        mViewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        SetupFlowFragment.this.refreshFlowUIFromSlide();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                }
        );

        // Loading comes before the refresh because configureActionBar reads mPremiumService and
        // both read the slide list set here.
        loadDataFromFeature();
        refreshFlowUIFromSlide();

        return mContentView;
    }

    public final void loadDataFromFeature() {
        // Resolves the service description from the feature's supported_feature string; when no
        // automation service came in the arguments, a new one is created from that service's
        // Geppetto id.
        mPremiumService = PremiumService.getPremiumServiceBySupportedFeature(getContext(), mFeature.supported_feature);

        if (mAutomationService == null) {
            mAutomationService = new AutomationService(mPremiumService.getGeppettoId());
        }

        if ("home_alerts".equals(mFeature.supported_feature)) {
            // Use a gradient background instead of the overlay
            int[] colors = mPremiumService.getBackgroundRes();
            // The service supplies two color resources: the first is drawn at the top and the
            // second at the bottom.
            GradientDrawable backgroundGradient = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{getResources().getColor(colors[0]), getResources().getColor(colors[1])});

            mLayoutView.setBackgroundDrawable(backgroundGradient);
            mBackgroundOverlay.setVisibility(View.GONE);
        }

        if (mIsSonosFlow) {
            EventBus.getDefault().post(new RequestListUpdateEvent("speaker"));
            // getArguments() is non-null here because mIsSonosFlow can only be true when arguments
            // were present.
            boolean sonosProvisioningFlow = getArguments().getBoolean("sonos_provisioning");
            mSlides = SetupFlowFactory.getSonosHomeSitterSlides(getContext(), this, mFeature, mAutomationService, sonosProvisioningFlow);
        } else {
            mSlides = SetupFlowFactory.getSlides(getContext(), this, mFeature, mAutomationService);
        }

        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and re-create
        // every page from the new list.
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the soft keyboard whenever the layout gains or loses focus.
     */
    public class DismissKeyboardFocusChangeListener implements View.OnFocusChangeListener {
        private DismissKeyboardFocusChangeListener() {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Utils.hideKeyboard(getActivity());
        }
    }

    /**
     * Called at creation and on each page selection; with an empty slide list only the action bar
     * and footer are updated and swiping is turned off.
     */
    public final void refreshFlowUIFromSlide() {
        configureActionBar();
        refreshProgressFooter();

        if (null != mSlides && mSlides.size() > 0) {
            int currentIndex = mViewPager.getCurrentItem();
            final SetupSlide currentSlide = mSlides.get(currentIndex);
            validateCurrentSlide();
            mViewPager.setAllowedSwipeDirection(currentSlide.getEnabledSwipeDirection());
        } else {
            mViewPager.setAllowedSwipeDirection(WinkViewPager.SwipeDirection.NONE);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InProgressMonitor.ProgressEvent event) {

        // The bar's spinner shows while at least one request is in flight; mActionBar is assigned
        // in configureActionBar, which first runs during onCreateView.
        boolean showProgress = event.mInFlightCount > 0;
        mActionBar.showProgress(showProgress);
    }

    @Override
    public void onDisplay() {

    }

    public final void refreshProgressFooter() {
        int currentPosition = mViewPager.getCurrentItem();
        // Short-circuiting matters: the slide is read only after the list is known to be
        // non-empty. A slide that opts out of flow progress hides the whole footer.
        if (null == mSlides || mSlides.size() <= 0 || !mSlides.get(currentPosition).shouldShowFlowProgress()) {
            mProgressFooter.setVisibility(View.GONE);
            return;
        }

        SetupSlide currentSlide = mSlides.get(currentPosition);

        // On the favorite-selection slide the button and step text stay hidden until a favorite
        // exists.
        if (currentSlide instanceof FavoriteSelectionSlide) {
            mSubmitButton.setVisibility(mHasFavorites ? View.VISIBLE : View.GONE);
            mProgressText.setVisibility(mHasFavorites ? View.VISIBLE : View.GONE);
        } else {
            mSubmitButton.setVisibility(View.VISIBLE);
            mProgressText.setVisibility(View.VISIBLE);
        }

        mProgressFooter.setVisibility(View.VISIBLE);

        // count is the number of step slides, leaving out confirmation and SonosDetectedSlide
        // pages; currentStep is how many of them lie at or before the current position. For slides
        // [A, B, Confirmation] at position 1, count and currentStep are both 2, giving step 2 of
        // 2; on the confirmation slide currentStep also stays 2.
        int count = 0;
        int currentStep = 0;
        for (int i = 0; i < mSlides.size(); i++) {
            if (!(mSlides.get(i) instanceof ConfirmationSlide) && !(mSlides.get(i) instanceof SonosDetectedSlide)) {
                count++;

                if (i <= currentPosition) {
                    currentStep = count;
                }
            }
        }
        // With a single step the step text is hidden and the button keeps whatever title it had
        // before.
        if (count > 1) {
            mProgressText.setText(getString(R.string.step_x_of_x, currentStep, count));
            mSubmitButton.setText(mSlides.get(currentPosition).getPrimaryButtonTitle());
        } else {
            mProgressText.setVisibility(View.GONE);
        }
    }

    public void configureActionBar() {
        // The bar is looked up and reset on each call, so the title and right button from a
        // previous slide are cleared before the current slide's settings are applied.
        mActionBar = (ConfigurableActionBar) mContentView.findViewById(R.id.custom_action_bar);
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(getString(mPremiumService.getTitleRes()));
        mActionBar.setRightVisible(false);
        mActionBar.setBackground(R.color.transparent);

        if (mSlides != null && mSlides.size() > 0) {
            final SetupSlide slide = mSlides.get(mViewPager.getCurrentItem());
            mActionBar.setLeftVisible(slide.displayCancelFlow());
            // Slides without a header title show the logo in place of the bar title.
            if (!slide.hasHeaderTitle()) {
                mActionBar.setTitle(null);
                mHeaderLogo.setVisibility(View.VISIBLE);
            } else {
                mHeaderLogo.setVisibility(View.GONE);
            }

            // The right button, hidden by default, becomes a Help entry on SonosDetectedSlide;
            // taps on it arrive in onDone.
            if (slide instanceof SonosDetectedSlide) {
                mActionBar.setRightVisible(true);
                mActionBar.setRightText(R.string.help);
            }
        } else {
            mActionBar.setLeftVisible(true);
        }

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {
            }

            @Override
            public void onCancel() {
                // finish only asks the activity to close, so the lines below still run; cancelling
                // on SonosDetectedSlide in the sonos_flow case records add_sonos_later in the
                // user-specific preferences.
                getActivity().finish();

                if (null == mSlides || mSlides.size() <= 0) {
                    return;
                }

                SetupSlide currentSlide = mSlides.get(mViewPager.getCurrentItem());
                if (mIsSonosFlow && currentSlide instanceof SonosDetectedSlide) {
                    CacheableApiElement.getUserSpecificPrefs(getContext()).edit().putBoolean("add_sonos_later", true).apply();
                }
            }

            @Override
            public void onDone() {
                if (null == mSlides) {
                    return;
                }

                // Help on SonosDetectedSlide in the sonos_flow case pushes product help, passing
                // the service's supported feature as upc_extra.
                SetupSlide currentSlide = mSlides.get(mViewPager.getCurrentItem());
                if (mIsSonosFlow && currentSlide instanceof SonosDetectedSlide) {
                    Bundle extras = new Bundle();
                    extras.putString("upc_extra", mPremiumService.getSupportedFeature());
                    Fragment helpFragment = new ProductHelpFragment();
                    helpFragment.setArguments(extras);
                    pushFragment(helpFragment);
                }
            }
        });
    }

    @Override
    public void setFavorites(boolean has) {
        mHasFavorites = has;
        refreshProgressFooter();
    }

    @Override
    public void enableService() {
        // Marks the service enabled and saves it; only a non-null reply replaces the local copy
        // and moves to the next slide, and no error callback is passed.
        mAutomationService.enabled = true;
        Geppetto.getInstance().updateEnabled(mAutomationService,
                new Callback<AutomationService>() {
                    @Override
                    public void update(AutomationService geppetto) {
                        if (null != geppetto) {
                            mAutomationService = geppetto;
                            advanceSlide();
                        }
                    }
                }, null);
    }

    @Override
    public void submitMembers(List<Member> members, DeviceFilter filter) {
        // Like the other submit methods below, this stores the slide's input on the shared
        // automation service and lets finishCurrentSlide choose between advancing and final
        // submission.
        mAutomationService.getMembers().addAll(members);
        finishCurrentSlide();
    }

    @Override
    public void submitVolume(int volume) {
        mAutomationService.group_volume = volume;
        finishCurrentSlide();
    }

    @Override
    public void submitFavorite(String favoriteId) {
        mAutomationService.favorite_id = favoriteId;
        finishCurrentSlide();
    }

    @Override
    public void exitFromFlow() {
        getActivity().finish();
    }

    @Override
    public void submitTiming(String recurrence) {
        mAutomationService.recurrence = recurrence;
        finishCurrentSlide();
    }

    @Override
    public void validateCurrentSlide() {
        final int currentIndex = mViewPager.getCurrentItem();
        // The button drops to 40% opacity when the slide cannot submit; the current index is read
        // without a check, so mSlides must be non-empty here.
        boolean canSubmit = mSlides.get(currentIndex).canSubmit();
        if (null != mSubmitButton) {
            mSubmitButton.setEnabled(canSubmit);
            mSubmitButton.setAlpha(canSubmit ? 1f : .4f);
        }

        mViewPager.setAllowedSwipeDirection(mSlides.get(mViewPager.getCurrentItem()).getEnabledSwipeDirection());
    }

    /**
     * Check if flow is complete before requesting final action(s)
     */
    public void finishCurrentSlide() {
        // Submission starts from the second-to-last slide so the last one can confirm it: with 4
        // slides, finishing index 2 submits and success jumps to index 3. The sonos_flow case
        // skips the cashier purchase.
        if (mViewPager.getCurrentItem() == mSlides.size() - 2) {
            // Last slide to finish, ready for submission!

            if (mIsSonosFlow) {
                purchaseComplete();
            } else {
                // Attempt free-purchase
                mCashierPurchaseRetries = 3;
                // Three retries after the first attempt allow up to four purchase requests.
                createFreePurchase();
            }
        } else {
            // Let the current slide finish itself
            SetupSlide currentSlide = mSlides.get(mViewPager.getCurrentItem());
            currentSlide.finishSlide();
        }
    }

    /**
     * Serves the slide views themselves as pages; each page's key object is its view, so
     * isViewFromObject is an identity test.
     */
    public class SetupFlowPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mSlides.size();
        }

        public View getView(ViewGroup container, int position) {
            View view = mSlides.get(position);
            return view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getView(container, position);

            if (view != null) {
                container.addView(view);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages, which
            // keeps the pager in step when mSlides is replaced.
            return POSITION_NONE;
        }
    }

    @Override
    public PremiumService getPremiumService() {
        return mPremiumService;
    }

    public void advanceSlide() {

        // From the last page the flow ends by opening the service's wizard or settings and closing
        // the activity; otherwise it moves one page on, which fires onPageSelected and refreshes
        // the UI.
        if (mViewPager.getCurrentItem() == mPagerAdapter.getCount() - 1) {
            PremiumServiceWizard.openWizardOrSettings(getContext(), mPremiumService, true);
            getActivity().finish();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void setParentPager(PremiumServiceFlowFragment fragment) {
        mParentPager = fragment;
    }

    /**
     * Remaining retries for the free purchase: set to 3 before the first attempt and decremented
     * before each retry.
     */
    public int mCashierPurchaseRetries;
    /**
     * UUID of the last failed purchase listed in an error body; it is sent as idempotency_key on
     * later requests so the server can match a retry to the earlier attempt.
     */
    public String mIdempotencyKey;

    public final void createFreePurchase() {
        PurchaseRequest request = new PurchaseRequest();
        PurchaseRequest.Options options = new PurchaseRequest.Options();

        options.feature_id = mFeature.feature_id;

        if (null != mIdempotencyKey) {
            options.idempotency_key = mIdempotencyKey;
        }

        request.options = options;

        // On success the premium terms of service are accepted with a default response handler,
        // and the flow moves on to purchaseComplete.
        ServicePurchase.createPurchase(getContext(), request, new Callback<Purchase>() {
            @Override
            public void update(Purchase purchase) {

                User.acceptTermsOfService(getContext(), "premium", new JsonResponseHandler());
                purchaseComplete();

            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable error) {
                // A failure with no response or no error body shows a general error message to
                // the user.
                if (null == response || null == response.errorBody()) {
                    Utils.showToast(getContext(), R.string.unexpected_error);
                    return;
                }

                try {

                    Gson gson = GsonSingle.getInstance();
                    Type objectType = new TypeToken<DataWrapper<List<Purchase>>>() {
                    }.getType();
                    // The error body is parsed as a wrapper holding purchases and error strings;
                    // reading the body can throw IOException, which is handled only by printing
                    // the stack trace.
                    DataWrapper<List<Purchase>> dataWrapper = gson.fromJson(response.errorBody().string(), objectType);

                    // The retry count is checked before the purchase data: counts run 3, 2, 1, 0,
                    // so the fourth failure shows the server's errors, one per line.
                    if (mCashierPurchaseRetries == 0) {
                        // Out of retries, show the errors
                        if (null != dataWrapper && null != dataWrapper.errors && dataWrapper.errors.length > 0) {
                            Utils.showToast(getContext(), TextUtils.join("\n", dataWrapper.errors), false);
                        }
                        return;
                    }

                    // A retry happens only when the body lists purchases; the last one's UUID
                    // becomes the key unless its status is valid, in which case any earlier key is
                    // kept.
                    if (null != dataWrapper && null != dataWrapper.data && dataWrapper.data.size() > 0) {
                        Purchase purchase = dataWrapper.data.get(dataWrapper.data.size() - 1);

                        if (null != purchase && !"valid".equals(purchase.getStatus())) {
                            mIdempotencyKey = purchase.getUUID();
                        }

                        mCashierPurchaseRetries--;
                        createFreePurchase();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void purchaseComplete() {

        // The final slide's index is captured before the asynchronous save; a non-null reply
        // stores the server's copy and jumps there.
        final int targetSlide = mSlides.size() - 1;

        // For home_alerts, enabling happens as part of this save instead of through enableService.
        if ("home_alerts".equals(mFeature.supported_feature)) {
            mAutomationService.enabled = true;
        }

        Geppetto.getInstance().updateAutomationService(mAutomationService, new Callback<AutomationService>() {
            @Override
            public void update(AutomationService geppetto) {
                if (null != geppetto) {
                    mAutomationService = geppetto;
                    mViewPager.setCurrentItem(targetSlide);
                } else {
                    Utils.showToast(getContext(), R.string.failure_general);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable error) {
                Utils.showToast(getContext(), R.string.unexpected_error);
            }
        });

        // The persona request goes out right after the update request, not in its callback, so it
        // does not wait for the save to succeed; it needs home_alerts, a stored mobile device id
        // of 0 or more, and a signed-in user with the multi_user flag.
        User currentUser = User.retrieveAuthUser();
        int mobileDeviceId = MobileDevice.getMobileIdPref(getContext());

        if ("home_alerts".equals(mFeature.supported_feature)) {
            if (mobileDeviceId > -1 && null != currentUser && currentUser.hasFeatureFlag("multi_user")) {
                createInitialDefaultPersona(currentUser, mobileDeviceId);
            }
        }
    }

    @Override
    public boolean handleBackPress() {
        // Returns false on the first slide so the host handles BACK; otherwise BACK is consumed,
        // stepping back one page or closing the activity when the current slide forbids going
        // back.
        int currentIndex = mViewPager.getCurrentItem();
        if (currentIndex == 0) {
            // Let the device handle the BACK press
            return false;
        }

        if (!mSlides.get(currentIndex).canNavigateBackwards()) {
            getActivity().finish();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        }
        return true;
    }

    @Override
    public void requestAdvanceToNextSlide() {
        advanceSlide();
    }

    public final void createInitialDefaultPersona(User user, int mobileDeviceId) {

        // Creates a persona from the user's id, this mobile device's id and the user's first name,
        // and stores the result in preferences; a failure shows a general error toast.
        Concierge.getInstance().createPersona(user.getUserId(), mobileDeviceId, user.getFirstName(), new Callback<Persona>() {
            @Override
            public void update(Persona persona) {
                Persona.setPersonaPref(getContext(), persona);
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable error) {
                Utils.showToast(getContext(), R.string.failure_general);
            }
        });
    }
}
