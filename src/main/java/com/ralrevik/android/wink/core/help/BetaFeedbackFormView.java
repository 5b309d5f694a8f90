/*
 * Builds a vertical form of four tappable rows and an attachment strip under two section headers,
 * all reading from and writing to one ticket object. Tapping a row creates a chooser fragment,
 * seeds it with the ticket's current value and pushes it through the parent fragment. When the
 * chooser reports a choice, the row writes it to the ticket and calls loadContent, which redraws
 * every subtitle and the attachment strip from the ticket. The constructors build the views;
 * setParentFragment must be called before any row is tapped, and setZendeskTicket stores the
 * ticket and renders it at once.
 */
package com.ralrevik.android.wink.core.help;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.zendesk.ZendeskTicket;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.util.ListItemFactory;

import java.util.Date;
import java.util.List;

// Input fields for the extra details of beta feedback;
// all input is kept in the ZendeskTicket object set on this view

public class BetaFeedbackFormView extends LinearLayout {
    public ZendeskTicket mZendeskTicket;
    /**
     * Used only to push the chooser fragments, so row taps need it set.
     */
    public BaseFragment mParentFragment;

    public IconTextDetailListViewItem mFeedbackTypeItem;
    public IconTextDetailListViewItem mTimeObservedItem;
    public IconTextDetailListViewItem mAutomationItem;
    public IconTextDetailListViewItem mAffectedDevicesItem;
    public AttachmentLayout mAttachmentLayout;

    /**
     * The order of the addView calls is the on-screen order: details header, feedback type, time
     * observed, automation, affected devices, attachments header, attachment strip.
     */
    public final void createView() {
        setOrientation(LinearLayout.VERTICAL);

        ListItemFactory factory = new ListItemFactory(getContext());
        // Large spacing, used as the separator margin of the first three rows.
        int dim = getContext().getResources().getDimensionPixelSize(R.dimen.spacing_large);

        // specific details view - feedback type
        addHeaderView(R.string.specific_details);

        mFeedbackTypeItem = factory.getIconDetailTextListViewItem(null, getContext().getString(R.string.feedback_type), null, 0, 0);
        mFeedbackTypeItem.setSeparatorMarginX(dim);
        mFeedbackTypeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseTypeFragment chooseTypeFragment = new ChooseTypeFragment();
                // 26859338 is the ticket option id of the feedback type
                String selectedType = mZendeskTicket.getOptionValue(26859338L);
                chooseTypeFragment.setSelectedType(selectedType);
                chooseTypeFragment.setChooseTypeListener(new ChooseTypeFragment.ChooseTypeListener() {
                    @Override
                    public void onChooseType(String type) {
                        // The chosen type is written under the same option id that loadContent
                        // reads, and then every row is redrawn, not only this one.
                        mZendeskTicket.setOption(26859338L, type);
                        loadContent();
                    }
                });
                mParentFragment.pushFragmentHorizontal(chooseTypeFragment);
            }
        });
        addView(mFeedbackTypeItem);

        // time observed
        mTimeObservedItem = factory.getIconDetailTextListViewItem(null, getContext().getString(R.string.time_observed), null, 0, 0);
        mTimeObservedItem.setSeparatorMarginX(dim);
        mTimeObservedItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseDateObservedFragment fragment = new ChooseDateObservedFragment();
                // The chooser starts on the ticket's stored date and hands a new one back only
                // through the listener.
                fragment.setDate(mZendeskTicket.getDate());
                fragment.setChooseDateObservedListener(new ChooseDateObservedFragment.ChooseDateObservedListener() {
                    @Override
                    public void onChooseDateObserved(Date date) {
                        mZendeskTicket.setDate(date);
                        loadContent();
                    }
                });
                mParentFragment.pushFragmentHorizontal(fragment);
            }
        });
        addView(mTimeObservedItem);

        // automation
        mAutomationItem = factory.getIconDetailTextListViewItem(null, getContext().getString(R.string.automation), null, 0, 0);
        mAutomationItem.setSeparatorMarginX(dim);
        mAutomationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseAutomationFragment chooseAutomationFragment = new ChooseAutomationFragment();
                String selectedAutomation = mZendeskTicket.getAffectedAutomation();
                chooseAutomationFragment.setSelectedAutomation(selectedAutomation);
                chooseAutomationFragment.setChooseAutomationListener(new ChooseAutomationFragment.ChooseAutomationListener() {
                    @Override
                    public void onChooseAutomation(String automation) {
                        // Stores the automation name exactly as chosen; loadContent shows it
                        // unchanged as the subtitle.
                        mZendeskTicket.setAffectedAutomation(automation);
                        loadContent();
                    }
                });
                mParentFragment.pushFragmentHorizontal(chooseAutomationFragment);
            }
        });
        addView(mAutomationItem);

        // affected devices
        mAffectedDevicesItem = factory.getIconDetailTextListViewItem(null, getContext().getString(R.string.affected_devices), null, 0, 0);
        mAffectedDevicesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseAffectedDevicesFragment chooseAffectedDevicesFragment = new ChooseAffectedDevicesFragment();
                List<WinkDevice> selectedDevices = mZendeskTicket.getWinkDevices();
                // The chooser copies this list into its own set, so toggling devices there leaves
                // the ticket unchanged until Done reports a new list.
                chooseAffectedDevicesFragment.setSelectedDevices(selectedDevices);
                chooseAffectedDevicesFragment.setChooseAffectedDevicesListener(new ChooseAffectedDevicesFragment.ChooseAffectedDevicesListener() {
                    @Override
                    public void onChooseAffectedDevices(List<WinkDevice> devices) {
                        mZendeskTicket.setWinkDevices(devices);
                        loadContent();
                    }
                });
                mParentFragment.pushFragmentHorizontal(chooseAffectedDevicesFragment);
            }
        });
        // This is the last row of the details section, so its separator is hidden before the
        // attachments header.
        mAffectedDevicesItem.setSeparatorHidden(true);
        addView(mAffectedDevicesItem);

        // attachments header view
        addHeaderView(R.string.attachments);

        // attachments
        mAttachmentLayout = new AttachmentLayout(getContext());
        mAttachmentLayout.setAttachmentListener(new AttachmentLayout.AttachmentListener() {
            @Override
            public void onAttachmentRemoved(Uri uri) {
                // The ticket drops the Uri first, and then loadContent rebuilds the thumbnails
                // from the ticket's attachment list.
                mZendeskTicket.removeAttachment(uri);
                loadContent();
            }
        });
        addView(mAttachmentLayout);

        fetchHubTypes(); // stub
    }

    /**
     * Adds a section title styled from resources, with medium spacing above it and on its left and
     * small spacing below it.
     */
    public final void addHeaderView(int titleId) {
        int spacing15 = getContext().getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        int spacing5 = getContext().getResources().getDimensionPixelSize(R.dimen.spacing_small);

        TextView title = new TextView(getContext());
        title.setPadding(0,spacing15, 0, spacing5);
        title.setText(titleId);
        title.setTextColor(getContext().getResources().getColor(R.color.wink_light_slate));
        // getDimensionPixelSize already returns pixels, so the size is set in pixel units; given
        // as sp it would be scaled a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.small_text_size));
        title.setTypeface(ResourcesCompat.getFont(getContext(), R.font.brandon_bold));
        LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = spacing15;
        addView(title, lp);
    }

    /**
     * Needs mZendeskTicket to be set; it runs after every choice and every removal.
     */
    public void loadContent() {
        String feedbackTypeString = mZendeskTicket.getOptionValue(26859338L);
        // An unrecognised or missing type maps to a null subtitle.
        mFeedbackTypeItem.setSubtitle(BetaFeedbackUtil.getFeedbackTypeString(getContext(), feedbackTypeString));

        String formattedDate = mZendeskTicket.getFormattedDate();
        mTimeObservedItem.setSubtitle(formattedDate);

        String automation = mZendeskTicket.getAffectedAutomation();
        mAutomationItem.setSubtitle(automation);

        String strDevices = getContext().getString(R.string.x_devices_format);
        // The format resource is filled with the number of selected devices, for example 3.
        mAffectedDevicesItem.setSubtitle(String.format(strDevices, mZendeskTicket.getWinkDevices().size()));

        // Passes the list returned here straight on, so the strip's limit check and removals act
        // on that same list.
        mAttachmentLayout.setAttachments(mZendeskTicket.getAttachments());
    }

    public void setParentFragment(BaseFragment parentFragment) {
        mParentFragment = parentFragment;
    }

    /**
     * Renders at once, so the views from createView must already exist; the constructors ensure
     * that.
     */
    public void setZendeskTicket(ZendeskTicket zendeskTicket) {
        mZendeskTicket = zendeskTicket;
        loadContent();
    }

    /**
     * Each constructor builds the whole form, but a ticket must still be supplied before the rows
     * show values.
     */
    public BetaFeedbackFormView(Context context) {
        super(context);
        createView();
    }

    public BetaFeedbackFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public BetaFeedbackFormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    public final void fetchHubTypes() {
    }
}
