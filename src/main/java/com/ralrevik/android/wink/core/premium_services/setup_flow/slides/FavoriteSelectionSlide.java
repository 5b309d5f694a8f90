/*
 * Shows the favorites of a speaker household as a single-choice list inside a setup slide, and
 * hands the chosen favorite's id to the listener on submit. setUpFavoritesList reads favorites
 * from the cached "sonos_household" list. It runs once at construction and again whenever a
 * ListUpdateEvent naming that type arrives while the view is attached to a window. A
 * pull-to-refresh gesture does not reload directly: it posts a RequestListUpdateEvent for the same
 * type and relies on the resulting ListUpdateEvent to rebuild the list. FavoriteSection reads the
 * shared mFavorites and mFavoriteId fields for its rows, and it writes mFavoriteId when a row is
 * tapped.
 */
package com.ralrevik.android.wink.core.premium_services.setup_flow.slides;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.speaker.Favorite;
import com.ralrevik.android.wink.api.speaker.SpeakerHousehold;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.SectionedListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavoriteSelectionSlide extends SetupSlide {
    /**
     * Receives the chosen id on submit, and is told through setFavorites whether any favorites
     * were found.
     */
    public final FavoriteSelectionListener mFavoriteSelectionListener;
    /**
     * Starts empty so the section reports zero rows before the first load; it is replaced
     * wholesale, not appended to, when a household with favorites is found.
     */
    public List<Favorite> mFavorites = new ArrayList<Favorite>();
    /**
     * Id of the selected favorite; while it is null or empty, canSubmit stays false.
     */
    public String mFavoriteId;
    public SwipeRefreshLayout mSwipeLayout;
    public SectionedListView mListView;
    public LinearLayout mRefreshContainer;
    public TextView mTextView;
    public FavoriteSelectionSlide(Context context, FavoriteSelectionListener favoriteSelectionListener) {
        super(context, favoriteSelectionListener);
        mFavoriteSelectionListener = favoriteSelectionListener;

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mRefreshContainer = (LinearLayout)findViewById(R.id.refresh_container);
        mTextView = (TextView)findViewById(R.id.no_favorites_textview);
        // The swipe layout is looked up as optional, so pull-to-refresh is wired only when the
        // inflated layout contains it.
        if (mSwipeLayout != null) {
            mSwipeLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The spinner is shown for a fixed 3000 ms and cleared before the
                            // update request is posted, so it does not track the real request; new
                            // rows appear only when the matching ListUpdateEvent reaches
                            // onEventMainThread.
                            mSwipeLayout.setRefreshing(true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeLayout.setRefreshing(false);
                                    // This type string has to match the one checked in
                                    // onEventMainThread and read by retrieveList, or the refresh
                                    // never reloads the list.
                                    EventBus.getDefault().post(new RequestListUpdateEvent("sonos_household"));
                                }
                            }, 3000);
                        }
                    }
            );
        }

        // The list view has to be assigned before initListAdapter runs, because the adapter is
        // built around mListView.
        mListView = (SectionedListView) findViewById(R.id.section_list_view);
        mListAdapter = initListAdapter();

        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(mListAdapter);
        mListView.setChoiceMode(getChoiceMode());

        // Disable the swipe layout if the list view is not scrolled to the top.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // A negative top on the first visible child means the list is scrolled partway
                // down. For example, a top of -40 disables swipe so the gesture scrolls the list,
                // while 0 or an empty list re-enables it.
                int topRowVerticalPosition = mListView== null || mListView.getChildCount() == 0 ? 0 : mListView.getChildAt(0).getTop();
                mSwipeLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        // First fills the list from whatever is already cached; later changes arrive through
        // events once the view is attached.
        setUpFavoritesList();
    }

    @Override
    public String getDefaultSlideTag() {
        return "favorites";
    }

    @Override
    public int getInnerContentLayoutRes() {
        return R.layout.setup_flow_favorites_sonos_homesitter;
    }

    @Override
    public InnerContentType getInnerContentType() {
        return InnerContentType.CUSTOM_LAYOUT;
    }

    @Override
    public boolean canSubmit() {
        // An empty string counts as no selection, the same as null.
        boolean canSubmit = mFavoriteId != null && !mFavoriteId.isEmpty();
        return canSubmit;
    }

    @Override
    public void submit() {
        mFavoriteSelectionListener.submitFavorite(mFavoriteId);
    }

    public void setSelectedFavoriteOption(String favoriteId) {
        mFavoriteId = favoriteId;
    }

    @Override
    public String getDefaultTitleText() {
        return getContext().getString(R.string.favorites);
    }

    @Override
    public String getDefaultBodyText() {
        return getContext().getString(R.string.favorites_slide_desc);
    }

    @Override
    public SectionalAdapter initListAdapter() {
        SectionalAdapter listAdapter = new SectionalAdapter(mListView);
        Section favoriteSection = new FavoriteSection(getContext());
        listAdapter.addSection(favoriteSection, null);
        listAdapter.setStyle(SectionedListViewItem.Style.PLAIN);
        listAdapter.onAdapterAttached();
        return listAdapter;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Events are handled only while the slide is attached; each registration here is paired
        // with the unregister on detach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent listUpdateEvent) {
        if (listUpdateEvent.getTypes().contains("sonos_household")) {
            setUpFavoritesList();
        }
    }

    public final void setUpFavoritesList() {
        // When the cache holds no households, nothing below runs, so the list, the empty-state
        // views and the listener keep their previous state.
        List<SpeakerHousehold> households = (List) CacheableApiElement.retrieveList("sonos_household");
        if (households != null && !households.isEmpty()) {
            // Use the oldest household.
            SpeakerHousehold speakerHousehold = households.get(0);
            // Linear scan for the smallest created_at. With values 500, 200 and 300, the second
            // household wins; on a tie, the earlier one in the list is kept.
            for (int i = 1; i < households.size(); i++) {
                if (households.get(i).created_at < speakerHousehold.created_at) {
                    speakerHousehold = households.get(i);
                }
            }

            if (speakerHousehold != null) {
                // If the chosen household has no favorites object, mFavorites keeps its previous
                // contents rather than being cleared.
                if (speakerHousehold.favorites != null && speakerHousehold.favorites.items != null) {
                    mFavorites = speakerHousehold.favorites.items;
                }
            }

            // An empty favorites list swaps the list view for the no-favorites text and the
            // refresh container; the listener receives the same empty-or-not result.
            mListView.setVisibility(mFavorites.size() == 0 ? View.GONE : View.VISIBLE);
            mTextView.setVisibility(mFavorites.size() == 0 ? View.VISIBLE : View.GONE);
            mRefreshContainer.setVisibility(mFavorites.size() == 0? View.VISIBLE : View.GONE);
            mFavoriteSelectionListener.setFavorites(mFavorites.size() > 0? true : false);

            // Makes FavoriteSection re-read mFavorites for its row count and row views.
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host flow: submitFavorite receives the id picked on this slide, and
     * setFavorites receives whether the household had any favorites.
     */
    public interface FavoriteSelectionListener extends SetupSlideListener {
        void submitFavorite(String favoriteId);
        void setFavorites(boolean isSet);
    }

    /**
     * An internal section object used to display the household's favorites.
     */
    public class FavoriteSection extends Section {

        public FavoriteSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"RadioButtonListViewItem"};
        }

        @Override
        public String getRowViewType(int position) {
            return "RadioButtonListViewItem";
        }

        @Override
        public int getRowCount() {
            // Row count follows mFavorites directly, so replacing that list and notifying the
            // adapter is enough to redraw.
            return mFavorites.size();
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean enabled, int position) {
            // Stores the tapped favorite's id, then asks the flow to re-check the slide, which now
            // passes canSubmit.
            if (mFavorites.size() > 0) {
                setItemChecked(position, true);
                mFavoriteId = mFavorites.get(position).id;
                getSetupSlideListener().validateCurrentSlide();
            }
        }

        @Override
        public View getRowView(int rowPosition, View convertView, ViewGroup parent) {
            if (mFavorites.size() > 0) {
                Favorite favorite = mFavorites.get(rowPosition);
                RadioButtonDetailListViewItem listItem = mFactory.getRadioButtonDetailListViewItem(convertView, favorite.name, favorite.description);
                listItem.setLeftIcon(R.drawable.ic_favorite_icon);
                // Re-applies the checked state on every bind by comparing ids, so a recycled row
                // shows the stored selection rather than stale state.
                setItemChecked(rowPosition, favorite.id.equals(mFavoriteId));
                return listItem;
            } else {
                return null;
            }
        }

        @Override
        public View getHeaderView(View recycledView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(recycledView);
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

    }

}
