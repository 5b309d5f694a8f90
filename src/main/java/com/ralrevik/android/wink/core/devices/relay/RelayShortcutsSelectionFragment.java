/*
 * Lets the user pick one shortcut (scene) for a relay button and saves it as a robot whose single
 * effect points at that scene. onCreateView preselects the scene from the robot's first effect,
 * onResume reloads the scene list, and the single section shows one radio row per scene plus,
 * unless hidden, a final row that opens shortcut creation. Taps only update mSceneId; the robot is
 * written by saveConfiguration when done is pressed with a scene chosen.
 */
package com.ralrevik.android.wink.core.devices.relay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Effect;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.shortcut.ShortcutActivity;
import com.ralrevik.android.wink.core.engine.util.CauseUtil;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelayShortcutsSelectionFragment extends BaseSelectionFragment {

    public static final Logger log = LoggerFactory.getLogger(RelayShortcutsSelectionFragment.class);

    /**
     * scene_id of the chosen shortcut; while null, done does nothing.
     */
    public String mSceneId;
    public RelayDevicePagerFragment.RelaySelectionListener mCallback;
    /**
     * When true the list leaves out the create-new row.
     */
    public boolean mHideAdditionalActions;

    @Override
    public void createSections() {
        addSection(new ShortcutsSection(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Hidden in kiosk mode or when the partner demo flag is set; without arguments it
            // stays false.
            mHideAdditionalActions = args.getBoolean("kiosk") || hasPartnerDemoFlag();
        }

        // A missing robot is created enabled, and the automation mode is set on every robot.
        if (mRobot == null) {
            mRobot = new Robot();
            mRobot.setState("enabled", true);
        }

        mRobot.automation_mode = "tapt";
        // The scene of an existing first effect starts out selected.
        if (mRobot.effects != null && mRobot.effects.length > 0) {
            Scene s = mRobot.effects[0].scene;
            if (s != null) {
                mSceneId = s.scene_id;
            }
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scene list is reloaded on every resume, which includes returning from the activity
        // started by the create-new row.
        mScenes = Scene.retrieveList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBar.setVisibility(View.VISIBLE);

        String title = getResources().getString(R.string.assign_shortcut);
        mActionBar.setTitle(title.toUpperCase());
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onDone() {
                // Done with no scene chosen leaves the fragment open and sends nothing.
                if (mSceneId != null) {
                    saveConfiguration();
                }
            }

            @Override
            public void onEdit() {
            }

            @Override
            public void onCancel() {
                mCallback.onDone(false);
                popFragment();
            }
        });

        // Single choice means checking one row unchecks the one before it.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    public class ShortcutsSection extends Section {
        public ShortcutsSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"RadioButtonListViewItem"};
        }

        @Override
        public String getRowViewType(int i) {
            return "RadioButtonListViewItem";
        }

        @Override
        public boolean isRowEnabled(int i) {
            return true;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.shortcuts);
        }

        @Override
        public int getRowCount() {
            // One row per scene plus one for create-new unless hidden. Example: 3 scenes, not
            // hidden, gives 4 rows and row 3 is create-new.
            int rows = mScenes.size();
            if (!mHideAdditionalActions) {
                rows++;
            }
            return rows;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            // The row just past the last scene is the create-new row; when hidden, the row count
            // ends before it.
            if (row == mScenes.size()) {
                IconTextIconListViewItem item = mFactory.getIconTextIconListViewItem(convertView, R.drawable.ic_add_inline, R.color.wink_blue,
                        getString(R.string.create_new_shortcut), 0, 0);
                item.setTitleColorRes(R.color.wink_blue);
                return item;
            }
            Scene s = mScenes.get(row);
            // A null scene shows a generic label and is never drawn checked.
            String sceneName = s == null ? getString(R.string.shortcut) : s.getName();
            RadioButtonListViewItem rb = mFactory.getRadioButtonListViewItem(convertView, sceneName);
            if (s != null && s.scene_id != null && mSceneId != null) {
                setItemChecked(row, s.scene_id.equals(mSceneId));
            } else {
                setItemChecked(row, false);
            }
            return rb;
        }

        @Override
        public void onItemClick(boolean isPinned, int row) {
            // The create-new row starts ShortcutActivity from the hosting activity and leaves
            // mSceneId unchanged.
            if (row == mScenes.size()) {
                Intent intent = new Intent(mContext, ShortcutActivity.class);
                getActivity().startActivityForResult(intent, 0);
            } else {
                // A null scene row can be checked but does not change mSceneId.
                if (mScenes.get(row) != null) {
                    mSceneId = mScenes.get(row).scene_id;
                }
                setItemChecked(row, true);
            }
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }
    }

    public final void saveConfiguration() {
        // Without a button nothing is saved. A new effect keeps the first existing effect_id (null
        // if there is none) and takes mSceneId, then the causes are rebuilt for a press of this
        // button and the effects are replaced by that one effect before upsert.
        if (mButton == null) return;
        log.debug("update button=" + mButton.getId() + " scene_id=" + mSceneId);

        Effect effect = new Effect();
        effect.effect_id = mRobot.effects != null ? (mRobot.effects.length > 0 ? mRobot.effects[0].effect_id : null) : null;

        List<Condition> causes = CauseUtil.causesForButtonType(mButton.getId(), "pressed", true);
        mRobot.causes = causes.toArray(new Condition[causes.size()]);
        effect.scene_id = mSceneId;
        mRobot.effects = new Effect[]{effect};


        mRobot.upsert(getActivity(), new Robot.ResponseHandler() {
            @Override
            public void onSuccess(Robot r) {
                // Both handlers skip all UI work once the fragment is gone; success stores the
                // returned robot only when it is not null.
                if (isPresent()) {
                    if (r != null) {
                        r.persist(getActivity());
                        log.debug("onSuccess " + mRobot.getId() + " new " + r.getId());
                    }
                    popFragment();
                    mCallback.onDone(true);
                }
            }

            @Override
            public void onFailure(Throwable t, String response) {
                log.error("Failure saving settings " + response);
                if (isPresent()) {
                    Utils.showToast(getContext(), R.string.failure_server);
                    popFragment();
                    mCallback.onDone(false);
                }
            }
        });
    }

    public void setListener(RelayDevicePagerFragment.RelaySelectionListener callback) {
        mCallback = callback;
    }
}
