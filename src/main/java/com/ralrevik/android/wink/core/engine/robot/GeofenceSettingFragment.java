/*
 * Edits a robot's location condition: whether it fires on arriving at or on leaving a saved
 * geofence, and which geofence it watches. Three sections share the fragment's mCondition and
 * mGeofences: EnterSection switches the condition's value between "true" and "false",
 * LocationSection sets observed_object_id, and NewLocationSection hands off to the listener.
 * setCause and setSelectedGeofenceId must come before loadContent, which reads both, fetches the
 * geofences, builds a default geofence condition when needed and enables Done only once a geofence
 * is chosen. setGeofenceSelectionListener wires Save, Clear and Back to the listener; Save
 * requires fine location permission before it reports the condition.
 */
package com.ralrevik.android.wink.core.engine.robot;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.BaseAutomationFragment;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.util.PermissionHandler;

import java.util.ArrayList;
import java.util.List;

public class GeofenceSettingFragment extends BaseAutomationFragment {
	/**
	 * Non-automatic geofences loaded in loadContent, one LocationSection row each.
	 */
	public List<WinkGeofence> mGeofences = new ArrayList<WinkGeofence>();
	public Condition mCondition;
	public GeofenceSelectionListener mSelectionListener;
	public String mGeofenceId;
	/**
	 * Recurrence and delay are captured in setCause because loadContent may replace mCondition
	 * with a new object; onSave copies them back onto whichever condition is current.
	 */
	public String mRecurrence;
	public Long mDelay;
	public boolean mFromDeviceType;

	public GeofenceSettingFragment() {
	}

	public void createSections() {
		addSection(new EnterSection(getActivity()));
		addSection(new LocationSection(getActivity()));
		addSection(new NewLocationSection(getActivity()));
	}

	public void loadContent() {
		super.loadContent();
		mGeofences = WinkGeofence.retrieveAllNonAuto();

		// A cause that does not observe a geofence is replaced by a default "within == true"
		// condition that points at the first geofence, if any geofences exist.
		if (mCondition.observed_object_type == null ||
				mCondition.observed_object_type != null && !mCondition.observed_object_type.equals("geofence")) {
			mCondition = new Condition();
			mCondition.setObservedField("within");
			mCondition.observed_object_type = "geofence";
			mCondition.operator = "==";
			mCondition.value = "true";
			if (mGeofences.size() > 0) {
				mCondition.observed_object_id = mGeofences.get(0).getId();
			}
		}
		// An explicitly selected geofence overrides whatever id the condition held before.
		if (mGeofenceId != null) {
			mCondition.observed_object_id = mGeofenceId;
		}
		notifyDataSetChanged();
		// This guarantees the condition has a value for EnterSection to read; the default "true"
		// means arriving.
		if (mCondition == null || mCondition.value == null) {
			mCondition = new Condition();
			mCondition.setObservedField("within");
			mCondition.observed_object_type = "geofence";
			mCondition.operator = "==";
			mCondition.value = "true";
		}
		setDoneEnabled();
		mActionBar.setTitle(getString(R.string.location));
	}

	public void setCause(Condition cause) {
		mCondition = cause;
		mRecurrence = cause.recurrence;
		mDelay = cause.delay;
	}

	/**
	 * Done stays disabled until a geofence id is set, for example when no geofences exist and none
	 * is preselected.
	 */
	public final void setDoneEnabled() {
		mActionBar.setDoneEnabled(mCondition != null && mCondition.observed_object_id != null);
	}

	public void setFromDeviceType(boolean deviceType) {
		mFromDeviceType = deviceType;
	}

	public class EnterSection extends Section {
		public EnterSection(Context context) {
			super(context);
		}

		@Override
		public int getChoiceMode() {
			return ListView.CHOICE_MODE_SINGLE;
		}

		@Override
		public int getRowCount() {
			return 2;
		}

		@Override
		public String[] getRowViewTypes() {
			return new String[] {"RadioButtonListViewItem"};
		}

		@Override
		public String getRowViewType(int i) {
			return "RadioButtonListViewItem";
		}

		@Override
		public boolean isRowEnabled(int i) {
			return true;
		}

		@Override
		public View getHeaderView(View view, ViewGroup parent) {
			return mFactory.getHeaderListViewItem(view, R.string.when_im);
		}

		@Override
		public View getRowView(int i, View view, ViewGroup parent) {
			// Row 0 (arriving) is checked when the value parses as true, and row 1 (leaving)
			// otherwise; Boolean.valueOf returns false for anything other than "true", ignoring
			// case.
			boolean selected = (i == 0 && Boolean.valueOf(mCondition.value)) ||
					(i == 1 && !Boolean.valueOf(mCondition.value));
			RadioButtonListViewItem rlvi = i == 0 ?
					mFactory.getRadioButtonListViewItem(view, getString(R.string.arriving_at), true) :
					mFactory.getRadioButtonListViewItem(view, getString(R.string.leaving_from), true);
			setItemChecked(i, selected);
			return rlvi;
		}

		@Override
		public void onItemClick(boolean isHeader, int row) {
			// Row 0 stores "true" and row 1 stores "false". The whole adapter is refreshed so that
			// both radio rows redraw.
			mCondition.value = Boolean.toString(row == 0);
			mAdapter.notifyDataSetChanged();
		}
	}

	public class LocationSection extends Section {
		public LocationSection(Context context) {
			super(context);
		}

		@Override
		public int getChoiceMode() {
			return ListView.CHOICE_MODE_SINGLE;
		}

		@Override
		public int getRowCount() {
			return mGeofences.size();
		}

		@Override
		public String[] getRowViewTypes() {
			return new String[] {"RadioButtonListViewItem"};
		}

		@Override
		public String getRowViewType(int i) {
			return "RadioButtonListViewItem";
		}

		@Override
		public boolean isRowEnabled(int i) {
			return true;
		}

		@Override
		public View getHeaderView(View view, ViewGroup parent) {
			return mFactory.getShortHeaderListViewItem(view);
		}

		@Override
		public View getRowView(int i, View view, ViewGroup parent) {
			WinkGeofence geofence = mGeofences.get(i);
			// Only the geofence whose id matches the condition is checked; a null id leaves every
			// row unchecked.
			boolean selected = mCondition.observed_object_id != null &&
					mCondition.observed_object_id.equals(geofence.getId());
			RadioButtonListViewItem rlvi = mFactory.getRadioButtonListViewItem(view, geofence.getName(),
					geofence.getLocation(), true, 0, 0, null);
			setItemChecked(i, selected);
			return rlvi;
		}

		@Override
		public void onItemClick(boolean isHeader, int row) {
			// Choosing a location stores its id on the shared condition and refreshes this section
			// so the check mark moves.
			mCondition.observed_object_id = mGeofences.get(row).getId();
			notifyDataSetChanged();
		}
	}

	public class NewLocationSection extends Section {
		public NewLocationSection(Context context) {
			super(context);
		}

		@Override
		public int getRowCount() {
			return 1;
		}

		@Override
		public String[] getRowViewTypes() {
			return new String[] {"ICON_ICON"};
		}

		@Override
		public String getRowViewType(int i) {
			return "ICON_ICON";
		}

		@Override
		public boolean isRowEnabled(int i) {
			return true;
		}

		@Override
		public View getHeaderView(View view, ViewGroup parent) {
			return mFactory.getShortHeaderListViewItem(view);
		}

		@Override
		public View getRowView(int i, View view, ViewGroup parent) {
			IconTextIconListViewItem itit = mFactory.getIconTextIconListViewItem(view, 0, 0,
					getString(R.string.new_location),
					R.drawable.ic_chevron_right, R.color.wink_light_slate);
			itit.setTitleColorRes(R.color.wink_light_slate);
			return itit;
		}

		@Override
		public void onItemClick(boolean isHeader, int row) {
			mSelectionListener.onNewLocationSelected();
		}
	}

	/**
	 * Marks the fragment as a robot editor and routes the action bar's save, clear and back events
	 * to the listener.
	 */
	public void setGeofenceSelectionListener(GeofenceSelectionListener listener) {
		mSelectionListener = listener;
		setIsRobot(true);
		setAutomationListener(new BaseAutomationListener() {
			@Override
			public void onSave() {
				// Restores the recurrence and delay captured in setCause onto the condition, which
				// loadContent may have replaced.
				mCondition.recurrence = mRecurrence;
				mCondition.delay = mDelay;
				new PermissionHandler("android.permission.ACCESS_FINE_LOCATION") {
					@Override
					public void onPermissionGranted() {
						// Posting to the main looper runs the location prompt and the listener
						// call on the UI thread. The listener receives the condition only if
						// promptEnableLocationIfNeeded returns true.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (((BaseActivity)getActivity()).promptEnableLocationIfNeeded()) {
									mSelectionListener.onGeofenceSelected(mCondition);
								}
							}
						});
					}

					// A plain denial leaves the screen as it is; a permanent denial shows the
					// application permission dialog instead.
					@Override
					public void onPermissionDenied() {
					}

					@Override
					public void onPermissionDeniedPermanently() {
						((BaseActivity)getActivity()).showApplicationPermissionDialog(
								R.string.allow_location_title, R.string.allow_location_message_geofences, false);
					}
				}.checkForPermission(((BaseActivity)getActivity()));
			}

			@Override
			public void onClear() {
				mSelectionListener.onRemove(mCondition);
			}

			@Override
			public void onBack() {
				// Passes on the flag set by setFromDeviceType so the listener knows where the
				// screen was opened from.
				mSelectionListener.onCancel(mFromDeviceType);
			}
		});
	}

	public void setSelectedGeofenceId(String geofenceId) {
		mGeofenceId = geofenceId;
	}

	/**
	 * Callbacks for how this screen ends: the condition is saved or removed, the screen is
	 * cancelled, or a new location is requested.
	 */
	public static interface GeofenceSelectionListener {
		void onGeofenceSelected(Condition condition);

		void onRemove(Condition condition);

		void onCancel(boolean fromDeviceType);

		void onNewLocationSelected();
	}
}
