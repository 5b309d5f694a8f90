/*
 * Shows one sensor reading of a device as a sectioned list: a header with the reading, model
 * details, robots triggered by that sensor (added only outside kiosk mode), the device's filtered
 * activity feed and a load-more button. onResume resolves the device, category and Sensor from the
 * launching intent, then posts update requests on the EventBus. The list and object update
 * handlers replace mDevice, filter robots and schedule a delayed refetch of activities. Activity
 * pages of 50 are fetched backwards from mLastDate, and each page passes through
 * filteredActivityElements. Every section reads the fragment's shared fields and is redrawn
 * through notifyDataSetChanged.
 */
package com.ralrevik.android.wink.core.devices.sensor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestObjectUpdateEvent;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.sensor.ui.SensorHeaderView;
import com.ralrevik.android.wink.core.engine.robot.RobotActivity;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.settings.ModelSection;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.ActivityFeedUtil;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;
import com.norrefen.common.sensor.BinarySensor;
import com.norrefen.common.sensor.Sensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The public fields are shared state read by the inner Section classes when the list is redrawn.
 */
public class SensorDeviceDetailFragment extends SectionalListFragment {


	public static final Logger log = LoggerFactory.getLogger(SensorDeviceDetailFragment.class);

	/**
	 * Replaced by newer copies from group list updates and object updates, so sections always draw
	 * from this reference rather than holding their own.
	 */
	public WinkDevice mDevice;
	public List<ActivityElement> mActivities;
	public List<Robot> mRobots;
	public Sensor mSensor;
	/**
	 * Created-at value of the oldest element in the last fetched page, used as the cursor for the
	 * next page; 0 means no page has arrived yet, which makes the load-more tap do nothing.
	 */
	public long mLastDate = 0L;
	public ActivityFeedUtil mActivityFeedUtil = new ActivityFeedUtil();
	/**
	 * Taken from the "kiosk" intent extra; it switches titles to the control bar, hides the action
	 * bar and leaves out the robot section.
	 */
	public boolean mKiosk = false;
	/**
	 * The "category" intent extra, compared against group names when a group list update arrives.
	 */
	public String mCategory;
	public TextView mControlBarTitle;
	public TextView mControlBarSubtitle;
	public ProgressBar mControlProgressBar;
	public ColorableImageView mControlBarCancel;
	public RelativeLayout mControlBar;

	@Override
	public void createSections() {
		// Sections are added in display order, so the header always sits above the model, robots,
		// activity and load-more sections.
		addSection(new SensorHeaderSection(getActivity()));
		addSection(new ModelSection(getActivity(), mDevice));

		if (!mKiosk) {
			addSection(new DeviceRobotSection(getActivity()));
		}
		addSection(new ActivitySection(getActivity()));
		addSection(new LoadMoreSection(getActivity()));
	}


	public final void fetchActivities() {
		// Converts milliseconds to whole seconds for the first-page cursor, e.g. 5,999 ms becomes
		// 5.
		long utcCurrentTime = (new Date().getTime()) / 1000;
		int limit = 50;
		ActivityElement.fetchActivitiesWithLimitForDevice(getActivity(),
				mDevice.getPluralType(),
				mDevice.getId(),
				utcCurrentTime,
				limit,
				new ActivityElement.ListResponseHandler() {
					@Override
					public void onSuccess(List<ActivityElement> elements) {
						if (elements != null && elements.size() > 0) {
							// The cursor comes from the last raw element before filtering, so the
							// next page starts after entries the filter drops, not after the last
							// one shown.
							mLastDate = (long) elements.get(elements.size() - 1).getCreatedAt();
						}

						// Replaces the whole list, so a refetch discards pages added earlier by
						// load more.
						mActivities = filteredActivityElements(elements);
						log.debug(new StringBuilder("elements=").append(elements.size()).append(" mActivities=").append(mActivities.size()).toString());
						notifyDataSetChanged();
					}
				});
	}

	/**
	 * First applies ActivityFeedUtil's general filter, then keeps only elements whose reading has
	 * a field named by the sensor's display key; for a BinarySensor both keys hold that same
	 * display key.
	 */
	public final List<ActivityElement> filteredActivityElements(List<ActivityElement> elements) {
		List<ActivityElement> resultElements = new ArrayList<>();
		String sensorKey = null;
		String binarySensorKey = null;

		if (mSensor != null) {
			sensorKey = mSensor.getDisplayKey();
			if (mSensor instanceof BinarySensor) {
				binarySensorKey = mSensor.getDisplayKey();
			}
		}

		List<ActivityElement> filtered_elements = mActivityFeedUtil.filteredActivity(elements);

		for (ActivityElement element : filtered_elements) {
			ObjectState reading = element.getReading();
			if (reading != null && (reading.hasField(sensorKey) || reading.hasField(binarySensorKey))) {
				resultElements.add(element);
			}
		}

		return resultElements;
	}

	/**
	 * Needs a non-null mDevice. In kiosk mode the name and type go upper-cased into the control
	 * bar, otherwise into the action bar. The hub banner then gets the device's hub, or an empty
	 * set when the device has no hub id or the hub is not in the cache.
	 */
	public final void loadContent() {
		String typeName = getString(ObjectUtil.getStringRes(mDevice.getType()));
		if (mKiosk) {
			if (mDevice != null) {
				mControlBarTitle.setText(mDevice.getName().toUpperCase());
				mControlBarSubtitle.setText(typeName.toUpperCase());
				mControlBarSubtitle.setVisibility(View.VISIBLE);
			}
		} else {
			Utils.setActionBarTitle(getActivity(), mDevice.getName(), typeName);
		}
		HashSet<Hub> linkedHubs = new HashSet<>();
		if (mDevice.getHubId() != null) {
			Hub hub = Hub.retrieve(mDevice.getHubId());
			if (hub != null) {
				linkedHubs.add(hub);
			}
		}
		mHubUpdateBanner.setHubs(linkedHubs, mKiosk);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read before the superclass builds the view, so mKiosk is already set when onViewCreated
		// configures the control bar.
		mKiosk = getActivity().getIntent().getBooleanExtra("kiosk", false);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * For a group update, finds the group named mCategory and its member whose key matches the
	 * device, swaps in that fresher object, redraws at once and, after 500 ms, refetches
	 * activities and reloads titles if the fragment is still present. The return stops after the
	 * first match. Robot updates are reduced to non-event robots before setRobots filters them.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ListUpdateEvent event) {
		if (event.hasType("group")) {
			for (Group group : event.getFilteredElements(Group.class)) {
				if (mCategory.equals(group.getName())) {
					for (Member member : group.members) {
						CacheableApiElement object = member.retrieveObject();
						if (object != null) {
							if (mDevice != null && object.getKey().equals(mDevice.getKey())) {
								mDevice = (WinkDevice) object;
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (isPresent()) {
											fetchActivities();
											loadContent();
											notifyDataSetChanged();
										}
									}
								}, 500);
								notifyDataSetChanged();
								return;
							}
						}
					}
				}
			}
		} else if (event.hasType("robot")) {
			setRobots(Robot.filterAllNonEvents(event.getFilteredElements(Robot.class), false));
		}
	}

	/**
	 * Rereads all intent extras on every resume, so the device and sensor are resolved again each
	 * time the screen returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Intent intent = getActivity().getIntent();
		String sensorType = intent.getStringExtra("sensor_type");
		String category = intent.getStringExtra("category");
		boolean fromSpotter = intent.getBooleanExtra("from_spotter", false);
		mCategory = category;
		mDevice = (WinkDevice) CacheableApiElement.retrieve(intent.getStringExtra("object_key"));
		if(mDevice != null){
			loadContent();
		}

		String categoryName;
		// A category without "@" is looked up in the ".sensors" group, e.g. "kitchen" uses
		// ".sensors", while "a@b" is used as the group name itself.
		if (!category.contains("@")) {
			categoryName = ".sensors";
		} else {
			categoryName = category;
		}

		// Only the first group returned by the name lookup is used to build the Sensor.
		Group group = Group.retrieveByNames(Arrays.asList(categoryName)).get(0);
		mSensor = Sensor.getSensor(getActivity(), sensorType, group);
		// These requests are answered asynchronously through the two onEventMainThread handlers,
		// which fill in robots and refresh the device.
		EventBus.getDefault().post(new RequestListUpdateEvent("robot"));
		EventBus.getDefault().post(new RequestObjectUpdateEvent(mDevice));
		EventBus.getDefault().post(new RequestListUpdateEvent("group"));
		notifyDataSetChanged();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The control bar shows only in kiosk mode. Its cancel button finishes the host activity,
		// and the action bar is made INVISIBLE, which keeps its space in the layout.
		mControlBar = (RelativeLayout) view.findViewById(R.id.control_bar);
		mControlBar.setVisibility(mKiosk ? View.VISIBLE : View.GONE);
		if (mKiosk) {
			mControlBarTitle = (TextView) mControlBar.findViewById(R.id.control_bar_title);
			mControlBarCancel = (ColorableImageView) mControlBar.findViewById(R.id.control_bar_cancel);

			mControlBarSubtitle = (TextView) mControlBar.findViewById(R.id.control_bar_subtitle);
			mControlProgressBar = (ProgressBar) mControlBar.findViewById(R.id.control_bar_progress);
			mControlBarCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
			mActionBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Keeps a robot only when its first cause observes this device's type, this device's id and
	 * the sensor's display key; causes after the first are not examined. For example a cause with
	 * the device's type and id and property "motion" is kept only for a sensor whose display key
	 * is "motion".
	 */
	public final void setRobots(List<Robot> allSensorRobots) {
		String sensorKey = null;
		if (mSensor != null) {
			sensorKey = mSensor.getDisplayKey();
		}
		List<Robot> robots = new ArrayList<>();
		for (Robot robot : allSensorRobots) {

			if (robot != null && robot.causes != null &&
					robot.causes.length >= 1 && robot.causes[0].observed_object_type != null && robot.causes[0].observed_object_type.equals(mDevice.getType()) &&
					robot.causes[0].observed_object_id != null && robot.causes[0].observed_object_id.equals(mDevice.getId()) &&
					robot.causes[0].getObservedProperty() != null && robot.causes[0].getObservedProperty().equals(sensorKey)) {
				robots.add(robot);
			}
		}
		mRobots = robots;
		notifyDataSetChanged();
	}

	/**
	 * The device branch matches by equals and repeats the same immediate redraw plus 500 ms
	 * delayed refresh as the group handler. A robot update only replaces a robot already in
	 * mRobots at its current index; robots not yet listed are not added here.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ObjectUpdateEvent event) {
		CacheableApiElement apiElement = event.getElement();
		if (apiElement.equals(mDevice)) {
			mDevice = (WinkDevice) apiElement;
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isPresent()) {
						fetchActivities();
						loadContent();
						notifyDataSetChanged();
					}
				}
			}, 500);
			notifyDataSetChanged();
		} else if (event.isType("robot")) {
			Robot robot = event.getElement(Robot.class);
			if (mRobots != null && mRobots.contains(robot)) {
				int robotIndex = mRobots.indexOf(robot);
				mRobots.set(robotIndex, robot);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Shows a single header row only once both the sensor and the device are known, reusing a
	 * recycled SensorHeaderView when one is passed in.
	 */
	public class SensorHeaderSection extends Section {


		public SensorHeaderSection(Context context) {
			super(context);
		}

		@Override
		public View getHeaderView(View convertView, ViewGroup parent) {
			return mFactory.getShortHeaderListViewItem(convertView);
		}

		@Override
		public int getRowCount() {
			return mSensor != null && mDevice != null ? 1 : 0;
		}

		@Override
		public View getRowView(int position, View convertView, ViewGroup parent) {
			SensorHeaderView view = (SensorHeaderView) (convertView == null ? new SensorHeaderView(getActivity()) : convertView);
			view.configure(mDevice, mSensor);
			return view;
		}

		@Override
		public String[] getRowViewTypes() {
			return new String[]{"SensorHeaderView"};
		}

		@Override
		public String getRowViewType(int position) {
			return "SensorHeaderView";
		}
	}


	/**
	 * Lists the robots kept by setRobots plus a trailing row for making a new robot.
	 */
	public class DeviceRobotSection extends Section {


		public DeviceRobotSection(Context context) {
			super(context);
		}

		@Override
		public View getHeaderView(View convertView, ViewGroup parent) {
			return mFactory.getHeaderListViewItem(convertView, R.string.robots);
		}

		@Override
		public int getRowCount() {
			// An "occupied" sensor gets no robot rows; otherwise there is one row per robot plus
			// the create row, e.g. 3 robots give 4 rows, positions 0 to 2 being robots and 3 the
			// create row, and a null list gives just the create row.
			if (mSensor != null)
				if (mSensor.getDisplayKey().equals("occupied"))
					return 0;

			return mRobots != null ? mRobots.size() + 1 : 1;
		}

		@Override
		public View getRowView(int position, View convertView, ViewGroup parent) {
			// Positions before the last row map directly onto indexes in mRobots.
			if (mKiosk || position != getRowCount() - 1) {
				String name = mRobots.get(position).getName();
				return mFactory.getIconTextListViewItem(convertView, name, R.drawable.ic_robot, R.color.wink_robot_green);
			}
			String name = getString(R.string.make_a_new_robot);
			return mFactory.getIconTextListViewItem(convertView, name, R.drawable.ic_add_inline, R.color.wink_robot_green);
		}

		@Override
		public String[] getRowViewTypes() {
			return new String[]{"IconTextDetailListViewItem-Horiz"};
		}

		@Override
		public String getRowViewType(int position) {
			return "IconTextDetailListViewItem-Horiz";
		}

		@Override
		public boolean isRowEnabled(int position) {
			return true;
		}

		/**
		 * The last row opens RobotActivity prefilled with the device key, the observed field and,
		 * for a binary sensor, its undesired state as "true" or "false"; any other row opens the
		 * existing robot by its key.
		 */
		@Override
		public void onItemClick(boolean accessoryClicked, int position) {
			Intent intent = new Intent(mContext, RobotActivity.class);
			if (position == getRowCount() - 1) {
				if (mDevice != null) {
					intent.putExtra("cause_device_key", mDevice.getKey());
				}
				intent.putExtra("observed_field", mSensor.getDisplayKey());
				if (mSensor instanceof BinarySensor) {
					BinarySensor binarySensor = (BinarySensor) mSensor;
					intent.putExtra("observed_value", Boolean.toString(binarySensor.getUndesiredStateValue()));
				}
			} else {
				intent.putExtra("object_key", mRobots.get(position).getKey());
			}
			mContext.startActivity(intent);
		}
	}

	public class ActivitySection extends Section {


		public ActivitySection(Context context) {
			super(context);
		}

		@Override
		public View getHeaderView(View convertView, ViewGroup parent) {
			// With no activities the header is empty, so no "Activity" title shows above zero
			// rows.
			if (mActivities.size() == 0) {
				return mFactory.getEmptyHeaderListViewItem(convertView);
			}
			return mFactory.getHeaderListViewItem(convertView, R.string.activity);
		}

		@Override
		public int getRowCount() {
			return mActivities != null ? mActivities.size() : 0;
		}


		@Override
		public View getRowView(int position, View convertView, ViewGroup parent) {
			final ActivityElement element = mActivities.get(position);
			return mActivityFeedUtil.getActivityElementView(getActivity(),
					mFactory,
					convertView,
					element,
					mDevice.getNavigationType(),
					true);
		}

		@Override
		public String[] getRowViewTypes() {
			return new String[]{"IconTextDetailListViewItem-Vert-4", "ICON_IMAGE"};
		}

		@Override
		public String getRowViewType(int position) {
			// Elements with a media URL use the image layout, others the text layout; both types
			// are declared in getRowViewTypes so recycled views match their row.
			final ActivityElement element = mActivities.get(position);
			if (element.hasMediaUrl()) {
				return "ICON_IMAGE";
			}
			return "IconTextDetailListViewItem-Vert-4";
		}
	}

	/**
	 * Shows one load-more button only when activities are listed and loading has not been
	 * disabled.
	 */
	public class LoadMoreSection extends Section {

		/**
		 * Set and cleared by mLoadMoreListener's onStart and onFinish, so taps are ignored while a
		 * page request is in flight.
		 */
		public boolean mLoadingInProgress;
		/**
		 * Cleared once an empty page comes back, which hides the button for good in this section
		 * instance.
		 */
		public boolean mLoadEnabled = true;

		public LoadMoreSection(Context context) {
			super(context);
		}

		@Override
		public View getHeaderView(View convertView, ViewGroup parent) {
			return mFactory.getEmptyHeaderListViewItem(convertView);
		}

		@Override
		public int getRowCount() {
			return (mActivities != null && mActivities.size() > 0 && mLoadEnabled) ? 1 : 0;
		}

		@Override
		public View getRowView(int position, View convertView, ViewGroup parent) {
			String text = getString(R.string.load_more);
			return mFactory.getButtonListViewItem(convertView,
					text,
					R.layout.listview_item_action_button,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!mLoadingInProgress) {
								// A page is only requested after an earlier page has set the
								// cursor.
								if (mActivities != null && mLastDate > 0) {
									ActivityElement.fetchActivitiesWithLimitForDevice(
											getActivity(),
											mDevice.getPluralType(),
											mDevice.getId(),
											mLastDate,
											50,
											mLoadMoreListener);
								}
							}
						}
					});
		}

		@Override
		public String[] getRowViewTypes() {
			return new String[]{"ButtonListViewItem-Action"};
		}

		@Override
		public String getRowViewType(int position) {
			return "ButtonListViewItem-Action";
		}

		public ActivityElement.ListResponseHandler mLoadMoreListener = new ActivityElement.ListResponseHandler() {
			@Override
			public void onSuccess(List<ActivityElement> elements) {
				// Results are dropped when the host activity is gone or no longer present.
				if (getActivity() != null && ((BaseActivity) getActivity()).isPresent()) {
					// An empty page marks the end of the feed: the user gets a toast and the
					// button is disabled.
					if (elements.size() == 0) {
						Utils.showToast(getContext(), R.string.no_more_activity);
						mLoadEnabled = false;
					} else {
						// Moves the paging cursor to the oldest returned item; the filtered new
						// page is appended to mActivities.
						mLastDate = (long) elements.get(elements.size() - 1).getCreatedAt();
						mActivities.addAll(filteredActivityElements(elements));
					}
					// Redraws in both cases, so the appended rows appear or the disabled button
					// disappears.
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFinish() {
				mLoadingInProgress = false;
				super.onFinish();
			}

			@Override
			public void onStart() {
				mLoadingInProgress = true;
				super.onStart();
			}
		};
	}
}
