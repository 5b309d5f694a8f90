/*
 * Shows the home screen for one automation service and lets the user switch it on or off. onCreate
 * reads the service from the fragment arguments. onViewCreated wires the toggle and the rows list,
 * and onResume fetches the service again. Each fetch or toggle response replaces
 * mAutomationService and calls updateUI, which refreshes the title, toggle, status text and rows.
 * The row adapter works out which position holds which row each time getItemCount runs, and the
 * row holder's click handler compares against those same positions to choose the screen to open.
 */
package com.ralrevik.android.wink.core.premium_services;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.speaker.SpeakerHousehold;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.ProductHelpFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.premium_services.setup_flow.SetupFlowFragment;
import com.ralrevik.android.wink.core.premium_services.setup_flow.slides.SonosHomeSitterSettingsFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.ui.WinkToggleButton;
import com.ralrevik.android.wink.core.ui.recycler_view.DividerItemDecoration;
import com.ralrevik.android.wink.core.util.Utils;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class PremiumServiceHomeFragment extends BaseFragment {
    public static final Logger log = LoggerFactory.getLogger(PremiumServiceHomeFragment.class);
    /**
     * Used as the help item's id when the menu is built and again when a selected item is matched.
     */
    public static int OPTION_HELP = 0;

    /**
     * Holds the result of ButterKnife.bind in onCreateView and is released in onDestroyView.
     */
    public Unbinder mUnbinder;
    /**
     * Only this view is filled by the binding class. The other views below are looked up with
     * findViewById in onCreateView.
     */
    @BindView(R.id.service_image)
    public ImageView mServiceImage;
    public TextView mServiceTitle;
    public WinkToggleButton mToggle;
    public TextView mStatusText;
    public RecyclerView mControlsRecycler;
    public PremiumControlAdapter mAdapter;

    /**
     * Starts as the copy passed in the arguments and is replaced by each non-null server response.
     * The toggle handler also writes its enabled flag directly.
     */
    public AutomationService mAutomationService;
    /**
     * Resolved once from the service id. It supplies the title string, the help feature and the id
     * used for fetching in onResume.
     */
    public PremiumService mPremiumService;
    /**
     * While true, the toggle listener ignores changes, so setChecked calls made in code are not
     * sent to the server. It starts true, so user toggles are ignored until the first
     * updateEnabledStateUI call clears it.
     */
    public boolean mPauseToggleListener = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The automation service argument is required, and the fragment fails fast without it,
        // because every later step reads mAutomationService or mPremiumService.
        if (args == null || !args.containsKey("automationService")) {
            throw new IllegalStateException("args must contain automation service");
        }

        mAutomationService = (AutomationService)args.getSerializable("automationService");
        mPremiumService = PremiumService.getPremiumServiceById(getActivity(), mAutomationService.getId());

        // help menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the help item only when the menu has no items yet, so a menu that already holds
        // entries never gets a second help item.
        if (menu.size() == 0) {
            menu.add(0, OPTION_HELP, 0, R.string.help)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium_service_home, container, false);
        // Must run before onViewCreated, which reads mServiceImage through this binding.
        mUnbinder = ButterKnife.bind(this, view);
        // Turns on ButterKnife debug logging for every later bind call in the process, not only
        // for this fragment.
        butterknife.ButterKnife.setDebug(true);
        mServiceTitle = (TextView)view.findViewById(R.id.service_title);
        mToggle = (WinkToggleButton)view.findViewById(R.id.toggle_switch);
        mStatusText = (TextView)view.findViewById(R.id.status_text);
        mControlsRecycler = (RecyclerView)view.findViewById(R.id.controls_recycler);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears mServiceImage. Calling this a second time throws IllegalStateException from the
        // binding class.
        mUnbinder.unbind();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the product help screen keyed by the service's supported feature, then still
        // returns whatever the superclass returns.
        if (item.getItemId() == OPTION_HELP) {
            Bundle args = new Bundle();
            args.putString("upc_extra", mPremiumService.getSupportedFeature());
            Fragment fragment = new ProductHelpFragment();
            fragment.setArguments(args);
            pushFragment(fragment);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fetch uses the Geppetto id from mPremiumService, not mAutomationService's own id. A
        // null result leaves the current data and screen unchanged.
        Geppetto.getInstance().getAutomationService(
                mPremiumService.getGeppettoId(),
                new Callback<AutomationService>() {
                    @Override
                    public void update(AutomationService object) {
                        if (object != null) {
                            mAutomationService = object;
                            // No presence check is needed here because updateUI returns early when
                            // the fragment is not present.
                            updateUI();
                        }
                    }
                },
                new ErrorCallback() {
                    @Override
                    public void error(Response response, Throwable t) {
                        Utils.showToast(getContext(), R.string.failure_general);
                    }
                }
        );
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header image is picked from the automation service id.
        mServiceImage.setImageResource(PremiumServicesDisplayUtils.getHomeScreenImage(mAutomationService.getId()));
        mToggle.setCustomBackgroundColor(WinkToggleButton.State.ON, getResources().getColor(R.color.wink_green));

        // toggle
        mToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Skips changes made by updateEnabledStateUI itself. Without this guard, each
                // screen refresh would send another update request.
                if (mPauseToggleListener) {
                    return;
                }

                // update locally
                mAutomationService.enabled = isChecked;
                updateEnabledStateUI();

                Geppetto.getInstance().updateEnabled(mAutomationService,
                        // Success
                        new Callback<AutomationService>() {
                            @Override
                            public void update(AutomationService data) {
                                // The response can arrive after the fragment has left the screen,
                                // so it is dropped unless the fragment is still present.
                                if (isPresent() && data != null) {
                                    mAutomationService = data;
                                    updateUI();
                                }
                            }
                        },
                        // Failure
                        new ErrorCallback() {
                            @Override
                            public void error(Response response, Throwable t) {
                                if (!isPresent()) {
                                    return;
                                }
                                // A 400 response is expected to carry a JSON body with an "errors"
                                // array, and the first entry is shown in a dialog. An empty array
                                // shows an empty message. A missing array or unreadable body ends
                                // in the catch, and no dialog is shown.
                                if (response != null && response.code() == 400) {
                                    try {
                                        String json = response.errorBody().string();
                                        if (json != null) {
                                            JsonObject responseJson = new JsonParser().parse(json).getAsJsonObject();
                                            String code = "";
                                            if (responseJson.getAsJsonArray("errors").size() > 0) {
                                                code = responseJson.getAsJsonArray("errors").get(0).getAsString();
                                            }
                                            new WinkDialogBuilder(getContext())
                                                    .setMessage(code)
                                                    .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .build().show();
                                        }
                                    } catch (IOException | RuntimeException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Utils.showToast(getContext(), R.string.failure_general);
                                }

                                // Reverts the local change by flipping the flag. For example,
                                // switching on sets enabled to true, and a failure sets it back to
                                // false. updateUI then moves the toggle back while the listener is
                                // paused.
                                mAutomationService.enabled = !mAutomationService.enabled;
                                updateUI();
                            }
                        }
                );
            }
        });

        // controls list
        mAdapter = new PremiumControlAdapter();
        // Vertical scrolling is turned off on the list's layout manager, so the recycler itself
        // never scrolls its rows.
        mControlsRecycler.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mControlsRecycler.setAdapter(mAdapter);
        mControlsRecycler.addItemDecoration(new DividerItemDecoration(getContext(), true, R.drawable.recycler_decorator_row));

        // ui
        PremiumServicesDisplayUtils.setPremiumToolbar((BaseActivity)getActivity());
        // This first refresh also clears mPauseToggleListener, which makes the toggle respond to
        // the user from here on.
        updateUI();
    }

    /**
     * Sets the title to the service name followed by the on or off string. The toggle is set with
     * the listener paused, so this call never starts a server update.
     */
    public final void updateEnabledStateUI() {
        mServiceTitle.setText(String.format("%s %s",
                getString(mPremiumService.getTitleRes()),
                getString(mAutomationService.enabled ? R.string.on : R.string.off)));
        mPauseToggleListener = true;
        mToggle.setChecked(mAutomationService.enabled);
        mPauseToggleListener = false;
    }

    /**
     * Returns when the fragment is not present. Otherwise it refreshes the status text and rebinds
     * every row from the current mAutomationService.
     */
    public final void updateUI() {
        if (!isPresent()) {
            return;
        }

        updateEnabledStateUI();
        mStatusText.setText(PremiumServicesDisplayUtils.getLastEventString(getContext()));
        mAdapter.notifyDataSetChanged();
    }

    // *********************************************************************************************
    // ADAPTER
    // *********************************************************************************************

    public class PremiumControlAdapter extends RecyclerView.Adapter<PremiumControlAdapter.ViewHolder> {
        /**
         * Row positions for the current data, where -1 means the row is not shown. They are
         * reassigned on every getItemCount call, and both binding and clicks rely on them.
         */
        public int mLightsRow = -1, mSonosRow = -1, mTimeRow = -1, mLocationRow = -1;
        public final int SETUP = 1;
        public final int SELECT_SPEAKERS_ERROR = 2;
        /**
         * Set while the Sonos row is bound and read when that row is clicked. It is 0 for the
         * settings screen and SETUP for the setup flow.
         */
        public int mSonosState = 0;

        /**
         * Lights is always at row 0 and location is always last, with the optional rows in
         * between. Example with the Sonos row and a recurrence: lights 0, Sonos 1, timing 2,
         * location 3, count 4. With neither: lights 0, location 1, count 2.
         */
        @Override
        public int getItemCount() {
            int numItems = 1;
            mLightsRow = 0;
            mSonosRow = -1;
            mTimeRow = -1;

            // The Sonos row appears only when the account has Sonos, the service id is
            // "vacation_lights", and the signed-in user has Sonos Home Sitter.
            if (SpeakerHousehold.hasSonosOnAccount() && mAutomationService.getId().equals("vacation_lights") && User.retrieveAuthUser().hasSonosHomeSitter()) {
                numItems++;
                mSonosRow = numItems - 1;
            }

            if (mAutomationService.getRecurrence() != null) {
                numItems++;
                mTimeRow = numItems - 1;
            }
            numItems++;
            mLocationRow = numItems -1;

            return numItems;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int title = 0, icon = 0;
            String subtitleText = "";
            // Holders are recycled, so the subtitle icon is hidden first. Each case below makes it
            // visible again only when it needs it.
            holder.mSubtitleIcon.setVisibility(View.GONE);

            // lights
            if (position == mLightsRow) {
                icon = R.drawable.ic_device_light_stroke;
                title = R.string.lights;
                int numLightsTotal = mAutomationService.getLightMembers().size();
                int numOfflineLights = 0;
                List<Member> offlineMembers = mAutomationService.getOfflineMembers();
                // A member counts as an offline light only when its object exists, its last
                // reading has a "connection" field set to false, and its type is "light_bulb".
                for (Member member : offlineMembers) {
                    ObjectWithState obj = member.retrieveObject();
                    if (obj != null) {
                        ObjectState objectState = obj.getLastReading();
                        if (objectState != null &&
                                objectState.hasField("connection") &&
                                !objectState.getBooleanValue("connection") &&
                                "light_bulb".equals(obj.getType())) {
                            numOfflineLights++;
                        }
                    }
                }
                // The default subtitle is a count such as "3 lights". The two checks below can
                // replace it, and the offline check runs last, so it wins when both apply.
                subtitleText = String.format("%d %s", numLightsTotal,
                        getResources().getQuantityString(R.plurals.light, mAutomationService.getLightMembers().size()));

                // select lights error
                if (numLightsTotal == 0) {
                    subtitleText = getString(R.string.select_lights);
                    holder.mSubtitleIcon.setImageResource(R.drawable.ic_danger);
                    holder.mSubtitleIcon.setVisibility(View.VISIBLE);
                }

                // Some Lights are offline.
                if (numOfflineLights > 0) {
                    subtitleText = getString(R.string.x_offline, getResources().getQuantityString(R.plurals.x_devices, numOfflineLights, numOfflineLights));
                    holder.mSubtitleIcon.setImageResource(R.drawable.offline_cloud_mini_icon);
                    holder.mSubtitleIcon.setVisibility(View.VISIBLE);
                }

                // sonos
            } else if (position == mSonosRow) {
                List<Member> sonosMembers = mAutomationService.getSonosMembers();
                int numOfflineSpeakers = 0;
                List<Member> offlineMembers = mAutomationService.getOfflineMembers();
                for (Member member : offlineMembers) {
                    ObjectWithState obj = member.retrieveObject();
                    if (obj != null) {
                        ObjectState objectState = obj.getLastReading();
                        if (objectState != null &&
                                objectState.hasField("connection") &&
                                !objectState.getBooleanValue("connection") &&
                                "speaker".equals(obj.getType())) {
                            numOfflineSpeakers++;
                        }
                    }
                }

                // The "add_sonos_later" flag is read from user-specific preferences and defaults
                // to false when it is absent.
                SharedPreferences prefs = CacheableApiElement.getUserSpecificPrefs(getContext());
                boolean sonosSkipped = prefs.getBoolean("add_sonos_later", false);
                icon = R.drawable.ic_device_sonos_stroke;
                title = R.string.sounds;
                // The setup prompt is shown only when Sonos is disabled and the user chose to add
                // it later. Otherwise the checks run in order: no speakers, then an empty
                // favorite, then offline speakers, then a plain speaker count.
                if (!mAutomationService.isSonosEnabled() && sonosSkipped) {
                    subtitleText = getString(R.string.setup);
                    mSonosState = SETUP;
                } else {
                    mSonosState = 0;
                    if (sonosMembers.isEmpty()) {
                        subtitleText = getString(R.string.select_speaker);
                        holder.mSubtitleIcon.setImageResource(R.drawable.ic_danger);
                        holder.mSubtitleIcon.setVisibility(View.VISIBLE);
                    } else if (mAutomationService.favorite_id != null && mAutomationService.favorite_id.isEmpty()) {
                        subtitleText = getString(R.string.select_favorite);
                        holder.mSubtitleIcon.setImageResource(R.drawable.ic_danger);
                        holder.mSubtitleIcon.setVisibility(View.VISIBLE);
                    } else if (numOfflineSpeakers > 0) {
                        subtitleText = getString(R.string.x_offline, getResources().getQuantityString(R.plurals.x_devices, numOfflineSpeakers, numOfflineSpeakers));
                        holder.mSubtitleIcon.setImageResource(R.drawable.offline_cloud_mini_icon);
                        holder.mSubtitleIcon.setVisibility(View.VISIBLE);
                    } else {
                        subtitleText = String.format("%d %s", mAutomationService.getSonosMembers().size(),
                                getResources().getQuantityString(R.plurals.speaker, mAutomationService.getSonosMembers().size()));
                    }
                }

                // vacation time
            } else if (position == mTimeRow) {
                icon = R.drawable.ic_clock;
                title = R.string.timing;
                // With no recurrence option, the timing subtitle stays empty.
                AutomationService.RecurrenceOption recurrenceOption = mAutomationService.getRecurrenceOption();
                if (recurrenceOption != null) {
                    subtitleText = getString(R.string.sunset_to, recurrenceOption.displayString);
                }

                // Location
            } else if (position == mLocationRow) {
                icon = R.drawable.ic_location_stroke;
                title = R.string.location;

                // Shows the home geofence name when one exists. Otherwise it prompts the user to
                // add a home location.
                CacheableApiElement geofence = WinkGeofence.retrieveHomeGeofenceForAuthUser();
                if (geofence != null) {
                    subtitleText = geofence.getName();
                } else {
                    subtitleText = getString(R.string.add_home_location);
                    holder.mSubtitleIcon.setVisibility(View.VISIBLE);
                }
            }

            holder.mRowIcon.setImageResource(icon);
            holder.mRowTitle.setText(title);
            holder.mSubtitle.setText(subtitleText);
            // Tints both the row icon and the chevron white over their drawables.
            holder.mRowIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            holder.mArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }

        @Override
        public PremiumControlAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_premium_control, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Holds one row's views and opens the screen for that row when the row is tapped.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @BindView(R.id.icon)
            public ImageView mRowIcon;
            public TextView mRowTitle;
            public ImageView mSubtitleIcon;
            public TextView mSubtitle;
            public ImageView mArrow;

            public ViewHolder(View row) {
                super(row);
                // Fills mRowIcon through the binding class. The other views are looked up by id
                // below.
                butterknife.ButterKnife.bind(this, row);
                row.setOnClickListener(this);

                mRowTitle = (TextView)row.findViewById(R.id.title);
                mSubtitleIcon = (ImageView)row.findViewById(R.id.subtitle_icon);
                mSubtitle = (TextView)row.findViewById(R.id.subtitle);
                mArrow = (ImageView)row.findViewById(R.id.chevron);
            }

            @Override
            public void onClick(View v) {
                // Compares the tapped position with the row indices computed by the latest
                // getItemCount call.
                int row = getAdapterPosition();
                Bundle args = new Bundle();
                args.putInt("extra_entrance_animation", R.anim.slide_in_right);

                if (row == mLightsRow) {
                    // Lights opens the device selection slide for this service.
                    SetupSlideContainerFragment.startWithDeviceSelectionSlide(getActivity(), mAutomationService, false);
                } else if (row == mSonosRow) {
                    // The feature always comes from the "vacation_lights" service, which matches
                    // the only service id that gets a Sonos row.
                    PremiumService premiumService = PremiumService.getPremiumServiceById(getContext(), "vacation_lights");
                    Feature feature = new Feature(premiumService.getSupportedFeature());
                    args.putSerializable("extra_feature", feature);
                    args.putSerializable("automationService", mAutomationService);

                    // Follows the state recorded when the Sonos row was last bound. SETUP opens
                    // the setup flow in Sonos mode, and any other state opens the Sonos settings
                    // screen with the "sounds" title.
                    if (mSonosState == SETUP) {
                        args.putBoolean("sonos_flow", true);
                        args.putBoolean("sonos_provisioning", false);
                        GenericFragmentWrapperActivity.startWithFragment(getContext(), SetupFlowFragment.class, args, null, false);
                    } else {
                        String title = getResources().getString(R.string.sounds);
                        GenericFragmentWrapperActivity.startWithFragment(getContext(), SonosHomeSitterSettingsFragment.class, args, title, true);
                    }
                } else if (row == mTimeRow) {
                    // Timing and location each open their own setup slide for the current service.
                    SetupSlideContainerFragment.startWithTimingSlide(getContext(), mAutomationService);
                } else if (row == mLocationRow) {
                    SetupSlideContainerFragment.startWithLocationSlide(getContext(), mAutomationService);
                }
            }
        }
    }
}
