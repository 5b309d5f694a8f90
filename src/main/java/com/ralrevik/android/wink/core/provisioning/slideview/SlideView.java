package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.core.BaseActivity;

/**
 * Abstract base class for slides in configuration flow.
 */
public abstract class SlideView extends RelativeLayout {

    /**
     * Every constructor inflates and binds through init() before a subclass constructor body or
     * field initializer runs, so initView() must not rely on subclass constructor arguments.
     */
    public SlideView(Context context) {
        super(context);
        init();
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Attaching to this view makes the layout's views children of the slide, so findViewById
        // in initView() can find them.
        inflater.inflate(getLayoutRes(), this, true);
        initView();
    }

    /**
     * Runs inside the superclass constructor, after inflation. A subclass field declared with an
     * initializer would be reset after initView() assigns it.
     */
    public abstract void initView();

    public abstract int getLayoutRes();

    /**
     * Given a {@link com.ralrevik.android.wink.api.FlowSlide} configure the slide view for displays.
     *
     * @param slide The FlowSlide slide
     */
    public abstract void configure(FlowSlide slide);

    /**
     * Gives the slide view an opportunity to respond when its visibility changes.
     */
    public void onShow() {
    }

    /**
     * Gives the slide view an opportunity to respond when its visibility changes.
     */
    public void onHide() {
    }

    /**
     * Gives the slide view an opportunity to respond before the Activity or Fragment has been paused.
     */
    public void onPause() {
    }

    /**
     * Gives the slide view an opportunity to respond before the Activity or Fragment has been destroyed.
     */
    public void onDestroy() {
    }

    /**
     * Override to configure multipart flow iteration
     *
     * @return whether the slide has been configured
     */
    public boolean isConfigured() {
        // Slides are reported as not configured unless a subclass says otherwise.
        return false;
    }

    /**
     * Helper method for finding the current position in the slide sequence.
     *
     * @return the index stored in the view tag
     */
    public int getIndex() {
        // The tag must be the "key:N" string written by setIndex(), for example "key:3" gives 3. A
        // null or non-String tag, or one without a colon, throws.
        return Integer.parseInt(((String) getTag()).split(":")[1]);
    }

    /**
     * Helper method for setting the position in the slide sequence.
     *
     * @param key the index to store in the view tag
     */
    public void setIndex(int key) {
        // The "key:" prefix is what getIndex() splits off, so both methods must keep the same
        // format.
        setTag(String.format("key:%d", key));
    }

    /**
     * Show a {@link androidx.fragment.app.Fragment} from the slide view. This should only be used for displaying informational slides, not
     * the final step of configuration (see {@link ProvisioningSlideView.SlideListener}).
     *
     * @param fragment The {@link androidx.fragment.app.Fragment} to show.
     */
    public void showFragment(Fragment fragment) {
        ((BaseActivity) getContext()).showFragment(fragment);
    }

    /**
     * Show a {@link androidx.fragment.app.Fragment}
     *
     * @param fragment        The {@link androidx.fragment.app.Fragment} to show.
     * @param backStack       Add to the back stack.
     * @param transactionType Fragment transition type.
     */
    public void showFragment(Fragment fragment, boolean backStack, BaseActivity.FragmentTransactionType transactionType) {
        ((BaseActivity) getContext()).showFragment(fragment, backStack, transactionType);
    }

    /**
     * Navigation callbacks a host provides to move between slides by order, index or slide type.
     */
    public interface SlideNavigationListener {

        /**
         * Show the next slide in the sequence.
         */
        void showNextSlide();

        /**
         * Jump to a specific slide in the sequence by index.
         *
         * @param index The index of the slide to display.
         */
        void jumpToSlide(int index);

        /**
         * Show the next slide in the sequence with the provided slide type identifier.
         *
         * @param slideType The slide type identifier.
         */
        void showNextSlideByType(String slideType);

        /**
         * Show the first slide in the sequence.
         */
        void startOver();

        /**
         * Try the current step again.
         */
        void tryAgain();
    }

}
