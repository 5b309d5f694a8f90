/*
 * List row that shows a text view as a spinner. Its own enabled flag decides the text color and
 * whether the stored click listener is attached to that text view.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;

public class SpinnerListViewItem extends SectionedListViewItem {

    public TextView mSpinner;
    /**
     * Kept so that setEnabled(true) can attach it again after setEnabled(false) removed it.
     */
    public View.OnClickListener mOnClickListener;
    public boolean mEnabled = true;


    public SpinnerListViewItem(Context context) {
        super(context);
        createView();
    }

    public SpinnerListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public void createView(){
        createView(R.layout.listview_item_spinner);
        mSpinner = (TextView)findViewById(R.id.textview_spinner);
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public void setEnabled(boolean enabled){
        // Only the local flag changes; the base view's enabled state is not updated.
        mEnabled = enabled;
        int id = mEnabled ? R.color.wink_dark_slate : R.color.wink_dark_slate_40;
        mSpinner.setTextColor(getContext().getResources().getColor(id));
        mSpinner.setOnClickListener(mEnabled ? mOnClickListener : null);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener){
        mOnClickListener = listener;
        // While the row is disabled, the listener is only stored and is attached on the next
        // setEnabled(true). Clicks go to mSpinner, not to the row.
        if(isEnabled()) {
            mSpinner.setOnClickListener(mOnClickListener);
        }
    }

    public void setTitle(String title){
        mSpinner.setText(title);
    }
}
