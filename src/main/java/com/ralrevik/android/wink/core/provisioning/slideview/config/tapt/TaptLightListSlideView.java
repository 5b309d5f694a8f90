/*
 * Lets the user pick which smart lights the tapt should control, from a multiple-choice checkbox
 * list. setTapt stores the gang and fills mIndividual from the locally retrieved devices. The
 * inner section draws one checkbox row per light and toggles that light's key in mTaptRobotMembers
 * when tapped. Pressing Next sends the selected keys, with mButtons, to the gang through
 * upsertTaptRobots and jumps two slides on once that completes. initView must run before setTapt,
 * because loadLights notifies the adapter that initView creates.
 */
package com.ralrevik.android.wink.core.provisioning.slideview.config.tapt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.InProgressMonitor;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.SectionedListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaptLightListSlideView extends TaptStandardSlideView {
    public static final Logger log = LoggerFactory.getLogger(TaptLightListSlideView.class);
    public static final String TAG = TaptLightListSlideView.class.getSimpleName();

    public ListView mLightListView;
    public SectionalAdapter mLightListAdapter;

    /**
     * Lights shown as rows. This is null until loadLights runs, and the section reports zero rows
     * while it is null.
     */
    public List<CacheableApiElement> mIndividual;

    /**
     * Keys of the selected lights, kept free of duplicates. This is the only selection state; rows
     * read their checked state from it.
     */
    public List<String> mTaptRobotMembers = new ArrayList<>();

    public Gang mTapt;
    
    public TaptLightListSlideView(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.which_smart_light).toUpperCase();
    }

    @Override
    public String getButtonText() {
        return getContext().getString(R.string.next).toUpperCase();
    }

    @Override
    public void onButtonPressed() {
        saveConfiguration();
    }

    @Override
    public void initView() {
        super.initView();
        // The list takes the image's place, so the image is removed from the layout rather than
        // only hidden.
        mSetupImageView.setVisibility(View.GONE);
        mLightListView = (SectionedListView) findViewById(R.id.light_listview);
        mLightListView.setVisibility(View.VISIBLE);
        mLightListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mLightListAdapter = new SectionalAdapter(mLightListView);
        mLightListAdapter.addSection(new IndividualSection(getContext()), null);
        mLightListView.setAdapter(mLightListAdapter);
        mLightListView.setOnItemClickListener(mLightListAdapter);
        mLightListAdapter.setStyle(SectionedListViewItem.Style.PLAIN);
        mLightListAdapter.onAdapterAttached();
    }

    public final void loadLights() {
        // A device qualifies only when all four hold: its type is one of the light bulb types, its
        // model is not wink_relay, it is marked for display, and it has remote control in this
        // context.
        Set<String> allTypes = ClassResolver.getAllTypes("light_bulb");
        mIndividual = new ArrayList<>();
        mIndividual.clear();
        for (WinkDevice gang : WinkDevice.retrieveAllDevices()) {
            if (allTypes.contains(gang.getType()) &&
                    !"wink_relay".equals(gang.getModel()) &&
                    gang.shouldDisplay() &&
                    gang.hasRemoteControl(getContext())) {
                mIndividual.add(gang);
            }
        }
        mLightListAdapter.notifyDataSetChanged();
    }


    public final void saveConfiguration() {
        // With no gang set or nothing selected, pressing Next does nothing and the slide stays
        // where it is.
        if (mTapt != null && mTaptRobotMembers.size() > 0) {
            log.debug("saveConfiguration");
            // The in-progress count is raised here and lowered only in the completion callback, so
            // the two stay paired while the request is out.
            InProgressMonitor.getInstance().increment();
            mTapt.upsertTaptRobots(getContext(), null, mButtons, mTaptRobotMembers, new Runnable() {
                @Override
                public void run() {
                    InProgressMonitor.getInstance().decrement();
                    jumpNext();
                }
            });

        }
    }

    /**
     * Two slides on (past the thats-ok slide), not the next slide.
     */
    public final void jumpNext() {
        ((SlideListener) getContext()).jumpToSlide(getIndex() + 2);
    }

    /**
     * Each call reloads the rows but keeps the current selection keys.
     */
    public void setTapt(Gang gang) {
        mTapt = gang;
        loadLights();
    }

    @Override
    public boolean hasImage() {
        return false;
    }

    public class IndividualSection extends Section {

        public IndividualSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return (mIndividual != null) ? mIndividual.size() : 0;
        }

        @Override
        public String getRowViewType(int position) {
            return "CheckBoxListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"CheckBoxListViewItem"};
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, 0);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            CacheableApiElement element = mIndividual.get(position);
            View view = mFactory.getCheckBoxListViewItem(convertView, element.getName());
            // The checked state is reapplied on every bind, so a recycled row view shows the
            // selection held in mTaptRobotMembers rather than its previous state.
            setItemChecked(position, isSelected(element));
            return view;
        }

        public final boolean isSelected(CacheableApiElement element) {
            return mTaptRobotMembers.contains(element.getKey());
        }

        @Override
        public void onItemClick(boolean allowToggledOff, int sectionPosition) {
            CacheableApiElement current = mIndividual.get(sectionPosition);
            boolean isSelected = isSelected(current);
            if (mTapt != null) {
                if (isSelected) {
                    removeMemberRobots(current);
                } else {
                    addMemberRobots(current);
                }
            }
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }
    }

    public final void addMemberRobots(CacheableApiElement indie) {
        // The contains check keeps keys unique, so removeMemberRobots only needs to drop one
        // occurrence.
        if (!mTaptRobotMembers.contains(indie.getKey())) {
            mTaptRobotMembers.add(indie.getKey());
        }
    }

    public final void removeMemberRobots(CacheableApiElement indie) {
        mTaptRobotMembers.remove(indie.getKey());
    }


}
