/*
 * A sliding banner that warns when a linked service has been invalidated, with one instance per
 * parent found by its tag. configure builds a BannerHelp with a formatted message and, unless
 * forceHide is set, adds a reconnect button that hides the explanation and passes the service and
 * upcId on through the listener. When there is no invalidated service, configure sets the banner
 * to GONE. The header is set once in the constructor: dismissable, red background, alert title and
 * danger icon.
 */
package com.ralrevik.android.wink.core.ui.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDeviceControlScreenFragment;

/**
 * Banner for reconnecting linked services.
 */
public class LinkedServiceReconnectView extends SlidingBannerView {

    public interface LinkedServiceReconnectViewListener {

    }

    public LinkedServiceReconnectViewListener mListener;

    /**
     * The constructors chain into the three-argument one, so the header setup always runs exactly
     * once.
     */
    public LinkedServiceReconnectView(Context context) {
        this(context, null);
    }

    /**
     * Get the reconnect banner of the given parent view group, or create one and add it
     * at the bottom of the parent.
     *
     * @param parent Parent view
     */
    public static LinkedServiceReconnectView getOrCreateView(ViewGroup parent) {
        // The fixed tag is what lets repeated calls on the same parent return the existing banner
        // instead of adding a second one.
        LinkedServiceReconnectView view =
                (LinkedServiceReconnectView) parent.findViewWithTag("LINKED_SERVICE_RECONNECT_VIEW");
        if (view == null) {
            view = new LinkedServiceReconnectView(parent.getContext());
            view.setTag("LINKED_SERVICE_RECONNECT_VIEW");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Anchors the new banner to the bottom edge of the parent.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            parent.addView(view, params);
        }

        return view;
    }

    public void configure(final LinkedService linkedService, final String upcId, String displayName, boolean
            forceHide) {
        // A null service and a service that is not invalidated both lead to the GONE branch.
        if (linkedService != null && linkedService.isInvalidated()) {
            final String serviceName = LinkedService.getServiceDisplayName(linkedService.service);
            // displayName and serviceName are passed to the format string as its two arguments, in
            // that order.
            final String message = String.format(getContext().getString(R.string.connection_alert), displayName,
                    serviceName);

            final BannerHelp explanation = new BannerHelp(getContext());
            explanation.setExplanationText(message);

            // If the reconnect action should be displayed:
            if (!forceHide) {
                // With forceHide true, only this button is skipped; the banner and its message are
                // still shown.
                explanation.setPositiveActionButtonText(R.string.reconnect);
                explanation.setPositiveActionButtonVisibility(View.VISIBLE);
                explanation.setPositiveActionButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The explanation is hidden before the reconnect call, so it is already
                        // closed when the reconnect starts.
                        hideExplanation();

                        // Reconnect service:
                        ((BaseDeviceControlScreenFragment) mListener).reconnectLinkedService(linkedService, upcId);
                    }
                });
            }

            // Existing help is cleared first, and then this call's explanation is added.
            clearHelp();
            addHelp(explanation);
            setVisibility(View.VISIBLE);
        } else {
            this.setVisibility(View.GONE);

        }
    }

    public void setLinkedServiceReconnectViewListener(
            LinkedServiceReconnectViewListener listener) {
        mListener = listener;
    }

    public LinkedServiceReconnectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkedServiceReconnectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDismissable(true);
        // Overrides the banner background with wink_red after the sliding banner's own constructor
        // has run.
        getBannerView().setBackgroundColor(getResources().getColor(R.color.wink_red));
        String title = getContext().getString(R.string.connection_alert_title);
        getBannerView().setTitle(title);
        getBannerView().setIconRes(R.drawable.ic_danger);
    }
}
