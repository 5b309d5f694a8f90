/*
 * Shows the hub-selection slide of a provisioning flow. setHubs receives the user's hubs keyed by
 * hub key, the selected key, the allowed models and a pairing flag, and switches the layout
 * between a single-hub description and a multi-hub title, icon and name. It also picks a banner
 * and a main-button label from the selected hub's state: updating, offline, needing an update
 * while pairing, or ready. onButtonPressed acts on those same states in the same order.
 * onSecondButtonPressed either starts relay provisioning or opens a hub picker whose choice comes
 * back through selectHub. While the selected hub is updating, a timer re-runs setHubs about every
 * five seconds to refresh the state.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.collect.Sets;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.ralrevik.android.wink.core.ui.MultipleHubFragment;
import com.ralrevik.android.wink.core.ui.bannerview.BannerView;
import com.ralrevik.android.wink.core.util.HubUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HubSelectionOnlySlideView extends StandardSlideView implements MultipleHubFragment.HubChoiceListener {

    public static final Logger log = LoggerFactory.getLogger(HubSelectionOnlySlideView.class);


    public Button mSecondButton;
    public List<String> mAllowedModels;
    /**
     * Hubs keyed by hub key, where mSelectedKey is looked up. setHubs and getBannerView call
     * size() on it without a null check, so setHubs must be given a non-null map before either
     * runs.
     */
    public HashMap<String, Hub> mHubs;

    public TextView mSelectHubTitle;
    public ImageView mHubIcon;
    public BannerView mMultiBannerView;
    public String mSelectedKey;
    public TextView mHubName;
    /**
     * Title for the hub picker dialog, filled in by setHubs only when more than one hub is shown.
     */
    public String mChooseText = "";
    /**
     * Set by setHubs; when true, a hub that reports it needs an update is sent to the updating
     * screen instead of advancing.
     */
    public boolean mPairing;
    /**
     * With more than one hub the banner inside the inflated multi-hub layout is used, otherwise
     * the inherited banner, so status always lands in whichever layout setHubs made visible.
     */
    private BannerView getBannerView() {
        BannerView view;
        if(mHubs.size() > 1){
            view = mMultiBannerView;
        }else{
            view = mBannerView;
        }
        return view;
    }

    /**
     * setHubs cancels the previous timer before it may create a new one, so at most one refresh is
     * pending.
     */
    public Timer mHubUpdateTimer;
    /**
     * Created on the thread that builds the view, so the timer's callbacks posted here run on that
     * thread rather than on the Timer's own thread.
     */
    public final Handler mHubUpdateTimerHandler = new Handler();

    public HubSelectionOnlySlideView(Context context) {
        super(context);
    }

    public HubSelectionOnlySlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HubSelectionOnlySlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public void initView() {
        super.initView();

        RelativeLayout l = (RelativeLayout) findViewById(R.id.slide_view_layout);
        // Adds the multi-hub widgets into the superclass's slide layout; the lookups below only
        // work once this inflate has run.
        LayoutInflater.from(getContext()).inflate(R.layout.multihub_slide_view, l, true);
        mSelectHubTitle = (TextView)findViewById(R.id.select_hub_title);
        mHubIcon = (ImageView)findViewById(R.id.hub_icon);
        mHubName = (TextView)findViewById(R.id.hub_name);
        mMultiBannerView = (BannerView)findViewById(R.id.multi_banner_view);
        mMultiBannerView.setDismissable(false);
        mSecondButton = (Button)findViewById(R.id.second_button);


        mSecondButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSecondButtonPressed();
            }
        });
    }

    @Override
    public void onButtonPressed() {
        // With no selected hub or an empty map, the button acts as "connect a hub". It opens the
        // add-product screen for the hubs category, but only when allowed models were given;
        // otherwise the press does nothing.
        if( mSelectedKey == null || (mHubs != null && mHubs.size() == 0)) {
            if (mAllowedModels != null) {
                Intent i = new Intent(getContext(), AddALorvonixProduct.class);
                i.putExtra("category_key", "add_to_wink:hubs");
                getContext().startActivity(i);
            }
            return;
        }
        // The checks below mirror the banner states chosen in setHubs, in the same order, so the
        // label the user sees matches the action taken. A key that is missing from the map makes
        // the press do nothing.
        Hub h = mHubs.get(mSelectedKey);

        if(h != null) {
            if (h.getUpdating(getContext())){
                ((BaseActivity) getContext()).showHubUpdatingFragment(Sets.newHashSet(h), false);
                return;
            }
            else if(!h.getDisplayBooleanValue("connection")){
                // Offline hub: the button reads "try again" and re-fetches the hub instead of
                // advancing.
                Hub.fetch(h.getId(), getContext(), null);
                return;
            }
            else if(mPairing && h.getUpdateNeeded(getContext())){
                ((BaseActivity) getContext()).showHubUpdatingFragment(Sets.newHashSet(h), false);
                return;
            }
            ((SlideListener) getContext()).showNextSlide();
        }
    }

    public final void onSecondButtonPressed(){
        // With no selected hub, the second button starts provisioning of a relay.
        if(mSelectedKey == null){
            connectHub("wink_relay");
        }
        else if(mHubs.size() > 1){
            // With several hubs this opens a picker preselected at the current hub's position
            // among the map's values; index stays -1 if no hub has the selected key. With exactly
            // one hub the press does nothing.
            MultipleHubFragment dialog = new MultipleHubFragment();
            dialog.setHubChoiceListener(this);
            ArrayList<Hub> hubs = new ArrayList<Hub>(mHubs.values());
            int index = -1;
            for (int i=0;i<hubs.size();i++) {
                if (mSelectedKey.equals(hubs.get(i).getKey())) {
                    index = i;
                    break;
                }
            }
            dialog.setTitle(mChooseText);
            dialog.setSelectable(true);
            dialog.setSelectedIndex(index);

            dialog.setHubs(hubs);
            dialog.setAllowedModel(mAllowedModels);
            showFragment(dialog);
        }
    }

    /**
     * If called in a provisioning flow, the hub to be selected for provisioning
     * @param hub
     */
    @Override
    public void selectHub(Hub hub){
        ((SlideListener) getContext()).setSelectedHub(hub);
    }

    /**
     * Maps wink_hub and wink_relay to the first UPC of their product lists. Any other model leaves
     * upc null, and the provisioning activity is then resolved for the current user with that null
     * UPC.
     */
    public final void connectHub(String model){
        User user = User.retrieveAuthUser();
        String upc = null;
        if ("wink_hub".equals(model)) {
            upc = Product.WINK_HUB_UPCS[0];
        } else if ("wink_relay".equals(model)){
            upc = Product.RELAY_UPCS[0];
        }
        Class<?> activityClass = Product.getProvisioningActivityClass(user, upc);
        Intent intent = new Intent(getContext(),activityClass);
        intent.putExtra("upc",upc);
        getContext().startActivity(intent);
    }

    /**
     * Call after initView with a non-null hubs map. Example: two hubs whose selected hub is
     * connected and current give the multi-hub layout, a hidden banner, "next" on the main button
     * and the choose-different-hub text on the second button.
     */
    public void setHubs(String selectedKey, final HashMap<String, Hub> hubs, List<String> allowed, boolean pairing) {
        mSelectedKey = selectedKey;
        mHubs = hubs;
        mPairing = pairing;
        mAllowedModels = allowed;
        boolean multiple = mHubs.size() > 1;
        // More than one hub hides the single-hub image and description and shows the hub title,
        // icon, name and multi banner instead.
        mSlideImageWrapper.setVisibility(multiple ? View.GONE : View.VISIBLE);
        mSlideDescription.setVisibility(multiple ? View.GONE : View.VISIBLE);
        mSelectHubTitle.setVisibility(multiple ? View.VISIBLE : View.GONE);
        mHubIcon.setVisibility(multiple ? View.VISIBLE : View.GONE);
        mHubName.setVisibility(multiple ? View.VISIBLE : View.GONE);
        mMultiBannerView.setVisibility(multiple ? View.VISIBLE : View.GONE);
        final Hub h = (mSelectedKey == null || mHubs == null ? null : mHubs.get(mSelectedKey));

        // Cancel any earlier refresh so that repeated calls, including the timer's own, leave at
        // most one timer running.
        if(mHubUpdateTimer != null){
            mHubUpdateTimer.cancel();
        }
        if (h != null) {
            String display = getResources().getString(HubUtil.getDisplayRes(h));
            String displayHub = getResources().getString(HubUtil.getAbbrDisplayRes(h));
            // Relay hubs get the relay icon and all other hubs the generic hub icon; the offline
            // branch recolours it white.
            final int res = h.isRelay() ? R.drawable.ic_device_projectone_stroke : R.drawable.ic_device_hub_stroke;
            getBannerView().setIconRes(res, R.color.wink_blue);
            if (h.getUpdating(getContext())) {
                getBannerView().setVisibility(View.VISIBLE);
                String title = String.format(getResources().getString(R.string.is_updating_format), displayHub);
                getBannerView().setTitle(title);
                getBannerView().setTitleColorRes(R.color.wink_blue);
                getBannerView().setBackgroundColor(getResources().getColor(R.color.wink_light_slate_40));
                mButton.setText(h.isRelay() ? R.string.relay_updating : R.string.hub_updating);

                // One-shot task: after 5000 ms it posts to the handler, asks the server for the
                // hub's state and re-runs setHubs. That call cancels this timer and schedules a
                // new one while the hub is still updating, which gives a refresh about every five
                // seconds.
                mHubUpdateTimer = new Timer();
                // fetch the hub's updating state once every 5 seconds
                mHubUpdateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mHubUpdateTimerHandler.post(new Runnable() {
                            public void run() {
                                h.updateState(getContext(), new WinkDevice.ResponseHandler() {
                                    @Override
                                    public void onFailure(Throwable e, String displayString) {
                                        super.onFailure(e, displayString);
                                        Utils.showToast(getContext(), R.string.failure_server, false);
                                    }

                                    @Override
                                    public void onSuccess(WinkDevice result) {
                                        super.onSuccess(result);
                                        // Stores the fresh hub object under its key, so the next
                                        // setHubs reads the new state.
                                        mHubs.put(result.getKey(), (Hub) result);
                                    }
                                });
                                setHubs(mSelectedKey, mHubs, mAllowedModels, mPairing);
                            }
                        });
                    }
                }, 5000);
            }
            else if(!h.getDisplayBooleanValue("connection")) {
                // Offline: a red banner with a white title and icon, using relay, link-hub or
                // default hub wording.
                getBannerView().setVisibility(View.VISIBLE);
                int offlineString = R.string.wink_hub_offline;
                if(h.isRelay()){
                    offlineString = R.string.wink_relay_offline;
                }
                else if(h.isLinkHub()){
                    offlineString = R.string.link_hub_offline;
                }
                getBannerView().setTitle(getContext().getString(offlineString));
                getBannerView().setTitleColorRes(R.color.white);
                getBannerView().setBackgroundColor(getResources().getColor(R.color.wink_red_40));
                getBannerView().setIconRes(res, R.color.white);

                mButton.setText(R.string.try_again);
            }
            else if(mPairing && h.getUpdateNeeded(getContext())){
                // Pairing with an update needed: the button offers the update using the hub's full
                // display name, while the banner title uses the short name.
                String updateTitle = getContext().getString(R.string.update_hub_format);
                mButton.setText(String.format(updateTitle, display));

                String title = String.format(getContext().getString(R.string.update_required_format), displayHub);
                getBannerView().setTitle(title);
                getBannerView().setTitleColorRes(R.color.wink_blue);
                getBannerView().setBackgroundColor(getResources().getColor(R.color.wink_light_slate_40));
            }
            else{
                // The hub is ready, so no banner is shown and the button simply advances.
                getBannerView().setVisibility(View.GONE);
                mButton.setText(R.string.next);
            }

            // With multiple hubs, show the selected hub's name and illustration and a second
            // button for picking a different hub.
            if (multiple) {
                mHubName.setText(h.getName());
                mHubIcon.setImageResource(HubUtil.getIllustrationRes(h));
                mSecondButton.setVisibility(VISIBLE);
                mChooseText = getContext().getString(R.string.choose_different_hub);
                String selectTitle = String.format(getContext().getString(R.string.select_x), getContext().getString(HubUtil.getAbbrDisplayRes(h)));
                mSelectHubTitle.setText(selectTitle);
                mSecondButton.setText(mChooseText);

            }else if(mHubs.size() == 1){
                // Single hub: the description returns to the slide's own copy and no picker is
                // offered.
                mSlideDescription.setText(mSlide.copy);
                mSecondButton.setVisibility(View.GONE);
            }
        }
        else {
            // No hub is selected, so the description and button label name the hub that is
            // required. Models are checked in this order: quirky_ge_gateway, wink_relay,
            // wink_hub2, then a default. Example: allowed models wink_relay and wink_hub2 pick the
            // relay wording with the wink_hub string in the button.
            mSecondButton.setVisibility(View.GONE);
            String connectTitle = getContext().getString(R.string.connect_hub_format);
            if( mAllowedModels != null && mAllowedModels.contains("quirky_ge_gateway")) {
                mSlideDescription.setText(R.string.compatible_hub_required);
                mButton.setText(String.format(connectTitle, getContext().getString(R.string.a_hub)));
            }
            else if( mAllowedModels != null && mAllowedModels.contains("wink_relay")) {
                mSlideDescription.setText(R.string.wink_hub_or_relay_required);
                mButton.setText(String.format(connectTitle, getContext().getString(R.string.wink_hub)));
            }
            else if( mAllowedModels != null && mAllowedModels.contains("wink_hub2")) {
                mSlideDescription.setText(R.string.wink_hub2_required);
                mButton.setText(String.format(connectTitle, getContext().getString(R.string.wink_hub2)));
            }
            else {
                mSlideDescription.setText(R.string.wink_hub_required);
                mButton.setText(String.format(connectTitle, getContext().getString(R.string.wink_hub)));
            }
        }
    }
}
