/*
 * A card for a Tapt switch that shows how many lights it controls and has a button for assigning
 * lights. setListener has to be called before the button can be tapped, because the click handler
 * calls the listener directly. setTapt counts lights from the first robot's members, takes out the
 * right switch, expands groups into their members, and then writes the subtitle and the button
 * label.
 */
package com.ralrevik.android.wink.core.devices.tapt.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.tapt.TaptDevicePagerFragment;

import java.util.List;

public class TaptView extends RelativeLayout {

    public TextView mSubtitle;
    public Button mAssignLightButton;

    public Gang mTapt;
    public TaptDevicePagerFragment.SwitchSelectionListener mGangListener;

    public TaptView(Context context) {
        super(context);
        init(context);
    }

    public TaptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates the layout into this view. The subtitle and button lookups depend on it, which is
     * why every constructor calls it.
     */
    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.switch_view, this, true);

        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mAssignLightButton = (Button) findViewById(R.id.assign_light_button);
        mAssignLightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands over whichever Tapt the last setTapt call stored, which may still be null.
                mGangListener.onButtonSelected(mTapt);
            }
        });
    }

    public void setListener(TaptDevicePagerFragment.SwitchSelectionListener switchListener) {
        mGangListener = switchListener;
    }

    /**
     * Only the first robot is counted. Its member count is the start; each member equal to
     * rightSwitch takes one off, and each group member is replaced by its group's size, minus one
     * if rightSwitch is inside. Example: 3 members, one being the right switch and one a group of
     * 4 that holds it, gives 3-1-1+4-1 = 4.
     */
    public void setTapt(Gang tapt, List<Robot> robots, BinarySwitch rightSwitch) {
        mTapt = tapt;
        int size = 0;
        if (robots != null && robots.size() > 0) {
            size = robots.get(0).getMemberCount();
        }
        if (robots != null && robots.size() > 0 && mTapt != null && rightSwitch != null) {
            List<Member> members = robots.get(0).getAllMembers();
            for (Member member : members) {
                if (member.equalsElement(rightSwitch)) {
                    size -= 1;
                }
                if ("group".equals(member.object_type)) {
                    size -= 1;
                    // If retrieve returns null or the group has no member array, the group adds no
                    // lights, because its own entry was already subtracted.
                    Group group = Group.retrieve(member.object_id);
                    if (group != null && group.members != null) {
                        size += group.members.length;
                        for (Member member2 : group.members) {
                            if (member2.equalsElement(rightSwitch)) {
                                size -= 1;
                                // A group is trusted to list the right switch at most once, so the
                                // scan stops at the first match.
                                break;
                            }
                        }
                    }
                }
            }
        }
        // For smart tapt
        if (mTapt != null && rightSwitch != null && rightSwitch.isConfiguredSmart()) {
            // When mTapt or rightSwitch is null, neither branch runs and the subtitle keeps its
            // earlier text. Here the plural form is chosen by size, and size also fills the text.
            mSubtitle.setText(getContext().getResources().getQuantityString(R.plurals.tapt_light_count, size, size));
        }
        else if (mTapt != null && rightSwitch != null) {
            // A plain Tapt always names its own load. The extra count goes after " + " only when
            // size is above zero.
            if (size == 0) {
                mSubtitle.setText(getContext().getResources().getString(R.string.tapt_light));
            }
            else {
                String subTitleString = getResources().getString(R.string.tapt_light) + " + " + getResources().getQuantityString(R.plurals.tapt_light_count, size, size);
                mSubtitle.setText(subTitleString);
            }
        }

        String assignStr = getResources().getString(R.string.assign_lights);
        // The label is reset on every call and upper-cased in the default locale.
        assignStr = assignStr.toUpperCase();
        mAssignLightButton.setText(assignStr);
    }

}
