/*
 * A detail row with an added toggle switch, built from the switch layout through the parent's
 * layout-id constructor. The parent constructor calls createView(int), which dispatches to this
 * override, so mToggleButton is set while super(...) is still running. The field has no
 * initializer, and it must stay that way: an initializer would run after super and wipe the button
 * back to null.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkToggleButton;

public class IconTextSwitchDetailListViewItem extends IconTextDetailListViewItem
{
    public WinkToggleButton mToggleButton;

    public IconTextSwitchDetailListViewItem(Context context)
    {
        super(context, R.layout.listview_item_icon_text_switch);
    }

    @Override
    public void createView(int resourceId)
    {
        super.createView(resourceId);
        mToggleButton = (WinkToggleButton) findViewById(R.id.toggle_button);
    }

    public void setChecked(boolean isOn)
    {
        mToggleButton.setChecked(isOn);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener)
    {
        mToggleButton.setOnCheckedChangeListener(listener);
    }

    /**
     * Only clickability changes, so taps are blocked while the switch keeps its normal look and
     * setChecked still works from code.
     */
    public void setSwitchEnabled(boolean enabled)
    {
        mToggleButton.setClickable(enabled);
    }

    /**
     * GONE lets the rest of the row take the switch's space.
     */
    public void setSwitchVisible(boolean visible)
    {
        mToggleButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
