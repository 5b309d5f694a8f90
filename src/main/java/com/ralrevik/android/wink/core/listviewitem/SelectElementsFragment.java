/*
 * Shows the elements of one type in a single selectable section and keeps the user's exclusions
 * under a key. createArgs builds the arguments, and onViewCreated reads them back into mType,
 * mShowAdd, mAddActivity and mKey. Each resume posts a RequestListUpdateEvent for mType. The
 * matching ListUpdateEvent then fills the section, and each pause writes the section's excluded
 * keys back under mKey.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectElementsFragment extends SectionalListFragment {

    public SelectElementSection mElementSection;
    /**
     * Used to filter update events and to build the section title; onViewCreated replaces it with
     * the ARG_TYPE argument.
     */
    public String mType = "scene";
    public boolean mShowAdd = false;
    public String mKey = null;
    public Class<? extends Activity> mAddActivity = null;

    public static Bundle createArgs(String type, String key){
        // No add option, so no add activity is stored.
        return createArgs(type, key, false, null);
    }

    public static Bundle createArgs(String type, String key, boolean showAdd, Class<? extends Activity> addActivity){
        Bundle b = new Bundle();
        b.putString("ARG_TYPE", type);
        b.putString("ARG_KEY", key);
        b.putBoolean("ARG_SHOW_ADD", showAdd);
        // The activity class is stored only when the add option is on, and onViewCreated reads it
        // back under the same condition.
        if(showAdd){
            b.putSerializable("ARG_ADD_ACTIVITY", addActivity);
        }
        return b;
    }

    @Override
    public void createSections() {
        mElementSection = new SelectElementSection(getActivity(), mType, mShowAdd);
        // The title is the plural name for mType put into the selection template.
        String typeString = getString(ObjectUtil.getPluralRes(mType));
        String sectionTemplate = getString(R.string.select_element_template);
        mElementSection.setTitle(String.format(sectionTemplate, typeString));

        if(mShowAdd){
            mElementSection.setAddListener(new SelectElementSection.AddListener() {
                @Override
                public void onAdd() {
                    //only open while the fragment is present
                    if (isPresent()) {
                        // This listener is installed only when mShowAdd is on, which is also the
                        // only case where mAddActivity is read from the arguments.
                        Intent intent = new Intent(getActivity(), mAddActivity);
                        getActivity().startActivity(intent);
                    }
                }
            });
        }
        addSection(mElementSection);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event){
        // Skips the event when the fragment has no activity or the event carries no elements of
        // mType.
        if(getActivity() != null && event.hasType(mType)){
            List<CacheableApiElement> elements = (List<CacheableApiElement>) event.getFilteredElements(mType);
            if(CacheableApiElement.hasLocalSetting(mKey)){
                List<String> excluded = CacheableApiElement.retrieveLocalSetting(getActivity(), mKey);
                mElementSection.setElements(elements, excluded);
            }
            else{
                // With nothing stored for mKey, every element starts excluded: for elements keyed
                // a and b, the list is [a, b].
                List<String> excluded = new ArrayList<String>(elements.size());
                for(CacheableApiElement e : elements){
                    excluded.add(e.getKey());
                }
                mElementSection.setElements(elements, excluded);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves whatever the section now reports as excluded, so that the next update event can
        // restore it.
        CacheableApiElement.persistLocalSetting(getActivity(), mKey, mElementSection.getExcluded(), null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The reply arrives as a ListUpdateEvent and is handled on the main thread by
        // onEventMainThread.
        EventBus.getDefault().post(new RequestListUpdateEvent(mType));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle b = getArguments();
        mType = b.getString("ARG_TYPE");
        mShowAdd = b.getBoolean("ARG_SHOW_ADD", false);
        if(mShowAdd){
            mAddActivity = (Class<? extends Activity>)b.getSerializable("ARG_ADD_ACTIVITY");
        }
        mKey = b.getString("ARG_KEY");


        // Lets several rows be checked at once.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
}
