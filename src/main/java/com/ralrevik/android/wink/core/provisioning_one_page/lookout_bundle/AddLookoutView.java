/*
 * Drives the one-page Lookout bundle setup screen, a four-row checklist of hub, sensors, siren and
 * notifications for the hub returned by the host activity's getHubId(). The constructor binds the
 * views, shows the manual or auto-detect intro layout, builds the checklist rows and wires the
 * buttons to the event bus or to the activity. Hub-adding events arrive through setViewState,
 * which records progress and calls updateViewState to refresh the header and rebind every row.
 * Each row's look is recomputed on bind from the stage number stored by LookoutBundle and from the
 * devices that still have a pending setup action.
 */
package com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning_one_page.AddHubActivity;
import com.ralrevik.android.wink.core.provisioning_one_page.AddHubViewStateEventListenerView;
import com.ralrevik.android.wink.core.provisioning_one_page.BundleCheckListAdapter;
import com.ralrevik.android.wink.core.provisioning_one_page.BundleCheckListAdapter.ChecklistRow;
import com.ralrevik.android.wink.core.provisioning_one_page.ProvisioningEvents.AddHubActionEvent;
import com.ralrevik.android.wink.core.provisioning_one_page.ProvisioningEvents.AddHubViewStateEvent;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.recycler_view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

public class AddLookoutView extends AddHubViewStateEventListenerView {

    public AddLookoutBundleActivity mAddLookoutBundleActivity;
    public EventBus mEventBus;
    /**
     * Set by ADDING and cleared by COMPLETE or FAIL_ERROR; while true, the hub row shows a spinner
     * instead of its stored state.
     */
    public boolean mAddingHubInProgress;
    public LookoutAdapter mCheckListAdapter;
    /**
     * Built by setUpCheckListData and handed to the adapter, so it must exist before the adapter
     * is created.
     */
    public ArrayList<ChecklistRow> mChecklistRows;
    public ImageView mBundleImage;
    public TextView mCongratsTitle, mCongratsDesc;
    public  Button mConnectBundleButton, mSetUpLaterBtn, mManualSetupBtn, mLearnMore, mGoToLookout;
    public ViewGroup mAutoDetectLayout, mManualLayout, mCheckListLayout;
    public RecyclerView mRecyclerView;
    public ConfigurableActionBar mActionBar;


    /**
     * Picks which intro layout is shown; NONE hides both.
     */
    public enum EntryPoint {
        MANUAL, AUTO_DETECT, NONE
    }


    /**
     * The activity serves as the inflation context and supplies the hub id, intent extras and
     * navigation used by the listeners.
     */
    public AddLookoutView(AddLookoutBundleActivity addLookoutBundleActivity, EntryPoint entryPoint) {
        super(addLookoutBundleActivity);

        mAddLookoutBundleActivity = addLookoutBundleActivity;
        LayoutInflater.from(mAddLookoutBundleActivity).inflate(R.layout.add_lookout_layout, this, true);
        mAutoDetectLayout = (ViewGroup) findViewById(R.id.add_lookout_layout);
        mManualLayout = (ViewGroup) findViewById(R.id.manual_add_lookout_layout);
        mCheckListLayout = (ViewGroup)findViewById(R.id.checklist_layout);
        mConnectBundleButton = (Button) findViewById(R.id.connect_lookout_bundle);
        mSetUpLaterBtn = (Button) findViewById(R.id.add_later_button);
        mManualSetupBtn = (Button)findViewById(R.id.set_up_lookout_bundle);
        mLearnMore = (Button)findViewById(R.id.learn_more_button);
        mGoToLookout = (Button)findViewById(R.id.goToLookout);
        mRecyclerView = (RecyclerView)findViewById(R.id.lookoutRecycler);
        mActionBar = (ConfigurableActionBar)findViewById(R.id.custom_action_bar);
        mBundleImage = (ImageView)findViewById(R.id.lookout_hero_image_one);
        mCongratsTitle = (TextView)findViewById(R.id.congratsTitle);
        mCongratsDesc = (TextView)findViewById(R.id.congratsDescription);

        mManualLayout.setVisibility((entryPoint == EntryPoint.MANUAL) ? View.VISIBLE : View.GONE);
        mAutoDetectLayout.setVisibility((entryPoint == EntryPoint.AUTO_DETECT) ? View.VISIBLE: View.GONE);

        setupActionBar();

        // Must run before the LookoutAdapter is built, since the adapter is given mChecklistRows.
        setUpCheckListData();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mAddLookoutBundleActivity);
        RecyclerView.ItemDecoration decoration = new DividerItemDecoration(mAddLookoutBundleActivity, false, R.drawable.recycler_horizontal_divider);
        mCheckListAdapter = new LookoutAdapter(mChecklistRows);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mCheckListAdapter);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setHasFixedSize(true);

        // mEventBus is assigned only at the end of the constructor, but this handler reads it only
        // on a click, after construction has finished.
        mConnectBundleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ADD_HUB is posted on the bus; the resulting view-state events come back through
                // setViewState.
                mEventBus.post(AddHubActionEvent.ADD_HUB);
                mAutoDetectLayout.setVisibility(View.GONE);
            }
        });

        mSetUpLaterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAddLookoutBundleActivity.finish();
            }
        });

        mManualSetupBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only hides the manual intro; the checklist stays on screen.
                mManualLayout.setVisibility(View.GONE);
            }
        });

        mLearnMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first Lookout bundle UPC stands for the whole bundle when looking up its
                // product page.
                Product product = Product.getProduct(getContext(), Product.LOOKOUT_BUNDLE_UPCS[0]);
                WebviewActivity.open(getContext(), product.getProductDescriptionPageUrl(), getContext().getString(R.string.wink_lookout), false);
            }
        });

        mGoToLookout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mActionBar.showProgress(true);
                mAddLookoutBundleActivity.goToLookout();
            }
        });

        mEventBus = EventBus.getDefault();
    }

    /**
     * Sensors done is 3 minus the checklist items still pending that are not the siren. For
     * example, if only the second door/window sensor is pending, this returns 2.
     */
    public final int numberOfSensorsProvisioned() {
        return 3 - LookoutBundle.getPendingSensorLookoutItems(mAddLookoutBundleActivity.getHubId()).size();
    }

    /**
     * Rows are ordered hub, sensors, siren, notifications; onBindViewHolder relies on positions 0
     * to 3 matching this order. The NONE provision and subtitles set here are replaced on each
     * bind.
     */
    public final void setUpCheckListData() {
        mChecklistRows = new ArrayList<>(Arrays.asList(
                new ChecklistRow(getResources().getString(R.string.hub), getResources().getString(R.string.connect_wink),
                        BundleCheckListAdapter.Provision.NONE, R.drawable.hub_icon),
                new ChecklistRow(getResources().getString(R.string.sensors), getResources().getString(R.string.set_up_sensors),
                        BundleCheckListAdapter.Provision.NONE, R.drawable.sensors_icon),
                new ChecklistRow(getResources().getString(R.string.siren), getResources().getString(R.string.set_up_siren),
                        BundleCheckListAdapter.Provision.NONE, R.drawable.siren_icon),
                new ChecklistRow(getResources().getString(R.string.notifications), getResources().getString(R.string.allow_notifications),
                        BundleCheckListAdapter.Provision.NONE, R.drawable.notifications_icon)));
    }

    @Override
    public void setViewState(AddHubViewStateEvent state) {
        switch (state) {
            case COMPLETE:
                // updateLookoutState only raises the stored stage, so this writes 0 only when no
                // stage (-1) is recorded; a hub already further along keeps its stage.
                LookoutBundle.updateLookoutState(getContext(), mAddLookoutBundleActivity.getHubId(), 0);
                mAddingHubInProgress = false;
                break;
            case FAIL_ERROR:
                mAddingHubInProgress = false;
                break;
            case ADDING:
                mAddingHubInProgress = true;
                break;
        }

        // Runs for every event, including those not listed in the switch, so the screen always
        // reflects the latest stored stage.
        updateViewState();
    }

    /**
     * The right-hand "help" text fires onDone, which opens the bundle's FAQ page; cancel closes
     * the whole setup activity.
     */
    public void setupActionBar() {
        mActionBar.setTitle(getContext().getString(R.string.wink_lookout));
        mActionBar.setSubTitle(getContext().getString(R.string.setup));
        mActionBar.setDoneEnabled(true);
        mActionBar.setRightText(R.string.help);
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                mAddLookoutBundleActivity.finish();
            }

            @Override
            public void onDone() {
                Product product = Product.getProduct(getContext(), Product.LOOKOUT_BUNDLE_UPCS[0]);
                WebviewActivity.open(getContext(), product.getFaqUrl(), getContext().getString(R.string.wink_lookout), false);
            }

            @Override
            public void onEdit() {

            }
        });
    }

    public void updateViewState() {
        // -1 when no stage is recorded or the hub id is null.
        int state = LookoutBundle.retrieveLookoutState(getContext(), mAddLookoutBundleActivity.getHubId());
        // A stored state of 5 or more means the whole setup is done
        boolean lookoutBundleSetUpFinished = state >= 5;

        mBundleImage.setVisibility(lookoutBundleSetUpFinished ? View.GONE : View.VISIBLE);
        mGoToLookout.setVisibility(lookoutBundleSetUpFinished ? View.VISIBLE : View.GONE);
        mCongratsTitle.setVisibility(lookoutBundleSetUpFinished ? View.VISIBLE : View.GONE);
        mCongratsDesc.setVisibility(lookoutBundleSetUpFinished ? View.VISIBLE : View.GONE);

        // Any pending device, siren included, switches the congrats text to the resume message.
        if (LookoutBundle.getLookoutItemsForPendingDevices(mAddLookoutBundleActivity.getHubId()).size() == 0) {
            mCongratsDesc.setText(getContext().getString(R.string.lookout_success));
        } else {
            mCongratsDesc.setText(R.string.lookout_success_resume);
        }

        // Rebinds every row so each one reevaluates the stored stage and pending devices.
        mCheckListAdapter.notifyDataSetChanged();
    }

    /**
     * Reuses the shared checklist adapter's layout but decides each row's status and button action
     * from this bundle's stored stage.
     */
    public class LookoutAdapter extends BundleCheckListAdapter {

        public LookoutAdapter(ArrayList<ChecklistRow> checklistData) {
            super(checklistData);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The listener below is replaced on every bind, and it uses the position captured at
            // that bind.
            final ChecklistRow row = mChecklistItems.get(position);

            holder.mButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0) {
                        Intent intent = new Intent(getContext(), AddHubActivity.class);
                        // Marks the hub as being added before launching, so the hub row shows a
                        // spinner straight away.
                        setViewState(AddHubViewStateEvent.ADDING);
                        // Copies the setup activity's extras so the hub flow gets the same launch
                        // data; the result returns under request code 4.
                        intent.putExtras(mAddLookoutBundleActivity.getIntent());
                        mAddLookoutBundleActivity.startActivityForResult(intent, 4);
                    } else if (position == 1) {
                        // The sensors row always starts from the first door/window sensor.
                        mAddLookoutBundleActivity.openProvisioningForLookoutItem(LookoutBundle.LookoutItem.DOOR_WINDOW_SENSOR_1);
                    } else if (position == 2) {
                        mAddLookoutBundleActivity.openProvisioningForLookoutItem(LookoutBundle.LookoutItem.SIREN);
                    } else if (position == 3) {
                        mAddLookoutBundleActivity.openProvisioningForLookoutItem(LookoutBundle.LookoutItem.NOTIFICATIONS);
                    }
                }
            });

            // Stage and pending counts are read again for each row bind, so every row reflects the
            // stored data at that moment.
            int state = LookoutBundle.retrieveLookoutState(getContext(), mAddLookoutBundleActivity.getHubId());
            int numberOfPendingSensors = LookoutBundle.getPendingSensorLookoutItems(mAddLookoutBundleActivity.getHubId()).size();
            // The difference is the number of pending items that are not sensors, which can only
            // be SIREN, so this is true when the siren has no pending action. With door/window
            // sensor 1 and the siren pending, 2 − 1 = 1 gives false.
            boolean sensorsGreaterThanZero = (LookoutBundle.getLookoutItemsForPendingDevices(mAddLookoutBundleActivity.getHubId()).size() - numberOfPendingSensors) == 0;
            Provision provision = Provision.NONE;
            String subtitleText = "";

            //hub
            if (position == 0) {
                // An add in progress overrides the stored stage; any stage of 0 or more means the
                // hub is done, and -1 offers Start.
                if (mAddingHubInProgress) {
                    provision = Provision.LOADING;
                    subtitleText = getResources().getString(R.string.connecting_wink_hub_two);
                } else if (state >= 0) {
                    provision = Provision.PROVISIONED;
                    subtitleText = getResources().getString(R.string.wink_hub_connected);
                } else {
                    provision = Provision.START;
                    subtitleText = getResources().getString(R.string.connect_wink);
                }
            }
            //sensor
            else if (position == 1) {

                // Done only once the hub stage has been passed and no sensor is pending. A stage
                // of 2 with one pending sensor gives Resume with "2 of 3".
                if(numberOfPendingSensors == 0 && state > 0) {
                    provision = Provision.PROVISIONED;
                    subtitleText = getResources().getString(R.string.sensors_connected);
                } else if (state >= 1) {
                    provision = Provision.RESUME;
                    subtitleText = getResources().getString(R.string.x_of_3_sensors_provisioned, numberOfSensorsProvisioned());
                } else if (state == 0) {
                    provision = Provision.START;
                    subtitleText = getResources().getString(R.string.set_up_sensors);
                } else {
                    provision = Provision.NONE;
                    subtitleText = getResources().getString(R.string.set_up_sensors);
                }
            }
            //siren
            else if (position == 2) {
                // Done when stage is above 0 and the siren is not pending; otherwise stage 3 or
                // more offers Resume, 2 offers Start, and anything lower dims the row.
                if(sensorsGreaterThanZero && state > 0) {
                    provision = Provision.PROVISIONED;
                    subtitleText = getResources().getString(R.string.siren_connected);
                } else {
                    if (state >= 3) {
                        provision = Provision.RESUME;
                    } else if (state >= 2) {
                        provision = Provision.START;
                    } else {
                        provision = Provision.NONE;
                    }
                    subtitleText = getResources().getString(R.string.set_up_siren);
                }
            }
            //notifications
            else if (position == 3) {
                // Final stage: the row counts as done either way, and the subtitle shows whether
                // the system currently allows this app's notifications.
                if (state >= 5) {
                    provision = Provision.PROVISIONED;
                    boolean byPass = NotificationManagerCompat.from(getContext()).areNotificationsEnabled();
                    subtitleText = getResources().getString(byPass ? R.string.notifications_allowed : R.string.not_now);
                } else {
                    if (state >= 4) {
                        provision = Provision.START;
                    } else {
                        provision = Provision.NONE;
                    }
                    subtitleText = getResources().getString(R.string.allow_notifications);
                }
            }


            holder.mImageView.setImageResource(row.mImageRes);
            holder.mTitleText.setText(row.titleText);
            holder.mSubtitleText.setText(subtitleText);

            // Rows not yet reachable are dimmed to half opacity.
            holder.mRowView.setAlpha(provision == Provision.NONE ? 0.5f : 1.0f);

            holder.mProgressBar.setVisibility(provision == Provision.LOADING ? View.VISIBLE : View.GONE);
            holder.mCheckbox.setVisibility(provision == Provision.PROVISIONED ? View.VISIBLE : View.GONE);

            // Only Start and Resume show the action button, so done, loading and dimmed rows
            // cannot be tapped.
            if (provision == Provision.START || provision == Provision.RESUME) {
                holder.mButton.setVisibility(View.VISIBLE);
                holder.mButton.setText(provision == Provision.START ? R.string.start : R.string.resume);
            } else {
                holder.mButton.setVisibility(View.GONE);
            }

        }
    }
}
