/*
 * Abstract RecyclerView adapter over a list of ChecklistRow entries, each with title, subtitle,
 * image resource and a Provision state. It supplies the item count and inflates
 * bundle_listview_item into a ViewHolder that looks up its icon, two text lines, start button,
 * checkbox and progress bar once. Binding rows to holders is left to subclasses.
 */
package com.ralrevik.android.wink.core.provisioning_one_page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrevik.android.wink.core.R;

import java.util.ArrayList;

public abstract class BundleCheckListAdapter extends RecyclerView.Adapter<BundleCheckListAdapter.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list itself, not a copy, so later
     * changes to that list change the item count.
     */
    public ArrayList<ChecklistRow> mChecklistItems = new ArrayList<>();

    public BundleCheckListAdapter(ArrayList<ChecklistRow> entries) {
        mChecklistItems = entries;
    }

    public static enum Provision {
        PROVISIONED,
        START,
        NONE,
        LOADING,
        RESUME
    }

    /**
     * One row's data; the adapter only counts these and leaves reading them to subclasses.
     */
    public static class ChecklistRow {
        public String titleText;
        public String subtitleText;
        public Provision state;
        public int mImageRes;

        public ChecklistRow(String titleText, String subtitleText, Provision state, int imageRes) {
            this.titleText = titleText;
            this.subtitleText = subtitleText;
            this.state = state;
            this.mImageRes = imageRes;
        }
    }


    /**
     * Looks up each child view once per inflated row so binding does not search the row again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mRowView;
        public ImageView mImageView;
        public TextView mTitleText;
        public TextView mSubtitleText;
        public Button mButton;
        public CheckBox mCheckbox;
        public ProgressBar mProgressBar;


        public ViewHolder(View row) {
            super(row);
            mRowView = row;
            mImageView = (ImageView) row.findViewById(R.id.icon);
            mTitleText = (TextView) row.findViewById(R.id.firstLine);
            mSubtitleText = (TextView) row.findViewById(R.id.secondLine);
            mButton = (Button) row.findViewById(R.id.startButton);
            mCheckbox = (CheckBox) row.findViewById(R.id.checkBox);
            mProgressBar = (ProgressBar) row.findViewById(R.id.in_progress_bar);
        }
    }

    @Override
    public int getItemCount() {
        return mChecklistItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // Inflated against the parent for its layout params, without attaching; RecyclerView
        // attaches the row itself.
        View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bundle_listview_item, viewGroup, false);
        return new ViewHolder(row);
    }
}
