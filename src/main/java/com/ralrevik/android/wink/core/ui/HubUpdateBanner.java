/*
 * Shows a bottom-aligned banner for a set of hubs, picking one state for the whole set: recovery,
 * updating, update needed, or hidden. getOrCreateView puts one banner per container, keyed by a
 * tag. setHubs swaps in a new hub set and calls loadContent, which sets the text, icon,
 * background, visibility and click action. The default click listener reads mHubs when clicked, so
 * it always passes the latest set.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.external.philips.PhilipsHub;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class HubUpdateBanner extends RelativeLayout {
    /**
     * setHubs replaces this set rather than changing it. Each default click listener therefore
     * passes whichever set is current when the tap happens.
     */
    @NonNull
    //Must never be null
    public Set<Hub> mHubs = new HashSet<Hub>();

    public TextView mTitle;
    public TextView mUpdateButton;
    public ColorableImageView mIcon;

    public HubUpdateBanner(Context ctx) {
        super(ctx);
        init();
    }

    public HubUpdateBanner(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }

    public HubUpdateBanner(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init();
    }

    /**
     * The lookup is by tag, so repeated calls on the same container reuse one banner. A new banner
     * fills the width, wraps its height and is aligned to the bottom.
     */
    public static HubUpdateBanner getOrCreateView(ViewGroup container) {
        HubUpdateBanner b = (HubUpdateBanner) container.findViewWithTag("HUB_UPDATE_BANNER");
        if (b == null) {
            b = new HubUpdateBanner(container.getContext());
            b.setTag("HUB_UPDATE_BANNER");
            LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            p.addRule(ALIGN_PARENT_BOTTOM);
            container.addView(b, p);
        }
        return b;
    }

    /**
     * Children must be found before loadContent, because it writes to mTitle, mIcon and
     * mUpdateButton. mHubs is empty during construction, so a new banner starts GONE until setHubs
     * supplies hubs.
     */
    public final void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.hub_update_banner, this, true);
        setBackgroundResource(R.color.wink_dark_slate);
        setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.default_cell_height));
        mUpdateButton = (TextView) findViewById(R.id.update_button);
        mTitle = (TextView) findViewById(R.id.title);
        setDefaultClickListener();

        mIcon = (ColorableImageView) findViewById(R.id.left_icon);
        loadContent(false);
    }

    /**
     * States are checked in priority order: recovery, then updating, then update needed. Any
     * single hub is enough to select a state, so one hub needing recovery outranks all the others.
     */
    public final void loadContent(boolean hideWhenUpdated) {
        if(!mHubs.isEmpty()) {
            setBackgroundResource(R.color.wink_dark_slate);
            boolean updateNeeded = false;
            boolean updating = false;
            boolean needsRecovered = false;
            for(Hub hub: mHubs) {
                // A hub that is already updating does not also count as needing an update. For
                // example, if hub A is updating and hub B needs an update, updating is true and
                // the updating branch wins.
                if((hub.getUpdateNeeded(getContext()) && (!hub.getUpdating(getContext())))) {
                    updateNeeded = true;
                }
                if(hub.getUpdating(getContext())) {
                    updating = true;
                }
                if(hub.needsRecovered()) {
                    needsRecovered = true;
                }
            }
            if(needsRecovered) {
                String text = getContext().getString(R.string.hub_recovery_message);
                mTitle.setText(text);
                // When hideWhenUpdated is true, no listener is installed here. The listener set
                // last, by init or an earlier loadContent, stays in place.
                if(!hideWhenUpdated) {
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebviewActivity.open(getContext(), "http://recovery.example",
                                    getContext().getString(R.string.hub_recovery_webview_title), false);
                        }
                    });
                }

                mUpdateButton.setVisibility(GONE);
                mIcon.setImageResource(R.drawable.ic_danger);
                // This colour replaces the background resource set above. The next loadContent on
                // a non-empty set resets it to dark slate before choosing a branch.
                setBackgroundColor(getResources().getColor(R.color.wink_red));
                setVisibility(VISIBLE);
            } else if(updating) {
                setDefaultClickListener();
                mIcon.setImageResource(R.drawable.ic_update);
                mIcon.setColor(getResources().getColor(R.color.light_gray));
                mTitle.setText(getResources().getString(R.string.updating));
                mUpdateButton.setVisibility(GONE);
                setVisibility(VISIBLE);
            } else if(updateNeeded) {
                setDefaultClickListener();
                mTitle.setText(getResources().getString(R.string.update_required));
                mIcon.setImageResource(R.drawable.ic_decrease);
                mIcon.setColor(getResources().getColor(R.color.white));
                mUpdateButton.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * A null collection gives an empty set, and the banner is hidden. Philips hubs are stored as
     * the object returned by PhilipsHub.getPhilipsHub. Equal hubs collapse into one entry in the
     * HashSet.
     */
    public void setHubs(Collection<Hub> hubs, boolean hideWhenUpdated) {
        mHubs = new HashSet<Hub>();
        if (hubs != null) {
            for (Hub hub : hubs) {
                if (hub.isPhilipsHub()) {
                    hub = PhilipsHub.getPhilipsHub(hub);
                    mHubs.add(hub);
                } else {
                    mHubs.add(hub);
                }
            }
        }

        loadContent(hideWhenUpdated);
    }

    /**
     * Clicking casts the context to BaseActivity, so the banner must be hosted in one.
     */
    private void setDefaultClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)getContext()).showHubUpdatingFragment(mHubs, true);
            }
        });
    }

}
