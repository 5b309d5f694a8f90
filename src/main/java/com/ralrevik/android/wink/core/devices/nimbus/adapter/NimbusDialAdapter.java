/*
 * Feeds a drag-and-drop grid of one page, one row and four columns with the dial array given to
 * setDials, building or reusing a DialView for each dial. Drag starts and finished swaps are
 * passed on to a DialAdapterListener when one is set. The focused index and page width are plain
 * state that the owner sets and the grid reads back. itemCountInPage reports zero until setDials
 * supplies an array.
 */
package com.ralrevik.android.wink.core.devices.nimbus.adapter;

import android.content.Context;
import android.view.View;

import com.ralrevik.android.wink.api.nimbus.Dial;
import com.ralrevik.android.wink.core.devices.nimbus.ui.DialView;
import com.ralrevik.android.wink.core.devices.nimbus.util.NimbusResources;
import com.ralrevik.android.wink.core.ui.WinkPagedDragDropGridAdapter;

public class NimbusDialAdapter extends WinkPagedDragDropGridAdapter {

    public Context mContext;

    /**
     * -1 means no dial is drawn focused, because getView compares each non-negative index against
     * this value.
     */
    public int mFocusedIndex = -1;
    public int mPageWidth;
    public Dial[] mDials;

    public interface DialAdapterListener {
        void draggingStarted();
        void swapDials(int oldIndex, int newIndex);
    }
    
    public DialAdapterListener mDialAdapterListener;

    public NimbusDialAdapter(Context ctx) {
        super();
        mContext = ctx;
    }

    public int getFocusedIndex() {
        return mFocusedIndex;
    }

    public void setFocusedIndex(int focusedIndex) {
        mFocusedIndex = focusedIndex;
    }

    public void setPageWidth(int width) {
        mPageWidth = width;
    }

    public void setDialAdapterListener(DialAdapterListener listener) {
        mDialAdapterListener = listener;
    }

    @Override
    public void draggingStarted() {
        if(mDialAdapterListener != null) {
            mDialAdapterListener.draggingStarted();
        }
    }

    @Override
    public void swapItemsCompleted(int fromIndex, int toIndex) {
        // Only a real move between two non-negative positions is forwarded. A drop back on the
        // same spot (3 to 3) or a negative index (2 to -1) is ignored.
        if(mDialAdapterListener != null && fromIndex != toIndex && fromIndex >= 0 && toIndex >= 0) {
            mDialAdapterListener.swapDials(fromIndex, toIndex);
        }
    }

    public void setDials(Dial[] dials) {
        mDials = dials;
    }

    @Override
    public Object getItemAt(int page, int index) {
        // page is ignored because pageCount is always 1, so index maps straight into the array.
        return mDials[index];
    }

    @Override
    public int getPageWidth(int page) {
        return mPageWidth;
    }
    
    @Override
    public int itemCountInPage(int page) {
        // A null array gives zero items, so the grid asks for no views before setDials has run.
        return (mDials != null ? mDials.length : 0);
    }

    @Override
    public int pageCount() {
        return 1;
    }

    @Override
    public int rowCount() {
        return 1;
    }

    @Override
    public int columnCount() {
        return 4;
    }

    @Override
    public boolean disableZoomAnimationsOnChangePage() {
        return false;
    }

    @Override
    public View getView(View convertView, int page, int index) {
        DialView item;
        // The cast assumes the grid only hands back views that this method created.
        if(convertView != null) {
            item = (DialView) convertView;
        } else {
            item = new DialView(mContext);
        }


        Dial dial = mDials[index];

        item.setDialUI(dial);
        item.setNeedlePosition((float) dial.position);
        // icon stays 0 when the dial has no channel id or its channel type is not in mDialTypes.
        // The icon list is read at the type's position, so the two lists must stay aligned.
        int icon = 0;
        if (dial.channel_configuration.channel_id != null) {
            int dialTypeIndex = NimbusResources.mDialTypes.indexOf(dial.channel_configuration.getChannelType());
            if (dialTypeIndex >= 0) {
                icon = NimbusResources.mIconDialRes.get(dialTypeIndex).intValue();
            }
        }
        item.setIcon(icon);

        // Only the dial whose index equals mFocusedIndex is drawn focused.
        item.setFocused(index == mFocusedIndex);

        return item;
    }
}
