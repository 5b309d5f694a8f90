/*
 * Feeds a grid with one cell per dial type, each cell a vertical column of icon over name built in
 * code. Icons, names and types come from parallel lists in NimbusResources read at the same
 * position, and cells handed back as convertView are refilled rather than rebuilt.
 */
package com.ralrevik.android.wink.core.devices.nimbus.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.core.devices.nimbus.util.NimbusResources;

/**
 * The clock faces a dial can show, one grid cell per face with its icon and name. Positions
 * follow NimbusResources, so a position picks the same entry of mDialTypes and mDialNames.
 */
public class DialAdapter extends BaseAdapter {
    public Context mContext;

    public DialAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return NimbusResources.mDialTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return NimbusResources.mDialTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the dial type stored at this position, so it is the same value getItem
        // returns.
        return NimbusResources.mDialTypes.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell;
        ImageView icon;
        TextView name;
        // A reused cell is read back by child order, so the icon must stay child 0 and the name
        // child 1, as added below.
        if (convertView instanceof LinearLayout) {
            cell = (LinearLayout) convertView;
            icon = (ImageView) cell.getChildAt(0);
            name = (TextView) cell.getChildAt(1);
        } else {
            // 8 dp in pixels, e.g. density 2.0 gives 16 px and density 1.5 gives 12 px.
            int padding = Math.round(8 * mContext.getResources().getDisplayMetrics().density);
            cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(padding, padding, padding, padding);
            icon = new ImageView(mContext);
            name = new TextView(mContext);
            name.setGravity(Gravity.CENTER);
            cell.addView(icon);
            cell.addView(name);
        }
        // getCount follows mDialTypes, so mIconDialRes and mDialNames need at least as many
        // entries for every position to resolve.
        icon.setImageResource(NimbusResources.mIconDialRes.get(position));
        name.setText(NimbusResources.mDialNames.get(position));
        return cell;
    }
}
