/*
 * A fragment for editing the desired state of one automation target (a device, a group or a set of
 * speakers), shown as a list with a single row. Callers set the object, member, speaker members
 * and cause before the list is shown. SettingsSection.getRowView then builds the row and fills in
 * default states for robots. It also wires listeners that replace mMember and mMembers whenever
 * the user changes the row. The save, clear and back actions installed by setSelectionListener
 * report mMember (or mMembers for speakers) to an EffectSettingsListener, and isEffectEnabled
 * gates both the row and those actions.
 */
package com.ralrevik.android.wink.core.engine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.garagedoor.GarageDoor;
import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.siren.Siren;
import com.ralrevik.android.wink.api.speaker.Speaker;
import com.ralrevik.android.wink.api.speaker.SpeakerHousehold;
import com.ralrevik.android.wink.api.thermostat.Thermostat;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.speaker.FavoritesFragment;
import com.ralrevik.android.wink.core.engine.util.EffectUtil;
import com.ralrevik.android.wink.core.listviewitem.BaseBinaryStateListViewItem;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.SirenListViewItem;
import com.ralrevik.android.wink.core.listviewitem.effect.SpeakerListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.SoundPickerFragment;

import java.util.ArrayList;
import java.util.List;

public class EffectSettingFragment extends BaseAutomationFragment {
    /**
     * Target being edited; set through setObject, and getRowView, setCause and loadContent all
     * dereference it.
     */
    public ObjectWithState mObject;
    /**
     * Current choice reported on save or clear; getRowView and onDesiredStateChange replace or
     * overwrite it.
     */
    public Member mMember;
    /**
     * Speaker members only; for speaker targets this list, not mMember, is what onSave reports.
     */
    public List<Member> mMembers;
    /**
     * True when this object is the robot's trigger; computed by setCause.
     */
    public boolean mMatchesCause;
    public boolean mIsDelayed;
    public boolean mFromDeviceType;
    public EffectSettingsListener mEffectSettingsListener;

    /**
     * A section with exactly one row, whose view type and item class are chosen by EffectUtil from
     * mObject.
     */
    public class SettingsSection extends Section {

        public SettingsSection(Context context) {
            super(context);
        }

        @Override
        public void onNotifyDataSetChanged() {

        }

        @Override
        public String[] getRowViewTypes() {
            return EffectUtil.getRowViewTypesFromType(mObject);
        }

        @Override
        public String getRowViewType(int position) {
            return EffectUtil.getRowViewTypeForRowFromType(mObject);
        }

        /**
         * Builds a new item on every call, so getRowView creates one even when it ends up reusing
         * convertView, only to compare classes.
         */
        public BaseStateListViewItem getNewRowView(int position) {
            return EffectUtil.listViewItemFromType(mContext, mObject);
        }

        @Override
        public boolean isRowEnabled(int row) {
            return isEffectEnabled();
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            BaseStateListViewItem view = null;
            // A recycled view is reused only if it is the same class as a freshly built item, so
            // the cast below cannot hit a different item type.
            if(convertView == null || !convertView.getClass().equals(getNewRowView(position).getClass())){
                view = getNewRowView(position);
                
            } else {
                view = (BaseStateListViewItem) convertView;
                
            }

             // Starts from the member's saved state, which stays null when no member was given.
             ObjectState desiredState = null;
             if(mMember != null){
            	 desiredState = mMember.desired_state;
             }
            
            // get default states
            if(mIsRobot){

                if(mObject instanceof Lock){
                    desiredState = new ObjectState();
                    desiredState.setValue("locked", true);
                } else if((desiredState != null && desiredState.hasField("opened")) || !(mObject instanceof WinkDevice)
                        || !"shutoff_value".equals(((WinkDevice) mObject).getNavigationType())) {
                    if(mObject instanceof GarageDoor) {
                        desiredState = new ObjectState();
                        desiredState.setValue("position", 0.0);
                    } else if(desiredState == null && mObject.getName().equals("@lights")){
                        desiredState = new ObjectState();
                        desiredState.setValue("powered", true);
                    }
                } else {
                    desiredState = new ObjectState();
                    desiredState.setValue("opened", false);
                }
                // Ensures a member exists so onSave and onClear have something to report.
                if(mMember == null){
                    mMember = new Member(mObject, desiredState);
                } else {
                    mMember.desired_state = desiredState;
                }
            }

            // Shade groups: only the first member's type is checked, and an empty group is
            // skipped. A missing position defaults to 0.0, while an existing position is kept.
            if (mObject instanceof Group) {
                Member[] members = ((Group) mObject).members;
                if(members.length > 0 && members[0].object_type.equals("shade")){
                    if(desiredState == null || desiredState.getDoubleValueAllowNull("position") == null){
                        desiredState = new ObjectState();
                        desiredState.setValue("position", 0.0);
                        if(mMember == null){
                            mMember = new Member(mObject, desiredState);
                        } else {
                            mMember.desired_state = desiredState;
                        }
                    }
                }
            }



            view.setCauseMatches(mMatchesCause, mIsDelayed);

            // Enabled rows are made non-selectable; disabled rows instead hide the check mark.
            if (isRowEnabled(position)) {
                view.setSelectable(false);
            } else {
                view.setDisplayCheck(false);
            }

            // In robots, binary items for Lock and GarageDoor are disabled, matching the fixed
            // defaults set above.
            if(mIsRobot && view instanceof BaseBinaryStateListViewItem){
                ((BaseBinaryStateListViewItem) view).setDeviceEnabled(!(mObject instanceof Lock) && !(mObject instanceof GarageDoor));
            }

            final BaseStateListViewItem item = view;
            item.setStateViewListener(new BaseStateListViewItem.StateViewListener() {

                @Override
                public void onChecked(boolean checked) {
                }

                @Override
                public void onDesiredStateChange(ObjectState state) {
                	ObjectState rectifiedState;

                	// Thermostats in robots use a separate sanitizer; every other case goes
                	// through sanitizeAutomationState.
                	if(mIsRobot && mObject instanceof Thermostat){
                		rectifiedState = mObject.sanitizeAutomationStateThermostat(getContext(), state);
                	} else {
                		rectifiedState = mObject.sanitizeAutomationState(getContext(), state);
                	}
                	
                    // Each speaker member is given the same rectified state object, so all
                    // selected speakers share one desired state.
                    mMember = new Member(mObject, rectifiedState);
                    if(mMembers != null){
                    	for(Member m : mMembers){
                    		m.desired_state = rectifiedState;
                    	}
                    }
                    // Rebinding reruns getRowView, including the robot defaults above.
                    notifyDataSetChanged();
                }
            });

            // The speaker list is built only when setMembers supplied none. For a household, each
            // cached speaker whose sonos_household_id equals the household id gets a member with
            // the current desiredState; a lone Speaker gets an empty list.
            if (mObject instanceof SpeakerHousehold || mObject instanceof Speaker) {
            	if(mMembers == null){
            		mMembers = new ArrayList<>();

            		List allSpeakers = CacheableApiElement.retrieveList("speaker");
            		if(mObject instanceof SpeakerHousehold){
                		SpeakerHousehold household = (SpeakerHousehold) mObject;
                		for(Speaker s : (List<Speaker>) allSpeakers){
                			if(s.sonos_household_id.equals(household.getId())){
                				Member newMember = new Member(s, desiredState);
                				mMembers.add(newMember);
                			}
                		}
                	} 
            	}
            	
                // The cast relies on EffectUtil producing a SpeakerListViewItem for both speaker
                // types.
                final SpeakerListViewItem speakerItem = (SpeakerListViewItem) view;
                speakerItem.setMembers(mMembers);
                speakerItem.setOnMemberChangedListener(new SpeakerListViewItem.OnMemberChangedListener() {
                    @Override
                    public void onMemberChanged(List<Member> members) {
                        // The item's list replaces mMembers, which is what onSave then reports.
                        mMembers = members;
                    }
                });
                speakerItem.setOnFavoritesListener(new SpeakerListViewItem.OnFavoritesListener() {
                    @Override
                    public void onFavListClicked(String objectType, String objectId) {
                        // The chosen favorite is written to the item directly, without notifying
                        // the section.
                        FavoritesFragment fragment = FavoritesFragment.newInstance(objectType, objectId);
                        
                        fragment.setOnFavoriteSelectedListener(new FavoritesFragment.OnFavoriteSelectedListener() {
                            @Override
                            public void onFavoriteSelected(String favorite, String detail) {
                                speakerItem.setPlaybackFavorite(favorite);
                            }
                        });
                        pushFragmentHorizontal(fragment);
                    }
                });
            }

            // The sound picker is wired only for sirens whose capabilities include
            // "activate_chime".
            if (mObject instanceof Siren && ((Siren) mObject).getCapabilities().hasField("activate_chime")) {
                final SirenListViewItem sirenListViewItem = (SirenListViewItem) view;
                sirenListViewItem.setEffectListener(new SirenListViewItem.EffectListener() {
                    @Override
                    public void onItemSelected() {
                        SoundPickerFragment fragment = SoundPickerFragment.createFragment(mObject.getKey());
                        fragment.setListener(new SoundPickerFragment.OnSoundSelectedListener() {
                            @Override
                            public void onSoundSelected(String sound) {
                                sirenListViewItem.setActivateChime(sound);
                                notifyDataSetChanged();
                            }
                        });
                        fragment.show(getChildFragmentManager(), "soundPicker");
                    }
                });
            }

            // Configured with desiredState as adjusted above; changes made by the listeners reach
            // the row on the next bind.
            item.configure(mObject, desiredState);

            // A disabled row reads "not available in robots/shortcuts". A robot's undelayed
            // trigger overrides that text with the trigger message.
            if (!view.isEnabled()) {
                // example, device not capable
                view.setSubTitle(String.format(mContext.getString(R.string.not_available_in), mContext.getString(mIsRobot ? R.string.robots : R.string.shortcuts).toLowerCase()));
                if (mIsRobot && mMatchesCause && !mIsDelayed) {
                    view.setSubTitle(mContext.getString(R.string.this_is_the_trigger));
                }
            } else {
                // Cleared explicitly because a recycled view may still carry an old subtitle.
                view.setSubTitle(null);
            }
            return view;
        }
    }

    public void setFromDeviceType(boolean fromDeviceType) {
        mFromDeviceType = fromDeviceType;
    }

    /**
     * Matches when the object's key equals "type/id" of the observed object; for example, type
     * "lock" and id "7" match key "lock/7". mObject must be set first, otherwise this stays false.
     * A null or zero delay counts as not delayed.
     */
    public void setCause(Condition cause) {
        mMatchesCause = (cause != null && mObject != null && mObject.getKey().equals(cause.observed_object_type + "/" + cause.observed_object_id));
        mIsDelayed = (cause != null && cause.delay != null && cause.delay > 0);
    }

    @Override
    public void createSections() {
        addSection(new SettingsSection(getActivity()));
    }

    public void setObject(ObjectWithState object) {
        mObject = (ObjectWithState) object.copy();
    }

    public void setMember(Member member) {
        mMember = (Member) member.copy();
    }
    
    /**
     * Keeps only members of type "speaker" and appends them to any existing list, so calling it
     * twice adds duplicates. Without a speaker, mMembers stays null and getRowView builds the list
     * instead.
     */
    public void setMembers(List<Member> members){
    	for(Member m : members){
    		if("speaker".equals(m.getType())){
    			if(mMembers == null){
    				mMembers = new ArrayList<>();
    			}
    			mMembers.add(m);
    		}
    	}
    }

    /**
     * && binds tighter than ||, so a null object is always enabled. Otherwise the effect is
     * disabled when it is an undelayed trigger that cannot cause itself, or when it is a
     * WinkDevice without remote control; non-WinkDevice objects pass the second test.
     */
    public boolean isEffectEnabled(){
        return (mObject == null) || (!mMatchesCause || mObject.canCauseSelf() || mIsDelayed) &&
                (!(mObject instanceof WinkDevice) || ((WinkDevice) mObject).hasRemoteControl(getActivity())) ;
    }

    /**
     * The callbacks dereference mEffectSettingsListener, so this must be called before any action
     * fires.
     */
    public void setSelectionListener(final EffectSettingsListener listener){
        mEffectSettingsListener = listener;
        setAutomationListener(new BaseAutomationListener() {
            @Override
            public void onClear() {
                mEffectSettingsListener.onRemove(mMember);
            }

            @Override
            public void onSave() {
            	// Speaker targets report the whole member list, and every other target reports its
            	// single member.
            	if(mObject instanceof SpeakerHousehold || mObject instanceof Speaker){
            		mEffectSettingsListener.onDone(mMembers);
            	} else {
            		mEffectSettingsListener.onDone(mMember);
            	}
            }

            @Override
            public void onBack() {
                mEffectSettingsListener.onCancel(mFromDeviceType);
            }
        });
    }

    public void loadContent(){
        super.loadContent();

        mActionBar.setTitle(mObject.getDisplayName(getActivity()));

        // Explanation text appears only for the two types whose robot state is forced in
        // getRowView, using "unlock" or "open" in the format string.
        if(mIsRobot){
            String sub = getString(R.string.missing_automation_explanation_format);
            if(mObject instanceof Lock){
                setExplanationText(String.format(sub, getString(R.string.unlock)));
            } else if(mObject instanceof GarageDoor){
                setExplanationText(String.format(sub, getString(R.string.open)));
            }
        }

    }

    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // Once the list exists, the actions are enabled or disabled by the same test that enables
        // the row.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        boolean enabled = isEffectEnabled();

        enableActions(enabled);
    }

    public interface EffectSettingsListener {
        void onRemove(Member member);
        void onDone(Member member);
        void onDone(List<Member> list);
        void onCancel(boolean fromDeviceType);
    }
}
