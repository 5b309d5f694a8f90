package com.ralrevik.android.wink.core.premium_services.setup_flow.slides;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.SectionedListView;
import com.ralrevik.android.wink.core.ui.SliderView;
import com.ralrevik.android.wink.core.ui.WinkViewPager;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Arrays;

/**
 * Base view for a slide of a premium service setup flow: a header with a title and body text,
 * above an inner content section that is either a section list or a custom layout.
 */
public abstract class SetupSlide extends RelativeLayout {

    /**
     * The kind of content shown in the inner section below the title and body
     */
    public enum InnerContentType {
        SECTION_LIST,
        SWITCH_SECTION_LIST,
        CUSTOM_LAYOUT,
    }

    public enum SlideContentType {
        DEVICE,
        TIMING,
        LOCATION,
        SONOS_DEVICE,
        FAVORITES,
        VOLUME,

    }

    /**
     * Used for callbacks to the container of the slides when changes must propagate outside of
     * the view.
     */
    public interface SetupSlideListener {
        /**
         * @return The {@link PremiumService} the flow is working on.
         */
        public PremiumService getPremiumService();

        /**
         * Request to be advanced to the next slide
         */
        public void requestAdvanceToNextSlide();

        /**
         * Exit from the flow
         */
        public void exitFromFlow();

        public void validateCurrentSlide();

        public void enableService();
    }

    public boolean mShouldDisplayCancelFlow = true;
    public boolean mHasHeaderTitle = true;
    public TextView mSlideTitle;
    public TextView mSlideBody;
    public SetupSlideListener mSetupSlideListener;
    public LinearLayout mHeaderLayout;
    public SectionedListView mListView;
    public SliderView mSliderView;
    public SectionalAdapter mListAdapter;

    /**
     * Starts with only backwards swiping enabled; finishSlide adds the forward direction.
     */
    public WinkViewPager.SwipeDirection mEnabledSwipeDirection = WinkViewPager.SwipeDirection.LEFT;
    public String mSlideTag;

    public SetupSlide(Context context, SetupSlideListener listener) {
        super(context);

        // Attached to this view so the findViewById lookups below can see the inflated layout.
        // Like the other overridable calls here, it runs before any subclass field initializers or
        // constructor body.
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);

        setSetupSlideListener(listener);

        FrameLayout configSection = (FrameLayout) findViewById(R.id.config_section);
        // Must run before initInnerContent, which looks up the list and slider inside this inner
        // layout.
        LayoutInflater.from(getContext()).inflate(getInnerContentLayoutRes(),
                configSection, true);

        mSlideTitle = (TextView) findViewById(R.id.slide_title);
        mSlideBody = (TextView) findViewById(R.id.slide_body_text);
        mHeaderLayout = (LinearLayout) findViewById(R.id.header_layout);

        // The default texts are empty strings, not null, so the title stays visible unless a
        // subclass returns null.
        setTitle(getDefaultTitleText());
        setBodyText(getDefaultBodyText());
        mSlideTag = getDefaultSlideTag();
        // Runs from the base constructor, so initListAdapter and getSliderClickListener overrides
        // cannot rely on subclass fields yet.
        initInnerContent();
        setKeyboardOpenListener();
    }

    public abstract String getDefaultSlideTag();

    public boolean shouldShowButton() {
        return true;
    }

    public boolean shouldShowFlowProgress() {
        return true;
    }

    public boolean hasHeaderTitle() {
        return mHasHeaderTitle;
    }

    public String getDefaultTitleText() {
        return "";
    }

    public String getDefaultBodyText() {
        return "";
    }

    public String getPrimaryButtonTitle() {
        return getResources().getString(R.string.next);
    }

    /**
     * Backwards navigation is allowed while LEFT or ALL is enabled, so it is allowed by default.
     */
    public boolean canNavigateBackwards() {
        return mEnabledSwipeDirection == WinkViewPager.SwipeDirection.LEFT
                || mEnabledSwipeDirection == WinkViewPager.SwipeDirection.ALL;
    }

    public final void onSoftKeyboardShown(boolean isShowing) {
        mSlideBody.setVisibility(isShowing ? GONE : VISIBLE);
    }

    /**
     * Hides this slide's body while the on-screen keyboard is visible
     */
    public final void setKeyboardOpenListener() {
        final View activityRootView = findViewById(R.id.slide_layout);
        // This listener is never removed and fires on every layout pass of the tree.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A large gap between the window root and this slide is treated as the
                        // keyboard. For example, a 1920 px root and a 1000 px slide give 920 px,
                        // which exceeds 300 dp at 3x density (900 px).
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        onSoftKeyboardShown(heightDiff > Utils.pixelsFromDP(getContext(), 300.0f));
                    }
                }
        );
    }

    public boolean displayCancelFlow() {
        return mShouldDisplayCancelFlow;
    }

    /**
     * Allows swiping right to the next slide and asks the listener to advance to it
     */
    public void finishSlide() {
        // Adds RIGHT to the current direction rather than replacing it, so the pager permits the
        // forward move before advancing.
        setEnabledSwipeDirection(getEnabledSwipeDirection()
                .addDirection(WinkViewPager.SwipeDirection.RIGHT));
        getSetupSlideListener().requestAdvanceToNextSlide();
    }

    // This is the 'default' inner content type of the SetupSlide. Some slides shouldn't have the
    // standard section-list (i.e. custom layout). If it is a section content type (section list, or switch group)
    // then the remaining View methods do not have to be overridden
    public abstract InnerContentType getInnerContentType();

    /**
     * Custom layouts skip this entirely. Other types need section_list_view and group_slider in
     * the inner layout.
     */
    public final void initInnerContent() {
        if (InnerContentType.CUSTOM_LAYOUT != getInnerContentType()) {
            mListView = (SectionedListView) findViewById(R.id.section_list_view);
            mSliderView = (SliderView) findViewById(R.id.group_slider);
            if (InnerContentType.SWITCH_SECTION_LIST == getInnerContentType()) {
                // Needs mSliderView assigned above. The pill slider is shown only for the switch
                // type.
                setupPillSlider();
                mSliderView.setVisibility(View.VISIBLE);
            } else {
                mSliderView.setVisibility(View.GONE);
            }

            // The adapter doubles as the list's item click listener.
            mListAdapter = initListAdapter();

            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(mListAdapter);
            mListView.setChoiceMode(getChoiceMode());
        }
    }

    /**
     * Builds the adapter of the section list; none by default
     */
    public SectionalAdapter initListAdapter() {
        // By default the list is left without an adapter.
        return null;
    }

    /**
     * Choice mode of the section list; single choice by default
     */
    public int getChoiceMode() {
        return ListView.CHOICE_MODE_SINGLE;
    }


    /**
     * By default the slider options get no click listener.
     */
    public SliderView.OptionClickListener getSliderClickListener() {
        return null;
    }

    public SectionalAdapter getListAdapter() {
        return mListAdapter;
    }

    public WinkViewPager.SwipeDirection getEnabledSwipeDirection() {
        return mEnabledSwipeDirection;
    }

    public void setEnabledSwipeDirection(WinkViewPager.SwipeDirection swipeDirection) {
        mEnabledSwipeDirection = swipeDirection;
    }

    public String getSlideTag() {
        return mSlideTag;
    }

    public SetupSlideListener getSetupSlideListener() {
        return mSetupSlideListener;
    }

    public void setSetupSlideListener(SetupSlideListener listener) {
        mSetupSlideListener = listener;
    }

    /**
     * By default, submitting simply finishes the slide.
     */
    public void submit() {
        finishSlide();
    }

    /**
     * @return whether the slide may be submitted; always true by default
     */
    public boolean canSubmit() {
        return true;
    }


    // ************************** UI Changes ****************************//

    public TextView getSlideBody() {
        return mSlideBody;
    }

    public SliderView getSliderView() {
        return mSliderView;
    }

    public SectionedListView getListView() {
        return mListView;
    }

    public int getInnerContentLayoutRes() {
        return R.layout.setup_flow_config_section;
    }

    public int getLayoutRes() {
        return R.layout.setup_flow_sectioned_config_slide;
    }

    /**
     * In the case that a slide is not intended to have a top text header, it can be disabled here
     */
    public SetupSlide displayHeader(boolean shouldDisplayHeader) {
        mHeaderLayout.setVisibility(shouldDisplayHeader ? VISIBLE : GONE);
        return this;
    }

    public SetupSlide setTitle(String title) {
        // A null title hides the title view, while an empty string keeps it visible and blank.
        if (title != null) {
            mSlideTitle.setVisibility(VISIBLE);
            mSlideTitle.setText(title);
        } else {
            mSlideTitle.setVisibility(GONE);
        }
        return this;
    }

    public SetupSlide setHasHeaderTitle(boolean hasTitle) {
        mHasHeaderTitle = hasTitle;
        return this;
    }

    public SetupSlide setBodyText(String bodyText) {
        mSlideBody.setText(bodyText);
        return this;
    }

    public SetupSlide setShouldDisplayCancelFlow(boolean displayCancelFlow) {
        mShouldDisplayCancelFlow = displayCancelFlow;
        return this;
    }

    public SetupSlide setSlideTag(String slideTag) {
        mSlideTag = slideTag;
        return this;
    }

    /**
     * Takes a color resource id, not a color value.
     */
    public void setTextColorRes(int colorRes) {
        mSlideTitle.setTextColor(getResources().getColor(colorRes));
        mSlideBody.setTextColor(getResources().getColor(colorRes));
    }

    public final void setupPillSlider() {
        // Two options, so fill and selectedBGRes are sized 2 to match. Changing the option count
        // means resizing both.
        final int[] options = new int[]{R.string.lights, R.string.groups, };
        int[] fill = new int[2];
        Arrays.fill(fill, R.drawable.light_gray_rounded_rect);
        int[] selectedBGRes = new int[2];
        Arrays.fill(selectedBGRes, R.color.wink_dark_slate);
        mSliderView.setBackgroundRes(R.drawable.pill_light_slate_rounded_rect);
        mSliderView.setOptions(options, fill, selectedBGRes, SliderView.Style.HORIZ_BUBBLE);
        mSliderView.setOptionClickListener(getSliderClickListener());
        // Starts with the first option, lights, selected.
        mSliderView.selectOption(0);
    }
}
