/*
 * Shows shortcuts as a sectioned list: a header section with a title and progress bar, then a
 * ShortcutSection that holds the Scene list. init builds the adapter, decides once whether the
 * add-shortcut entry appears, and attaches the adapter to the list. Later calls pass shortcuts and
 * the long-click listener on to the section, and setShortcuts also refreshes the adapter.
 */
package com.ralrevik.android.wink.core.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.engine.ShortcutSection;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.SectionedListView;

import java.util.List;

public class ShortcutLayout extends RelativeLayout {
    public EngineRoomListHeaderSection mEngineRoomListHeaderSection;
    public SectionalAdapter mShortcutAdapter;
    public SectionedListView mShortcutListView;
    public ShortcutSection mShortcutSection;

    public ShortcutLayout(Context context) {
        super(context);
        init();
    }

    public ShortcutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShortcutLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void hideProgress() {
        mEngineRoomListHeaderSection.getEngineRoomListHeaderView().hideProgress();
    }

    public final void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.engine_room_shortcut_grid_layout, this, true);
        mShortcutListView = findViewById(R.id.shortcut_listview);
        mShortcutAdapter = new SectionalAdapter(mShortcutListView);
        mEngineRoomListHeaderSection = new EngineRoomListHeaderSection(getContext(), R.string.shortcuts);
        mShortcutAdapter.addSection(mEngineRoomListHeaderSection, null);
        mShortcutSection = new ShortcutSection(getContext());
        User user = User.retrieveAuthUser();
        // The add entry is shown only when a user is signed in and lacks the partner demo flag, so
        // it is hidden when there is no user. Unlike the robot list's row count, this is decided
        // once, at construction.
        mShortcutSection.showAddShortcut(user != null && !user.hasPartnerDemoFlag());
        mShortcutAdapter.addSection(mShortcutSection, null);
        mShortcutListView.setAdapter(mShortcutAdapter);
        mShortcutListView.setOnItemClickListener(mShortcutAdapter);
        mShortcutAdapter.setStyle(SectionedListViewItem.Style.GROUPED);
        mShortcutAdapter.onAdapterAttached();
    }

    /**
     * Hands the list to the section without notifying the adapter; setShortcuts is the call that
     * also redraws the list.
     */
    public void putShortcuts(List<Scene> shortcuts) {
        mShortcutSection.setShortcuts(shortcuts);
    }

    public void setElementLongClickListener(EngineRoomFragment.ElementLongClickListener listener) {
        mShortcutSection.setOnLongClickListener(listener);
    }

    public void setShortcuts(List<Scene> shortcuts) {
        putShortcuts(shortcuts);
        mShortcutAdapter.notifyDataSetChanged();
    }

    public void showProgress() {
        mEngineRoomListHeaderSection.getEngineRoomListHeaderView().showProgress();
    }

}
