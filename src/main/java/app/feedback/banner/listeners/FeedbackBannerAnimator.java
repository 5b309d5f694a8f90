/*
 * Runnable that slides the feedback banner up over 400 ms by animating its translationY. Before
 * starting, it attaches a FeedbackBannerShowListener bound to the same banner.
 */
package app.feedback.banner.listeners;

import android.animation.ObjectAnimator;

import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerView;
import com.ralrevik.android.wink.core.ui.bannerview.FeedbackBannerShowListener;

public final class FeedbackBannerAnimator implements Runnable
{
    public final FeedbackBannerView banner;

    public FeedbackBannerAnimator(FeedbackBannerView banner)
    {
        this.banner = banner;
    }

    @Override
    public final void run()
    {
        // The animation runs from the banner's bottom edge up by the title layout's height. With
        // bottom 1200 and title height 150, translationY goes from 1200 to 1050. Both values are
        // read when run() executes, so layout must be done first, or they are 0.
        ObjectAnimator bannerAnim = ObjectAnimator.ofFloat(banner.mFeedbackBanner, "translationY",
                banner.mFeedbackBanner.getBottom(),
                banner.mFeedbackBanner.getBottom() - banner.mFeedbackTitleLayout.getHeight());
        bannerAnim.addListener(new FeedbackBannerShowListener(banner));
        bannerAnim.setDuration(400L);
        bannerAnim.start();
    }
}
