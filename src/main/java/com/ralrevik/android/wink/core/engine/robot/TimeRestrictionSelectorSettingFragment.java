/*
 * Lets the user choose when a robot or auto-location condition starts or ends: at a fixed clock
 * time, or at sunrise or sunset for a chosen place with an optional offset before or after.
 * setCondition copies the condition and parses its recurrence into a CalendarEvent. onViewCreated
 * then calls loadContent, which sets up the action bar, derives the selected row from the event,
 * resolves the location against the user's non-auto geofences and refreshes the list. The two
 * sections draw their rows from shared fields (mSelectedRow, mLocation, the offsets), and row taps
 * plus results from the location and offset activities change those fields. On Done, saveTime
 * writes the choice into the event, serializes it into the condition's recurrence and passes the
 * condition to the listener.
 */
package com.ralrevik.android.wink.core.engine.robot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.calendar.CalendarEvent;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.OffsetEventActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.listviewitem.TimePickerListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.location.EditLocationActivity;
import com.ralrevik.android.wink.core.util.location.PlacesResult;

import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Fragment shows the view for users to select a Time.
 * The two options to select are:
 * <ul>
 * <li>Time: The user can then specify a set Time.</li>
 * <li>Sunrise/Sunset: the user can specify how long after/before in addition ot Sunrise/Sunset.</li>
 * </ul>
 */
public class TimeRestrictionSelectorSettingFragment extends SectionalListFragment {

    public static final Logger log = LoggerFactory.getLogger(TimeRestrictionSelectorSettingFragment.class);

    /**
     * Working condition that is edited and returned. saveTime overwrites its recurrence, operator
     * and delay before onTimeSelected, and Cancel hands it back as it stands.
     */
    public Condition mCondition;
    /**
     * Parsed from the condition's recurrence by setCondition, or created by an offset result.
     * saveTime does nothing while it is null, but the end time picker and the location row's
     * coordinate fallback read it without a check, so setCondition should run before the view is
     * shown.
     */
    public CalendarEvent mEvent;
    /**
     * Receives onTimeSelected from saveTime and onCancel from the action bar's Cancel. Both calls
     * are skipped while it is null.
     */
    public TimeSelectorSettingSelectedListener mTimeSelectorSettingSelectedListener;

    //Start or End TimeType.
    public Robot.TimeType mType = Robot.TimeType.Start;
    //what row of this list is selected.
    public int mSelectedRow = 0;
    /**
     * Place used for sunrise and sunset. It starts empty and is filled from the event, replaced by
     * a matching geofence, or set from the EditLocationActivity result. Its latlng is what
     * saveTime stores with a Sunrise or Sunset type.
     */
    public PlacesResult mLocation = new PlacesResult();
    //the index numbers of the selected time
    public int mHourOfDay;
    /**
     * Both are reseeded from the picker each time the time picker row is built and are updated by
     * its change listener. saveTime reads them only when row 0 (Time) is selected.
     */
    public int mMinuteOfHour;
    //the delay offset for sunrise/sunset
    public int mOffsetHour;
    /**
     * Hour and minute magnitudes of the sunrise/sunset offset. mOffsetNegative marks "before"
     * rather than "after". They are loaded by setCondition and by the OffsetEventActivity result.
     */
    public int mOffsetMinute;
    public boolean mOffsetNegative;

    //the Geofence objects used to map a location to one of the user's geofences.
    public WinkGeofence mGeofence;
    /**
     * All non-auto geofences. searchForGeofence picks mGeofence from this list, either a match for
     * the current location or the first entry.
     */
    public List<WinkGeofence> mGeofenceList;

    //was created by a Robot or AutoLocation
    public boolean mIsRobot = false;
    //the action bar background color resource; 0 uses the default color
    public int mActionBackgroundColor = 0;

    /**
     * Set the TimeType to either Start or End
     *
     * @param type The TimeType. Either Start or End
     */
    public void setType(Robot.TimeType type) {
        // Call before setCondition, which reads mType to pick the start-side or end-side offsets.
        // If it is not called first, the default Start offsets are loaded.
        mType = type;
    }

    /**
     * Set the condition for the selected condition.  This will populate the fragment with the condition data
     *
     * @param condition The condition
     */
    public void setCondition(Condition condition) {
        // The event is parsed from the incoming condition's recurrence. Each offset accessor
        // receives true for the start side and false for the end side, according to mType at this
        // moment.
        mCondition = (Condition) condition.copy();
        mEvent = new CalendarEvent(condition.recurrence);
        mOffsetMinute =  mEvent.offsetMinutes(Robot.TimeType.Start == mType);
        mOffsetHour =  mEvent.offsetHours(Robot.TimeType.Start == mType);
        mOffsetNegative = mEvent.isOffsetNegative(Robot.TimeType.Start == mType);
    }

    /**
     * called by a parent fragment so that the fragment can set itself as the listener for the list.
     *
     * @param listener listener
     */
    public void setListener(TimeSelectorSettingSelectedListener listener) {
        mTimeSelectorSettingSelectedListener = listener;
    }

    /**
     * Set if this is part of a Robot or AutoLocation Condition setup.
     *
     * @param isRobot is part of a robot condition.  If not, than it assumes it's part of a AL
     */
    public void setIsRobot(boolean isRobot) {
        // Changes the default action bar colour, the TimeSection row count, whether the offset row
        // appears, and whether a new start time also moves the end date.
        mIsRobot = isRobot;
    }

    /**
     * Initialize all the Sections of the list
     */
    @Override
    public void createSections() {
        // Time section first, location section second. The location section has no rows while Time
        // is selected.
        addSection(new TimeSection(getActivity()));
        addSection(new LocationSection(getActivity()));
    }

    /**
     * Formats to six decimals with locale grouping, and returns an empty string for null. The
     * result is used for display and also for comparing coordinates in searchForGeofence, so two
     * values match when they agree after rounding: 37.7749001 and 37.7748996 both become
     * "37.774900".
     */
    public String getDoubleAsString(Double d) {
        if (d == null) {
            return "";
        } else {
            return String.format("%1$,.6f", d);
        }
    }

    /**
     * Done starts enabled, and loadContent later runs validateDoneButton, which may disable it. A
     * colour of 0 picks green for robots and blue otherwise; any other value is used as a colour
     * resource id.
     */
    public final void initActionbar() {
        mActionBar.setDoneEnabled(true);
        mActionBar.setLeftText(R.string.cancel);
        if (mActionBackgroundColor == 0) {
            mActionBar.setBackgroundColor(getResources().getColor(mIsRobot ? R.color.wink_robot_green : R.color.wink_blue));
        } else {
            mActionBar.setBackgroundColor(getResources().getColor(mActionBackgroundColor));
        }

        // Edit does nothing, Cancel returns the working condition unchanged by this screen, and
        // Done runs saveTime.
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {

            @Override
            public void onEdit() {
            }

            @Override
            public void onCancel() {
                if (mTimeSelectorSettingSelectedListener != null) {
                    mTimeSelectorSettingSelectedListener.onCancel(mCondition);
                }
            }

            @Override
            public void onDone() {
                saveTime();
            }
        });

        String title = getString(Robot.TimeType.Start.equals(mType) ? R.string.starts : R.string.ends);

        mActionBar.setTitle(title);
    }

    public final void initGeofences(Double[] latlng) {

        // The whole list is reloaded on each call, then searched for the current coordinates.
        mGeofenceList = WinkGeofence.retrieveAllNonAuto();

        searchForGeofence(mGeofenceList, latlng);
    }

    /**
     * Takes the start or end location from the event according to mType. When no usable pair
     * exists, only the description is set, to a prompt string, and latlng keeps its previous
     * value, which may be null.
     */
    public final void initLocation() {
        Double[] latlng = null;
        if (Robot.TimeType.Start.equals(mType) && mEvent != null) {
            latlng = mEvent.getStartLocation();
        } else if (Robot.TimeType.End.equals(mType) && mEvent != null) {
            latlng = mEvent.getEndLocation();
        }

        // Needs exactly two non-null coordinates; anything else shows the "choose a location"
        // prompt.
        if (latlng == null || latlng.length != 2 || latlng[0] == null || latlng[1] == null) {
            mLocation.description = getString(R.string.location_choose_a_location);
        } else {
            mLocation.latlng = latlng;
        }

        // latlng may still be null here. searchForGeofence then matches by description only, or
        // falls back to the first geofence.
        initGeofences(mLocation.latlng);
    }

    /**
     * Maps the event's start or end time type onto a row: Sunrise to 1, Sunset to 2, and anything
     * else keeps the default 0 (Time). A null event also leaves 0.
     */
    public final void initSelectedRow() {
        if (mEvent == null) {
            return;
        } else {
            if (Robot.TimeType.Start.equals(mType)) {
                if (CalendarEvent.TimeType.Sunrise.equals(mEvent.getTimeType())) {
                    mSelectedRow = 1;
                } else if (CalendarEvent.TimeType.Sunset.equals(mEvent.getTimeType())) {
                    mSelectedRow = 2;
                }
            } else if (Robot.TimeType.End.equals(mType)) {
                if (CalendarEvent.TimeType.Sunrise.equals(mEvent.getEndTimeType())) {
                    mSelectedRow = 1;
                } else if (CalendarEvent.TimeType.Sunset.equals(mEvent.getEndTimeType())) {
                    mSelectedRow = 2;
                }
            }
        }
    }

    //returns true if the mLocation isn't null and isn't zero.
    public final boolean isValidLocation() {
        // Both coordinates must be present and non-zero. A coordinate of exactly 0.0, for example
        // latitude 0.0, counts as no location, which disables Done for sunrise/sunset.
        if (mLocation != null && mLocation.latlng != null && mLocation.latlng.length == 2 && mLocation.latlng[0] != null && mLocation.latlng[0] != 0.0 && mLocation.latlng[1] != null && mLocation.latlng[1] != 0.0) {
            return true;
        }
        return false;
    }

    public final void loadContent() {
        // The selected row is derived before the location is resolved, so the validateDoneButton
        // call inside searchForGeofence and the one below both see the final row.
        initActionbar();

        initSelectedRow();
        initLocation();

        validateDoneButton();

        notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the pickers were started from the parent fragment, results arrive at the parent, so
        // it must forward them here for this method to see them.
        super.onActivityResult(requestCode, resultCode, data);

        // 2323 is the request code used by showSelectLocationFragment. The result is accepted only
        // with a description and two non-zero coordinates; missing extras read as 0.0 and are
        // rejected. Done is then enabled directly, because a non-zero pair passes isValidLocation.
        if (requestCode == 2323 && resultCode == Activity.RESULT_OK) {
            Bundle args = data.getExtras();
            String desc = args.getString("location");
            double latitude = args.getDouble("latitude");
            double longitude = args.getDouble("longitude");
            String reference = args.getString("name");

            if (desc != null && latitude != 0.0 && longitude != 0.0) {
                mLocation.latlng = new Double[]{latitude, longitude};
                mLocation.description = desc;
                mLocation.reference = reference;
                mActionBar.setDoneEnabled(true);

                notifyDataSetChanged();
            }
        } else if (requestCode == 2424) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle args = data.getExtras();

                mOffsetHour = args.getInt("extra_hour", 0);
                mOffsetMinute = args.getInt("extra_minute", 0);
                mOffsetNegative = args.getBoolean("extra_negative", false);

                // Without a parsed event, the offset is stored in an event built from a fresh
                // Condition's recurrence.
                if (mEvent == null) {
                    mEvent = new CalendarEvent(new Condition().recurrence);
                }

                // The offset goes to the start or the end side of the event according to mType.
                if (Robot.TimeType.Start == mType) {
                    mEvent.setStartOffSet(mOffsetHour, mOffsetMinute, mOffsetNegative);
                } else {
                    mEvent.setEndOffSet(mOffsetHour, mOffsetMinute, mOffsetNegative);
                }

                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bar is made visible before loadContent configures its title, colour and buttons.
        mActionBar.setVisibility(View.VISIBLE);
        loadContent();
    }

    /**
     * A null event makes Done a silent no-op: nothing is saved and the listener is not called.
     */
    public final void saveTime() {
        if (mEvent == null) {
            return;
        }
        // Row 0 stores the picked clock time with a Time type and no location, and resets that
        // side's offset to zero, so an offset set earlier for sunrise/sunset is dropped.
        if (mSelectedRow == 0) {
            //time
            if (Robot.TimeType.Start.equals(mType)) {
                mEvent.setTime(mHourOfDay, mMinuteOfHour);
                mEvent.setStartTimeType(CalendarEvent.TimeType.Time, null);
                mEvent.setStartOffSet(0, 0, false);
            } else if (Robot.TimeType.End.equals(mType)) {
                mEvent.setEndTime(mHourOfDay, mMinuteOfHour);
                mEvent.setEndTimeType(CalendarEvent.TimeType.Time, null);
                mEvent.setEndOffSet(0, 0, false);
            }
        } else {
            // For sunrise or sunset only the type and location change; the date is kept, and any
            // offset has already been written by onActivityResult. Without a valid location a
            // toast is shown and the method returns before the condition or listener is touched.
            if (isValidLocation()) {
                //sunrise/sunset. don't change the date
                if (mSelectedRow == 1) {

                    //sunrise
                    if (Robot.TimeType.Start.equals(mType)) {
                        mEvent.setStartTimeType(CalendarEvent.TimeType.Sunrise, mLocation.latlng);
                    } else if (Robot.TimeType.End.equals(mType)) {
                        mEvent.setEndTimeType(CalendarEvent.TimeType.Sunrise, mLocation.latlng);
                    }
                } else if (mSelectedRow == 2) {

                    //sunset
                    if (Robot.TimeType.Start.equals(mType)) {
                        mEvent.setStartTimeType(CalendarEvent.TimeType.Sunset, mLocation.latlng);
                    } else if (Robot.TimeType.End.equals(mType)) {
                        mEvent.setEndTimeType(CalendarEvent.TimeType.Sunset, mLocation.latlng);
                    }
                }
            } else {
                // location not found
                Utils.showToast(getContext(), R.string.location_not_found, false);
                return;
            }
        }

        // The serialized event replaces the recurrence, and the operator and delay are reset to
        // "==" and 0 before the listener receives the condition.
        if (mCondition != null) {
            mCondition.recurrence = mEvent.RFC5545String();
            mCondition.operator = "==";
            mCondition.delay = 0L;

            //pass the result back to the interface listener.
            if (mTimeSelectorSettingSelectedListener != null) {
                mTimeSelectorSettingSelectedListener.onTimeSelected(mCondition);
            }
        }
    }

    /**
     * Matches a geofence to the current location. The && binds tighter than ||, so a geofence
     * matches when its non-empty location text equals mLocation.description, or when both of its
     * six-decimal coordinate strings equal the given ones. The first match replaces mLocation's
     * coordinates, description and reference. With a null or empty list nothing changes except the
     * refresh at the end.
     */
    public final void searchForGeofence(List<WinkGeofence> geofenceList, Double[] latlng) {

        if (geofenceList != null && !geofenceList.isEmpty()) {
            Double lat = null, lng = null;
            String snapToLat = null;
            String snapToLng = null;
            // If latlng is missing or not a pair, snapToLat and snapToLng stay null, equals(null)
            // is false, and only the description test can match.
            if (latlng != null && latlng.length == 2) {
                lat = latlng[0];
                lng = latlng[1];
                snapToLat = getDoubleAsString(lat);
                snapToLng = getDoubleAsString(lng);
            }
            for (int i = 0; i < geofenceList.size(); i++) {
                WinkGeofence geofence = geofenceList.get(i);
                String geofenceLat = getDoubleAsString(geofence.getLat());
                String geofenceLng = getDoubleAsString(geofence.getLng());

                //if location address is the same and/or lat lng are the same.
                if (!TextUtils.isEmpty(geofence.getLocation()) && geofence.getLocation().equals(mLocation.description) ||
                        (geofenceLat.equals(snapToLat) && geofenceLng.equals(snapToLng))) {
                    mGeofence = geofence;
                    mLocation.latlng = geofence.getLatLng();
                    mLocation.description = mGeofence.getLocation();
                    mLocation.reference = mGeofence.getName();
                    break;
                }
            }

            //if it wasn't found. choose the first one.
            if (mGeofence == null && !isValidLocation()) {
                mGeofence = geofenceList.get(0);
                mLocation = new PlacesResult();
                mLocation.latlng = mGeofence.getLatLng();
                mLocation.description = mGeofence.getLocation();
                mLocation.reference = mGeofence.getName();
            }
        }

        validateDoneButton();
        notifyDataSetChanged();
    }


    /**
     * Passes the current offset so OffsetEventActivity opens with it. The result comes back under
     * 2424. It is launched through the parent fragment when one exists.
     */
    public final void showDelayFragment() {
        Intent i = new Intent(getActivity(), OffsetEventActivity.class);
        i.putExtra("extra_hour", mOffsetHour);
        i.putExtra("extra_minute", mOffsetMinute);
        i.putExtra("extra_negative", mOffsetNegative);
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(i, 2424);
        } else {
            startActivityForResult(i, 2424);
        }
    }

    //show Location Edit Fragment
    public final void showSelectLocationFragment() {

        // Passes the robot flag, the action bar colour and the current description, plus the
        // coordinates only when a pair exists. The result comes back under request code 2323.
        Intent i = new Intent(getActivity(), EditLocationActivity.class);
        i.putExtra("is_robot", mIsRobot);
        i.putExtra("background_res", mActionBackgroundColor);
        i.putExtra("location", mLocation.description);
        if (mLocation.latlng != null && mLocation.latlng.length == 2) {
            i.putExtra("latitude", mLocation.latlng[0]);
            i.putExtra("longitude", mLocation.latlng[1]);
        }
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(i, 2323);
        } else {
            startActivityForResult(i, 2323);
        }
    }

    /**
     * Time needs no location, so Done is always enabled for row 0. Sunrise and sunset enable it
     * only when isValidLocation passes.
     */
    public final void validateDoneButton() {
        if (mSelectedRow == 0) {
            mActionBar.setDoneEnabled(true);
        } else {
            if (isValidLocation()) {
                mActionBar.setDoneEnabled(true);
            } else {
                mActionBar.setDoneEnabled(false);
            }
        }
    }

    /**
     * Radio rows Time, Sunrise and Sunset, with an extra row after the selected one. Non-robot,
     * selected 0 gives Time, picker, Sunrise, Sunset; selected 1 gives Time, Sunrise, offset,
     * Sunset; selected 2 gives Time, Sunrise, Sunset, offset. Robots get the picker but never the
     * offset row.
     */
    public class TimeSection extends Section {
        public TimeSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            if (mIsRobot) {
                // Robots show 4 rows with the picker and 3 without it. Non-robots always have 4,
                // because either the picker or the offset row is present.
                return mSelectedRow != 0 ? 3 : 4;
            }
            return 4;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // The picker sits at position 1, just under the Time radio, and only while Time is
            // selected.
            if (mSelectedRow == 0 && position == 1) {
                //the user has selected to do a time based switch. So allow them set a particular time.
                if (Robot.TimeType.Start.equals(mType)) {
                    TimePickerListViewItem timePickerListViewItem = new TimePickerListViewItem(getActivity());
                    // Seeding the hour and minute from the picker right after setDate means that
                    // pressing Done without touching the picker saves what the picker shows. This
                    // reseeding happens on every rebuild of the row.
                    timePickerListViewItem.setDate(mEvent != null ? mEvent.getDate() : null);

                    //set the the default values.
                    mHourOfDay = timePickerListViewItem.getTimePicker().getCurrentHour();
                    mMinuteOfHour = timePickerListViewItem.getTimePicker().getCurrentMinute();

                    //listen for any changes.
                    timePickerListViewItem.setOnTimeChangeListener(new TimePicker.OnTimeChangedListener() {

                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            mHourOfDay = hourOfDay;
                            mMinuteOfHour = minute;

                            Calendar calendar = Calendar.getInstance();
                            // Seconds and milliseconds are zeroed so the stored start lands
                            // exactly on the picked minute of the event's current day.
                            calendar.setTime(mEvent.getDate());
                            calendar.set(Calendar.HOUR_OF_DAY, mHourOfDay);
                            calendar.set(Calendar.MINUTE, mMinuteOfHour);
                            calendar.set(Calendar.MILLISECOND, 0);
                            calendar.set(Calendar.SECOND, 0);
                            if (mIsRobot) {
                                // For robots the start date takes the new time, then the end is
                                // rebuilt on the start's day while keeping its own hour and
                                // minute. Example: start set to 09:00 on day D with end at 17:30
                                // on another day gives an end of 17:30 on D.
                                mEvent.setDate(calendar.getTime());
                                //if this is a robot, move the end time onto the new start date.
                                Calendar calendarEnd = Calendar.getInstance();
                                calendarEnd.setTime(mEvent.getDate());
                                calendarEnd.set(Calendar.HOUR_OF_DAY, mEvent.getEndCalendar().get(Calendar.HOUR_OF_DAY));
                                calendarEnd.set(Calendar.MINUTE, mEvent.getEndCalendar().get(Calendar.MINUTE));
                                calendarEnd.set(Calendar.MILLISECOND, 0);
                                calendarEnd.set(Calendar.SECOND, 0);

                                mEvent.setEndDate(calendarEnd.getTime());
                            }
                        }
                    });
                    return timePickerListViewItem;
                } else {
                    TimePickerListViewItem timePickerListViewItem = new TimePickerListViewItem(getActivity());
                    // Seeded from the event's end date, so mEvent must already exist.
                    timePickerListViewItem.setDate(mEvent.getEndDate());
                    //set the the default values.
                    mHourOfDay = timePickerListViewItem.getTimePicker().getCurrentHour();
                    mMinuteOfHour = timePickerListViewItem.getTimePicker().getCurrentMinute();

                    //listen for any changes.
                    timePickerListViewItem.setOnTimeChangeListener(new TimePicker.OnTimeChangedListener() {

                        @Override
                        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                            mHourOfDay = hourOfDay;
                            mMinuteOfHour = minute;

                            Calendar calendar = Calendar.getInstance();
                            // The end keeps the start's day with the picked time. For example, a
                            // start on day D and a picked 22:15 give an end of 22:15 on D.
                            calendar.setTime(mEvent.getDate());
                            calendar.set(Calendar.HOUR_OF_DAY, mHourOfDay);
                            calendar.set(Calendar.MINUTE, mMinuteOfHour);
                            calendar.set(Calendar.MILLISECOND, 0);
                            calendar.set(Calendar.SECOND, 0);
                            mEvent.setEndDate(calendar.getTime());
                        }
                    });
                    return timePickerListViewItem;
                }
            } else if (!mIsRobot && ((mSelectedRow == 1 && position == 2) || (mSelectedRow == 2 && position == 3))) {
                String title = getString(R.string.before_after_optional);
                // A recycled view is cast without a check. This relies on getRowViewType giving
                // this row its own type, so only a view of the same kind is passed back in.
                IconTextDetailListViewItem item = (convertView == null) ? new IconTextDetailListViewItem(mContext, null, R.layout.listview_item_icon_text_detail_horiz_padded_left) : (IconTextDetailListViewItem) convertView;
                // "Before" or "after" and the duration are shown only when the offset is non-zero.
                // Otherwise the placeholder title is shown in a lighter colour with an empty
                // subtitle.
                if (mOffsetHour > 0 || mOffsetMinute > 0) {
                    String subtitle = Utils.getHoursAndMinutes(getActivity(), mOffsetHour, mOffsetMinute);
                    title = getString(mOffsetNegative ? R.string.before : R.string.after);

                    item.setTitle(title);
                    item.setTitleColor(getResources().getColor(R.color.wink_dark_slate));
                    item.setSubtitle(subtitle);
                    item.setSubtitleColorRes(R.color.wink_blue);
                } else {
                    item.setTitle(title);
                    item.setTitleColor(getResources().getColor(R.color.wink_light_slate));
                    item.setSubtitle("");
                }
                return item;

            } else {
                //all other cases.
                String title = null;
                // Position equals mSelectedRow only for the selected radio. Time sits at 0, and
                // Sunrise and Sunset sit at 1 and 2 once a sun row is chosen. With Time selected,
                // Sunrise at position 2 stays unchecked.
                boolean checked = mSelectedRow == position; // if the row selected matches.
                if (position == 0) {
                    title = getString(R.string.time);
                } else {
                    if ((mSelectedRow == 0 && position == 2) || (position == 1)) {//when the time picker row is shown, sunrise moves down one row.
                        title = getString(R.string.sunrise);
                    } else {
                        title = getString(R.string.sunset);
                    }
                }
                RadioButtonListViewItem radioButtonListViewItem = mFactory.getRadioButtonListViewItem(convertView, title, null, true, 0, 0, null);
                radioButtonListViewItem.setChecked(checked);
                // The radio view and the list's check state are updated together, so both show the
                // same choice.
                setItemChecked(position, checked);
                return radioButtonListViewItem;
            }
        }

        @Override
        public String getRowViewType(int position) {
            // These conditions mirror getRowView exactly, so each recycled convertView handed back
            // has the class that getRowView casts to.
            if (!mIsRobot && ((mSelectedRow == 1 && position == 2) || (mSelectedRow == 2 && position == 3))) {
                //offset list item. position of 2 if sunrise && 3 if sunset
                return "IconTextDetailListViewItem-Horiz";
            } else if (mSelectedRow == 0 && position == 1) {
                return "TimePickerListViewItem";
            } else {
                return "RadioButtonListViewItem";
            }
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"RadioButtonListViewItem", "TimePickerListViewItem", "IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public boolean isRowEnabled(int position) {
            // Only the picker row is disabled, so taps go to the picker itself rather than to
            // onItemClick.
            return "RadioButtonListViewItem".equals(getRowViewType(position)) ||
                    "IconTextDetailListViewItem-Horiz".equals(getRowViewType(position));
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            // Turns a tapped position back into a row index. Non-robot with Time selected:
            // position 2 (Sunrise) gives 1 through the position-1 branch, and position 3 (Sunset)
            // gives 2. With a sun row selected, positions 0 to 2 map to themselves, and the
            // non-robot position 3 is Sunset (2) or the offset row.
            if (!mIsRobot && ((mSelectedRow == 1 && position == 2) || (mSelectedRow == 2 && position == 3))) {
                //offset pushed, show the offset picker.
                showDelayFragment();
            } else {
                //if was a robot or it wasn't the offset button pushed.
                if (position == 3 && !mIsRobot) {
                    mSelectedRow = position - 1;
                } else {
                    // The subtraction applies only while the picker occupies position 1, which
                    // shifts Sunrise and Sunset down by one.
                    if (position != 0 && mSelectedRow <= 0) {
                        mSelectedRow = position - 1;
                    } else {
                        mSelectedRow = position;
                    }
                }

                // A new selection can change whether a location is needed and which rows exist, so
                // Done is rechecked and the whole list rebuilt.
                validateDoneButton();
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Shows the place used for sunrise or sunset. Tapping it opens the location editor.
     */
    public class LocationSection extends Section {
        public LocationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, getString(R.string.based_on_this_location));
        }

        @Override
        public int getRowCount() {
            // No location row while Time (row 0) is selected, because a fixed clock time needs no
            // place.
            return mSelectedRow == 0 ? 0 : 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            String title = null;
            String subtitle1 = null;
            String subtitle2 = null;

            // Prefers the reference as the title with the description beneath it, then the
            // description alone. A reference without a description falls through to the event's
            // raw coordinates for the current side.
            if (!TextUtils.isEmpty(mLocation.reference) && !TextUtils.isEmpty(mLocation.description)) {
                title = mLocation.reference;
                subtitle1 = mLocation.description;
            } else if (TextUtils.isEmpty(mLocation.reference) && !TextUtils.isEmpty(mLocation.description)) {
                title = mLocation.description;
            } else {
                if (Robot.TimeType.Start.equals(mType)) {
                    title = getDoubleAsString(mEvent.getStartLatitude()) + ", " + getDoubleAsString(mEvent.getStartLongitude());
                } else if (Robot.TimeType.End.equals(mType)) {
                    title = getDoubleAsString(mEvent.getEndLatitude()) + ", " + getDoubleAsString(mEvent.getEndLongitude());
                }
            }

            return mFactory.getIconDetailTextListViewItem(convertView, title, subtitle1, subtitle2, 0, 0, false);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            // Every tap here opens EditLocationActivity. Its result updates mLocation through
            // onActivityResult.
            showSelectLocationFragment();
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Vert";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Vert"};
        }
    }

    /**
     * onTimeSelected is called after a successful save with the updated condition. onCancel is
     * called from the Cancel button with the working condition.
     */
    public interface TimeSelectorSettingSelectedListener {
        void onTimeSelected(Condition condition);

        void onCancel(Condition condition);
    }

}
