/*
 * Shows the icons returned by Icon.retrieveIcons("outlet") in a two-column grid, with each cell's
 * image loaded by Glide from the icon's URL. The list is read once in init, and getIcon maps a
 * clicked position back to its Icon.
 */
package com.ralrevik.android.wink.core.devices.pivotpower.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.core.R;

import java.util.ArrayList;
import java.util.List;

public class PPGIconGridView extends GridView {

    public List<Icon> mIcons = new ArrayList<>();
    public Context mCtx;

    public PPGIconGridView(Context context) {
        super(context);
        init(context);
    }

    public PPGIconGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PPGIconGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The position must be within the list read in init.
     */
    public Icon getIcon(int position) {
        return mIcons.get(position);
    }

    public final void init(Context ctx) {
        mCtx = ctx;

        setNumColumns(2);
        setBackgroundColor(ctx.getResources().getColor(R.color.white));

        // Read once at construction; the adapter reads mIcons for every cell.
        mIcons = Icon.retrieveIcons("outlet");

        setAdapter(new IconGridAdapter());
    }

    public class IconGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mIcons.size();
        }

        @Override
        public Object getItem(int position) {
            return mIcons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from hash codes of the icon ids, so two different icons can share an id.
            return mIcons.get(position).getId().hashCode();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ImageView imageView;
            // The returned view is the ImageView itself, so a recycled view passed back finds
            // itself through findViewById by its own id.
            if (view == null) {
                View v = LayoutInflater.from(getContext()).inflate(R.layout.ppg_grid_item, null);
                imageView = (ImageView)v.findViewById(R.id.imageView);
            } else {
                imageView = (ImageView)view.findViewById(R.id.imageView);
            }

            Icon icon = mIcons.get(position);
            // A new Glide load replaces whatever image a recycled cell was showing.
            Glide.with(getContext()).load(icon.getIconUrl(mCtx)).into(imageView);

            return imageView;
        }
    }
}
