/*
 * Shows a sprinkler's routines as one list section where each row offers a start or stop button,
 * and lets the user close the screen with the action bar's done button. The sprinkler is looked up
 * from the "object_id" argument in onViewCreated. The section reads its routines from that
 * sprinkler when it is built, so the sprinkler must be assigned before sections are created.
 * Starting a routine is refused with a dialog while another one is active. A change is sent
 * through updateState and the list is redrawn on success, and again whenever a routine update
 * event arrives.
 */
package com.ralrevik.android.wink.core.devices.sprinkler.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.sprinkler.Routine;
import com.ralrevik.android.wink.api.sprinkler.Sprinkler;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.HubUpdateListViewItem;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoutinesFragment extends SectionalListFragment {

    /**
     * Assigned in onViewCreated from the fragment arguments; read by the section's constructor and
     * by the start button's conflict check.
     */
    public Sprinkler mSprinkler;

    public class SelectScheduleSection extends Section {

        /**
         * Filled once when the section is built; later redraws reuse this same list, so rows
         * change only as the routine objects in it change.
         */
        public List<Routine> mRoutines = new ArrayList<>();

        public SelectScheduleSection(Context context) {
            super(context);
            mRoutines = mSprinkler.retrieveRoutines();
        }

        @Override
        public String getRowViewType(int position) {
            return "HubUpdateListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"HubUpdateListViewItem"};
        }

        @Override
        public int getRowCount() {
            return mRoutines.size();
        }

        /**
         * Sets the routine's "active" value locally before sending it, so the redraw shows the new
         * state; the handler overrides only onSuccess, which redraws the list.
         */
        public final void changeRoutineState(Routine routine, boolean state) {
            routine.setState("active", state);
            routine.updateState(getContext(), new WinkDevice.ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice updatedDevice) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            final Routine routine = mRoutines.get(position);
            // A recycled row is cast directly, which holds because this section declares a single
            // row view type.
            HubUpdateListViewItem row = (HubUpdateListViewItem) convertView;
            if (row == null) {
                row = new HubUpdateListViewItem(RoutinesFragment.this.getActivity());
            }
            row.setTitle(routine.getName());
            row.setSubTitle(routine.getDisplayStringValue("summary"));
            row.setIconRes(0, 0);
            // An active routine gets a stop button; any other gets a start button guarded by the
            // one-at-a-time check below.
            if (routine.getDisplayBooleanValue("active")) {
                row.setButtonStyleTextAndListener(R.drawable.cancel_button, getString(R.string.stop), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeRoutineState(routine, false);
                    }
                });
            } else {
                row.setButtonStyleTextAndListener(R.drawable.update_button, getString(R.string.start), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only one routine may run at a time
                        CacheableApiElement activeRoutine = mSprinkler.activeRoutine();
                        if (activeRoutine != null) {
                            WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
                            builder.setTitle(R.string.schedule_conflict);
                            // The format string receives three arguments: the running routine's
                            // name, the chosen routine's name, then the running routine's name
                            // again.
                            builder.setMessage(String.format(getString(R.string.schedule_running),
                                                                    activeRoutine.getName(),
                                                                    routine.getName(),
                                                                    activeRoutine.getName()));
                            // The dialog only informs: OK has no listener, and the chosen routine
                            // is not started.
                            builder.setPositiveButton(R.string.ok, null);
                            builder.show();
                        } else {
                            changeRoutineState(routine, true);
                        }
                    }
                });

            }
            return row;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.schedules);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.hideActionBar(getActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        // Only routine updates redraw the list; events for other object types are ignored.
        if (event.getType().equals("routine")) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void createSections() {
        addSection(new SelectScheduleSection(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the routine list to be refreshed each time the fragment resumes.
        EventBus.getDefault().post(new RequestListUpdateEvent("routine"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar.setTitle(getString(R.string.select_schedule));
        mActionBar.setRightText(R.string.done);
        mActionBar.setRightVisible(true);
        mActionBar.setLeftVisible(false);

        mActionBar.setVisibility(View.VISIBLE);

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDone() {
                hideFragment();
            }
        });

        // Requires an arguments bundle holding "object_id", as the schedule button in
        // SprinklerView supplies.
        String id = getArguments().getString("object_id");
        mSprinkler = Sprinkler.retrieve(id);
    }
}
