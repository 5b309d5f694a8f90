/*
 * Shows a three-row settings list for an automation service passed in the fragment arguments, with
 * one row each for speakers, favorite and volume. onCreate requires that service, onCreateView
 * builds a non-scrolling RecyclerView around the adapter, and onResume fetches a service again and
 * redraws the rows. The adapter reads the shared mAutomationService field on every bind, so
 * replacing that field and notifying the adapter is how new data reaches the screen. Tapping a row
 * opens the matching setup slide with the current service.
 */
package com.ralrevik.android.wink.core.premium_services.setup_flow.slides;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.speaker.Favorite;
import com.ralrevik.android.wink.api.speaker.Favorites;
import com.ralrevik.android.wink.api.speaker.SpeakerHousehold;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.premium_services.PremiumServicesDisplayUtils;
import com.ralrevik.android.wink.core.premium_services.SetupSlideContainerFragment;
import com.ralrevik.android.wink.core.ui.recycler_view.DividerItemDecoration;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class SonosHomeSitterSettingsFragment extends BaseFragment {
    public static final Logger log = LoggerFactory.getLogger(SonosHomeSitterSettingsFragment.class);

    public SettingsControlAdapter mAdapter;
    public AutomationService mAutomationService;

    public RecyclerView mRecyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Every row dereferences mAutomationService when bound, so a missing serialized service
        // under key automationService fails creation at once with IllegalStateException.
        if (bundle != null && bundle.containsKey("automationService")) {
            mAutomationService = (AutomationService) bundle.getSerializable("automationService");
        } else {
            throw new IllegalStateException("args must contain automation service");
        }

        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.sonos_homesitter_settings_layout, container, false);
        mAdapter = new SettingsControlAdapter();

        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.controls_recycler);
        // Vertical scrolling is turned off, so the list never scrolls by itself and its three
        // fixed rows are shown in place.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), false, R.drawable.recycler_horizontal_divider));

        setPremiumTheme(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fetched service replaces the current one only when non-null; a null result keeps the
        // existing data, and a failure shows a generic toast without changing it.
        Geppetto.getInstance().getAutomationService("vacation_lights", new Callback<AutomationService>() {
            @Override
            public void update(AutomationService automationService) {
                if (automationService != null) {
                    mAutomationService = automationService;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable throwable) {
                Utils.showToast(getContext(), R.string.failure_general);
            }
        });
        // This redraw uses the service already held, so the rows show data until the callback
        // stores a fetched service and notifies again.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Styles the toolbar through PremiumServicesDisplayUtils, paints the background blue and shows
     * the texture overlay. The host activity must be a BaseActivity for the cast, and the layout
     * must contain the background and premium_texture ids, or the calls on them throw.
     */
    public final void setPremiumTheme(View v) {
        PremiumServicesDisplayUtils.setPremiumToolbar((BaseActivity)getActivity());
        View background = v.findViewById(R.id.background);
        background.setBackgroundColor(getResources().getColor(R.color.wink_blue));
        View premiumTexture = v.findViewById(R.id.premium_texture);
        premiumTexture.setVisibility(View.VISIBLE);
    }

    /**
     * Positions are fixed constants and getItemCount returns 3, so positions 0, 1 and 2 map to
     * speakers, favorite and volume in both onBindViewHolder and onClick.
     */
    public class SettingsControlAdapter extends RecyclerView.Adapter<SettingsControlAdapter.ViewHolder> {
        private static final int INDEX_SPEAKERS = 0;
        private static final int INDEX_FAVORITE = 1;
        private static final int INDEX_VOLUME = 2;

        @Override
        public void onBindViewHolder(SettingsControlAdapter.ViewHolder holder, final int position) {
            int iconResource = 0;
            int buttonText = 0;
            // Stays empty for the volume row and for a favorite row whose favorite_id is null,
            // since no branch assigns it then.
            String subtext = "";

            // Holders are recycled, so the subtitle icon is hidden first and shown again only by
            // the branches that need it; otherwise an icon from an earlier row could remain
            // visible.
            holder.mSubtitleIcon.setVisibility(View.GONE);

            if (position == INDEX_SPEAKERS) {
                List<Member> sonosMembers = mAutomationService.getSonosMembers();
                final List<Member> offlineMembers = mAutomationService.getOfflineMembers();

                // Counts offline members that are speakers whose last reading has a connection
                // field set to false. Members with no cached object, no reading or no such field
                // are skipped. Each retrieved object is cast to ObjectWithState.
                int offlineSpeakersCount = 0;
                for (Member member : offlineMembers) {
                    CacheableApiElement obj = member.retrieveObject();
                    if (obj != null) {
                        ObjectState state = ((ObjectWithState) obj).getLastReading();
                        if (state != null
                                && state.hasField("connection")
                                && !state.getBooleanValue("connection")
                                && "speaker".equals(((ObjectWithState) obj).getType())) {
                            offlineSpeakersCount++;
                        }
                    }
                }

                iconResource = R.drawable.ic_device_sonos_stroke;
                buttonText = R.string.speakers;

                // No speaker members gives a select-speaker warning. Otherwise, any offline
                // speaker gives an offline count: 2 offline puts the plural devices text for 2
                // inside x_offline. Otherwise the subtext is the member count and the speaker
                // plural, for example 3 and the plural form for 3.
                if (sonosMembers.isEmpty()) {
                    subtext = getString(R.string.select_speaker);
                    holder.mSubtitleIcon.setImageResource(R.drawable.ic_danger);
                    holder.mSubtitleIcon.setVisibility(View.VISIBLE);
                }
                else {
                    if (offlineSpeakersCount > 0) {
                        subtext = getString(R.string.x_offline, getResources().getQuantityString(R.plurals.x_devices, offlineSpeakersCount, offlineSpeakersCount));
                        holder.mSubtitleIcon.setImageResource(R.drawable.offline_cloud_mini_icon);
                        holder.mSubtitleIcon.setVisibility(View.VISIBLE);
                    }
                    else {
                        subtext = String.format("%d %s", mAutomationService.getSonosMembers().size(), getResources().getQuantityString(R.plurals.speaker, mAutomationService.getSonosMembers().size()));
                    }
                }
            }
            else if (position == INDEX_FAVORITE) {
                buttonText = R.string.favorites;
                iconResource = R.drawable.ic_favorite_icon;
                // An empty id shows the select-favorite warning and a non-empty id is resolved to
                // a name. A null id matches neither branch, so the subtitle is left empty.
                if (mAutomationService.favorite_id != null && mAutomationService.favorite_id.isEmpty()) {
                    subtext = getString(R.string.select_favorite);
                    holder.mSubtitleIcon.setImageResource(R.drawable.ic_danger);
                    holder.mSubtitleIcon.setVisibility(View.VISIBLE);
                }
                else if (mAutomationService.favorite_id != null && !mAutomationService.favorite_id.isEmpty()){
                    subtext = getFavoriteName(mAutomationService.favorite_id);
                }
            }
            else if (position == INDEX_VOLUME) {
                buttonText = R.string.volume;
                iconResource = R.drawable.ic_volume;
            }

            // Colors are set on every bind, so a recycled holder shows the same slate tint
            // whatever row it held before.
            holder.mRowIcon.setImageResource(iconResource);
            holder.mRowTitle.setText(buttonText);
            holder.mSubtitle.setText(subtext);

            holder.mRowTitle.setTextColor(getResources().getColor(R.color.wink_dark_slate));

            holder.mRowIcon.setColorFilter(getContext().getResources().getColor(R.color.wink_dark_slate), PorterDuff.Mode.SRC_ATOP);
            holder.mArrow.setColorFilter(getContext().getResources().getColor(R.color.wink_light_slate), PorterDuff.Mode.SRC_ATOP);
        }

        @Override
        public SettingsControlAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_premium_control, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        /**
         * Only mRowIcon is bound through the binding class; the other views are found by id right
         * after bind. The whole row view receives the clicks.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            @BindView(R.id.icon) public ImageView mRowIcon;

            public TextView mRowTitle;
            public ImageView mSubtitleIcon;
            public TextView mSubtitle;
            public ImageView mArrow;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(this);
                mRowTitle = (TextView)itemView.findViewById(R.id.title);
                mSubtitleIcon = (ImageView)itemView.findViewById(R.id.subtitle_icon);
                mSubtitle = (TextView)itemView.findViewById(R.id.subtitle);
                mArrow = (ImageView)itemView.findViewById(R.id.chevron);
            }

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_entrance_animation", R.anim.slide_in_right);

                // The holder's current position picks the slide; a position outside 0 to 2 matches
                // no branch, and the tap does nothing.
                int position = getAdapterPosition();
                if (position == INDEX_SPEAKERS) {
                    SetupSlideContainerFragment.startWithDeviceSelectionSlide(getActivity(), mAutomationService, true);
                }
                else if (position == INDEX_FAVORITE) {
                    SetupSlideContainerFragment.startWithFavoritesSelectionSlide(getActivity(), mAutomationService);
                }
                else if (position == INDEX_VOLUME) {
                    SetupSlideContainerFragment.startWithVolumeSelectionSlide(getActivity(), mAutomationService);
                }
            }
        }

        /**
         * Picks the cached household with the smallest created_at and scans its favorites for the
         * given id; on ties the earlier household in the list is kept. For created_at values 50,
         * 30 and 30, the second household is chosen. Returns an empty string when there are no
         * households, the chosen one has no favorites, or no id matches.
         */
        public String getFavoriteName(String id) {

            List<SpeakerHousehold> households = (List) CacheableApiElement.retrieveList("sonos_household");
            if (households != null && !households.isEmpty()) {
                // The oldest household is treated as the default one
                SpeakerHousehold defaultHousehold = households.get(0);
                for (int i = 1; i < households.size(); i++) {
                    if (households.get(i).created_at < defaultHousehold.created_at) {
                        defaultHousehold = households.get(i);
                    }
                }

                List<Favorite> list = new ArrayList<>();
                if (defaultHousehold != null && defaultHousehold.favorites != null) {
                    list = defaultHousehold.favorites.items;
                }

                for (Favorite favorite:list) {
                    // Each favorite's id is dereferenced, so every favorite in the list must have
                    // a non-null id; the first match wins.
                    if (favorite.id.equals(id)) {
                        return favorite.name;
                    }
                }
            }

            return "";
        }
    }
}
