/*
 * Lets the user assign a scene shortcut to one remote button by editing the robot tied to that
 * remote and button index, then saving or deleting it. The remote and button index must be set
 * before the fragment resumes, because onResume uses both to fetch the robot and to build the
 * action bar. onResume also posts a request for the scene list, and the event bus delivers the
 * answer to onEventMainThread, which filters the scenes and redraws the list. The sections share
 * the fragment's fields: the choose section changes mRobot in memory, save upserts it, and clear
 * deletes it, with the last two popping the fragment on success.
 */
package com.ralrevik.android.wink.core.devices.remote;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.remote.Remote;
import com.ralrevik.android.wink.api.robot.Effect;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.shortcut.ShortcutActivity;
import com.ralrevik.android.wink.core.listviewitem.IconListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.ExplanationSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.resources.TriggerResources;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteShortcutSelectionFragment extends SectionalListFragment {

    public static final Logger log = LoggerFactory.getLogger(RemoteShortcutSelectionFragment.class);
    /**
     * When true, the choose section shows only scene rows, without the trailing row that opens
     * ShortcutActivity.
     */
    public boolean mIsKiosk;

    public Remote mRemote;
    /**
     * Stays -1 until setButtonIndex is called; it is zero-based, since the title shows
     * mButtonIndex + 1.
     */
    public int mButtonIndex = -1;
    /**
     * The copy taken in onResume of the robot for this remote and button; clicks, save and clear
     * all act on it.
     */
    public Robot mRobot;
    /**
     * Null until the first scene list update arrives, and while it is null the choose section has
     * no rows.
     */
    public List<Scene> mScenes;
    /**
     * Held in a field so the event handler can set or clear its text after the sections exist.
     */
    public ExplanationSection mExcludedShortcutSection;


    @Override
    public void createSections() {
        addSection(new RemoteIconSection(getActivity()));
        addSection(new ChooseShortcutSection(getActivity()));

        // Starts without text; the scene handler fills it in only when some scene was left out.
        mExcludedShortcutSection = new ExplanationSection(getActivity());
        mExcludedShortcutSection.setTextColorRes(R.color.wink_light_slate);
        addSection(mExcludedShortcutSection);

        addSection(new SaveShortcutSection(getActivity()));
        addSection(new ClearShortcutSection(getActivity()));
    }


    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent listUpdateEvent) {
        // Events for other types are ignored, and the list is rebuilt from scratch each time so
        // scenes from an earlier update do not linger.
        if (listUpdateEvent.hasType("scene")) {
            mScenes = new ArrayList<>();
            List<? extends CacheableApiElement> scenes = listUpdateEvent.getFilteredElements("scene");
            boolean excludedScene = false;
            for (CacheableApiElement scene : scenes) {
                // Scenes with restricted actions are never offered; one flag records whether any
                // were dropped, so the note appears once no matter how many were skipped.
                if (((Scene) scene).hasRestrictedActions()) {
                    excludedScene = true;
                } else {
                    mScenes.add((Scene) scene);
                }
            }
            // Display at least one message about excluding scenes.
            mExcludedShortcutSection.setText(excludedScene ? getString(R.string.excluded_for_safety_explanation) : null);

            log.debug("found " + mScenes.size() + " scenes!");
            // Redraws every section, so the choose section picks up the new row count and checked
            // states.
            notifyDataSetChanged();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Fetched again on every resume, which drops any unsaved selection made before the
        // fragment was paused.
        mRobot = (Robot) Robot.retrieveOrCreateRemoteRobot(mRemote, mButtonIndex).copy();
        // The answer comes back asynchronously through onEventMainThread, so the choose section
        // stays empty until then.
        EventBus.getDefault().post(new RequestListUpdateEvent("scene"));

        // For example, button index 2 is shown to the user as button 3.
        String title = String.format(getString(R.string.smart_button_format), mButtonIndex + 1);
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(title.toUpperCase());
        mActionBar.setSubTitle(mRemote.getName());
        mActionBar.setRightVisible(false);
        // Only cancel acts, and it leaves without saving; edit and done do nothing, and the right
        // button is hidden.
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onCancel() {
                popFragment();
            }

            @Override
            public void onDone() {

            }
        });
    }


    public void setButtonIndex(int buttonIndex) {
        mButtonIndex = buttonIndex;
    }


    public void setRemote(Remote remote, boolean isKiosk) {
        // Keeps the result of copy() rather than the caller's instance, together with the kiosk
        // flag that shapes the choose section.
        mRemote = (Remote) remote.copy();
        mIsKiosk = isKiosk;
    }


    /**
     * Single-row header section showing the large remote icon that matches the button index.
     */
    public class RemoteIconSection extends Section {
        public RemoteIconSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            IconListViewItem iconItem = mFactory.getIconListViewItem(convertView,
                    TriggerResources.getLargeRemoteIconRes(mButtonIndex));
            iconItem.setBackground(R.color.light_gray);
            return iconItem;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int row) {
            return "IconListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconListViewItem"};
        }
    }


    /**
     * Lists the allowed scenes as radio rows, checked when mRobot already has that scene. Outside
     * kiosk mode a final row opens ShortcutActivity so the user can create a new shortcut.
     */
    public class ChooseShortcutSection extends Section {

        public ChooseShortcutSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.assign_shortcut_to_this_button);
        }

        @Override
        public int getRowCount() {
            int count = 0;

            // Both branches return zero until mScenes and mRobot both exist. Otherwise kiosk mode
            // shows one row per scene, and normal mode adds one more: with 3 scenes there are 4
            // rows, and row 3 is the add row.
            if (mIsKiosk) {
                if (mScenes != null && mRobot != null) {
                    count = mScenes.size();
                }
            } else {
                if (mScenes != null && mRobot != null) {
                    count = mScenes.size() + 1;
                }
            }

            return count;
        }


        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            // Outside kiosk mode the last row is the add row, so every earlier row maps directly
            // to mScenes by index.
            if (!mIsKiosk && row >= getRowCount() - 1) {
                // we should now render the NEW button
                return mFactory.getIconTextListViewItem(convertView, getString(R.string.add_a_new_shortcut),
                        R.drawable.ic_add_filled, R.color.wink_blue, R.color.wink_blue, R.dimen.regular_text_size);
            } else {
                // otherwise, we render the radio buttons as usual
                final Scene scene = mScenes.get(row);
                RadioButtonListViewItem item = mFactory.getRadioButtonListViewItem(convertView, scene.getName());
                // The checked state is read from mRobot on each render, so it follows the changes
                // made in onItemClick after the list is redrawn.
                boolean hasScene = mRobot.hasScene(scene);
                item.setChecked(hasScene);

                setItemChecked(row, hasScene);

                return item;
            }
        }

        @Override
        public void onItemClick(boolean headerItem, int row) {

            // The same row split as getRowView. A scene row replaces every effect of the robot
            // with a single effect for that scene and names the robot after it; nothing reaches
            // the server until Save is pressed.
            if (mIsKiosk || row < getRowCount() - 1) {
                Scene scene = mScenes.get(row);

                Effect effect = new Effect();
                effect.scene_id = scene.getId();
                mRobot.effects = new Effect[]{effect};

                mRobot.name = scene.getName();

                // Re-renders the radio rows so their checked state is read again from the changed
                // robot.
                notifyDataSetChanged();
            } else if (!mIsKiosk) {
                Intent intent = new Intent(mContext, ShortcutActivity.class);

                // The trigger extras are added only when the robot has no id; for a robot with an
                // id, the activity is started without them.
                if (mRobot.getId() == null) {
                    intent.putExtra("trigger_element_key", mRemote.getKey());
                    intent.putExtra("trigger_button_index", mButtonIndex);
                }

                getActivity().startActivity(intent);
            }
        }


        @Override
        public String getRowViewType(int row) {
            String viewType;

            // in kiosk mode every row is a scene
            if (mIsKiosk || row < getRowCount() - 1) {
                viewType = "RadioButtonListViewItem";
            } else {
                viewType = "IconTextDetailListViewItem-Horiz";
            }

            return viewType;
        }

        @Override
        public String[] getRowViewTypes() {
            // Both types are declared even in kiosk mode, where only the radio type is ever used.
            return new String[]{"RadioButtonListViewItem", "IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public boolean isRowEnabled(int row) {
            return true;
        }
    }


    /**
     * Single Save button that upserts mRobot. The action bar shows progress between start and
     * finish, and a failure shows a toast and keeps the fragment open.
     */
    public class SaveShortcutSection extends Section {
        public SaveShortcutSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            String title = getString(R.string.save);
            View item = mFactory.getButtonListViewItem(convertView, title, R.layout.listview_item_action_button,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mRobot.upsert(getActivity(), new Robot.ResponseHandler() {
                                @Override
                                public void onFailure(Throwable e, String responseString) {
                                    Utils.showToast(SaveShortcutSection.this.getContext(), R.string.failure_general, false);
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    mActionBar.showProgress(false);
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    mActionBar.showProgress(true);
                                }

                                @Override
                                public void onSuccess(Robot robot) {
                                    // The response can arrive after the fragment has gone away; in
                                    // that case the local persist and the pop are both skipped.
                                    if (isPresent()) {
                                        mRobot.persist(getActivity());
                                        popFragment();
                                    }
                                }
                            });
                        }
                    });
            return item;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int row) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Action"};
        }
    }


    /**
     * Single Clear button that removes this button's shortcut. It deletes the robot on the server,
     * or simply leaves when the robot has no id.
     */
    public class ClearShortcutSection extends Section {
        public ClearShortcutSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            String title = getString(R.string.clear);
            View item = mFactory.getButtonListViewItem(convertView, title,
                    R.layout.listview_item_negative_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A robot without an id is popped without any delete request being
                            // sent.
                            if (mRobot.getId() == null) {
                                popFragment();
                            } else {
                                mRobot.delete(getActivity(), new CacheableApiElement.DeleteResponseHandler() {
                                    @Override
                                    public void onFailure(Throwable e, String responseString) {
                                        Utils.showToast(ClearShortcutSection.this.getContext(), R.string.failure_general, false);
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        mActionBar.showProgress(false);
                                    }

                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        mActionBar.showProgress(true);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        // As with saving, the local clear and the pop happen only
                                        // if the fragment is still present when the delete
                                        // succeeds.
                                        if (isPresent()) {
                                            mRobot.clear(getActivity());
                                            popFragment();
                                        }
                                    }
                                });
                            }
                        }
                    });
            return item;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int row) {
            return "ButtonListViewItem-Negative";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Negative"};
        }
    }
}
