/*
 * A one-row list section whose only row is a header view showing a title read from a string
 * resource. The constructor builds that view in init before setTitle resolves the title, and
 * getRowView writes the title into whichever view it returns.
 */
package com.ralrevik.android.wink.core.engine.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.sectionallist.Section;

public class EngineRoomListHeaderSection extends Section {
    public EngineRoomListHeaderView mEngineRoomListHeaderView;
    public String mTitle;

    public EngineRoomListHeaderSection(Context context, int title) {
        super(context);
        init(context);
        setTitle(title);
    }

    public EngineRoomListHeaderView getEngineRoomListHeaderView() {
        return mEngineRoomListHeaderView;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public String getRowViewType(int position) {
        return "EngineRoomListHeaderView";
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"EngineRoomListHeaderView"};
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(convertView, 0);
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        // When the list passes no recycled view, the view built in init is handed out. A recycled
        // view is cast, so the list must only give back views of this section's single row type.
        EngineRoomListHeaderView view = convertView == null ? mEngineRoomListHeaderView : (EngineRoomListHeaderView) convertView;
        view.setText(mTitle);
        return view;
    }

    public final void init(Context context) {
        mEngineRoomListHeaderView = new EngineRoomListHeaderView(context);
    }

    public void setTitle(int titleRes) {
        // The string is resolved once here and shown on the next getRowView call. Changing it does
        // not redraw the view already on screen.
        mTitle = getString(titleRes);
    }

}
