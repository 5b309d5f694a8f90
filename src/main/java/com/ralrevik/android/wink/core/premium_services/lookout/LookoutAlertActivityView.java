/*
 * Shows up to two of the alert's activity entries in a RecyclerView with thin dividers, and wires
 * the dismiss and take-action buttons to the fragment. The element list passed to the constructor
 * is stored without copying, so after it changes, calling refreshUI rebinds the rows. Each row
 * shows an icon, event text and time built by ActivityModel, plus an optional thumbnail that opens
 * the animated media when tapped. The second row also carries an "and N more" line when the list
 * has more than two entries. setupView must be called before refreshUI because it creates the
 * adapter.
 */
package com.ralrevik.android.wink.core.premium_services.lookout;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralrevik.android.wink.api.MLData;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.recycler_view.DividerItemDecoration;
import com.ralrevik.android.wink.core.util.ActivityFeedUtil;
import com.ralrevik.android.wink.core.util.Utils;
import com.norrefen.common.ActivityModel;
import com.norrefen.common.glide.GlideUtil;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Encapsulates the logic for the activity view for Lookout
 */
public class LookoutAlertActivityView {
    public final Context mContext;

    /**
     * The caller's list itself; the adapter reads its size and items on each bind.
     */
    public final List<ActivityElement> mActivityElements;

    public RecyclerView mActivityRecycler;
    public ActivityAdapter mAdapter;

    /**
     * Assigned in every ViewHolder constructor, so it refers to the button of the most recently
     * created row.
     */
    public TextView mAdditionalNotificationButton;
    /**
     * Holds the take_action_button view, which starts the take-action flow.
     */
    public ViewGroup mDismissButton;

    public final LookoutFragment mLookoutFragment;

    public LookoutAlertActivityView(Context context, LookoutFragment lookoutFragment, List<ActivityElement> elements) {
        mContext = context;
        mActivityElements = elements;
        mLookoutFragment = lookoutFragment;
    }

    public void refreshUI() {
        mAdapter.notifyDataSetChanged();
    }

    public void setupView(View v) {
        mActivityRecycler = (RecyclerView) v.findViewById(R.id.activity_recycler);
        mAdapter = new ActivityAdapter();
        mActivityRecycler.setAdapter(mAdapter);
        mActivityRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        final DividerItemDecoration divider = new DividerItemDecoration(mContext);
        final ShapeDrawable dividerDrawable = new ShapeDrawable(new RectShape());
        // Half a density-independent pixel tall, converted to pixels for this screen.
        dividerDrawable.setIntrinsicHeight(Utils.pixelsFromDP(mContext, 0.5f));
        dividerDrawable.getPaint().setColor(mContext.getResources().getColor(R.color.wink_light_slate));
        divider.setDrawable(dividerDrawable);

        divider.setAdditionalPadding(mContext, R.dimen.spacing_large);
        // Dividers go only between rows, not under the last one.
        divider.setBelowLastItem(false);
        mActivityRecycler.addItemDecoration(divider);

        v.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLookoutFragment.dismissNotifications();
            }
        });
        
        mDismissButton = (ViewGroup) v.findViewById(R.id.take_action_button);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLookoutFragment.beginTakeAction();
            }
        });
    }

    public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ViewHolder> {

        private ActivityAdapter() {
        }

        @Override
        public int getItemCount() {
            // At most two rows; for example, 5 elements show rows 0 and 1.
            return Math.min(mActivityElements.size(), 2);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lookout_activity_row, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // 12-hour time with an AM/PM marker, for example "3:07 PM".
            final SimpleDateFormat timestampFormat = new SimpleDateFormat("h:mm aa");

            final ActivityElement element = mActivityElements.get(position);

            // The model supplies the icon resource, event text and date used below.
            final ActivityModel model = new ActivityModel(mContext, element, false);

            holder.mNotificationIcon.setImageResource(model.iconRes);
            holder.mNotificationTitle.setText(model.eventString);
            holder.mNotificationSubtitle.setText(timestampFormat.format(model.date));
            if (element.getMediaUrl() != null) {

                // The image request carries auth headers, so the thumbnail URL can require login.
                Glide.with(mContext).load(GlideUtil.getGlideUrlWithAuthHeaders(element.getMediaUrl())).into(holder.mImageView);
                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping does nothing unless the element also has an animated media URL.
                        if (element.getMediaAnimatedUrl() != null) {
                            ActivityFeedUtil.loadVideoUrl(mContext, element.getMediaAnimatedUrl());
                            MLData.logServiceAction(mContext, "home_alerts", "view_video", "dashboard", null);
                        }
                    }
                });
            } else {
                holder.mImageView.setVisibility(View.GONE);
            }

            // Example: 5 elements give 3 more; the line only appears on position 1, since
            // getItemCount caps rows at two.
            final int additionalNotifications = mActivityElements.size() - 2;
            if (position > 0 && additionalNotifications > 0) {
                holder.mAdditionalNotificationContainer.setVisibility(View.VISIBLE);


                // display max of 10, but in semi-plural form (e.g: 10+ notifications)
                final String count = additionalNotifications <= 10 ? String.valueOf(additionalNotifications) :
                        "10+";
                // The plural form is chosen from the real count, so 14 extra items show "10+" with
                // the plural form for 14.
                holder.mAdditionalNotificationTitle.setText(
                        mContext.getString(R.string.lookout_and_x_more_x,
                                count, 
                                mContext.getResources().getQuantityString(R.plurals.notification, additionalNotifications)));
            } else {
                holder.mAdditionalNotificationContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Caches each row's views once so binding only sets their content.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public ImageView mNotificationIcon;
            public TextView mNotificationTitle;
            public TextView mNotificationSubtitle;
            public ViewGroup mAdditionalNotificationContainer;
            public TextView mAdditionalNotificationTitle;
            public ImageView mImageView;

            public ViewHolder(View itemView) {
                super(itemView);
                mNotificationIcon = (ImageView) itemView.findViewById(R.id.notification_icon);
                mNotificationTitle = (TextView) itemView.findViewById(R.id.notification_title);
                mNotificationSubtitle = (TextView) itemView.findViewById(R.id.notification_subtitle);
                mAdditionalNotificationContainer = (ViewGroup) itemView.findViewById(R.id.additional_notification_container);
                mAdditionalNotificationTitle = (TextView) itemView.findViewById(R.id.additional_notification_title);
                mAdditionalNotificationButton = (TextView) itemView.findViewById(R.id.additional_notification_button);
                // The "more" button opens the full activity feed through the fragment.
                mAdditionalNotificationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       mLookoutFragment.onActivityFeedSelected();
                    }
                });

                mImageView = (ImageView) itemView.findViewById(R.id.media_image);
            }
        }
    }
}
