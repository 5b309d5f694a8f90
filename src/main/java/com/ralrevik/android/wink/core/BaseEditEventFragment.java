/*
 * Edits a scheduled event, which is stored as a Robot, through a sectioned list. The list holds a
 * time section, an effect section, the sections the base class adds, and a delete section. The
 * time section reads and replaces the robot's CalendarEvent through a date picker, a child
 * time-setting fragment and a repeat dialog. Effect callbacks go back to the fragment's own
 * handlers. Tapping Done upserts the robot only when it has a full effect; otherwise it explains
 * that a device is needed. A successful save persists the returned robot and finishes the
 * activity.
 */
package com.ralrevik.android.wink.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.calendar.CalendarEvent;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.engine.robot.EffectSection;
import com.ralrevik.android.wink.core.engine.robot.TimeRestrictionSelectorSettingFragment;
import com.ralrevik.android.wink.core.sectionallist.DeleteElementSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.DatePickerFragment;
import com.ralrevik.android.wink.core.ui.EditCalendarEventView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class BaseEditEventFragment extends BaseEditElementFragment {

   /**
    * Formats only the date row's subtitle; the time row uses the CalendarEvent's own time string.
    */
   public SimpleDateFormat mMonthDayYearFormat = new SimpleDateFormat("MMM dd, yyyy");
   /**
    * Rebuilt in onViewCreated from every cached element of the device types whose shouldDisplay is
    * true.
    */
   public List<WinkDevice> mDevices;

   /**
    * Order sets where the rows appear: time and effects first, then the base class's sections, and
    * delete last.
    */
   @Override
   public void createSections() {
      addSection(new EventTimeSection(getActivity()));
      addSection(new EventEffectSection(getActivity()));

      super.createSections();

      addSection(new DeleteEventSection(getActivity()));
   }

   /**
    * Only changes the in-memory element; the new name reaches the server on the next upsert from
    * Done.
    */
   public void deviceNameEdited(String name) {
      mElement.name = name;
   }

   @Override
   public EditTextSection getEditTextSection() {
      // Name row whose text reads and writes mElement.name directly, so edits are picked up when
      // the robot is saved.
      return new EditTextSection(getActivity()) {

         @Override
         public int getIconRes() {
            return R.drawable.ic_schedule_display;
         }

         @Override
         public String getText() {
            return BaseEditEventFragment.this.mElement.name;
         }

         @Override
         public void setText(String text) {
            BaseEditEventFragment.this.deviceNameEdited(text);
         }
      };
   }

   /**
    * Elements are looked up by id as Robots, which getRobot's cast relies on.
    */
   @Override
   public CacheableApiElement getElement(String elementId) {
      return Robot.retrieve(elementId);
   }

   @Override
   public Class<? extends CacheableApiElement> getElementClass() {
      return Robot.class;
   }

   @Override
   public Robot getRobot() {
      return (Robot) mElement;
   }

   /**
    * Passes every result to each non-null child fragment so pickers hosted by the child fragment
    * manager also receive it; the list may be null.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      List<Fragment> fragmentList = getChildFragmentManager().getFragments();
      if (fragmentList != null) {
         for (Fragment fragment : fragmentList) {
            if (fragment != null) {
               fragment.onActivityResult(requestCode, resultCode, data);
            }
         }
      }
   }

   /**
    * mElement is used after the base setup; an unnamed element gets the default new-event name,
    * and an existing name is kept.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      if (mElement.name == null) {
         mElement.name = getString(R.string.new_event);
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      // The list allows several checked rows at once.
      getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

      mActionBar.setVisibility(View.VISIBLE);
      mActionBar.requestFocus();
      // A robot with no id has not been saved yet, so the title reads "create" rather than "edit".
      mActionBar.setTitle(getString(getRobot().getId() == null ? R.string.create_event : R.string.edit_event));
      mActionBar.setBackgroundColor(getResources().getColor(R.color.wink_robot_green));
      mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {

         @Override
         public void onCancel() {
            // Closes only while the host activity is still present, popping a back-stack entry or
            // finishing when none is left.
            if (getActivity() != null && ((BaseActivity) getActivity()).isPresent()) {
               popFragmentorFinish();
            }
         }

         @Override
         public void onDone() {
            // Without a full effect no request is sent and only the device-required dialog
            // appears.
            if (getRobot().hasFullEffect()) {
               // Done stays disabled while the request runs and is turned back on in onSuccess or
               // onFailure.
               mActionBar.setDoneEnabled(false);
               getRobot().upsert(getActivity(), new Robot.ResponseHandler() {

                  @Override
                  public void onFailure(Throwable e, String message) {
                     super.onFailure(e, message);
                     mActionBar.setDoneEnabled(true);
                     Utils.showToast(BaseEditEventFragment.this.getContext(), R.string.failure_server, false);
                  }

                  @Override
                  public void onFinish() {
                     super.onFinish();
                     mActionBar.showProgress(false);
                  }

                  @Override
                  public void onStart() {
                     super.onStart();
                     mActionBar.showProgress(true);
                  }

                  @Override
                  public void onSuccess(Robot robot) {
                     mActionBar.setDoneEnabled(true);
                     // A null robot counts as a failure, so the user sees the server error toast
                     // and Done is enabled again.
                     if (robot == null) {
                        onFailure(new Throwable(), "");
                     } else {
                        // The server's copy is persisted before the activity is finished, and only
                        // if the activity is still present.
                        robot.persist(BaseEditEventFragment.this.getActivity());

                        if (BaseEditEventFragment.this.getActivity() != null
                              && ((BaseActivity) BaseEditEventFragment.this.getActivity()).isPresent()) {
                           BaseEditEventFragment.this.getActivity().finish();
                        }
                     }
                  }
               });
            } else {
               showAddDeviceDialog();
            }
         }

         // Intentionally empty: there is no edit action on this bar.
         @Override
         public void onEdit() {

         }
      });

      HashSet<String> deviceTypes = WinkDevice.DEVICE_TYPES;
      mDevices = new ArrayList<>();
      // The raw cast lets the retrieved list be read as CacheableApiElement; each kept element is
      // then cast to WinkDevice.
      List<CacheableApiElement> pool = (List) CacheableApiElement.retrieveList(deviceTypes);
      for (CacheableApiElement element : pool) {
         if (element.shouldDisplay()) {
            mDevices.add((WinkDevice) element);
         }
      }
      // Refreshes the list now that mDevices is filled.
      notifyDataSetChanged();
   }

   /**
    * Dialog with a single neutral OK button and no action attached to it.
    */
   public final void showAddDeviceDialog() {
      WinkDialogBuilder dialog = new WinkDialogBuilder(getActivity());
      dialog.setTitle(R.string.device_required);
      dialog.setMessage(R.string.device_required_message);
      dialog.setNeutralButton(R.string.ok, null);
      dialog.show();
   }

   /**
    * Effect rows for the event; every effect callback is handed to the enclosing fragment.
    */
   public class EventEffectSection extends EffectSection {

      public EventEffectSection(final Context context) {
         super(context);
      }

      @Override
      public View getHeaderView(View convertView, ViewGroup parent) {
         return mFactory.getHeaderListViewItem(convertView, R.string.event_settings);
      }

      @Override
      public Robot getRobot() {
         return BaseEditEventFragment.this.getRobot();
      }

      @Override
      public void onEffectDeviceSelected(ObjectWithState object, Member member, boolean selected) {
         BaseEditEventFragment.this.onEffectDeviceSelected(object, member, selected);
      }

      @Override
      public void onEffectRemoved(String effectId) {
         BaseEditEventFragment.this.onEffectRemoved(effectId);
      }

      @Override
      public void onNewEffectSelected(boolean addTransitionInfo) {
         // Always passes true and two nulls as the fragment's extra arguments.
         BaseEditEventFragment.this.onNewEffectSelected(addTransitionInfo, true, null, null);
      }
   }

   /**
    * Three rows in a fixed order: 0 is date, 1 is time, 2 is repeat.
    */
   public class EventTimeSection extends Section {

      public EventTimeSection(Context context) {
         super(context);
      }

      @Override
      public View getHeaderView(View convertView, ViewGroup parent) {
         return mFactory.getHeaderListViewItem(convertView, R.string.event_time);
      }

      @Override
      public View getRowView(int index, View convertView, ViewGroup parent) {
         // A robot with no CalendarEvent gets a default one the first time a row is drawn, so the
         // click handlers can rely on it existing.
         CalendarEvent calendarEvent = BaseEditEventFragment.this.getRobot().getCalendarEvent();
         if (calendarEvent == null) {
            // Default is the current time rounded down to the hour and moved one hour on; for
            // example, 14:37 becomes 15:00. roll changes only the hour field.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.roll(Calendar.HOUR_OF_DAY, true);
            calendarEvent = new CalendarEvent(calendar.getTime());
            BaseEditEventFragment.this.getRobot().setCalendarEvent(calendarEvent);
         }
         if (index == 0) {
            String title = getString(R.string.date);
            String subTitle = mMonthDayYearFormat.format(calendarEvent.getDate());
            return mFactory.getIconDetailTextListViewItem(convertView, title, subTitle, R.color.wink_dark_slate, 0, 0);
         } else if (index == 1) {
            String title = getString(R.string.time);
            String subTitle = calendarEvent.getTimeString();
            // A sunrise or sunset event shows that word in place of the clock time.
            if (CalendarEvent.TimeType.Sunrise.equals(calendarEvent.getTimeType())) {
               subTitle = getString(R.string.sunrise);
            } else if (CalendarEvent.TimeType.Sunset.equals(calendarEvent.getTimeType())) {
               subTitle = getString(R.string.sunset);
            }

            // An offset is shown only when its hours or minutes are above zero; for example, 1
            // hour 30 before sunset reads as the hours-and-minutes text, then "before", then
            // "sunset".
            int offsetHours = calendarEvent.offsetHours(true);
            int offsetMinutes = calendarEvent.offsetMinutes(true);
            if (offsetHours > 0 || offsetMinutes > 0) {
               subTitle =
                     Utils.getHoursAndMinutes(getContext(), offsetHours, offsetMinutes) + " " + getString(!calendarEvent.isOffsetNegative(true) ? R.string.after : R.string.before) + " " + subTitle;
            }

            return mFactory.getIconDetailTextListViewItem(convertView, title, subTitle, R.color.wink_dark_slate, 0, 0);
         } else {
            String title = getString(R.string.repeat);
            String subTitle = calendarEvent.recurrenceString(BaseEditEventFragment.this.getActivity());
            return mFactory.getIconDetailTextListViewItem(convertView, title, subTitle, R.color.wink_dark_slate, 0, 0);
         }
      }

      @Override
      public String getRowViewType(int index) {
         return "IconTextDetailListViewItem-Horiz";
      }

      @Override
      public String[] getRowViewTypes() {
         // Every row uses the same view type, matching what getRowViewType returns.
         return new String[]{"IconTextDetailListViewItem-Horiz"};
      }

      @Override
      public int getRowCount() {
         return 3;
      }

      @Override
      public boolean isRowEnabled(int index) {
         return true;
      }

      @Override
      public void onItemClick(boolean isSelectable, int position) {
         if (position == 0) {
            DatePickerFragment dateFragment = new DatePickerFragment();
            // The minimum is one second before now, so today can still be picked but earlier days
            // cannot.
            dateFragment.setMinDate(System.currentTimeMillis() - 1000L);
            dateFragment.setDate(BaseEditEventFragment.this.getRobot().getCalendarEvent().getDate());
            dateFragment.setListener(new DatePickerFragment.OnDateSelectedListener() {

               @Override
               public void onDateSelected(int year, int month, int day) {
                  // Only year, month and day are replaced, so the event keeps its time of day;
                  // month goes straight into Calendar.MONTH, which counts from zero.
                  Calendar calendar = BaseEditEventFragment.this.getRobot().getCalendarEvent().getCalendar();
                  calendar.set(Calendar.YEAR, year);
                  calendar.set(Calendar.MONTH, month);
                  calendar.set(Calendar.DAY_OF_MONTH, day);

                  CalendarEvent calendarEvent = BaseEditEventFragment.this.getRobot().getCalendarEvent();
                  calendarEvent.setDate(calendar.getTime());
                  BaseEditEventFragment.this.getRobot().setCalendarEvent(calendarEvent);
                  EventTimeSection.this.notifyDataSetChanged();
               }
            });
            dateFragment.show(BaseEditEventFragment.this.getChildFragmentManager(), "datePicker");
         } else if (position == 1) {
            TimeRestrictionSelectorSettingFragment timeFragment = new TimeRestrictionSelectorSettingFragment();
            // The picker is seeded with the robot's first cause, or with an empty Condition when
            // there are none.
            timeFragment.setIsRobot(false);
            if (BaseEditEventFragment.this.getRobot().causes != null
                  && BaseEditEventFragment.this.getRobot().causes.length > 0) {
               timeFragment.setCondition(BaseEditEventFragment.this.getRobot().causes[0]);
            } else {
               timeFragment.setCondition(new Condition());
            }
            timeFragment.setType(Robot.TimeType.Start);
            timeFragment.setListener(new TimeRestrictionSelectorSettingFragment.TimeSelectorSettingSelectedListener() {

               @Override
               public void onCancel(Condition condition) {
                  BaseEditEventFragment.this.hideFragment();
               }

               @Override
               public void onTimeSelected(Condition condition) {
                  // The selection replaces the whole CalendarEvent with one built from the
                  // condition's recurrence, instead of editing the current one.
                  CalendarEvent calendarEvent = new CalendarEvent(condition.recurrence);
                  BaseEditEventFragment.this.getRobot().setCalendarEvent(calendarEvent);
                  // The adapter is attached again before refreshing, then the child fragment is
                  // closed.
                  EventTimeSection.this.setAdapter(BaseEditEventFragment.this.getAdapter());
                  EventTimeSection.this.notifyDataSetChanged();
                  BaseEditEventFragment.this.hideFragment();
               }
            });
            BaseEditEventFragment.this.displayFragment(timeFragment, true, false, true);
         } else if (position == getRowCount() - 1) {
            showRepeatView();
         }
      }

      /**
       * Edits a copy of the event in a dialog; Set replaces the robot's CalendarEvent with the
       * view's result, and Cancel leaves it unchanged.
       */
      public final void showRepeatView() {
         final CalendarEvent calendarEvent = BaseEditEventFragment.this.getRobot().getCalendarEvent();

         WinkDialogBuilder dialogBuilder = new WinkDialogBuilder(BaseEditEventFragment.this.getActivity());
         dialogBuilder.setTitle(0);
         final EditCalendarEventView editCalendarEventView = new EditCalendarEventView(mContext, calendarEvent, true);
         dialogBuilder.setView(editCalendarEventView);
         dialogBuilder.setPositiveButton(R.string.set, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog dialog, final DialogAction which) {
               CalendarEvent newCalendarEvent = editCalendarEventView.getCalendarEvent();
               BaseEditEventFragment.this.getRobot().setCalendarEvent(newCalendarEvent);
               EventTimeSection.this.notifyDataSetChanged();
            }
         });
         dialogBuilder.setNegativeButton(R.string.cancel, null);
         dialogBuilder.create().show();
      }
   }

   /**
    * Delete row that names the element "event" and acts on this fragment's robot through the
    * enclosing activity.
    */
   public class DeleteEventSection extends DeleteElementSection {

      public DeleteEventSection(Context context) {
         super(context);
      }

      @Override
      public void deleteElement() {
         super.deleteElement();
      }

      @Override
      public Activity getActivity() {
         return BaseEditEventFragment.this.getActivity();
      }

      @Override
      public String getDisplayType() {
         return getString(R.string.event);
      }

      @Override
      public CacheableApiElement getElement() {
         return BaseEditEventFragment.this.getRobot();
      }
   }
}
