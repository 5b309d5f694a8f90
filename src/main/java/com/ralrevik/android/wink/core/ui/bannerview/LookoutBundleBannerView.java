/*
 * Decides whether a bottom-aligned banner for resuming a hub's unfinished bundle setup should
 * appear, and builds and wires that banner. The static check first looks for a hub with a pending
 * device that reports a connection. If none is found, it falls back to stored per-hub dismissal
 * flags and setup levels. For hubs at level 4 or above with nothing pending, it asks
 * asynchronously whether a "home_alerts" purchase exists. One banner per parent is kept under the
 * tag "lookout_resume_banner" and reused, and its "do not show" button writes the dismissal flags
 * that the check reads.
 */
package com.ralrevik.android.wink.core.ui.bannerview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.premium_services.ServicePurchase;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.AddLookoutBundleActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.LookoutBundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Response;

public class LookoutBundleBannerView extends RelativeLayout {
    public RelativeLayout mHeaderLayout;
    public RelativeLayout mContainerLayout;
    public ImageView mArrow;
    public Button mResumeBtn;
    public Button mDoNotShowBtn;

    /**
     * The hub whose setup the resume button reopens and whose dismissal flag the other button
     * writes. It is fixed at construction, so a reused banner keeps the hub it was first built for
     * even when showBannerWithHubId is later called with another id.
     */
    public final String mHubId;
    public boolean mBannerCollapsed = false;
    public ViewGroup mParentView;
    /**
     * Set by the "do not show" button and cleared by showBannerWithHubId when it forces display;
     * the static check returns its negation when no hub qualifies.
     */
    public boolean mBannerDismissed = false;

    /**
     * Passing a null hub makes the check cover every hub in the cached hub list.
     */
    public static boolean showLookoutResumeBannerIfNeeded(final Context context, ViewGroup viewGroup) {
        return showLookoutResumeBannerIfNeededForHub(context, viewGroup, null);
    }

    /**
     * Returns true only when a hub qualifies synchronously. Otherwise it reports whether an
     * existing banner is present and not dismissed. A banner shown later by the purchase callback
     * does not affect the returned value.
     */
    public static boolean showLookoutResumeBannerIfNeededForHub(final Context context, final ViewGroup viewGroup, Hub hub) {
        String hubIdToShow = null;
        List<Hub> hubs;
        if (hub == null) {
            //Check if there is any other pending lookout bundle that might need to be displayed
            hubs = (List) CacheableApiElement.retrieveList(Arrays.asList("hub"));
        } else {
            hubs = Arrays.asList(hub);
        }
        // Maps each hub's getId() to its pending device count. The second pass reads these counts
        // instead of querying again.
        Map<String, Integer> hubDevices = new HashMap<>();

        //Check each hub to see if it has pending bundle devices that are also connected. If so, display the banner
        for (Hub hubItem : hubs) {
            List<WinkDevice> devices = LookoutBundle.getPendingActionDevices(hubItem.getHubId());
            hubDevices.put(hubItem.getId(), devices.size());
            for (WinkDevice device : devices) {
                // The first pending device that reports a connection wins, and its own hub id is
                // the one shown; both loops then stop.
                if (device.hasConnection(context)) {
                    hubIdToShow = device.getHubId();
                    break;
                }
            }
            if (hubIdToShow != null) {
                break;
            }
        }

        // The second pass runs only when no connected pending device was found, which also means
        // the first loop visited every hub.
        if (hubIdToShow == null) {
            //Now check each hub to see if any of them needs setup and whether the banner was previously dismissed.
            Map<String, Boolean> dismissedHubs = new HashMap<>();
            SharedPreferences prefs = context.getSharedPreferences("lookout_resume_banner_dismissed", Context.MODE_PRIVATE);
            Map<String, ?> sharedPrefs = prefs.getAll();
            for (Map.Entry<String, ?> entry : sharedPrefs.entrySet()) {
                // The cast expects every value in this preferences file to be a boolean, as the
                // "do not show" button writes. Only the presence of a key is tested later.
                dismissedHubs.put(entry.getKey(), (Boolean) entry.getValue());
            }
            final Set<String> freeServiceHubs = new HashSet<>();

            SharedPreferences sp = context.getSharedPreferences("lookout_setup_state", Context.MODE_PRIVATE);
            for (Hub hubItem : hubs) {
                String hubId = hubItem.getId();
                // Defaults to -1 when nothing is stored, so a hub without saved state never counts
                // as set up.
                int level = sp.getInt(hubId, -1);
                // Unboxing cannot meet a missing key here, because the first loop ran to the end
                // and filled an entry for every hub.
                int deviceSize = hubDevices.get(hubId);
                // A hub qualifies when it was never dismissed and has pending devices, even if
                // none is connected. For example, a hub with 2 pending devices and no flag is
                // shown; a dismissed one with pending devices falls through both branches.
                if (dismissedHubs.get(hubId) == null && deviceSize > 0) {  // Need setup
                    hubIdToShow = hubId;
                    break;
                }else if(level >= 4 && deviceSize == 0){
                    freeServiceHubs.add(hubId); // Setup done, nothing pending
                }
            }

            if(hubIdToShow == null && freeServiceHubs.size() > 0){
                // Only one candidate is checked, the first in HashSet iteration order, which is
                // unspecified.
                final String completeHubId = freeServiceHubs.iterator().next();
                ServicePurchase.hasPurchase(context, "home_alerts", new Callback<Boolean>() {
                    @Override
                    public void update(Boolean data) {
                        // With no purchase, false leaves an existing banner's visibility and
                        // dismissed state untouched. A newly created banner is still forced
                        // visible.
                        if(!data){
                            showBannerWithHubId(viewGroup, completeHubId, false);
                        }else {
                            // A purchase clears the stored state for every candidate hub, not only
                            // the one that was checked.
                            LookoutBundle.clearLookoutStateForHubs(context, freeServiceHubs);
                        }
                    }
                }, new ErrorCallback() {
                    // Failures are swallowed, so no banner appears and no state is cleared.
                    @Override
                    public void error(Response response, Throwable error) {

                    }
                });
            }
        }

        if (hubIdToShow != null) {
            showBannerWithHubId(viewGroup, hubIdToShow, true);
            return true;
        } else {
            LookoutBundleBannerView bannerView = (LookoutBundleBannerView) viewGroup.findViewWithTag("lookout_resume_banner");
            return bannerView != null && !bannerView.isBannerDismissed();
        }
    }

    /**
     * Finds the banner by tag anywhere under the parent, or creates a full-width one aligned to
     * the parent's bottom. Forcing display also makes the parent visible, because the "do not
     * show" button hides the parent.
     */
    public static void showBannerWithHubId(ViewGroup viewGroup, String hubId, boolean isAlwaysDisplay) {
        LookoutBundleBannerView bannerView = (LookoutBundleBannerView) viewGroup.findViewWithTag("lookout_resume_banner");
        if (bannerView == null) {
            bannerView = new LookoutBundleBannerView(viewGroup, hubId);
            bannerView.setTag("lookout_resume_banner");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            viewGroup.addView(bannerView, params);
            // A new banner is always displayed, whatever the caller asked.
            isAlwaysDisplay = true;
        }

        if (isAlwaysDisplay) {
            bannerView.setBannerDismissed(false);
            bannerView.setVisibility(VISIBLE);
            viewGroup.setVisibility(VISIBLE);
        }
    }

    /**
     * Keeps the parent so the "do not show" button can hide it together with the banner.
     */
    public LookoutBundleBannerView(ViewGroup viewGroup, String hubId) {
        super(viewGroup.getContext());
        mHubId = hubId;
        mParentView = viewGroup;
        initView();
    }

    public final void initView() {
        // Inflates the layout into this view, so the findViewById calls below resolve its
        // children.
        inflate(getContext(), R.layout.lookout_resume_layout, this);
        mHeaderLayout = (RelativeLayout) findViewById(R.id.header);
        mContainerLayout = (RelativeLayout) findViewById(R.id.container);
        mArrow = (ImageView) findViewById(R.id.expand_arrow);
        mResumeBtn = (Button) findViewById(R.id.resume_setup);
        mDoNotShowBtn = (Button) findViewById(R.id.do_not_show);

        mHeaderLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setBannerCollapsed(!mBannerCollapsed);
            }
        });

        mResumeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AddLookoutBundleActivity.resumeProvisioningForHubId(getContext(), mHubId);
            }
        });

        mDoNotShowBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Persists the dismissal under this hub's id before hiding anything; the static
                // check then skips this hub in its fallback pass.
                getContext().getSharedPreferences("lookout_resume_banner_dismissed", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(mHubId, true)
                        .apply();
                mParentView.setVisibility(GONE);
                mBannerDismissed = true;
                setVisibility(GONE);

                // Each pending device that reports a connection loses its pending action, and the
                // hub's state is updated to 4 for a siren or 2 for any other type.
                List<WinkDevice> devices = LookoutBundle.getPendingActionDevices(mHubId);
                for (WinkDevice device : devices) {
                    if (device.hasConnection(getContext())) {
                        LookoutBundle.removePendingAction(getContext(), device);
                        LookoutBundle.updateLookoutState(getContext(), mHubId, "siren".equals(device.getType()) ? 4 : 2);
                    }
                }
            }
        });

        // The banner starts expanded, with the container shown and the down chevron.
        setBannerCollapsed(false);
    }

    public boolean isBannerDismissed() {
        return mBannerDismissed;
    }

    public void setBannerDismissed(boolean bannerDismissed) {
        mBannerDismissed = bannerDismissed;
    }

    /**
     * Collapsing hides the container and shows the up chevron; expanding does the reverse.
     */
    private void setBannerCollapsed(boolean collapsed) {
        mBannerCollapsed = collapsed;
        mContainerLayout.setVisibility(mBannerCollapsed ? GONE : VISIBLE);
        mArrow.setImageResource(mBannerCollapsed ? R.drawable.ic_chevron_up : R.drawable.ic_chevron_down);
    }
}
