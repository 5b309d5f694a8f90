/*
 * Shows the light groups and individual lights as checkable rows, so the user can choose what a
 * Tapt's robots control, and then saves or deletes those robots. The selection lives in two
 * structures: mMemberKeys holds direct "type/id" keys, and mGhostMemberKeys maps each selected
 * group's key to its member keys; isSelected checks both. setRobots seeds the selection from
 * existing robots, and onViewCreated and onResume load the lights and groups. Row clicks edit the
 * selection. The action bar's done button calls saveConfiguration, which upserts or deletes the
 * robots through mTapt and then calls the listener's onDone, while cancel calls onBack. setTapt
 * and setListener must be called before the view is shown, because saving and cancelling use mTapt
 * and mCallback.
 */
package com.ralrevik.android.wink.core.devices.tapt;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralrevik.android.wink.api.Button;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaptLightsSelectionFragment extends SectionalListFragment {

	/**
	 * Passed to onBack so the listener can tell which fragment is backing out.
	 */
	public static final String TAG = TaptLightsSelectionFragment.class.getSimpleName();

	/**
	 * Type names resolved from "light_bulb"; both loadLights and loadGroups query with this set.
	 */
	public final Set<String> mAllTypes = ClassResolver.getAllTypes("light_bulb"); 
	
	/**
	 * Maps a light key to its device; filled by loadLights.
	 */
	public HashMap<String, CacheableApiElement> mLightsMap = new HashMap<String, CacheableApiElement>();
	/**
	 * Maps a group key to its group; filled by loadGroups.
	 */
	public HashMap<String, CacheableApiElement> mGroupsMap = new HashMap<String, CacheableApiElement>();

	/**
	 * Display order of the map keys; null until loading, so the row counts stay 0 before then.
	 */
	public List<String> mLightsActiveOrderedKeys;
	public List<String> mGroupsActiveOrderedKeys;

	/**
	 * The Tapt's existing robots, passed on to upsert or delete; null when none were given.
	 */
	public List<Robot> mRobots = null;
	public List<Button> mButtons = new ArrayList<Button>();    
    /**
     * Direct selections as "type/id" keys of lights and groups; whether it is empty decides
     * between upsert and delete.
     */
    public List<String> mMemberKeys = new ArrayList<String>();
    /**
     * Maps a selected group's key to its member keys, so that those lights show as checked without
     * being in mMemberKeys.
     */
    public HashMap<String, List<String>> mGhostMemberKeys = new HashMap<String, List<String>>();
    
    public TaptDevicePagerFragment.SwitchSelectionListener mCallback;
  
    public Gang mTapt;

    public void setListener(TaptDevicePagerFragment.SwitchSelectionListener callback) {
        mCallback = callback;
    }

    public TaptLightsSelectionFragment(){
        super();
    }

    /**
     * Appends a "type/id" key for every member of every robot, and for group members also records
     * the group's current member keys as a ghost entry. For example, one robot with a group member
     * "group/5" that holds two lights yields one direct key plus a ghost entry with two keys.
     */
    public final void createMembers() {
        if (mRobots != null && mRobots.size() > 0) {
            for(Robot robot : mRobots) {
                for (Member member : robot.getAllMembers()) {
                    mMemberKeys.add(member.object_type + "/" + member.object_id);
                    if("group".equals(member.object_type))
                    {
                    	// A group that is not found, or that has null members, gets a direct key
                    	// but no ghost entry.
                    	Group group = Group.retrieve(member.object_id);

                    	if(group != null && group.members != null)
                    	{

							ArrayList<String> memberKeys = new ArrayList<String>();

							for(Member grpMember : group.members)
							{
								memberKeys.add(grpMember.getKey());
							}

							mGhostMemberKeys.put(group.getKey(), memberKeys);
                    	}
                    }
                }
            }
        }
    }

	@Override
	public void createSections()
	{
        // Sections appear in this order: header, groups, individual lights, footer.
        addSection(new HeaderSection(getActivity()));
        addSection(new GroupSection(getActivity()));
        addSection(new IndividualSection(getActivity()));
        addSection(new FooterSection(getActivity()));
	}

	/**
	 * A single-row banner showing the assign-light header text on a light gray background.
	 */
	public class HeaderSection extends Section
	{

		public HeaderSection(Context context)
		{
			super(context);
		}

		@Override
		public int getRowCount() {
			return 1;
		}

		@Override
		public String[] getRowViewTypes() {
			String[] rowViewTypes =
				{
						"IconTextDetailListViewItem-Horiz"
				};
			return rowViewTypes;
		}

		@Override
		public String getRowViewType(int rowIndex) {
			return "IconTextDetailListViewItem-Horiz";
		}

		@Override
		public View getHeaderView(View convertView, ViewGroup parent) {

			return mFactory.getShortHeaderListViewItem(convertView);
		}

		@Override
		public View getRowView(int rowIndex, View convertView, ViewGroup parent) {

			IconTextDetailListViewItem item = mFactory.getIconDetailTextListViewItem(convertView,
					mContext.getString(R.string.tapt_assing_light_header), null, R.color.wink_dark_slate, 0, 0);

            item.setBackground(R.color.light_gray);

			return item;
		}
	}

	/**
	 * A single-row tips footer with an icon, below a blank header.
	 */
	public class FooterSection extends Section
	{

		public FooterSection(Context context)
		{
			super(context);
		}

		@Override
		public int getRowCount() {
			return 1;
		}

		@Override
		public String[] getRowViewTypes() {
			String[] rowViewTypes =
					{
							"IconTextDetailListViewItem-Vert"
					};
			return rowViewTypes;
		}

		@Override
		public String getRowViewType(int rowIndex) {
			return "IconTextDetailListViewItem-Vert";
		}

		@Override
		public View getHeaderView(View convertView, ViewGroup parent) {
			return mFactory.getHeaderListViewItem(convertView, " ");
		}

		@Override
		public View getRowView(int rowIndex, View convertView, ViewGroup parent) {
			IconTextDetailListViewItem item = mFactory.getIconDetailTextListViewItem(convertView,
                    mContext.getString(R.string.tips), mContext.getString(R.string.tapt_assign_light_footer), null, R.drawable.tapt_mainui_robot, 0, false);

            item.setBackground(R.color.light_gray);

			return item;
		}
	}

    /**
     * One checkable row per loaded group, in active order, checked while the group is selected.
     */
    public class GroupSection extends Section
    {
		public GroupSection(Context context) {
			super(context);
		}

		@Override
		public View getHeaderView(View convertView, ViewGroup parent)
		{
			View view = mFactory.getHeaderListViewItem(convertView, R.string.light_group);
			return view;
		}

		@Override
		public int getRowCount() {
			return mGroupsActiveOrderedKeys != null ? mGroupsActiveOrderedKeys.size() : 0;
		}

		@Override
		public boolean isRowEnabled(int rowIndex) {
			return true;
		}

		@Override
		public String[] getRowViewTypes() {
			String[] rowViewTypes = {"CheckBoxListViewItem"};
			return rowViewTypes;
		}

		@Override
		public String getRowViewType(int rowIndex) {
			return "CheckBoxListViewItem";
		}

		@Override
		public int getChoiceMode()
		{
			return AbsListView.CHOICE_MODE_MULTIPLE;
		}

		@Override
		public View getRowView(int rowIndex, View convertView, ViewGroup parent) 
		{
			String key = mGroupsActiveOrderedKeys.get(rowIndex);

			CacheableApiElement elt = mGroupsMap.get(key);

			String mainText = elt.getDisplayName(getActivity());

			CheckBoxListViewItem checkBoxListViewItem = mFactory.
					getCheckBoxListViewItem(convertView, mainText);

			// A group counts as selected when its key is in mMemberKeys; the ghost lists hold
			// member keys, not group keys.
			boolean selected = isSelected(elt);

			checkBoxListViewItem.setChecked(selected);
			// Marks the list view's checked state from the model each time the row is drawn, so
			// the list view and the model stay in step.
			setItemChecked(rowIndex, selected);
			return checkBoxListViewItem;
		}

		@Override
		public void onItemClick(boolean isClick, int rowIndex)
		{
            // Selecting a group moves its members out of the direct selections into a ghost entry
            // and adds the group key. For example, light A checked directly, then group G holding
            // A and B selected, leaves mMemberKeys with G but not A, and a ghost entry G → [A, B];
            // both lights still show as checked.
            String key = mGroupsActiveOrderedKeys.get(rowIndex);

			Group group = (Group)mGroupsMap.get(key);

			boolean currentlySelected = isSelected(group);

            if(currentlySelected)
            {
            	// Only the group is removed; its member lights are not added back individually.
            	mMemberKeys.remove(group.getKey());
            	mGhostMemberKeys.remove(group.getKey());
            }
            else             
            {            	
            	ArrayList<String> memberKeys = new ArrayList<String>();
            	
            	for(Member member : group.members)
            	{
            		// Built from object_type and object_id in the same way as the keys in
            		// createMembers.
            		String keyFromMember = member.object_type + "/" + member.object_id;
            		
            		mMemberKeys.remove(keyFromMember);
            		memberKeys.add(keyFromMember);
            	}

            	// Adds the group key only if it is not already present.
            	addMemberRobots(group);
            	
            	mGhostMemberKeys.put(group.getKey(), memberKeys);
            }

			// Redraws all sections, because a group change also changes which individual light
			// rows are checked.
			notifyDataSetChanged();
		}    
    }
    
	/**
	 * One checkable row per loaded light, in active order; lights that belong to this Tapt are
	 * locked on.
	 */
	public class IndividualSection extends Section
	{

		public IndividualSection(Context context) {
			super(context);
		}

		@Override
		public View getHeaderView(View convertView, ViewGroup parent)
		{
			View view = mFactory.getHeaderListViewItem(convertView, R.string.individual_lights);
			return view;
		}

		@Override
		public int getRowCount() {
			return mLightsActiveOrderedKeys != null ? mLightsActiveOrderedKeys.size() : 0;
		}

		@Override
		public boolean isRowEnabled(int rowIndex) {
			// Rows for the Tapt's own switch are disabled, so clicks cannot deselect them.
			return !isTaptLight(rowIndex);
		}

		@Override
		public String[] getRowViewTypes() {
			String[] rowViewTypes = {"CheckBoxListViewItem"};
			return rowViewTypes;
		}

		@Override
		public String getRowViewType(int rowIndex) {
			return "CheckBoxListViewItem";
		}

		@Override
		public int getChoiceMode()
		{
			return AbsListView.CHOICE_MODE_MULTIPLE;
		}

		@Override
		public View getRowView(int rowIndex, View convertView, ViewGroup parent) 
		{
			String key = mLightsActiveOrderedKeys.get(rowIndex);
			CacheableApiElement elt = mLightsMap.get(key);

			// Light rows use getName, while group rows use getDisplayName.
			String mainText = elt.getName();

			CheckBoxListViewItem checkBoxListViewItem = mFactory.
					getCheckBoxListViewItem(convertView, mainText);

			boolean selected = isSelected(elt);

			// A Tapt light always shows as checked with a subtitle, whatever the selection model
			// holds.
			if (isTaptLight(rowIndex)) {
                checkBoxListViewItem.setSubtitle(getString(R.string.tapt_light));
                selected = true;
            }

            checkBoxListViewItem.setChecked(selected);
            checkBoxListViewItem.setCheckboxEnabled(isRowEnabled(rowIndex));
			setItemChecked(rowIndex, selected);
			return checkBoxListViewItem;
		}

		/**
		 * True only when the element is a BinarySwitch whose gang id equals mTapt's id; other
		 * device types never match.
		 */
		public final boolean isTaptLight(int rowIndex) {
			String key = mLightsActiveOrderedKeys.get(rowIndex);

			CacheableApiElement elt = mLightsMap.get(key);

			return mTapt != null && elt instanceof BinarySwitch && mTapt.getId().equals(((BinarySwitch) elt).getGangId());
		}

		@Override
		public void onItemClick(boolean isClick, int rowIndex)
		{
            // Get the main object
           	String key = mLightsActiveOrderedKeys.get(rowIndex);
			CacheableApiElement elt = mLightsMap.get(key);
			
			boolean currentlySelected = isSelected(elt);

        	// Clicks change nothing while no Tapt is set.
        	if(mTapt != null)
        	{
	        	// If currently selected, we are going to remove the light...meaning, either its a direct light\buttons we need to remove, or its a 
	        	//  light that is part of a group
	            if(currentlySelected)
	            {
	            	// Direct member
	        		if(mMemberKeys.contains(elt.getKey()))
	                {
	                    mMemberKeys.remove(elt.getKey());
	                }
	                else
	                {
	                	// See if this is from our ghost members
	                	String ghostKey = null;
	                	
	                	// Finds the first ghost group that lists this light and exits both loops
	                	// as soon as one is found.
	                	for(Map.Entry<String, List<String>> entry : mGhostMemberKeys.entrySet())
	                	{
	                		boolean foundEntry = false;
	                		
	                		for(String memberKey : entry.getValue())
	                		{
	                			if(memberKey.equals(elt.getKey()))
	                			{
	                				ghostKey = entry.getKey();
	                				
	                				foundEntry = true;
	                				break;
	                			}
	                		}

	                		if(foundEntry)
	                		{
	                			break;
	                		}
	                	}
	                	
	                	// When no group lists the light, the selection is left unchanged.
	                	if(ghostKey != null)
	                	{
	                		// For example, with ghost G → [A, B, C], deselecting B adds A and C to
	                		// mMemberKeys and removes G from both structures, so A and C stay
	                		// checked.
	                		List<String> memberKeys = mGhostMemberKeys.get(ghostKey);
	                		
	                		// Splits the group: this light is dropped, the rest become direct
	                		// selections, and the group key and its ghost entry are
	                		// removed.
	                		memberKeys.remove(elt.getKey());
	                		
	                		// Now add those back into mMembers
	                		for(String memberKey : memberKeys)
	                		{
	                			mMemberKeys.add(memberKey);
	                		}

	                    	mMemberKeys.remove(ghostKey);
	                    	mGhostMemberKeys.remove(ghostKey);
	                    } 
	                }
	            }
	            else
	            {
                    // Adds the light's key only if it is not already there.
                    addMemberRobots(elt);
	            }

	            notifyDataSetChanged();
        	}
		}
	}

    /**
     * Appends the key only when it is absent, so repeated clicks never duplicate entries in
     * mMemberKeys.
     */
    public final void addMemberRobots(CacheableApiElement elt) {
        if( !mMemberKeys.contains(elt.getKey()))
        {
            mMemberKeys.add(elt.getKey());
        }
    }

    /**
     * Checks the direct keys first, then scans every ghost list for the element's key.
     */
    public final boolean isSelected(CacheableApiElement elt)
    {
        // Housed directly
    	if( mMemberKeys.contains(elt.getKey()) )
        {
            return true;
        }
    	else
    	{
    		// See if this item belongs to a 'ghost' selection
    		for(Map.Entry<String, List<String>> memberGroup : mGhostMemberKeys.entrySet())
    		{
    			for(String memberKey : memberGroup.getValue())
    			{
    				if(memberKey.equals(elt.getKey()))
    				{
    					// Return that whatever is passed in is actually a member of a currently selected group
    					return true;
    				}
    			}
    		}
    		
    		return false;
    	}
    }

    /**
     * Sets up the action bar so that cancel calls onBack(TAG) without saving, done calls
     * saveConfiguration, and edit does nothing, then loads the lights and groups.
     */
    public void loadContent() {
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        String title = getResources().getString(R.string.assign_lights);
        mActionBar.setTitle(title.toUpperCase());
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onCancel() {
                mCallback.onBack(TAG);
            }

            @Override
            public void onDone() {
                saveConfiguration();
            }
        });

		loadLights();
		loadGroups();
    }

	/**
	 * Rebuilds mLightsMap from all devices of the light types, skipping the "wink_relay" model,
	 * devices that should not be displayed and devices without remote control, then orders the
	 * keys and redraws.
	 */
	public final void loadLights() {
		if(isPresent()) {
			if(isPresent()) {
				// Get all the currently used lights
				mLightsMap.clear();



				// The raw cast views the retrieved list as WinkDevice; each element is cast again
				// inside the loop.
				List<WinkDevice> lightList = (List<WinkDevice>) (List) CacheableApiElement.retrieveList(mAllTypes);



				for (CacheableApiElement elt : lightList) {
					WinkDevice winkDevice = (WinkDevice) elt;

                    if(!"wink_relay".equals(winkDevice.getModel()) && winkDevice.shouldDisplay() && winkDevice.hasRemoteControl(getActivity()))
                    {
                        mLightsMap.put(winkDevice.getKey(), winkDevice);
                    }
				}

                mLightsActiveOrderedKeys = CacheableApiElement.retrieveActiveOrderedKeys(getActivity(), "light_bulb", mLightsMap);

				notifyDataSetChanged();
			}
		}
	}

    /**
     * Rebuilds mGroupsMap from all groups of the light types, then orders the keys and redraws.
     */
    public final void loadGroups() {
		if(isPresent()) {
			// Get all the currently used group
			mGroupsMap.clear();
			for (Group group : Group.retrieveAllByTypes(getActivity(), mAllTypes)) {
				mGroupsMap.put(group.getKey(), group);
			}

			mGroupsActiveOrderedKeys = CacheableApiElement.retrieveActiveOrderedKeys(getActivity(), "light_bulb", mGroupsMap);

			notifyDataSetChanged();
		}
	}

    /**
     * The buttons are passed on to upsertTaptRobots when saving.
     */
    public void setTapt(Gang tapt, List<Button> buttons) {
    	this.mTapt = tapt;
    	mButtons = buttons;
    }

    /**
     * Saves the selected lights as the Tapt's robots, or deletes the
     * robots when nothing is selected.
     */
    public final void saveConfiguration() {
    	// Does nothing when the fragment is gone or no Tapt is set.
    	if(isPresent() && mTapt != null)
    	{
    		// Hides done and cancel so they cannot fire again while the request runs; the fragment
    		// is later popped through onDone.
    		hideButtons();

            // An empty direct-selection list leads to deleting the robots rather than upserting
            // them.
            if(mMemberKeys.size() > 0)
            {
                upsertRobots();
            }
            else
            {
                deleteRobots();
            }
    	}
    }

    public final void hideButtons() {
    	mActionBar.setRightVisible(false);
    	mActionBar.setLeftVisible(false);
    }
    
    @Override
    public void internalShowProgress()
    {
    	mActionBar.showProgress(true);
    }
    
    @Override
    public void internalHideProgress()
    {
    	mActionBar.showProgress(false);
    }
    
    public final void upsertRobots() {
        // Save all robots associated to tapt
        mTapt.upsertTaptRobots(getActivity(), mRobots, mButtons, mMemberKeys, new Runnable() {
            @Override
            public void run() {
                if(isPresent()) {
                    mCallback.onDone();
                }
            }
        });
    }

    public final void deleteRobots() {
        // With no existing robots there is nothing to delete, so done is reported at once.
        if(mRobots != null && mRobots.size() > 0) {
            // Delete all robots associated to tapt
            mTapt.deleteRobots(getActivity(), mRobots, new Runnable() {
                @Override
                public void run() {
                    if (isPresent()) {
                        mCallback.onDone();
                    }
                }
            });
        } else {
            mCallback.onDone();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Get all the currently used lights
        loadLights();
        loadGroups();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The action bar is made visible before loadContent sets its title and listener.
        mActionBar.setVisibility(View.VISIBLE);
    	loadContent();
    }

    // Initial set of light groupings for Tapt widget
	public void setRobots(List<Robot> robots) {
        mRobots = robots;
        createMembers();
    }
}
