/*
 * Edits one geofence through two fields: a name field, and a location field whose text drives a
 * delayed place search shown in an autocomplete section. The action bar's Done button is enabled
 * only while the geofence reports itself complete. Callers set the geofence, colour and listener
 * before the view exists; onViewCreated then wires the fields and action bar and fills them
 * through loadContent. onResume and onPause start and stop the worker thread that runs searches. A
 * chosen result flows through returnResult into the geofence and back into the fields, and Done
 * upserts, persists and syncs before reporting to the listener.
 */
package com.ralrevik.android.wink.core.util.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.callbacks.location.LocationUpdateListener;

import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.geofence.GeofenceService;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.SimpleTextWatcher;
import com.ralrevik.android.wink.core.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditLocationFragment extends SectionalListFragment {


    /**
     * Built in onViewCreated; createSections adds it to the list.
     */
    public AutoCompleteSection mAutoCompleteSection;
    public EditText mEditNameText;
    public EditText mLocationText;
    /**
     * Receives the saved geofence or a cancel; while null, both are dropped.
     */
    public WinkGeofenceListener mSelectionListener;
    public static final Logger log = LoggerFactory.getLogger(EditLocationFragment.class);
    /**
     * Posts to mWorker's looper; null until the first onResume, so the location watcher checks it
     * before scheduling.
     */
    public Handler mHandler;
    public boolean mIsRobot;
    public HandlerThread mWorker;
    /**
     * The geofence being edited; null until the caller sets it, loadContent builds it from
     * mLocation, or returnResult creates it.
     */
    public WinkGeofence mGeofence;
    public Location mLocation;


    /**
     * Read by loadContent during onViewCreated, where a geofence given here is shown instead of
     * one built from mLocation.
     */
    public void setGeofence(WinkGeofence geofence) {
        mGeofence = geofence;
    }

    public interface WinkGeofenceListener {
        void onGeofenceSelected(WinkGeofence geofence);
        void onCancel();
    }

    public void setSelectionListener(WinkGeofenceListener l) {
        mSelectionListener = l;
    }

    /**
     * Runs on the worker thread and passes the location field's current text to the section's
     * search.
     */
    public class AutoComplete implements Runnable {
        private AutoComplete() {}

        @Override
        public void run() {
            mAutoCompleteSection.update(mLocationText.getText().toString());
        }
    }

    /**
     * One shared instance, so removeCallbacks can find and cancel a pending search.
     */
    public AutoComplete mAutoComplete = new AutoComplete();
    /**
     * Colour resource id; 0 means none was given, so onViewCreated picks a default from mIsRobot.
     */
    public int mActionBackgroundColor = 0;
    /**
     * Set on an accepted Done and cleared only if the save fails, so other Done taps do nothing.
     */
    public boolean mDone = false;


    @Override
    public void createSections() {
        addSection(mAutoCompleteSection);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.create_location;
    }


    /**
     * Builds a new geofence only when none was supplied and mLocation is set, naming it from the
     * name field and labelling it with a string derived from the coordinates when a context is
     * attached. Setting the name text below fires its watcher, which writes the name back and
     * calls notifyDataSetChanged.
     */
    public void loadContent() {
        if (mGeofence == null && mLocation != null) {
            log.debug("loadContent: ");
            // Make a new Geofence
            mGeofence = new WinkGeofence();
            mGeofence.setName(mEditNameText.getText().toString());
            // Default location
            mGeofence.setLatLng(mLocation.getLatitude(), mLocation.getLongitude());
            if (getContext() != null) {
                mGeofence.setLocation(Utils.getLocationStringFromLatLong(getContext(), mGeofence.getLatLng()));
            }
        }
        mActionBar.setDoneEnabled(mGeofence != null && mGeofence.isComplete());

        if (mGeofence != null) {
            mEditNameText.setText(mGeofence.getName());
            mLocationText.setText(mGeofence.getLocation());
        }
    }

    @Override
    public void notifyDataSetChanged() {
        mActionBar.setDoneEnabled(mGeofence != null && mGeofence.isComplete());

        // Rewrites the field only when its text differs, so a matching field is left alone and its
        // watcher does not schedule another search.
        if (mGeofence != null && mGeofence.getLocation() != null && !mGeofence.getLocation().equals(mLocationText.getText().toString())) {
            mLocationText.setText(mGeofence.getLocation());
        }
        super.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Pending searches are dropped before the looper quits; onResume later builds a fresh
        // thread and handler.
        mHandler.removeCallbacksAndMessages(null);
        mWorker.quit();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start up a worker thread for the places autocomplete search
        mWorker = new HandlerThread("places worker");
        mWorker.start();
        mHandler = new Handler(mWorker.getLooper());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar.setVisibility(View.VISIBLE);
        // A zero colour falls back to robot green or blue, chosen by mIsRobot; otherwise the given
        // resource is used.
        if (mActionBackgroundColor == 0) {
            mActionBar.setBackgroundColor(getResources().getColor(mIsRobot ? R.color.wink_robot_green : R.color.wink_blue));
        } else {
            mActionBar.setBackgroundColor(getResources().getColor(mActionBackgroundColor));
        }
        mLocationText = (EditText)view.findViewById(R.id.edit_location);
        mEditNameText = (EditText)view.findViewById(R.id.edit_name);

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListenerImpl() {

            @Override
            public void onCancel() {
                if (mSelectionListener != null) {
                    mSelectionListener.onCancel();
                }
            }

            @Override
            public void onDone() {
                if (!mDone && mGeofence != null) {
                    mActionBar.showProgress(true);
                    mDone = true;
                    // On failure Done is re-armed and the spinner hidden. On success, if the
                    // fragment is still present, the geofence is persisted and the runnable then
                    // syncs and reports it; if the fragment has gone, nothing more happens.
                    mGeofence.upsert(getActivity(), new WinkGeofence.ResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String content) {
                            mDone = false;
                            mActionBar.showProgress(false);
                        }

                        @Override
                        public void onSuccess(final WinkGeofence winkGeofence) {
                            if (isPresent()) {
                                mActionBar.showProgress(false);
                                winkGeofence.persistNewGeofence(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        // Now behind the spinner, sync all geofences
                                        GeofenceService.syncGeofences(getActivity());

                                        // Rechecks the activity, since it may have gone during the
                                        // persist and sync.
                                        if (getActivity() != null && ((BaseActivity)getActivity()).isPresent() && mSelectionListener != null) {
                                            mSelectionListener.onGeofenceSelected(winkGeofence);
                                        }
                                    }
                                });
                            }
                        }
                    });

                    // The keyboard is hidden as soon as the save starts, without waiting for its
                    // result.
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mLocationText.getWindowToken(), 0);

                }
            }
        });

        mEditNameText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String val = s.toString();
                // Each edit renames the geofence, if one exists, and rechecks Done.
                if (mGeofence != null) {
                    mGeofence.setName(val);
                }
                notifyDataSetChanged();
            }
        });

        mLocationText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change cancels the pending search. Text longer than three characters
                // schedules a new search 300 ms out, so typing "Main St" quickly runs one search
                // 300 ms after the last key. Shortening the text to three characters or fewer only
                // cancels.
                if (mHandler != null) {
                    mHandler.removeCallbacks(mAutoComplete);
                    if (s.length() > 3) {
                        mHandler.postDelayed(mAutoComplete, 300);
                    }
                }
            }
        });


        mAutoCompleteSection = new AutoCompleteSection(getActivity());
        mAutoCompleteSection.setResultCallback(new AutoCompleteSection.ResultCallback() {
            @Override
            public void onResultSelected(final PlacesResult result) {
                // Results are applied on the UI thread; results without coordinates are ignored,
                // and latlng is read as latitude then longitude.
                if (isPresent()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && result.latlng != null) {
                                returnResult(result.description, result.latlng[0], result.latlng[1]);
                            }
                        }
                    });
                }
            }
        });


        // Build remaining content
        loadContent();

        ((BaseActivity)getActivity()).getCurrentLocation(new LocationUpdateListener(this));

    }

    /**
     * Creates the geofence on the first selection, named from the name field, then sets the
     * description and coordinates. notifyDataSetChanged copies the description into the location
     * field and rechecks Done.
     */
    public final void returnResult(String description, double latitude, double longitude) {
        if (mGeofence == null) {
            mGeofence = new WinkGeofence();
            mGeofence.setName(mEditNameText.getText().toString());
        }
        mGeofence.setLocation(description);
        mGeofence.setLatLng(latitude, longitude);
        notifyDataSetChanged();

    }

    /**
     * Takes effect only if set before onViewCreated, its only reader.
     */
    public void setActionBackgroundColorRes(int backgroundColorRes) {
        mActionBackgroundColor = backgroundColorRes;
    }

    /**
     * Read only in onViewCreated, and only when no colour resource was given.
     */
    public void setIsRobot(boolean isRobot) {
        mIsRobot = isRobot;
    }
}
