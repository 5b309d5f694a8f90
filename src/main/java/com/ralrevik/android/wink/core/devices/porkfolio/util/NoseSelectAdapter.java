/*
 * List adapter that shows one nose image per color string. getView reuses or inflates a row, tags
 * it with its color string, and then bindModel parses that string and sets the drawable returned
 * by NoseUtil.getNose. Because NoseUtil caches by color value, rows with the same color share one
 * Drawable instance.
 */
package com.ralrevik.android.wink.core.devices.porkfolio.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrevik.android.wink.core.R;

import java.util.List;

public final class NoseSelectAdapter extends BaseAdapter {

    public static final int ITEM_VIEW_ID = R.layout.pf_nose_selector_list_item;

    public final Context mContext;
    /**
     * Hex color strings without a leading '#', such as "FF8800"; bindModel adds the '#'. The
     * constructor keeps this reference rather than a copy.
     */
    public List<String>  mColors;

    public NoseSelectAdapter(final Context context, final List<String> colors) {
        mContext = context;
        mColors = colors;
    }

    @Override
    public int getCount() {
        return mColors.size();
    }

    @Override
    public Object getItem(final int position) {
        return mColors.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            final LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With a null parent, the root layout params of the item layout are not applied to the
            // row.
            view = inflater.inflate(ITEM_VIEW_ID, null);
        }

        final String color = (String) getItem(position);

        // The tag holds the color string, so code holding the row view can read the color back
        // without the adapter.
        view.setTag(color);

        bindModel(view, color);

        return view;
    }

    public final void bindModel(final View view, final String color) {
        final ImageView image      = (ImageView) view.findViewById(R.id.nose);
        // parseColor throws IllegalArgumentException for malformed input: "#FF8800" parses, but
        // "#FF88" does not.
        final int       backColor = Color.parseColor("#" + color);
        final Drawable  noseDrawable = NoseUtil.getNose(mContext, backColor);

        image.setImageDrawable(noseDrawable);
    }
}
