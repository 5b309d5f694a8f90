/*
 * Shows a household's favorites as a tappable list and reports the chosen one to whoever set the
 * listener. newInstance stores the household and speaker ids in the arguments. onCreate reads the
 * household id back, looks up the household and builds the adapter only when it has at least one
 * favorite. onViewCreated then wires the action bar and attaches that adapter. A row tap passes
 * the favorite's id and the speaker id to mOnFavoriteSelectedListener and pops this fragment, so
 * the listener must be set before the user can tap.
 */
package com.ralrevik.android.wink.core.devices.speaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.speaker.Favorite;
import com.ralrevik.android.wink.api.speaker.SpeakerHousehold;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.recycler_view.DividerItemDecoration;

import java.util.List;

public class FavoritesFragment extends BaseFragment {

    /**
     * Stays null when the household is missing or has no favorites; onViewCreated checks this to
     * decide whether to set up the list.
     */
    public FavoritesAdapter mFavoritesAdapter;
    public RecyclerView mRecyclerView;
    public ConfigurableActionBar mActionBar;
    public TextView mNoFavoritesTextView;

    /**
     * Both ids travel in the arguments bundle under the keys read back in onCreate and in the
     * click handler, so they survive the fragment being recreated.
     */
    public static FavoritesFragment newInstance(String id, String speaker_id) {
        Bundle args = new Bundle();
        FavoritesFragment fragment = new FavoritesFragment();

        args.putString("household_id_arg", id);
        args.putString("speaker_id_arg", speaker_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final SpeakerHousehold speakerHousehold = (SpeakerHousehold) WinkDevice.retrieve("sonos_household", getArguments().getString("household_id_arg"));
        // Each link in the chain is checked, so an unknown household id or one without favorites
        // leaves mFavoritesAdapter null instead of throwing; an empty list is treated the same as
        // a missing one.
        if (speakerHousehold != null && speakerHousehold.favorites != null && speakerHousehold.favorites.items != null && speakerHousehold.favorites.items.size() > 0) {
            mFavoritesAdapter = new FavoritesAdapter(new RecyclerViewClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // position indexes the same list the adapter displays, so tapping row 2
                    // reports favorites.items.get(2).id; the speaker id comes from the arguments,
                    // not from the household.
                    mOnFavoriteSelectedListener.onFavoriteSelected(speakerHousehold.favorites.items.get(position).id, getArguments().getString("speaker_id_arg"));
                    // Popping after the listener returns closes the list as soon as a favorite is
                    // picked.
                    FavoritesFragment.this.popFragment();
                }
            }, speakerHousehold.favorites.items);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favorites_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(getString(R.string.favorites));
        mActionBar.setRightVisible(false);
        // Only cancel does anything here: it closes the list without reporting a selection, while
        // edit and done are no-ops and the right button is hidden.
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onCancel() {
                FavoritesFragment.this.popFragment();
            }

            @Override
            public void onDone() {

            }
        });

        // Without an adapter, the recycler view and the no-favorites text are left as the layout
        // inflates them.
        if (mFavoritesAdapter != null) {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.favorites_recycler_view);

            // use a linear layout manager
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mFavoritesAdapter);
            // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a
            // full relayout when items change.
            mRecyclerView.setHasFixedSize(true);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), false, R.drawable.recycler_horizontal_divider);
            mRecyclerView.addItemDecoration(dividerItemDecoration);

            mNoFavoritesTextView = (TextView) view.findViewById(R.id.no_favorites_textview);
            mNoFavoritesTextView.setVisibility(View.GONE);
        }
    }

    public interface OnFavoriteSelectedListener {
        void onFavoriteSelected(String favoriteId, String speaker_id);
    }
    public FavoritesFragment.OnFavoriteSelectedListener mOnFavoriteSelectedListener;
    public void setOnFavoriteSelectedListener(FavoritesFragment.OnFavoriteSelectedListener l) {
        mOnFavoriteSelectedListener = l;
    }
    /**
     * Binds each Favorite to a row and forwards row taps, with their adapter position, to the
     * listener given at construction; it keeps the list it was handed rather than a copy, so it
     * reads the household's favorites directly.
     */
    public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {

        public RecyclerViewClickListener mListener;
        public List<Favorite> mFavoritesList;

        public FavoritesAdapter(RecyclerViewClickListener listener, List<Favorite> favoritesList){
            this.mListener = listener;
            this.mFavoritesList = favoritesList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public final ImageView mIcon;
            public final TextView mTitle;
            public final TextView mSubtitle;

            public ViewHolder(View itemView, final RecyclerViewClickListener listener) {
                super(itemView);

                mIcon = (ImageView) itemView.findViewById(R.id.icon);
                mTitle = (TextView) itemView.findViewById(R.id.title);
                mSubtitle = (TextView) itemView.findViewById(R.id.subtitle);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition gives the row's position at tap time, not the one it
                        // had when it was bound.
                        listener.onClick(itemView, getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View cellView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_favorite_item, parent, false);
            ViewHolder vh = new ViewHolder(cellView, mListener);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Favorite item = mFavoritesList.get(position);

            // Glide shows the grey gradient until the image at imageUrl loads into the icon view.
            Glide.with(getContext())
                    .load(item.imageUrl)
                    .apply(new RequestOptions()
                        .placeholder(R.drawable.grey_gradient))
                    .into(holder.mIcon);

            holder.mTitle.setText(item.name);
            holder.mSubtitle.setText(item.description);
        }

        @Override
        public int getItemCount() {
            // The list is never null here, because the adapter is only built in onCreate after the
            // favorites list was checked to be non-empty.
            return mFavoritesList.size();
        }
    }

    /**
     * Carries the tapped row's view and adapter position from the ViewHolder to the click handler
     * built in onCreate.
     */
    public interface RecyclerViewClickListener {
        void onClick(View view, int position);
    }
}
