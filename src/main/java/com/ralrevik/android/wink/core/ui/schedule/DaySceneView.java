/*
 * Shows one scheduled robot as a rounded tile in the day schedule, built from an inflated layout
 * with a title, a subtitle and detail text. ScheduleDayView.setRobots creates one tile per robot.
 * It calls configure with compact mode once a row holds more than two robots. When a row holds
 * more than seven robots, it calls configureAsEllipsis on the seventh tile instead. init must run
 * before either method, because it is what fills in the text view fields.
 */
package com.ralrevik.android.wink.core.ui.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;

import java.util.Collections;
import java.util.List;

public class DaySceneView extends RelativeLayout {
    public Context mContext;
    public TextView mTitle;
    public TextView mSubtitle;
    public TextView mDetailText;

    public DaySceneView(Context context) {
        super(context);
        init(context);
    }

    public DaySceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DaySceneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void configure(Context context, Robot robot, boolean isPast, boolean isCompact) {
        // Both lines are hidden first, so compact tiles show neither of them.
        mTitle.setVisibility(GONE);
        mSubtitle.setVisibility(GONE);

        if (!isCompact) {
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(robot.getName());

            // A subtitle appears only for a robot with exactly one member. If WinkDevice.retrieve
            // finds no cached object for that member, the subtitle stays hidden.
            if (robot.getMemberCount() == 1) {
                Member firstMember = robot.getFirstMember();
                CacheableApiElement object = WinkDevice.retrieve(firstMember.object_type, firstMember.object_id);
                if (object != null) {
                    mSubtitle.setText(object.getDisplayName(context));
                    mSubtitle.setVisibility(VISIBLE);
                }
            }
        }
        else if (mDetailText.getText().toString().equals("...")) {
            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mDetailText.setLayoutParams(params);
        }

        // Enabled robots are light blue if the event is past and blue otherwise; disabled robots
        // are always gray.
        if (robot.getDisplayBooleanValue("enabled")) {
            setBackgroundResource(isPast ? R.drawable.blue_light_rounded_rect : R.drawable.blue_rounded_rect);
        }
        else {
            setBackgroundResource(R.drawable.gray_rounded_rect);
        }

        boolean isTurnedOff = false;
        // If any air-conditioner member has schedule_enabled false, the OR makes isTurnedOff true
        // for the whole tile. A null list leaves it false.
        List<Member> airConditioners = robot.getMembersOfTypes(Collections.singleton("air_conditioner"));
        if (airConditioners != null) {
            for (Member member : airConditioners) {
                isTurnedOff |= !member.retrieveObject().getDisplayBooleanValue("schedule_enabled");
            }
        }

        float opacity = isTurnedOff ? 0.3f : 1;
        // Alpha is changed only to dim the tile; otherwise the view keeps its current alpha.
        if (isTurnedOff) {
            setAlpha(opacity);
        }
    }

    public void configureAsEllipsis(boolean isPast) {
        mDetailText.setText("\u00B7\u00B7\u00B7");
        mDetailText.setVisibility(VISIBLE);
        mTitle.setVisibility(GONE);
        mSubtitle.setVisibility(GONE);

        // Unlike configure, this background depends only on isPast, not on whether the robot is
        // enabled.
        setBackgroundResource(isPast ? R.drawable.gray_rounded_rect : R.drawable.blue_rounded_rect);
    }

    public final void init(Context context) {
        mContext = context;
        // Passing true attaches the inflated layout to this view, which is why findViewById on
        // this view then finds its children.
        LayoutInflater.from(context).inflate(R.layout.day_scene_view, this, true);
        mTitle = findViewById(R.id.title);
        mSubtitle = findViewById(R.id.subtitle);
        mDetailText = findViewById(R.id.detail_text);
    }
}
