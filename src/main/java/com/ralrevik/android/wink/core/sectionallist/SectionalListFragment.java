/*
 * Hosts a sectioned list: onCreateView inflates the layout and finds the list, empty view, action
 * bar, update banner and background, and onStart then builds a fresh SectionalAdapter over that
 * list. Subclasses fill the adapter in createSections, normally through addSection, which needs
 * mAdapter to exist already. After the sections are in, the adapter is set on the list as its
 * click and long-click listener, given the grouped style and told it is attached.
 */
package com.ralrevik.android.wink.core.sectionallist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.HubUpdateBanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SectionalListFragment extends BaseFragment {

    public static final Logger log = LoggerFactory.getLogger(SectionalListFragment.class);

    public SectionalAdapter mAdapter;

    public ListView mListView;
    public ViewGroup mEmptyView;
    public ConfigurableActionBar mActionBar;
    public HubUpdateBanner mHubUpdateBanner;
    public RelativeLayout mMainBackground;

    /**
     * Subclasses may override this with another layout, but it must still contain a ListView with
     * id listview.
     */
    public int getLayoutRes() { return R.layout.listview_layout; }

    public SectionalAdapter getAdapter() {
        return mAdapter;
    }

    public ListView getListView() {
        return mListView;
    }

    public abstract void createSections();

    /**
     * Requires onCreateView to have run, since the adapter is bound to mListView; runs on every
     * onStart, replacing any earlier adapter and its sections.
     */
    public void createAdapter() {
        mAdapter = new SectionalAdapter(mListView);
        createSections();
        if (mAdapter.getSectionCount() == 0) {
            log.error("createAdapter: section count is 0!", getClass().getName());
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        mListView.setOnItemLongClickListener(mAdapter);

        mAdapter.setStyle(SectionedListViewItem.Style.GROUPED);
        // Runs last so sections can mark checked rows on a list that already has this adapter.
        mAdapter.onAdapterAttached();
    }

    public void notifyDataSetChanged() {
        // Safe to call before onStart, when no adapter exists yet.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void addSection(Section section) {
        addSection(section, true);
    }

    /**
     * Passing false lets a subclass add several sections and notify once at the end.
     */
    public void addSection(Section section, boolean notifyChange) {
        mAdapter.addSection(section, SectionalListFragment.this);
        if (notifyChange) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);
        mListView = (ListView)view.findViewById(R.id.listview);

        mEmptyView = (ViewGroup)view.findViewById(R.id.empty_view);
        // The empty view is optional in the layout and starts hidden.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }

        mActionBar = (ConfigurableActionBar)view.findViewById(R.id.custom_action_bar);
        mHubUpdateBanner = (HubUpdateBanner)view.findViewById(R.id.update_banner);
        mMainBackground = (RelativeLayout)view.findViewById(R.id.main_background);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        createAdapter();
    }
}
