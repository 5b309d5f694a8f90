/*
 * Lets the user create or edit a shortcut scene as a list of sections: icon, name, actions (scene
 * members), button triggers, a Wear favorite switch, a Wear explanation row and, for saved scenes
 * only, a delete row. onCreate loads a copy of the cached scene, fetches it by key or starts a new
 * one, and onResume merges existing trigger robots with robots queued on this screen into
 * mTriggerRobots through configureTriggerRobots. Pressing Done upserts the scene first, then
 * broadcasts widget updates, persists the returned copy, stores the Wear choice and only then
 * upserts each queued robot with an effect pointing at the new scene id. The activity finishes
 * with the scene id once every robot request has answered without a failure, or right away when
 * nothing was queued.
 */
package com.ralrevik.android.wink.core.engine.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Favoriteable;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.api.remote.Remote;
import com.ralrevik.android.wink.api.robot.Effect;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.EditIconSection;
import com.ralrevik.android.wink.core.EditNameSection;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.EffectDeviceSelectionFragment;
import com.ralrevik.android.wink.core.engine.EffectSettingFragment;
import com.ralrevik.android.wink.core.listviewitem.HeaderListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;
import com.ralrevik.android.wink.core.sectionallist.DeleteElementSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.resources.TriggerResources;
import com.ralrevik.android.wink.core.wearable.WinkQueryService;
import com.ralrevik.android.wink.core.widgets.shortcuts.MultiShortcutsWidgetProvider;
import com.ralrevik.android.wink.core.widgets.shortcuts.ShortcutWidgetProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen for creating or editing a shortcut scene.
 */
public class EditSceneFragment extends SectionalListFragment implements ShortcutTriggerFragment.ShortcutTriggerListener {

    public static final Logger log = LoggerFactory.getLogger(EditSceneFragment.class);

    /**
     * Scene being edited; it is set in onCreate and, after a successful save, replaced by the
     * scene the server returns, so later steps read the server-assigned id.
     */
    public Scene mScene;
    public EditIconSection mEditIconSection;
    public SceneEditNameSection mEditNameSection;

    /**
     * Pending Wear choice: null means the user has not touched the switch, so the switch shows the
     * stored favorite state and nothing is written on save.
     */
    public Boolean mSaveAsFavorite = null;
    /**
     * Existing robots followed by queued robots, rebuilt by configureTriggerRobots; it stays null
     * until the first onResume, and the trigger section shows no rows while it is null.
     */
    public List<Robot> mTriggerRobots;
    /**
     * Trigger robots already stored for this scene, re-read on every resume;
     * removeRestrictedTriggerRobots also removes entries from it.
     */
    public List<Robot> mExistingTriggerRobots;
    /**
     * Trigger robots created on this screen but not yet sent; they are upserted only after the
     * scene save succeeds, because each needs the scene id for its effect.
     */
    public List<Robot> mQueuedTriggerRobots = new ArrayList<>();

    /**
     * Blocks a second Done tap while a save is in flight; it goes back to false only on a scene or
     * robot failure, since a full success finishes the activity.
     */
    public boolean mIsSaving = false;
    /**
     * True once any device reports triggers; nothing in this fragment sets it back to false.
     */
    public boolean mHasTriggerDevices = false;
    /**
     * Both Wear sections show their row only when this is true, that is on KitKat or later.
     */
    public boolean mCanRunWear;
    /**
     * onResume runs on every return to this screen, so this flag keeps the trigger passed in the
     * arguments from being queued more than once.
     */
    private boolean mTriggerArgumentQueued = false;

    /**
     * Sections appear in the order they are added. The icon section is always created so onResume
     * can bind the scene to it, but it is added only when custom icons are enabled; the delete
     * section needs a scene that already has a server id.
     */
    @Override
    public void createSections() {
        mEditIconSection = new EditIconSection(getActivity());
        mEditIconSection.setBaseFragmentListener(this);
        if (Icon.getCustomIconsEnabled(getActivity())) {
            addSection(mEditIconSection);
        }
        mEditNameSection = new SceneEditNameSection(getActivity());
        addSection(mEditNameSection);
        addSection(new SceneSection(getActivity()));
        addSection(new ShortcutTriggerSection(getActivity()));

        addSection(new WearFavoriteSection(getActivity()));
        addSection(new WearDescriptionSection(getActivity()));

        if (mScene.getId() != null) {
            addSection(new DeleteSceneSection(getActivity()));
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.base_icon_settings;
    }

    /**
     * Loads the scene in three ways: a copy of the cached scene when the key is cached, a network
     * fetch when the key is given but not cached, or a new scene with a default name when no key
     * is given.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        String sceneKey = null;
        if (arguments != null) {
            sceneKey = arguments.getString("object_key");
            if (sceneKey != null) {
                Scene scene = (Scene) CacheableApiElement.retrieve(sceneKey);
                if (scene != null) {
                    mScene = (Scene) scene.copy();
                }
            }
        }

        // While the fetch is pending the screen shows an empty Scene; the handler then swaps in
        // the fetched one and redraws the list.
        if (mScene == null) {
            mScene = new Scene();
            if (sceneKey != null) {
                // The id is the text after the first slash of the key, so a key of "x/42" fetches
                // "42"; a key with no slash throws ArrayIndexOutOfBoundsException here.
                Scene.fetch(sceneKey.split("/")[1], getActivity(), new Scene.ResponseHandler() {
                    @Override
                    public void onSuccess(Scene element) {
                        mScene = element;
                        notifyDataSetChanged();
                    }
                });
            } else {
                mScene.name = getString(R.string.new_shortcut);
            }
        }

        mCanRunWear = Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Rebinds the scene to the icon and name sections, queues the trigger passed by the caller,
     * reloads the stored trigger robots and checks for trigger-capable devices before redrawing.
     */
    @Override
    public void onResume() {
        super.onResume();
        log.debug("onResume");
        Bundle arguments = getArguments();
        if (arguments != null) {
            String elementKey = arguments.getString("object_key");
            // The scene is reloaded from the cache only when no scene is loaded yet, so edits made
            // on this screen are kept across resumes.
            if (elementKey != null && mScene == null) {
                Scene element = (Scene) CacheableApiElement.retrieve(elementKey);
                if (element != null) {
                    mScene = (Scene) element.copy();
                }
            }
        }

        if (mEditIconSection != null) {
            mEditIconSection.setElement(mScene);
        }
        if (mEditNameSection != null) {
            mEditNameSection.setElement(mScene, null);
        }

        if (arguments != null) {
            String causeKey = arguments.getString("trigger_element_key");
            // getInt yields 0 when the argument is missing, so a trigger key without an index is
            // treated as button 0.
            int buttonIndex = arguments.getInt("trigger_button_index");
            // A trigger key in the arguments adds one robot to the queue, on the first resume only.
            if (causeKey != null && !mTriggerArgumentQueued) {
                CacheableApiElement element = CacheableApiElement.retrieve(causeKey);
                Robot robot = element.createTriggerRobot(buttonIndex);
                mQueuedTriggerRobots.add(robot);
                mTriggerArgumentQueued = true;
            }
        }

        // Retrieve the existing trigger robots.
        mExistingTriggerRobots = Robot.retrieveTriggerRobots(mScene);
        // Must follow the reload above, because configureTriggerRobots copies
        // mExistingTriggerRobots and would fail while it is still null.
        configureTriggerRobots();

        // The loop stops at the first device with triggers; with no such device the trigger
        // section keeps zero rows.
        List<WinkDevice> devices = WinkDevice.retrieveAllDevices();
        for (WinkDevice device : devices) {
            if (device.hasTriggers()) {
                mHasTriggerDevices = true;
                break;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Configures the action bar: title and initial Done state depend on whether the scene already
     * has an id, and the Done handler drives the whole save sequence.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.requestFocus();
        // This first state lasts only until the next notifyDataSetChanged, which enables Done
        // whenever the scene has at least one member.
        mActionBar.setDoneEnabled(mScene.getId() != null);
        mActionBar.setTitle(getString(mScene.getId() != null ? R.string.edit_shortcut : R.string.create_shortcut));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override public void onEdit() { }

            // Saves a modified scene and returns to the previous activity.
            @Override
            public void onDone() {
                // Done does nothing while a save is running, when the fragment is gone, or when
                // the scene has no actions to save.
                if (mIsSaving) {
                    return;
                }
                if (!isPresent()) {
                    return;
                }
                if (mScene.members.length == 0) {
                    return;
                }
                mIsSaving = true;
                // Saves the scene on the server.
                mScene.upsert(getActivity(), new Scene.ResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mActionBar.showProgress(true);
                        mActionBar.setDoneEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (isPresent()) {
                            mActionBar.showProgress(false);
                            mActionBar.setDoneEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // mIsSaving is reset here and when a queued robot fails to save. After a
                        // fully successful save the screen finishes.
                        mIsSaving = false;
                        Utils.showToast(getContext(), R.string.failure_general);
                    }

                    @Override
                    public void onSuccess(Scene scene) {
                        if (!isPresent()) {
                            return;
                        }
                        // Sends a broadcast to the widget to update its icons.
                        Intent intent;
                        // This reads the id of mScene before the assignment below replaces it with
                        // the server copy, so a null id still means the scene was new. Moving the
                        // replacement above this check would make every save look like an edit.
                        if (mScene.getId() == null) {
                            // If this is a newly added shortcut notify the widget to pull icons.
                            intent = new Intent(getActivity(), MultiShortcutsWidgetProvider.class);
                            intent.setAction("com.ralrevik.android.wink.core.WIDGET_ICONS_LOADED_ACTION");
                            getContext().sendBroadcast(intent);
                        } else {
                            // If this is an existing shortcut notify the widget to update icons.
                            intent = new Intent(getActivity(), ShortcutWidgetProvider.class);
                            intent.setAction("com.ralrevik.android.wink.core.EDIT_SHORTCUT_ACTION");
                            intent.setData(Uri.parse(mScene.getId()));
                            getContext().sendBroadcast(intent);

                            intent = new Intent(getActivity(), MultiShortcutsWidgetProvider.class);
                            intent.setAction("com.ralrevik.android.wink.core.EDIT_SHORTCUT_ACTION");
                            intent.setData(Uri.parse(mScene.getId()));
                            getContext().sendBroadcast(intent);
                        }

                        // Must happen before handleQueuedRobots, which reads the scene id from
                        // mScene to build each robot's effect; a new scene has no id until this
                        // server copy arrives.
                        mScene = scene;
                        mScene.persist(getContext());

                        // Adds the Wear preference
                        if (mSaveAsFavorite != null) {
                            // Written only when the user moved the switch; the key comes from the
                            // saved scene, so a new scene gets its favorite entry under its new
                            // id.
                            Favoriteable.saveFavorites(getContext(), mScene.getKey(), mSaveAsFavorite);
                        }

                        // handleQueuedRobots returns true only when nothing was queued; otherwise
                        // its robot handler calls finishWithSuccess once all robot requests have
                        // answered without a failure.
                        if (handleQueuedRobots()) {
                            finishWithSuccess();
                        }
                    }
                });
            }
            @Override
            public void onCancel() {
                // Cancel leaves the screen without setting a result and without saving any edits
                // or queued robots.
                if (isPresent()) {
                    getActivity().finish();
                }
            }
        });
        // Pan mode keeps the name field visible above the keyboard by shifting the window rather
        // than resizing the list.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Returns RESULT_OK with the scene id under "object_id"; for a new scene this is the id
     * assigned by the server, since mScene was replaced before this runs.
     */
    public final void finishWithSuccess() {
        Bundle result = new Bundle();
        result.putString("object_id", mScene.getId());
        Intent intent = new Intent();
        intent.putExtras(result);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Every list refresh re-evaluates Done, so adding the first action enables it and removing the
     * last one disables it.
     */
    @Override
    public void notifyDataSetChanged() {
        mActionBar.setDoneEnabled(mScene.members.length > 0);
        super.notifyDataSetChanged();
    }

    /**
     * One tappable row, shown only when Wear is supported, that opens a dialog explaining the Wear
     * feature.
     */
    public class WearDescriptionSection extends Section {
        public WearDescriptionSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return mCanRunWear ? 1 : 0;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "IconTextDetailListViewItem-Horiz" };
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            IconTextDetailListViewItem iconTextListViewItem = mFactory.getIconTextListViewItem(
                    convertView, getString(R.string.what_is_this), R.drawable.icn_wear,
                    R.color.wink_blue, R.color.wink_blue, R.dimen.regular_text_size);
            iconTextListViewItem.setBackground(R.color.light_gray);
            iconTextListViewItem.setTitleColor(mContext.getResources().getColor(R.color.wink_blue));
            return iconTextListViewItem;
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            showWearDialog();
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        public final void showWearDialog() {
            WinkDialogBuilder builder = new WinkDialogBuilder(mContext);
            builder.setTitle(0);
            builder.setMessage(R.string.what_is_wear);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    }

    /**
     * Single switch that records whether the scene should be a Wear favorite; the choice is kept
     * in mSaveAsFavorite and written only after a successful save.
     */
    public class WearFavoriteSection extends Section {

        public WearFavoriteSection(Context context) {
            super(context);

        }

        @Override
        public int getRowCount() {
            return mCanRunWear ? 1 : 0;
        }

        @Override
        public String getRowViewType(int position) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "SwitchListViewItem" };
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // An unsaved scene has no key yet, so it is never treated as an existing favorite.
            final boolean isFavorite;
            if (mScene != null && mScene.getId() != null) {
                isFavorite = Favoriteable.isFavorite(mContext, mScene.getKey());
            } else {
                isFavorite = false;
            }

            // A pending choice wins over the stored state; with mSaveAsFavorite null the switch
            // mirrors the stored favorite.
            boolean isChecked = mSaveAsFavorite == null ? isFavorite : mSaveAsFavorite;

            boolean isPhoneConnectedToWear = WinkQueryService.isConnected();

                SwitchListViewItem item = mFactory.getSwitchListViewItem(
                        convertView,
                        String.format(getString(R.string.make_available_on_wear), getString(R.string.shortcut)),
                        getString(isPhoneConnectedToWear ? R.string.watch_connected : R.string.watch_not_connected),
                        isChecked, new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The stored favorites are copied into a new list only to count
                                // them.
                                List<?> favorites = new ArrayList<>(Favoriteable.retrieveFavorites(mContext));

                                log.debug("size " + favorites.size() + "is checked" + isChecked);
                                // Turning the switch on is refused when exactly 10 favorites are
                                // stored and this scene is not already one of them: for example, a
                                // new scene with 10 stored favorites gets the limit dialog,
                                // mSaveAsFavorite becomes false and the redraw turns the switch
                                // back off.
                                if (isChecked && favorites.size() == 10 && !isFavorite) {
                                    showLimitDialog();
                                    mSaveAsFavorite = false;
                                } else {
                                    mSaveAsFavorite = isChecked;
                                }
                                notifyDataSetChanged();
                            }
                        });
            // The switch can be changed only while a watch is connected; otherwise it just shows
            // the current state.
            item.setEnabled(isPhoneConnectedToWear);
            return item;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        public final void showLimitDialog() {
            WinkDialogBuilder builder = new WinkDialogBuilder(mContext);
            builder.setTitle(0);
            builder.setMessage(R.string.favorite_limit);
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
        }
    }

    /**
     * Name editor that writes the new name straight into mScene, so the next save sends it.
     */
    public class SceneEditNameSection extends EditNameSection {
        public SceneEditNameSection(Context context) {
            super(context);
        }

        @Override
        public void completeNameChange(String newValue) {
            mScene.name = newValue;
            // Rebinds the section so its row shows the updated name.
            mEditNameSection.setElement(mScene, null);
            notifyDataSetChanged();
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            HeaderListViewItem item = mFactory.getHeaderListViewItem(convertView, R.string.name);
            item.setTextColorRes(R.color.wink_dark_slate);
            item.setTextSize(R.dimen.large_text_size);
            item.setTypeface(R.font.brandon_medium);
            return item;
        }
    }

    /**
     * Lists one row per trigger robot plus a final row to assign another button; for example two
     * robots give three rows, positions 0 and 1 for the robots and 2 for the assign row.
     */
    public class ShortcutTriggerSection extends Section {
        public ShortcutTriggerSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // No rows at all while the robots are not loaded yet or no device supports triggers.
            if (mTriggerRobots != null && mHasTriggerDevices) {
                return mTriggerRobots.size() + 1;
            }
            return 0;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        /**
         * Any row, robot or assign, opens the trigger picker; it gets the same queued list and
         * reports back through queueRobot and dequeueRobot.
         */
        @Override
        public void onItemClick(boolean isHeader, int position) {
            ShortcutTriggerFragment fragment = new ShortcutTriggerFragment();
            fragment.setScene(mScene);
            fragment.setShortcutTriggerListener(EditSceneFragment.this);
            fragment.setQueuedRobots(mQueuedTriggerRobots);
            pushFragment(fragment);
        }

        @Override
        public String getRowViewType(int position) {
            if (position < mTriggerRobots.size()) {
                return "ICON_ICON";
            }
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "ICON_ICON", "IconTextDetailListViewItem-Horiz" };
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View row = null;
            int icon = 0;
            String title = null;
            String subtitle = null;

            // Robot rows are labelled by cause device type: a remote shows its name and a
            // one-based button number, a button device shows its hub name and top or bottom by
            // local id, and any other case keeps icon 0 and a null title.
            if (position < mTriggerRobots.size()) {
                Robot robot = mTriggerRobots.get(position);
                WinkDevice device = robot.retrieveCauseDevice(getActivity());
                if (device != null) {
                    if ("remote".equals(device.getType())) {
                        title = device.getDisplayName(getActivity());
                        // The index is zero-based, so index 0 is shown as button 1 through the +1
                        // below.
                        int buttonIndex = Remote.getButtonIndex(robot.getCauseObservedField());
                        subtitle = String.format(getString(R.string.smart_button_format), buttonIndex + 1);
                        icon = TriggerResources.getSmallRemoteIconRes(buttonIndex, true);
                    } else if ("button".equals(device.getType())) {
                        title = Hub.retrieve(device.getHubId()).getName();
                        if ("4".equals(device.getLocalId())) {
                            subtitle = getString(R.string.top_smart_button);
                            icon = TriggerResources.getSmallRelayIconRes(0, true);
                        } else if ("5".equals(device.getLocalId())) {
                            subtitle = getString(R.string.bottom_smart_button);
                            icon = TriggerResources.getSmallRelayIconRes(1, true);
                        }
                    }
                }

                row = mFactory.getIconTextIconListViewItem(
                        convertView, icon, 0, title, subtitle,
                        R.drawable.ic_check_mark, R.color.wink_green, null);
            } else {
                // The prompt changes once at least one trigger is listed.
                title = getString(mTriggerRobots.size() > 0 ? R.string.assign_another_button : R.string.assign_a_button);
                IconTextIconListViewItem item = mFactory.getIconTextIconListViewItem(
                        convertView, 0, 0, title, R.drawable.ic_chevron_right, R.color.wink_light_slate);
                item.setTitleColorRes(R.color.wink_light_slate);
                row = item;
            }
            return row;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            HeaderListViewItem item = mFactory.getHeaderListViewItem(convertView, R.string.shortcut_trigger);
            item.setTextColorRes(R.color.wink_dark_slate);
            item.setTextSize(R.dimen.large_text_size);
            item.setTypeface(R.font.brandon_medium);
            return item;
        }
    }

    /**
     * Called by the trigger picker; the new robot is listed at once but sent to the server only
     * after the scene is saved.
     */
    @Override
    public void queueRobot(Robot robot) {
        mQueuedTriggerRobots.add(robot);
        configureTriggerRobots();
    }

    // Dequeue the trigger robot created and configure trigger robots.
    @Override
    public void dequeueRobot(Robot robot) {
        for (int i = 0; i < mQueuedTriggerRobots.size(); ++i) {
            Robot queuedRobot = mQueuedTriggerRobots.get(i);
            if (robot.getCauseId().equals(queuedRobot.getCauseId()) &&
                    robot.getCauseType().equals(queuedRobot.getCauseType()) &&
                    robot.getCauseObservedField().equals(queuedRobot.getCauseObservedField())) {
                mQueuedTriggerRobots.remove(i);
            }
        }
        configureTriggerRobots();
    }

    // Saves the queued trigger robots with this scene as their effect; returns true if none were queued.
    public final boolean handleQueuedRobots() {
        // One handler is shared by all robot requests: it counts requests in flight, shows
        // progress when the first starts and hides it when the count returns to zero.
        Robot.ResponseHandler robotResponseHandler = new Robot.ResponseHandler() {
            private boolean mFailed = false;
            private int mNumRequests = 0;

            @Override
            public void onStart() {
                super.onStart();
                if (mNumRequests == 0) {
                    mActionBar.showProgress(true);
                }
                mNumRequests += 1;
            }

            @Override
            public void onSuccess(Robot element) {
                mNumRequests -= 1;
                if (isPresent()) {
                    element.persist(getActivity());
                    if (mNumRequests == 0) {
                        mActionBar.showProgress(false);
                        // The activity finishes only when the last outstanding request answers and
                        // none of them failed.
                        if (!mFailed) {
                            finishWithSuccess();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                mNumRequests -= 1;
                if (mNumRequests == 0) {
                    mActionBar.showProgress(false);
                }
                mFailed = true;
                // Clearing mIsSaving lets the user press Done again; that retry upserts the scene
                // and every queued robot again.
                mIsSaving = false;
                Utils.showToast(getContext(), R.string.failure_general);
            }
        };

        // Adds the trigger robots of this scene with the appropriate name.
        boolean noQueuedRobots = true;
        for (Robot robot : mQueuedTriggerRobots) {
            Effect effect = new Effect();
            effect.scene_id = mScene.getId();
            robot.effects = new Effect[] { effect };
            robot.name = mScene.getName();
            robot.upsert(getActivity(), robotResponseHandler);
            noQueuedRobots = false;
        }
        return noQueuedRobots;
    }

    /**
     * Lists the scene's actions, one row per member, plus a final row to add another action.
     */
    public class SceneSection extends Section {

        /**
         * Snapshot of the scene's members taken on each refresh; getRowCount reads its length, so
         * it must be set by onNotifyDataSetChanged before rows are counted.
         */
        public Member[] mMembers;

        public SceneSection(Context context) {
            super(context);

        }

        @Override
        public int getRowCount() {
            // One extra row for adding an action; an empty scene still shows that single row.
            return mMembers.length + 1;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public String getRowViewType(int position) {
            return "ICON_ICON";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "ICON_ICON" };
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            View row;
            if (position < getRowCount() - 1) {
                Member member = mMembers[position];
                ObjectUtil objectUtil = new ObjectUtil(getActivity(), member, true, false);
                IconTextIconListViewItem item = mFactory.getIconTextIconListViewItem(
                        convertView, objectUtil.strokeIconRes, R.color.wink_blue, ObjectUtil.effectString(mContext, objectUtil.member, true),
                        R.drawable.ic_check_mark, R.color.wink_green);
                item.setTitleColorRes(R.color.wink_blue);
                row = item;
            } else {
                int stringRes = mMembers != null && mMembers.length > 0 ? R.string.make_something_else_happen : R.string.make_this_happen;
                IconTextIconListViewItem item = mFactory.getIconTextIconListViewItem(
                        convertView, 0, 0, getString(stringRes), R.drawable.ic_chevron_right, R.color.wink_light_slate);
                item.setTitleColorRes(R.color.wink_light_slate);
                row = item;
            }
            return row;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            HeaderListViewItem item = mFactory.getHeaderListViewItem(convertView, R.string.shortcut_action);
            item.setTextColorRes(R.color.wink_dark_slate);
            item.setTextSize(R.dimen.large_text_size);
            item.setTypeface(R.font.brandon_medium);
            return item;
        }

        /**
         * A member row reopens its settings for the cached object; the last row starts device
         * selection to add a new action.
         */
        @Override
        public void onItemClick(boolean isHeader, int position) {
            if (position < getRowCount() - 1) {
                Member member = mMembers[position];
                ObjectWithState objectWithState = (ObjectWithState) CacheableApiElement.retrieve(member.object_type, member.object_id);
                typeSelected(objectWithState, false);
            } else {
                newSelected(false);
            }
        }

        /**
         * Runs on each list refresh: members for which ObjectUtil finds no object are removed from
         * the scene before the snapshot is taken.
         */
        @Override
        public void onNotifyDataSetChanged() {
            // Remove members whose objects no longer exist.
            for (Member member : mScene.members) {
                ObjectUtil util = new ObjectUtil(getActivity(), member, true, false);
                if (util.member == null) {
                    mScene.removeMember(member.object_type, member.object_id);
                }
            }
            mMembers = mScene.members;
        }
    }

    /**
     * Delete row for a saved scene; before the base class deletes it, both widget providers are
     * told which shortcut id is going away.
     */
    public class DeleteSceneSection extends DeleteElementSection {
        public DeleteSceneSection(Context context) {
            super(context);
        }

        @Override
        public Activity getActivity() {
            return EditSceneFragment.this.getActivity();
        }

        @Override
        public CacheableApiElement getElement() {
            return mScene;
        }

        @Override
        public String getDisplayType() {
            return getString(R.string.shortcut);
        }

        @Override
        public void deleteElement() {
            Intent intent = new Intent(getActivity(), ShortcutWidgetProvider.class);
            intent.setAction("com.ralrevik.android.wink.core.DELETE_SHORTCUT_ACTION");
            intent.setData(Uri.parse(mScene.getId()));
            getActivity().sendBroadcast(intent);

            intent = new Intent(getActivity(), MultiShortcutsWidgetProvider.class);
            intent.setAction("com.ralrevik.android.wink.core.DELETE_SHORTCUT_ACTION");
            intent.setData(Uri.parse(mScene.getId()));
            getActivity().sendBroadcast(intent);
            super.deleteElement();
        }
    }

    /**
     * Opens device selection with the current members listed; choosing a device goes on to its
     * settings with push set, while cancelling or choosing a notification just closes the picker.
     */
    public final void newSelected(boolean replace) {
        EffectDeviceSelectionFragment selectionFragment = new EffectDeviceSelectionFragment();
        EffectDeviceSelectionFragment.EffectDeviceSelectionListener selectionListener =
                new EffectDeviceSelectionFragment.EffectDeviceSelectionListener() {
                    @Override
                    public void onCancel() {
                        hideFragment();
                    }
                    @Override
                    public void onNotificationSelected(String subject) {
                        hideFragment();
                    }
                    @Override
                    public void onObjectSelected(ObjectWithState element) {
                        typeSelected(element, true);
                    }
                };
        selectionFragment.setSelectionListener(selectionListener);

        ArrayList<ObjectUtil> objectUtilList = new ArrayList<>();
        for (Member member : mScene.members) {
            objectUtilList.add(new ObjectUtil(getActivity(), member, true, false));
        }

        selectionFragment.setObjectUtilList(objectUtilList);
        displayFragment(selectionFragment, replace, replace, true);
    }

    /**
     * Opens the action settings for one device, editing the scene's existing member for that
     * device when one matches, otherwise a new member with the device's default automated state; a
     * null element does nothing.
     */
    public final void typeSelected(ObjectWithState element, boolean push) {
        if (element == null) {
            return;
        }
        EffectSettingFragment fragment = new EffectSettingFragment();
        fragment.setObject(element);
        Member member = null;
        for (Member m : mScene.members) {
            if (m.equalsElement(element)) {
                member = m;
                break;
            }
        }

        if (member == null) {
            member = new Member(element, element.defaultAutomatedDesiredState(getActivity()));
        }

        fragment.setMember(member);
        fragment.setMembers(Arrays.asList(mScene.members));
        // push marks a device reached through selection; it is also passed to displayFragment.
        fragment.setFromDeviceType(push);

        EffectSettingFragment.EffectSettingsListener listener = new EffectSettingFragment.EffectSettingsListener() {
            // putMember is used for both new and edited members, so an edited member takes the
            // place of the old one for the same device.
            public final void addMember(Member member) {
                mScene.putMember(member);
            }

            @Override
            public void onCancel(boolean replace) {
                hideFragment();
                notifyDataSetChanged();
            }
            @Override
            public void onRemove(Member member) {
                mScene.removeMember(member.object_type, member.object_id);
                hideFragment();
                notifyDataSetChanged();
            }
            @Override
            public void onDone(Member member) {
                // A restricted action cannot join a scene that already has a restricted trigger;
                // after confirmation the restricted triggers are deleted first, and the member is
                // added only once that deletion succeeds. Cancelling the dialog drops the member.
                if (member.isRestricted() && restrictedTriggerRobotExists()) {
                    WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
                    builder.setTitle(R.string.for_your_safety);
                    builder.setMessage(R.string.actions_disabled_explanation);
                    builder.setPositiveButton(R.string.add_action, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            removeRestrictedTriggerRobots(new CacheableApiElement.DeleteResponseHandler() {
                                @Override
                                public void onFailure(Throwable error, String content) {
                                    Utils.showToast(getContext(), R.string.failure_general, false);
                                    if (isPresent()) {
                                        configureTriggerRobots();
                                    }
                                }

                                @Override
                                public void onSuccess() {
                                    if (isPresent()) {
                                        addMember(member);
                                        configureTriggerRobots();
                                    }
                                }
                            });
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.create().show();
                } else {
                    addMember(member);
                }
                // The settings screens close at once, before the dialog is answered, so the list
                // may show the scene without the new member until deletion finishes.
                hideChildFragments();
                notifyDataSetChanged();
            }
            // Speaker actions are saved as a set: all current speaker members are removed, then
            // the given list is added, so an empty list removes every speaker action.
            @Override
            public void onDone(List<Member> members) {
                // Replace the existing speaker members with the given ones.
                for (Member m : mScene.members) {
                    if ("speaker".equals(m.getType())) {
                        mScene.removeMember(m.object_type, m.object_id);
                    }
                }
                for (Member m : members) {
                    addMember(m);
                }
                hideChildFragments();
                notifyDataSetChanged();
            }
        };
        fragment.setSelectionListener(listener);

        displayFragment(fragment, push, push);
    }

    /**
     * Checks whether any trigger robot of this scene has a restricted trigger.
     *
     * @return true if a restricted robot exists false otherwise.
     */
    public final boolean restrictedTriggerRobotExists() {
        for (Robot robot : mTriggerRobots) {
            if (robot.hasRestrictedTrigger(getActivity())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Given a callback removes all restricted existing trigger robots from the server.
     *
     * @param handler The callback to run after deletion
     */
    public final void removeRestrictedTriggerRobots(final CacheableApiElement.DeleteResponseHandler handler) {
        // Drops queued restricted robots.
        for (int i = 0; i < mQueuedTriggerRobots.size(); ++i) {
            Robot robot = mQueuedTriggerRobots.get(i);
            if (robot.hasRestrictedTrigger(getActivity())) {
                mQueuedTriggerRobots.remove(i);
                // Stepping back keeps the index on the element that moved into the removed slot,
                // so consecutive restricted robots are all dropped.
                --i;
            }
        }
        // Counts deletes in flight; success is passed on only when the count reaches zero with no
        // failure, while each failure is passed to the handler as it comes.
        final CacheableApiElement.DeleteResponseHandler callback = new CacheableApiElement.DeleteResponseHandler() {
            private int mNumRequests = 0;
            private boolean mFailed = false;

            @Override
            public void onStart() {
                super.onStart();
                mNumRequests += 1;
                mActionBar.showProgress(true);
            }

            @Override
            public void onSuccess() {
                mNumRequests -= 1;
                if (mNumRequests == 0 && !mFailed) {
                    mActionBar.showProgress(false);
                    handler.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable exception, String message) {
                mNumRequests -= 1;
                mFailed = true;
                mActionBar.showProgress(false);
                handler.onFailure(exception, message);
            }
        };

        boolean noRemoved = true;

        // Deletes existing restricted robots
        for (int i = 0; i < mExistingTriggerRobots.size(); ++i) {
            Robot robot = mExistingTriggerRobots.get(i);
            if (robot.hasRestrictedTrigger(getActivity())) {
                robot.delete(getActivity(), callback);
                robot.clear(getActivity());
                mExistingTriggerRobots.remove(i);
                --i;
                noRemoved = false;
            }
        }

        // With no stored restricted robot there are no delete callbacks, so success is reported
        // directly.
        if (noRemoved) {
            handler.onSuccess();
        }
    }

    /**
     * Rebuilds the combined list, existing robots first and queued ones after, and redraws;
     * callers run it after any change to either list.
     */
    public void configureTriggerRobots() {
        mTriggerRobots = new ArrayList<>();
        mTriggerRobots.addAll(mExistingTriggerRobots);
        mTriggerRobots.addAll(mQueuedTriggerRobots);
        notifyDataSetChanged();
    }
}
