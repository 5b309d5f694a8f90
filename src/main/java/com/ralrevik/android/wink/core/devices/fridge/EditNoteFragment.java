/*
 * Edits a note held as a Robot: its trigger is the single condition in causes[0], and each
 * recipient is one push-notification Effect carrying the note body. onCreate loads the robot and
 * its text and starts an asynchronous fetch of the fridge's users. onViewCreated builds the
 * candidate causes, seeds causes[0] when the robot has none and wires the action bar, whose Done
 * handler saves with upsert. The list sections all edit the cached robot in place: the cause
 * section swaps causes[0], the anytime switch and the time section write causes[0].recurrence from
 * the shared mEvent, the text section rewrites every recipient's note, and the user section adds
 * or removes effects. A delete section appears only when the robot already has a note.
 */
package com.ralrevik.android.wink.core.devices.fridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkDeviceUser;
import com.ralrevik.android.wink.api.calendar.CalendarDay;
import com.ralrevik.android.wink.api.calendar.CalendarEvent;
import com.ralrevik.android.wink.api.fridge.Fridge;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Effect;
import com.ralrevik.android.wink.api.robot.Note;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.BaseEditElementFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.util.CauseUtil;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.listviewitem.TimePickerListViewItem;
import com.ralrevik.android.wink.core.sectionallist.DeleteElementSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.DeleteSection;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.EditCalendarEventView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditNoteFragment extends BaseEditElementFragment implements DeleteSection.DeleteDeviceListener {

    public static final Logger log = LoggerFactory.getLogger(EditNoteFragment.class);

    /**
     * Working schedule for the note. TimeSection's constructor creates it, the anytime switch and
     * time pickers serialize it into causes[0].recurrence, and the repeat dialog replaces it; a
     * null recurrence means the note fires at any time.
     */
    public CalendarEvent mEvent;
    public String mNoteText;
    public Fridge mFridge;
    /**
     * Candidate trigger conditions, one radio row each; onViewCreated replaces this list with the
     * causes computed for the fridge and robot.
     */
    public List<CauseUtil> causes = new ArrayList<CauseUtil>();
    /**
     * Starts empty, so the user section shows no rows until the user fetch in onCreate succeeds.
     */
    public List<WinkDeviceUser> fridgeUsers = new ArrayList<WinkDeviceUser>();

    @Override
    public void createSections() {
        super.createSections();
        addSection(new DeviceCauseSection(getActivity()));
        addSection(new AnytimeSection(getActivity()));
        addSection(new TimeSection(getActivity()));
        addSection(new UserSection(getActivity()));

        // A robot without a note gets no delete section.
        if (getNoteRobot().hasNote()) {
            addSection(new DeleteNoteSection(getActivity()));
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.note_settings;
    }

    @Override
    public CacheableApiElement getElement(String key) {
        return Robot.retrieve(key);
    }

    @Override
    public EditTextSection getEditTextSection() {
        // Multiline text capped at four visible lines and 2000 characters. It reads mNoteText and
        // routes each edit through updateNote, so every recipient effect receives the new body.
        return new EditTextSection(getActivity()) {

            @Override
            public int getMaxLines() {
                return 4;
            }

            @Override
            public int getMaxLength() {
                return 2000;
            }

            @Override
            public boolean isMultiline() {
                return true;
            }

            @Override
            public String getText() {
                return getNoteText();
            }

            @Override
            public void setText(String text) {
                updateNote(text);
            }

            @Override
            public int getHeaderTitleRes() {
                return R.string.note;
            }

            @Override
            public int getIconRes() {
                return 0;
            }
        };
    }

    @Override
    public Class<? extends CacheableApiElement> getElementClass() {
        return Robot.class;
    }

    @Override
    public void handleDelete() {
        // Deletion runs only while the fragment is attached, because getActivity returns null once
        // it is detached.
        if (isAdded()) {
            mElement.delete(getActivity(), new BaseResponseHandler());
        }
    }

    public final Robot getNoteRobot() {
        return (Robot) mElement;
    }

    public final String getNoteText() {
        return mNoteText;
    }

    /**
     * A user counts as a recipient when any effect's recipient_actor_id equals their user_id;
     * effects without a recipient are skipped.
     */
    public final boolean hasUser(WinkDeviceUser user) {
        boolean hasUser = false;
        for (Effect effect : getNoteRobot().effects) {
            if (effect.recipient_actor_id != null && effect.recipient_actor_id.equals(user.user_id)) {
                hasUser = true;
                break;
            }
        }
        return hasUser;
    }

    /**
     * The first effect with both a recipient and a note supplies the text, since updateNote writes
     * the same body into all of them. With no robot or no such effect the text falls back to
     * empty, so the text section starts blank.
     */
    public final void initNoteText() {
        if (getNoteRobot() != null) {
            for (Effect effect : getNoteRobot().effects) {
                if (effect.recipient_actor_id != null && effect.note != null) {
                    mNoteText = effect.note.getBody();
                    return;
                }
            }
        }

        mNoteText = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Only a given object_key loads the robot and its text.
            if (getArguments().getString("object_key") != null) {
                mElement = Robot.retrieve(getArguments().getString("object_key"));
                initNoteText();
            }

            // The fridge named under fridge.note decides which users are offered as recipients
            // and, in onViewCreated, which causes are listed.
            mFridge = (Fridge) WinkDevice.retrieve(getArguments().getString("fridge.note"));
            WinkDeviceUser.fetchUsers(getActivity(), mFridge, new WinkDeviceUser.ListResponseHandler() {
                @Override
                public void onSuccess(List<WinkDeviceUser> users) {
                    // Results that arrive when isPresent is false are dropped. Otherwise,
                    // replacing the list and refreshing makes the user rows appear.
                    if (isPresent()) {
                        fridgeUsers = users;
                        notifyDataSetChanged();
                    }
                }
            });
        }
        Utils.hideActionBar(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        causes = CauseUtil.getCausesForNote(getActivity(), mFridge, getNoteRobot());

        // A robot with no conditions is seeded with the first candidate cause, so causes[0] exists
        // for the anytime and time sections; this needs getCausesForNote to return at least one
        // entry.
        if (getNoteRobot().causes == null || getNoteRobot().causes.length == 0) {
            getNoteRobot().causes = new Condition[]{causes.get(0).getCondition()};
        }

        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.requestFocus();
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {
                // nothing to do here. Can't edit.
            }

            @Override
            public void onCancel() {
                // Cancel finishes the activity without calling upsert, so nothing is sent to the
                // server.
                mActionBar.showProgress(true);

                getActivity().finish();
            }

            @Override
            public void onDone() {
                // These four fields are set on every save, whatever the user changed, before the
                // whole robot is sent with upsert.
                getNoteRobot().setState("enabled", true);
                getNoteRobot().setState("fired_limit", 1);
                getNoteRobot().name = getString(R.string.note);
                getNoteRobot().automation_mode = "notes";
                getNoteRobot().upsert(getActivity(), new Robot.ResponseHandler() {
                    @Override
                    public void onSuccess(Robot object) {
                        // On success the returned robot is persisted locally and the screen
                        // closes, but only while the activity is still present. On failure a toast
                        // is shown and the screen stays open with the edits intact.
                        if (getActivity() != null && ((BaseActivity) getActivity()).isPresent()) {
                            object.persist(getActivity());
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        Utils.showToast(getContext(), R.string.failure_general);
                    }
                });
            }
        });

        // The title tells an existing note from a new one.
        mActionBar.setTitle(getString(getNoteRobot().hasNote() ? R.string.edit_note : R.string.leave_a_note));
        // Multiple choice lets setItemChecked keep several rows checked at once, which the cause
        // radio rows and the user checkbox rows in this one list both rely on.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    /**
     * Each recipient gets its own push effect carrying a snapshot of the current text; later edits
     * reach it through updateNote.
     */
    public final void putUser(WinkDeviceUser user) {
        Effect effect = new Effect();
        effect.recipient_actor_id = user.user_id;
        effect.recipient_actor_type = "user";
        effect.notification_type = "push";
        effect.note = new Note();
        effect.note.setBody(getNoteText());
        getNoteRobot().addEffect(effect);
    }

    /**
     * The effects array is copied to a list so one entry can be removed and the result written
     * back. The loop keeps the last matching index, so at most one effect is removed per call.
     * With effects [A for u1, B for u2], removing u2 leaves [A]; a user with no effect leaves the
     * array unchanged.
     */
    public final void removeUser(WinkDeviceUser user) {
        ArrayList<Effect> effects = new ArrayList<Effect>(Arrays.asList(getNoteRobot().effects));
        int index = -1;
        for (Effect effect : effects) {
            if (effect.recipient_actor_id != null && effect.recipient_actor_id.equals(user.user_id)) {
                index = effects.indexOf(effect);
            }
        }
        if (index != -1) {
            effects.remove(index);
        }

        getNoteRobot().effects = effects.toArray(new Effect[effects.size()]);
    }

    /**
     * Every effect with a recipient gets the new body, creating its Note first when missing;
     * effects without a recipient keep whatever they had.
     */
    public final void updateNote(String noteText) {
        mNoteText = noteText;
        for (Effect effect : getNoteRobot().effects) {
            if (effect.recipient_actor_id != null) {
                if (effect.note == null) {
                    effect.note = new Note();
                }

                effect.note.setBody(noteText);
            }
        }
    }

    /**
     * One checkbox per fridge user, labelled by email; the checked state is recomputed from the
     * robot's effects on every render.
     */
    public class UserSection extends Section {

        public UserSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View cv, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(cv, R.string.send_note_to);
        }

        @Override
        public int getRowCount() {
            return fridgeUsers.size();
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    "CheckBoxListViewItem"
            };
        }

        @Override
        public String getRowViewType(int position) {
            return "CheckBoxListViewItem";
        }

        @Override
        public View getRowView(int position, View cv, ViewGroup parent) {
            WinkDeviceUser user = fridgeUsers.get(position);
            CheckBoxListViewItem item = mFactory.getCheckBoxListViewItem(cv, user.email);
            setItemChecked(position, hasUser(user));
            return item;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean longClick, int position) {
            WinkDeviceUser user = fridgeUsers.get(position);
            // A click toggles the user's effect, and the refresh re-renders the rows so the
            // checkbox reflects hasUser again.
            if (hasUser(user)) {
                removeUser(user);
            } else {
                putUser(user);
            }
            notifyDataSetChanged();
        }
    }

    public class DeleteNoteSection extends DeleteElementSection {

        public DeleteNoteSection(Context context) {
            super(context);
        }

        @Override
        public Activity getActivity() {
            // The context is the activity passed in by createSections, so this cast holds for
            // sections built there.
            return (Activity) mContext;
        }

        @Override
        public CacheableApiElement getElement() {
            return EditNoteFragment.this.mElement;
        }

        @Override
        public String getDisplayType() {
            return getString(R.string.note);
        }
    }

    /**
     * A single switch whose on state means causes[0].recurrence is null, that is, the note has no
     * time window.
     */
    public class AnytimeSection extends Section {

        public AnytimeSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View cv, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(cv);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    "SwitchListViewItem"
            };
        }

        @Override
        public String getRowViewType(int position) {
            return "SwitchListViewItem";
        }

        @Override
        public View getRowView(int position, View cv, ViewGroup parent) {
            return mFactory.getSwitchListViewItem(cv, getString(R.string.anytime),
                    getNoteRobot().causes[0].recurrence == null,
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Turning the switch off stores mEvent's current schedule, so the last
                            // chosen times come back. The refresh lets TimeSection collapse its
                            // pickers and recolour its rows.
                            getNoteRobot().causes[0].recurrence = isChecked ? null : mEvent.RFC5545String();
                            notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Rows are start, end and repeat; an open picker adds a fourth row right below the row it
     * edits. With the start picker open: 0 start, 1 start picker, 2 end, 3 repeat. With the end
     * picker open: 0 start, 1 end, 2 end picker, 3 repeat. With none open: 0 start, 1 end, 2
     * repeat.
     */
    public class TimeSection extends Section {

        public IconTextDetailListViewItem startItem;
        public IconTextDetailListViewItem endItem;
        public boolean mShowStart;
        public boolean mShowEnd;

        public TimeSection(Context context) {
            super(context);

            // An existing recurrence is parsed back into the event; otherwise a default one-hour
            // window is built.
            if (getNoteRobot().causes[0].recurrence == null) {
                // round the start time down to the quarter hour
                Calendar calendar = Calendar.getInstance();
                // Example: at 14:37 the second branch sets the minute to 30, giving a 14:30 start
                // and a 15:30 end. The last branch catches every minute below 15, since minutes
                // are never negative.
                if (calendar.get(Calendar.MINUTE) >= 45) {
                    calendar.set(Calendar.MINUTE, 45);
                } else if (calendar.get(Calendar.MINUTE) >= 30) {
                    calendar.set(Calendar.MINUTE, 30);
                } else if (calendar.get(Calendar.MINUTE) >= 15) {
                    calendar.set(Calendar.MINUTE, 15);
                } else if (calendar.get(Calendar.MINUTE) >= 0) {
                    calendar.set(Calendar.MINUTE, 0);
                }

                Calendar endCalendar = Calendar.getInstance();
                endCalendar.setTime(calendar.getTime());
                endCalendar.add(Calendar.HOUR, 1);
                mEvent = new CalendarEvent(calendar.getTime(), endCalendar.getTime(), CalendarDay.RFC5545KeyedDays());
            } else {
                mEvent = new CalendarEvent(getNoteRobot().causes[0].recurrence);
            }
        }

        @Override
        public void onNotifyDataSetChanged() {
            // In anytime mode no picker may stay open, which brings the row count back to three.
            if (getNoteRobot().causes[0].recurrence == null) {
                mShowStart = false;
                mShowEnd = false;
            }
        }

        @Override
        public View getHeaderView(View cv, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(cv);
        }

        @Override
        public int getRowCount() {
            return mShowStart || mShowEnd ? 4 : 3;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    "IconTextDetailListViewItem-Horiz",
                    "TimePickerListViewItem"
            };
        }

        @Override
        public String getRowViewType(int position) {
            // The last row is always repeat and row 0 always start. The end row is 1 or 2
            // depending on whether the start picker sits above it, and whatever remains is a
            // picker.
            if (position == getRowCount() - 1) {
                return "IconTextDetailListViewItem-Horiz";
            } else if (position == 0) {
                return "IconTextDetailListViewItem-Horiz";
            } else if ((position == 1 && !mShowStart) ||
                    (position == 2 && mShowStart)) {
                return "IconTextDetailListViewItem-Horiz";
            } else {
                return "TimePickerListViewItem";
            }
        }

        @Override
        public boolean isRowEnabled(int position) {
            // In anytime mode every row is disabled; otherwise every row except an open picker is
            // clickable.
            return getNoteRobot().causes[0].recurrence == null
                    ? false
                    : position == getRowCount() - 1 ||
                    position == 0 ||
                    (position == 1 && !mShowStart) ||
                    (position == 2 && mShowStart);
        }

        @Override
        public void onItemClick(boolean longClick, int position) {
            // Opening one picker closes the other, so at most one is shown and the row count stays
            // at three or four.
            if (position == getRowCount() - 1) {
                showRepeatView();
            } else if (position == 0) {
                mShowStart = !mShowStart;
                mShowEnd = false;
            } else if ((position == 1 && !mShowStart) || (position == 2 && mShowStart)) {
                mShowEnd = !mShowEnd;
                mShowStart = false;
            }

            notifyDataSetChanged();
        }

        public final void showRepeatView() {
            // Set replaces mEvent with the dialog's event and writes its recurrence, which also
            // switches anytime off. Cancel has no callback, so the stored recurrence is left as it
            // was.
            WinkDialogBuilder builder = new WinkDialogBuilder(EditNoteFragment.this.getActivity());
            builder.setTitle(0);

            final EditCalendarEventView editCalendarEventView = new EditCalendarEventView(mContext, mEvent, true);
            builder.setView(editCalendarEventView);

            builder.setPositiveButton(R.string.set, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    mEvent = editCalendarEventView.getCalendarEvent();
                    getNoteRobot().causes[0].recurrence = mEvent.RFC5545String();
                    notifyDataSetChanged();
                }
            });

            builder.setNegativeButton(R.string.cancel, null);

            builder.create().show();
        }

        @Override
        public View getRowView(int position, View cv, ViewGroup parent) {
            if (position == getRowCount() - 1) {
                IconTextDetailListViewItem item = mFactory.getIconDetailTextListViewItem(cv, getString(R.string.repeat), mEvent.getRecurrenceDescription(mContext), 0, 0);
                // Light slate marks the rows as inactive in anytime mode; dark slate is used when
                // a time window is set.
                int titleColor = getNoteRobot().causes[0].recurrence == null ? R.color.wink_light_slate : R.color.wink_dark_slate;
                item.setTitleColor(getResources().getColor(titleColor));
                item.setSubtitleColorRes(titleColor);
                return item;
            } else if (position == 0) {
                int textColor = getNoteRobot().causes[0].recurrence == null ? R.color.wink_light_slate : R.color.wink_dark_slate;
                startItem = mFactory.getIconDetailTextListViewItem(cv, getString(R.string.start), mEvent.getTimeString(), 0, 0);
                startItem.setTitleColor(getResources().getColor(textColor));
                startItem.setSubtitleColorRes(textColor);
                return startItem;
            } else if ((position == 1 && !mShowStart) || (position == 2 && mShowStart)) {
                int textColor = getNoteRobot().causes[0].recurrence == null ? R.color.wink_light_slate : R.color.wink_dark_slate;
                endItem = mFactory.getIconDetailTextListViewItem(cv, getString(R.string.end), mEvent.getEndTimeString(), 0, 0);
                endItem.setTitleColor(getResources().getColor(textColor));
                endItem.setSubtitleColorRes(textColor);
                return endItem;
            } else if (position == 1) {
                TimePickerListViewItem timePickerListViewItem = new TimePickerListViewItem(EditNoteFragment.this.getActivity());
                timePickerListViewItem.setDate(mEvent.getDate());
                timePickerListViewItem.setOnTimeChangeListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int newHour, int newMinute) {
                        // Each change is written to recurrence immediately and only the start
                        // row's subtitle is patched. A full refresh would rebuild this picker row,
                        // since getRowView creates a new picker each time.
                        mEvent.setTime(newHour, newMinute);
                        getNoteRobot().causes[0].recurrence = mEvent.RFC5545String();
                        startItem.setSubtitle(mEvent.getTimeString());
                    }
                });
                return timePickerListViewItem;
            } else {
                TimePickerListViewItem timePickerListViewItem = new TimePickerListViewItem(EditNoteFragment.this.getActivity());
                timePickerListViewItem.setDate(mEvent.getEndDate());
                timePickerListViewItem.setOnTimeChangeListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int newHour, int newMinute) {
                        mEvent.setEndTime(newHour, newMinute);
                        getNoteRobot().causes[0].recurrence = mEvent.RFC5545String();
                        endItem.setSubtitle(mEvent.getEndTimeString());
                    }
                });
                return timePickerListViewItem;
            }
        }
    }

    /**
     * One radio row per candidate cause; a row is checked when its condition matches the robot's
     * current cause.
     */
    public class DeviceCauseSection extends Section {

        public DeviceCauseSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View cv, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(cv, R.string.send_this_note_when);
        }

        @Override
        public int getRowCount() {
            return causes.size();
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    "ICON_ICON"
            };
        }

        @Override
        public String getRowViewType(int position) {
            return "ICON_ICON";
        }

        @Override
        public View getRowView(int position, View cv, ViewGroup parent) {
            CauseUtil causeUtil = causes.get(position);
            boolean isChecked = causeUtil.isSameCause(getNoteRobot());
            RadioButtonListViewItem item = mFactory.getRadioButtonListViewItem(cv, causeUtil.getSubtitle());
            setItemChecked(position, isChecked);
            return item;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean selectAll, int position) {
            // The chosen condition replaces the whole causes array, carrying over the current
            // recurrence so a picked time window survives changing the cause.
            Condition condition = causes.get(position).getCondition();
            if (getNoteRobot().causes != null && getNoteRobot().causes.length > 0) {
                condition.recurrence = getNoteRobot().causes[0].recurrence;
            }
            getNoteRobot().causes = new Condition[]{condition};
            notifyDataSetChanged();
        }
    }
}
