/*
 * Runs a one-screen, step-by-step setup flow inside a RelativeLayout. The layout inflates several
 * panels at once: bundle intro, manual setup, checklist, service intro, home location, light
 * picker and progress. setViewState is the single switch: for each state it shows one group of
 * panels, rewires the action bar and confirm buttons, and updates the shared three-row checklist.
 * It also records the state, so asking for the same state again does nothing. Clicks either move
 * straight to another state or post action events on the default EventBus for subscribers to
 * handle.
 */
package com.ralrevik.android.wink.core.provisioning_one_page;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.ProvisioningEvents.AddHubActionEvent;
import com.ralrevik.android.wink.core.provisioning_one_page.ProvisioningEvents.AddWinkBrightActionEvent;
import com.ralrevik.android.wink.core.provisioning_one_page.ProvisioningEvents.AddWinkBrightViewStateEvent;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.WinkCheckBox;
import com.ralrevik.android.wink.core.ui.recycler_view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class AddWinkBrightView extends RelativeLayout {
    /**
     * Percentage shown on the horizontal progress bar; the timer in setInProgressView raises it by
     * 1 per tick and stops at 90.
     */
    public int mProgress;
    /**
     * Gates the progress timer: each tick checks it, so the loop keeps running only while this
     * stays true.
     */
    public boolean mInProgress;
    public ConfigurableActionBar mActionBar;
    public RecyclerView mRecyclerView;
    public RecyclerView mSecondRecyclerView;
    public ViewGroup mBundleLayout;
    public ViewGroup mCheckListLayout;
    public ViewGroup mHomeSitterLayout;
    public ViewGroup mLocationLayout;
    public ViewGroup mInProgressLayout;
    public ViewGroup mEditLocationWrapperLayout;
    public ViewGroup mMoonLayout;
    public ViewGroup mManualLayout;
    public Button mConnectBundleButton;
    public Button mStartButton;
    public Button mPremiumServicesButton;
    public Button mConfirmButton;
    public Button mSetUpButton;
    public Button mLearnMoreBtn;
    public Button mNoThanksButton;
    public TextView mLocationText;
    public TextView mInProgressTextView;
    public TextView mAllSetUpText;
    public TextView mCheckListHeaderText;
    public TextView mVacationsLightsTitle;
    public TextView mServiceNumber;
    public TextView mVacationLightsDescription;
    public ImageView mProgressCompleteImage;
    public ImageView mBundleImage;
    public ImageView mHouseImage;
    public ProgressBar mProgressBar;
    public ProgressBar mProgressBarHorizontal;
    /**
     * Default EventBus; every outgoing action in this view, including those from the adapters, is
     * posted here.
     */
    public EventBus mEventBus;
    /**
     * Switches from the bundle panel to the progress panel with the given message, resets both
     * bars, and starts a self-reposting timer that creeps the horizontal bar toward 90%.
     */
    private void setInProgressView(int resId){
        mBundleLayout.setVisibility(GONE);
        // A no-argument Handler binds to the calling thread's Looper, so this must run on the UI
        // thread for the posted runnable to touch views.
        Handler mHandler = new Handler();
        mInProgress = true;
        mProgress = 0;
        mProgressBarHorizontal.setProgress(0);
        mProgressBarHorizontal.setVisibility(VISIBLE);
        mProgressBar.setVisibility(VISIBLE);
        mInProgressLayout.setVisibility(VISIBLE);
        mInProgressTextView.setText(resId);
        mProgressCompleteImage.setVisibility(GONE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each run adds 1 and reposts itself 666 ms later, so from 0 the bar reaches 90
                // after 90 ticks, about 60 seconds. After that the chain ends and the bar holds at
                // 90 until another state hides it.
                if (mInProgress && mProgress < 90) {
                    mProgress += 1;
                    mProgressBarHorizontal.setProgress(mProgress);
                    mHandler.postDelayed(this, 666);
                }
            }
        }, 666);
    }
    /**
     * Set true only when confirm is pressed on the home-sitter path. The premium button then skips
     * the location step and goes straight to porch lights.
     */
    public boolean mHasPickedHomeLocation;
    /**
     * Returns the live selection set, which the light picker's checkboxes edit in place; it is
     * null until the first MoonLightAdapter is built.
     */
    public Set<WinkDevice> getMoonLights() {
        return mMoonLights;
    }
    /**
     * Replaced each time a MoonLightAdapter is constructed, starting with every listed light
     * selected.
     */
    public Set<WinkDevice> mMoonLights;
    /**
     * Shown in the location panel; while it is null, entering EDIT_HOME_LOCATION disables the
     * confirm button.
     */
    public String myLocation;
    /**
     * One divider decoration shared by the checklist and the light picker.
     */
    public RecyclerView.ItemDecoration dividerItemDecoration;
    public String getMyLocation() {
        return myLocation;
    }
    /**
     * Chosen by the ENABLE_HOMESITTER or ENABLE_MOONLIGHT state and read by openServicesInfo; null
     * until one of those states has been shown.
     */
    public String learnMoreURL;
    public final String mHomesitterUrl = "https://www.vendor.example/help/products/home-sitter/";
    public final String mMoonlightUrl = "https://www.vendor.example/help/products/moonlight/";
    public final String mWinkBrightHelpUrl = "https://www.vendor.example/help/products/bright-smart-lighting-essentials";
    public final String mWinkBrightUrl = "https://www.vendor.example/products/bright-smart-lighting-essentials";
    /**
     * Opens a web page for whichever service the current state put in learnMoreURL, under the
     * given title.
     */
    public final void openServicesInfo(String title) {
        WebviewActivity.open(mContext, learnMoreURL, title, false);
    }
    public Context mContext;
    /**
     * Wraps mProvisions directly, so states change rows in that list and then call
     * notifyDataSetChanged to redraw.
     */
    public WinkBrightAdapter mCheckListAdapter;
    /**
     * Inflates the layout into this view, looks up every child once, builds the checklist, and
     * attaches all click listeners that don't depend on state. No state is applied here; the owner
     * has to call setViewState to show the first panel.
     */
    public AddWinkBrightView(Context context) {
        super(context);

        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.add_wink_bright_layout, this, true);
        mBundleLayout = findViewById(R.id.add_bundle_layout);
        mCheckListLayout = findViewById(R.id.listViewState);
        mHomeSitterLayout = findViewById(R.id.home_sitter_layout);
        mLocationLayout = findViewById(R.id.home_location_layout);
        mInProgressLayout = findViewById(R.id.in_progress_hub_layout);
        mEditLocationWrapperLayout = findViewById(R.id.edit_location_wrapper);
        mMoonLayout = findViewById(R.id.moonlight_layout);
        mManualLayout = findViewById(R.id.manual_add_wink_bright_layout);
        mConnectBundleButton = findViewById(R.id.connect_bundle);
        mStartButton = findViewById(R.id.done_button);
        mPremiumServicesButton = findViewById(R.id.turn_on_button);
        mConfirmButton = findViewById(R.id.confirm_location_button);
        mSetUpButton = findViewById(R.id.setup_btn);
        mLearnMoreBtn = findViewById(R.id.learn_more_btn);
        mNoThanksButton = findViewById(R.id.no_thanks_text);
        mLocationText = findViewById(R.id.my_location);
        mRecyclerView = findViewById(R.id.recyclerView);
        mSecondRecyclerView = findViewById(R.id.secondRecycler);
        mInProgressTextView = findViewById(R.id.in_progress_textview);
        mAllSetUpText = findViewById(R.id.all_set_up_text);
        mCheckListHeaderText = findViewById(R.id.textView_one);
        mVacationsLightsTitle = findViewById(R.id.home_sitter_title);
        mServiceNumber = findViewById(R.id.service_number);
        mVacationLightsDescription = findViewById(R.id.home_sitter_text);
        mProgressCompleteImage = findViewById(R.id.progress_complete_image);
        mBundleImage = findViewById(R.id.bundle_hero_image_one);
        mHouseImage = findViewById(R.id.home_sitter_image);
        mActionBar = findViewById(R.id.custom_action_bar);
        mProgressBar = findViewById(R.id.in_progress_bar);
        mProgressBarHorizontal = findViewById(R.id.in_progress_bar_horizontal);
        mEventBus = EventBus.getDefault();

        // Must run before the adapter is built: the adapter receives mProvisions, and several
        // states index rows 0 to 2 of it.
        setUpCheckListData();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        dividerItemDecoration = new DividerItemDecoration(mContext, false, R.drawable.recycler_horizontal_divider);
        mCheckListAdapter = new WinkBrightAdapter(mProvisions);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mCheckListAdapter);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setHasFixedSize(true);
        // Asks subscribers to add the hub, then at once swaps to the progress panel without
        // waiting for a reply.
        mConnectBundleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEventBus.post(AddHubActionEvent.ADD_HUB);
                setViewState(AddWinkBrightViewStateEvent.DISPLAY_PROGRESS);

            }
        });
        // Final button on the "all set" checklist; it only posts the exit event.
        mStartButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEventBus.post(AddWinkBrightActionEvent.EXIT_TO_ENGINE_ROOM);
            }
        });
        // On the home-sitter intro the button always goes to the location step. On the moonlight
        // intro it skips to porch lights if a location was already confirmed for home sitter, and
        // asks for one otherwise.
        mPremiumServicesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AddWinkBrightViewStateEvent.ENABLE_HOMESITTER == mAddWinkBrightViewStateEvent) {
                    setViewState(AddWinkBrightViewStateEvent.EDIT_HOME_LOCATION);
                } else if (mHasPickedHomeLocation) {
                    setViewState(AddWinkBrightViewStateEvent.CHOOSE_PORCH_LIGHTS);
                } else {
                    setViewState(AddWinkBrightViewStateEvent.EDIT_HOME_LOCATION);
                }
            }
        });


        // Uses the premium button's text to tell which service is being set up. That text is set
        // by ENABLE_HOMESITTER or ENABLE_MOONLIGHT. Home sitter sends a request, shows the bar
        // spinner and marks the location as picked; moonlight moves on to choosing lights.
        // CHOOSE_PORCH_LIGHTS later replaces this listener.
        mConfirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPremiumServicesButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.set_up_home_sitter))) {
                    mActionBar.showProgress(true);
                    mEventBus.post(AddWinkBrightActionEvent.HOMESITTER_REQUEST);
                    mHasPickedHomeLocation = true;
                } else {
                    setViewState(AddWinkBrightViewStateEvent.CHOOSE_PORCH_LIGHTS);
                }
            }
        });
        // Skipping home sitter leads to the moonlight intro; skipping from any other state
        // finishes with the services-connected summary.
        mNoThanksButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AddWinkBrightViewStateEvent.ENABLE_HOMESITTER == mAddWinkBrightViewStateEvent) {
                    setViewState(AddWinkBrightViewStateEvent.ENABLE_MOONLIGHT);
                } else {
                    setViewState(AddWinkBrightViewStateEvent.SERVICES_CONNECTED);
                }
            }
        });
        // Tapping the location row only posts an event; a new location comes back through
        // setMyLocation.
        mEditLocationWrapperLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEventBus.post(AddWinkBrightActionEvent.EDIT_SERVICES_LOCATIONS);
            }
        });

        // Leaves the manual setup panel for the checklist, with only the first row offering a
        // start button.
        mSetUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewState(AddWinkBrightViewStateEvent.NOTHING_PROVISIONED);
            }
        });

        // Opens the product page, titled with the product name string.
        mLearnMoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewActivity.open(mContext,mWinkBrightUrl,getResources().getString(R.string.wink_bright),false);
            }
        });
    }

    /**
     * Last state applied by setViewState; null before the first call and after resetStateEvent.
     */
    public AddWinkBrightViewStateEvent mAddWinkBrightViewStateEvent;

    /**
     * Clearing the state lets the next setViewState call redraw even if it asks for the same state
     * as before.
     */
    public void resetStateEvent() {
        mAddWinkBrightViewStateEvent = null;
    }

    /**
     * Restores the blue action bar with white text. Left exits provisioning and right opens the
     * help page, replacing any listeners that a service or location state installed.
     */
    public final void setDefaultActionBarBehavior(){
        mActionBar = findViewById(R.id.custom_action_bar);
        mActionBar.setTitle(getResources().getString(R.string.wink_bright));
        mActionBar.setSubTitle(getResources().getString(R.string.connect_to_wink));
        mActionBar.setRightText(R.string.help);
        mActionBar.setVisibility(VISIBLE);
        mActionBar.setBackgroundColor(getResources().getColor(R.color.wink_blue));
        mActionBar.getRightButton().setTextColor(getResources().getColor(R.color.white));
        mActionBar.getLeftButton().setTextColor(getResources().getColor(R.color.white));
        mActionBar.setTitleViewColor(R.color.white);
        mActionBar.setSubtitleViewColor(R.color.white_40);
        mActionBar.getLeftButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEventBus.post(AddHubActionEvent.EXIT_PROVISIONING);
            }
        });
        mActionBar.getRightButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                WebviewActivity.open(mContext,mWinkBrightHelpUrl,getResources().getString(R.string.wink_bright),false);

            }
        });
    }

    /**
     * Applies one screen state. Each case sets visibility only for the panels it cares about and
     * leaves the rest as they were, so the result depends on the previous state as well. Only
     * LIGHTS_DISCONNECTED, SERVICES_DISCONNECTED, SERVICES_CONNECTED and NOTHING_PROVISIONED reset
     * the action bar afterwards.
     */
    public void setViewState(AddWinkBrightViewStateEvent stateEvent) {
        // A repeat of the current state is ignored entirely, so re-showing the same state needs
        // resetStateEvent first.
        if (!stateEvent.equals(mAddWinkBrightViewStateEvent)) {
            // Only PROVISION_COMPLETE uses this handler, for its delayed follow-up.
            Handler handler = new Handler();
            switch (stateEvent) {
                // Manual setup panel: turns the action bar transparent with black text so it reads
                // on the panel's background.
                case DISPLAY_SETUP: {
                    mManualLayout.setVisibility(VISIBLE);
                    mBundleLayout.setVisibility(GONE);

                    mActionBar.setSubTitle(getResources().getString(R.string.setup));
                    mActionBar.setBackgroundColor(getResources().getColor(R.color.transparent));
                    mActionBar.getRightButton().setTextColor(getResources().getColor(R.color.black));
                    mActionBar.getLeftButton().setTextColor(getResources().getColor(R.color.black));
                    mActionBar.setTitleViewColor(R.color.black);
                    mActionBar.setSubtitleViewColor(R.color.black);

                    break;
                }
                // Hub done, lights pending: row 1 gets a start button and row 2 shows neither
                // button nor check.
                case LIGHTS_DISCONNECTED: {
                    mBundleLayout.setVisibility(GONE);
                    mInProgressLayout.setVisibility(GONE);
                    mCheckListLayout.setVisibility(VISIBLE);
                    mProvisions.get(0).subtitleText = getResources().getString(R.string.wink_hub_connected);
                    mProvisions.get(1).state = BundleCheckListAdapter.Provision.START;
                    mProvisions.get(2).state = BundleCheckListAdapter.Provision.NONE;
                    mCheckListAdapter.notifyDataSetChanged();
                    break;
                }
                // Hub and lights done, services pending: row 1 shows a check and row 2 a start
                // button. The confirm button is hidden because it may still be visible from the
                // location panel.
                case SERVICES_DISCONNECTED: {
                    mBundleLayout.setVisibility(GONE);
                    mHomeSitterLayout.setVisibility(GONE);
                    mCheckListLayout.setVisibility(VISIBLE);
                    mInProgressLayout.setVisibility(GONE);
                    mProvisions.get(0).subtitleText = getResources().getString(R.string.wink_hub_connected);
                    mProvisions.get(1).subtitleText = getResources().getString(R.string.smart_lights_connected);
                    mProvisions.get(1).state = BundleCheckListAdapter.Provision.PROVISIONED;
                    mProvisions.get(2).state = BundleCheckListAdapter.Provision.START;
                    mConfirmButton.setVisibility(GONE);
                    mCheckListAdapter.notifyDataSetChanged();

                    break;
                }
                // Location panel: confirm is enabled only if a location is already known;
                // setMyLocation enables it later otherwise.
                case EDIT_HOME_LOCATION: {
                    mBundleLayout.setVisibility(GONE);
                    mCheckListLayout.setVisibility(GONE);
                    mHomeSitterLayout.setVisibility(GONE);
                    mLocationLayout.setVisibility(VISIBLE);
                    mLocationText.setText(getMyLocation());
                    if (getMyLocation() == null) {
                        mConfirmButton.setEnabled(false);
                    } else {
                        mConfirmButton.setEnabled(true);
                    }
                    mConfirmButton.setVisibility(VISIBLE);
                    // Back returns to whichever service intro led here, judged by the premium
                    // button's text. Unlike the confirm button, this check is case-sensitive.
                    mActionBar.getLeftButton().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mPremiumServicesButton.getText().toString().equals(getResources().getString(R.string.set_up_home_sitter)))
                                setViewState(AddWinkBrightViewStateEvent.ENABLE_HOMESITTER);
                            else
                                setViewState(AddWinkBrightViewStateEvent.ENABLE_MOONLIGHT);
                        }
                    });
                    break;
                }
                // Summary screen: all three rows checked, congratulations header and the final
                // start button. The left button is hidden, and the default reset that follows the
                // switch leaves it hidden.
                case SERVICES_CONNECTED: {
                    mActionBar.showProgress(false);
                    mMoonLayout.setVisibility(GONE);
                    mBundleLayout.setVisibility(GONE);
                    mHomeSitterLayout.setVisibility(GONE);
                    mLocationLayout.setVisibility(GONE);
                    mCheckListLayout.setVisibility(VISIBLE);
                    mBundleImage.setImageResource(R.drawable.bundlehero_sm);
                    mCheckListHeaderText.setText(getResources().getString(R.string.congrats));
                    mAllSetUpText.setVisibility(VISIBLE);
                    mProvisions.get(2).subtitleText = getResources().getString(R.string.done);
                    // Chained assignment: rows 1 and 2 both become PROVISIONED.
                    mProvisions.get(2).state = mProvisions.get(1).state = BundleCheckListAdapter.Provision.PROVISIONED;
                    mCheckListAdapter.notifyDataSetChanged();
                    mStartButton.setVisibility(VISIBLE);
                    mConfirmButton.setVisibility(GONE);
                    mActionBar.setLeftVisible(false);
                    mActionBar.setRightText(R.string.help);

                    break;
                }
                // First service intro, home sitter. The shared service panel is filled with
                // home-sitter text and image, and the premium button's text set here is what the
                // location and confirm logic later compare against.
                case ENABLE_HOMESITTER: {
                    mBundleLayout.setVisibility(GONE);
                    mCheckListLayout.setVisibility(GONE);
                    mHomeSitterLayout.setVisibility(VISIBLE);
                    mLocationLayout.setVisibility(GONE);
                    mConfirmButton.setVisibility(GONE);
                    mVacationsLightsTitle.setText(getResources().getString(R.string.home_sitter));
                    mServiceNumber.setText(getResources().getString(R.string.service_one));
                    mVacationLightsDescription.setText(getResources().getString(R.string.lights_bundle_home_sitter_description));
                    mHouseImage.setImageResource(R.drawable.ic_homesitter);
                    mPremiumServicesButton.setText(getResources().getString(R.string.set_up_home_sitter));
                    mActionBar.setTitle(getResources().getString(R.string.wink_bright));
                    mActionBar.setSubTitle(getResources().getString(R.string.services));
                    mActionBar.setRightText(R.string.learn_more);
                    mActionBar.setLeftText(R.string.back);
                    learnMoreURL = mHomesitterUrl;
                    // Back from home sitter returns to the checklist with services pending.
                    mActionBar.getLeftButton().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setViewState(AddWinkBrightViewStateEvent.SERVICES_DISCONNECTED);
                        }
                    });
                    mActionBar.getRightButton().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openServicesInfo(getResources().getString(R.string.home_sitter));
                        }
                    });
                    break;
                }
                // Second service intro, moonlight. It reuses the home-sitter panel with moonlight
                // text, and it also clears any spinner left by a home-sitter request.
                case ENABLE_MOONLIGHT: {
                    mActionBar.showProgress(false);
                    mMoonLayout.setVisibility(GONE);
                    mLocationLayout.setVisibility(GONE);
                    mBundleLayout.setVisibility(GONE);
                    mCheckListLayout.setVisibility(GONE);
                    mHomeSitterLayout.setVisibility(VISIBLE);
                    mConfirmButton.setVisibility(GONE);
                    mVacationsLightsTitle.setText(getResources().getString(R.string.moonlight));
                    mServiceNumber.setText(getResources().getString(R.string.service_two));
                    mVacationLightsDescription.setText(getResources().getString(R.string.lights_bundle_moonlight_description));
                    mHouseImage.setImageResource(R.drawable.ic_moonlight);
                    mPremiumServicesButton.setText(getResources().getString(R.string.set_up_moonlight));
                    mActionBar.setTitle(getResources().getString(R.string.wink_bright));
                    mActionBar.setSubTitle(getResources().getString(R.string.services));
                    mActionBar.setRightText(R.string.learn_more);
                    mActionBar.setLeftText(R.string.back);
                    // Back from moonlight returns to the home-sitter intro.
                    mActionBar.getLeftButton().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setViewState(AddWinkBrightViewStateEvent.ENABLE_HOMESITTER);
                        }
                    });
                    learnMoreURL = mMoonlightUrl;
                    mActionBar.getRightButton().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openServicesInfo(getResources().getString(R.string.moonlight));
                        }
                    });
                    break;
                }
                // Light picker: rebuilds the list each time it is entered, so the selection
                // restarts with every light selected.
                case CHOOSE_PORCH_LIGHTS: {
                    mMoonLayout.setVisibility(VISIBLE);
                    mBundleLayout.setVisibility(GONE);
                    mCheckListLayout.setVisibility(GONE);
                    mHomeSitterLayout.setVisibility(GONE);
                    mLocationLayout.setVisibility(GONE);
                    mConfirmButton.setVisibility(VISIBLE);
                    // Replaces the constructor's confirm listener; from here confirm sends the
                    // moonlight request with the chosen lights left in mMoonLights.
                    mConfirmButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mEventBus.post(AddWinkBrightActionEvent.MOONLIGHT_REQUEST);
                            mActionBar.showProgress(true);
                        }
                    });
                    setUpMoonLightList();

                    mActionBar.getLeftButton().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setViewState(AddWinkBrightViewStateEvent.EDIT_HOME_LOCATION);
                        }
                    });
                    break;
                }
                // Hides the action bar for a full-screen progress panel while the hub is added.
                case DISPLAY_PROGRESS: {
                    mActionBar.setVisibility(GONE);
                    setInProgressView(R.string.adding_hub);
                    break;
                }
                // Shows the success image and text and hides both bars. Three seconds later it
                // asks subscribers to connect lights and hides the progress panel.
                case PROVISION_COMPLETE: {
                    mProgressCompleteImage.setVisibility(VISIBLE);
                    mInProgressTextView.setText(R.string.wink_hub_connected);
                    mProgressBar.setVisibility(INVISIBLE);
                    mProgressBarHorizontal.setVisibility(GONE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEventBus.post(AddWinkBrightActionEvent.CONNECT_LIGHTS);
                            mInProgressLayout.setVisibility(GONE);

                        }
                    }, 3000);

                    break;
                }
                // Checklist with nothing done: only row 0 offers a start button. The default
                // action bar is applied here and again after the switch.
                case NOTHING_PROVISIONED: {
                    setDefaultActionBarBehavior();
                    mManualLayout.setVisibility(GONE);
                    mBundleLayout.setVisibility(GONE);
                    mHomeSitterLayout.setVisibility(GONE);
                    mLocationLayout.setVisibility(GONE);
                    mCheckListLayout.setVisibility(VISIBLE);
                    mProvisions.get(0).state = BundleCheckListAdapter.Provision.START;
                    mProvisions.get(1).state = BundleCheckListAdapter.Provision.NONE;
                    mProvisions.get(2).state = BundleCheckListAdapter.Provision.NONE;
                    mCheckListAdapter.notifyDataSetChanged();
                    break;
                }
            }
            // These four states show the checklist, so they put back the default action bar in
            // place of any service-specific labels or listeners.
            if (stateEvent == AddWinkBrightViewStateEvent.LIGHTS_DISCONNECTED
                    || stateEvent == AddWinkBrightViewStateEvent.SERVICES_DISCONNECTED
                    || stateEvent == AddWinkBrightViewStateEvent.SERVICES_CONNECTED
                    || stateEvent == AddWinkBrightViewStateEvent.NOTHING_PROVISIONED) {

                setDefaultActionBarBehavior();
            }
            // Recorded only after the switch, so handlers running inside the switch still see the
            // previous state.
            mAddWinkBrightViewStateEvent = stateEvent;
        }
    }
    /**
     * Three checklist rows (hub, lights, services) shared with mCheckListAdapter; states change
     * them by index 0, 1 and 2.
     */
    public ArrayList<BundleCheckListAdapter.ChecklistRow> mProvisions;

    /**
     * Stores the location and enables confirm without redrawing the location text; that text is
     * refreshed on the next entry to EDIT_HOME_LOCATION.
     */
    public void setMyLocation(String myLocation) {
        this.myLocation = myLocation;
        mConfirmButton.setEnabled(true);

    }

    /**
     * Builds the starting rows: hub already PROVISIONED, lights and services NONE. Each row has a
     * title, a subtitle prompt and an icon.
     */
    public final void setUpCheckListData() {
        BundleCheckListAdapter.ChecklistRow row1 = new BundleCheckListAdapter.ChecklistRow(getResources().getString(R.string.hub),
                getResources().getString(R.string.connect_wink), BundleCheckListAdapter.Provision.PROVISIONED, R.drawable.icn_cloud);
        BundleCheckListAdapter.ChecklistRow row2 = new BundleCheckListAdapter.ChecklistRow(getResources().getString(R.string.lights),
                getResources().getString(R.string.connect_lights), BundleCheckListAdapter.Provision.NONE, R.drawable.icn_cloud);
        BundleCheckListAdapter.ChecklistRow row3 = new BundleCheckListAdapter.ChecklistRow(getResources().getString(R.string.services),
                getResources().getString(R.string.enable_home_sitter_moonlight), BundleCheckListAdapter.Provision.NONE, R.drawable.icn_power);
        mProvisions = new ArrayList<>();
        mProvisions.add(row1);
        mProvisions.add(row2);
        mProvisions.add(row3);
    }

    /**
     * Builds a fresh adapter over the bundled lights; a new adapter also resets mMoonLights to the
     * full list.
     */
    public final void setUpMoonLightList() {
        ArrayList<WinkDevice> winkDevices = new ArrayList<>();
        // Null entries in the returned array are dropped, so the list and selection hold only real
        // devices.
        WinkDevice[] winkDeviceIterable = LightsBundleFragment.getBundledLights();
        for (WinkDevice light : winkDeviceIterable) {
            if (light != null) {
                winkDevices.add(light);
            }
        }
        MoonLightAdapter moonLightAdapter = new MoonLightAdapter(winkDevices);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext);
        mSecondRecyclerView.setLayoutManager(layoutManager);
        mSecondRecyclerView.setAdapter(moonLightAdapter);
        mSecondRecyclerView.setHasFixedSize(true);
        mSecondRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Lists the bundled lights with a round checkbox each and keeps mMoonLights in step with the
     * checkboxes.
     */
    public class MoonLightAdapter extends RecyclerView.Adapter<MoonLightAdapter.ViewHolder> {

        public ArrayList<WinkDevice> mWinkDevices;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView txtHeader;

            public TextView txtFooter;

            public WinkCheckBox mCheckbox;

            public ViewHolder(View itemView) {
                super(itemView);
                txtHeader = itemView.findViewById(R.id.firstLine);
                txtFooter = itemView.findViewById(R.id.secondLine);
                mCheckbox = itemView.findViewById(R.id.checkBox);
            }
        }

        /**
         * Copies every device into a new selection set, so all rows start checked.
         */
        public MoonLightAdapter(ArrayList<WinkDevice> data) {
            this.mWinkDevices = data;
            mMoonLights = new HashSet<WinkDevice>(data);
        }

        @Override
        public MoonLightAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflate the custom layout
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.porch_lights_listview_item, parent, false);
            MoonLightAdapter.ViewHolder viewHolder = new MoonLightAdapter.ViewHolder(view);
            return viewHolder;
        }

        /**
         * Checked state comes from set membership, so a recycled row shows its own device's
         * selection rather than the previous row's.
         */
        @Override
        public void onBindViewHolder(MoonLightAdapter.ViewHolder holder, int position) {
            final WinkDevice device = mWinkDevices.get(position);
            holder.txtHeader.setText(device.getName());
            holder.txtFooter.setText(device.getModelName());
            holder.mCheckbox.setStyle(WinkCheckBox.CheckBoxStyle.ROUND);
            holder.mCheckbox.setChecked(mMoonLights.contains(device));
            // The listener is attached after setChecked above, so binding a row never changes the
            // set itself.
            holder.mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        mMoonLights.add(device);
                    } else {
                        mMoonLights.remove(device);
                    }
                    holder.mCheckbox.setChecked(isChecked);
                    // Confirm is usable only while at least one light is selected; for example,
                    // with three lights, unchecking all three disables it.
                    mConfirmButton.setEnabled(!mMoonLights.isEmpty());
                }
            });

        }

        @Override
        public int getItemCount() {
            return mWinkDevices.size();
        }
    }


    /**
     * Checklist adapter that draws each row's control from its state: PROVISIONED shows a check,
     * START a button, and anything else neither.
     */
    public class WinkBrightAdapter extends BundleCheckListAdapter {

        public WinkBrightAdapter(ArrayList<ChecklistRow> data) {
            super(data);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ChecklistRow row = mChecklistItems.get(position);
            holder.mImageView.setImageDrawable(getResources().getDrawable(row.mImageRes));
            holder.mTitleText.setText(row.titleText);
            holder.mSubtitleText.setText(row.subtitleText);

            if (row.state == Provision.PROVISIONED) {
                holder.mButton.setVisibility(GONE);
                holder.mCheckbox.setVisibility(VISIBLE);
            } else if (row.state == Provision.START) {
                holder.mCheckbox.setVisibility(GONE);
                holder.mButton.setVisibility(VISIBLE);
            } else {
                holder.mButton.setVisibility(GONE);
                holder.mCheckbox.setVisibility(GONE);
            }
            // The listener is attached whatever the state, but it can only be tapped in START
            // rows, where the button is visible.
            Button button = holder.mButton;
            if (button != null) {
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Row 0 asks for hub provisioning, row 1 asks to connect lights, and row 2
                        // opens the home-sitter intro locally with no event posted.
                        if (position == 0) {
                            mEventBus.post(AddWinkBrightActionEvent.PROVISION_HUB);
                        }
                        if (position == 1) {
                            mEventBus.post(AddWinkBrightActionEvent.CONNECT_LIGHTS);
                        } else if (position == 2) {
                            setViewState(AddWinkBrightViewStateEvent.ENABLE_HOMESITTER);
                        }
                    }
                });
            }
        }

    }
}
