/*
 * A list header row that summarizes a sprinkler routine with its name, a status line, a time line
 * and a status image. Every constructor inflates the layout and looks up its child views, so
 * setRoutine can be called on any instance. setRoutine picks one of three states: no routine, a
 * routine that is running, or one that ran before.
 */
package com.ralrevik.android.wink.core.devices.sprinkler.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.sprinkler.Routine;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;

import java.util.Date;

public class SprinklerHeaderListViewItem extends SectionedListViewItem {
    public TextView mRoutineLabel;
    public TextView mStatusLabel;
    public TextView mTimeLabel;
    public ImageView mStatusImage;

    /**
     * Must run before setRoutine, which writes to the four views found here.
     */
    public final void createView() {
        createView(R.layout.sprinkler_header_list_view_item);

        mRoutineLabel = (TextView) findViewById(R.id.routine_label);
        mStatusLabel = (TextView) findViewById(R.id.status_label);
        mTimeLabel = (TextView) findViewById(R.id.time_label);
        mStatusImage = (ImageView) findViewById(R.id.run_status);
    }

    public SprinklerHeaderListViewItem(Context context) {
        super(context);
        createView();
    }

    public SprinklerHeaderListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public SprinklerHeaderListViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    public void setRoutine(Routine routine) {
        if (routine == null) {
            mRoutineLabel.setText(R.string.inactive);
            mStatusLabel.setText(R.string.none_currently_watering);
            // The time text is left empty, since there is no run to report.
            mTimeLabel.setText("");
            mStatusImage.setImageResource(R.drawable.rachio_status_logo);
        } else if (routine.getDisplayBooleanValue("active")) {
            mRoutineLabel.setText(routine.getName());
            mStatusLabel.setText(R.string.currently_watering);
            // Seconds left: duration minus seconds elapsed since the routine became active
            long remaining = routine.getDisplayLongValue("duration")
                    - (System.currentTimeMillis() / 1000 - routine.getDisplayLongValue("active_changed_at"));
            // Shows whole minutes, rounded down, and zero for an overrun; for example, a
            // 1800-second duration that became active 600 seconds ago leaves 1200 seconds, shown
            // as 20.
            mTimeLabel.setText(String.format(getContext().getString(R.string.running_remaining),
                                                    remaining > 0 ? remaining / 60 : 0));
            mTimeLabel.setTextColor(getContext().getResources().getColor(R.color.wink_blue));
            mStatusImage.setImageResource(R.drawable.rachio_status_watering);
        } else {
            mRoutineLabel.setText(routine.getName());
            mStatusLabel.setText(R.string.recently_watered);
            // The stored time is in seconds and Date takes milliseconds, hence the factor of 1000.
            Date timeDate = new Date(routine.getDisplayLongValue("active_changed_at") * 1000);
            String relDate = BaseUtils.getRelativeDateString(getContext(), timeDate, false);
            // Wraps the relative date string in the shared ago format string.
            mTimeLabel.setText(String.format(getContext().getString(com.norrefen.common.R.string.ago_format), relDate));
            // The time color is set in both routine branches, so the running blue does not stay on
            // a row that switches to watered.
            mTimeLabel.setTextColor(getContext().getResources().getColor(R.color.wink_light_slate));
            mStatusImage.setImageResource(R.drawable.rachio_status_watered);
        }
    }

    @Override
    public boolean shouldHideSeparator() {
        return true;
    }
}
