/*
 * Configuration screen for the multi-shortcut widget, where the user drags scenes from a
 * three-column grid into five numbered slots. On Done it builds the widget, saves the slot ids and
 * returns the widget id. Three pieces of state work together: mAllShortcuts holds every scene from
 * the provider, mSelectedShortcuts holds the five slots, and mNonSelectedShortcuts is all scenes
 * minus the selected ones and feeds the grid adapter. A drag carries a ClipData intent with a
 * "scene_id" extra, which a slot listener resolves on drop. Long-pressing a filled slot empties it
 * and starts a new drag, so the scene can move to another slot or go back to the grid. onResume
 * rebuilds the views on every resume and restores saved slots when the intent has "widget_id".
 */
package com.ralrevik.android.wink.core.widgets.shortcuts;

import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.shortcut.ShortcutActivity;
import com.ralrevik.android.wink.core.engine.view.DraggableGridIconView;
import com.ralrevik.android.wink.core.engine.view.FakeGridIconView;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.DrawableFactory;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.widgets.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiShortcutsWidgetConfigureActivity extends BaseActivity {

    public static final Logger log = LoggerFactory.getLogger(MultiShortcutsWidgetConfigureActivity.class);
    /**
     * Read first from EXTRA_APPWIDGET_ID and then replaced by the "widget_id" extra when that is
     * present; it is both the preference key suffix and the result extra.
     */
    public int mAppWidgetId;

    /**
     * Slot containers; initEventListeners gives them indexes 0 to 4, which match indexes in
     * mSelectedShortcuts.
     */
    public ViewGroup mItem1, mItem2, mItem3, mItem4, mItem5;

    public GridView mShortcutsGridView;
    public ShortcutGridAdapter mGridAdapter;
    public ConfigurableActionBar mActionBar;

    /**
     * Replaced by the provider list in initShortcuts only when that list is non-empty.
     */
    public List<Scene> mAllShortcuts = new ArrayList<Scene>();
    public List<Scene> mNonSelectedShortcuts = new ArrayList<>();
    /**
     * Index i is slot i and null means empty; the loops here and the "shortcut_" + (i + 1) view
     * lookup depend on exactly five entries.
     */
    public Scene[] mSelectedShortcuts = new Scene[5];

    public ViewGroup mSelectedShortcutsLayout;

    public void done() {
        // The widget is built from the Scene objects; storage then gets ids only.
        MultiShortcutsWidgetProvider.createAppWidget(this, mSelectedShortcuts, mAppWidgetId);
        String[] shortcuts = new String[5];
        for (int i = 0; i < mSelectedShortcuts.length; i++) {
            if (mSelectedShortcuts[i] != null) {
                shortcuts[i] = mSelectedShortcuts[i].getId();
            } else {
                // "-1" marks an empty slot
                shortcuts[i] = "-1";
            }
        }
        // The array always has five non-null entries, so skipNulls drops nothing and each slot
        // keeps its position in the stored string.
        WidgetUtil.saveWidgetShortcutIds(getApplicationContext(), shortcuts, mAppWidgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // Returning RESULT_OK with the widget id tells the widget host that configuration
        // succeeded.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * Needs initShortcutHolders to have set the mItem fields and onResume to have set
     * mShortcutsGridView; the index given to each listener is that slot's index in
     * mSelectedShortcuts.
     */
    public final void initEventListeners() {
        mItem1.setOnDragListener(new ShortcutLayoutDragListener(0));
        mItem2.setOnDragListener(new ShortcutLayoutDragListener(1));
        mItem3.setOnDragListener(new ShortcutLayoutDragListener(2));
        mItem4.setOnDragListener(new ShortcutLayoutDragListener(3));
        mItem5.setOnDragListener(new ShortcutLayoutDragListener(4));
        mItem1.setOnLongClickListener(new SelectedItemLongClickListener(0));
        mItem2.setOnLongClickListener(new SelectedItemLongClickListener(1));
        mItem3.setOnLongClickListener(new SelectedItemLongClickListener(2));
        mItem4.setOnLongClickListener(new SelectedItemLongClickListener(3));
        mItem5.setOnLongClickListener(new SelectedItemLongClickListener(4));
        mShortcutsGridView.setOnDragListener(new GridDragListener());
        mShortcutsGridView.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Intent intent = new Intent();
                        intent.putExtra("scene_id", mGridAdapter.getItem(position).getId());
                        // newIntent gives the clip the intent MIME type that every drag listener
                        // here checks on ACTION_DRAG_STARTED; the label is the scene key. The grid
                        // item is not removed here; it leaves the grid only when a slot accepts
                        // the drop.
                        ClipData data = ClipData.newIntent(mGridAdapter.getItem(position).getKey(), intent);
                        view.startDrag(data, new View.DragShadowBuilder(view), null, 0);
                        return true;
                    }
                }
        );
    }

    /**
     * Finds the five slot containers and gives the separate shortcut_N_bg views a light
     * background. The views tagged "shortcut_item" start hidden and non-clickable.
     */
    public final void initShortcutHolders() {
        mItem1 = (ViewGroup) mSelectedShortcutsLayout.findViewById(R.id.item1);
        mItem2 = (ViewGroup) mSelectedShortcutsLayout.findViewById(R.id.item2);
        mItem3 = (ViewGroup) mSelectedShortcutsLayout.findViewById(R.id.item3);
        mItem4 = (ViewGroup) mSelectedShortcutsLayout.findViewById(R.id.item4);
        mItem5 = (ViewGroup) mSelectedShortcutsLayout.findViewById(R.id.item5);
        FakeGridIconView sv1 = (FakeGridIconView) mItem1.findViewWithTag("shortcut_item");
        FakeGridIconView sv2 = (FakeGridIconView) mItem2.findViewWithTag("shortcut_item");
        FakeGridIconView sv3 = (FakeGridIconView) mItem3.findViewWithTag("shortcut_item");
        FakeGridIconView sv4 = (FakeGridIconView) mItem4.findViewWithTag("shortcut_item");
        FakeGridIconView sv5 = (FakeGridIconView) mItem5.findViewWithTag("shortcut_item");

        ((FakeGridIconView) mSelectedShortcutsLayout.findViewById(R.id.shortcut_1_bg)).setIconBackground(DrawableFactory.getShortcutLightDrawable(this));
        ((FakeGridIconView) mSelectedShortcutsLayout.findViewById(R.id.shortcut_2_bg)).setIconBackground(DrawableFactory.getShortcutLightDrawable(this));
        ((FakeGridIconView) mSelectedShortcutsLayout.findViewById(R.id.shortcut_3_bg)).setIconBackground(DrawableFactory.getShortcutLightDrawable(this));
        ((FakeGridIconView) mSelectedShortcutsLayout.findViewById(R.id.shortcut_4_bg)).setIconBackground(DrawableFactory.getShortcutLightDrawable(this));
        ((FakeGridIconView) mSelectedShortcutsLayout.findViewById(R.id.shortcut_5_bg)).setIconBackground(DrawableFactory.getShortcutLightDrawable(this));

        sv1.setVisibility(View.INVISIBLE);
        sv2.setVisibility(View.INVISIBLE);
        sv3.setVisibility(View.INVISIBLE);
        sv4.setVisibility(View.INVISIBLE);
        sv5.setVisibility(View.INVISIBLE);

        sv1.configureClickable(false);
        sv2.configureClickable(false);
        sv3.configureClickable(false);
        sv4.configureClickable(false);
        sv5.configureClickable(false);
    }

    /**
     * With no scenes, it shows an empty state with a button to create one and hides the slots and
     * grid. In that case mGridAdapter stays null, so callers must check it before calling
     * updateNonSelectedShortcuts.
     */
    public final void initShortcuts() {
        List<Scene> shortcuts = Scene.retrieveListFromProvider();
        int shortcutCount = shortcuts.size();

        if (shortcutCount == 0) {
            findViewById(R.id.widget_no_shortcuts_icon).setVisibility(View.VISIBLE);
            findViewById(R.id.widget_no_shortcuts_label).setVisibility(View.VISIBLE);
            findViewById(R.id.widget_new_shortcut).setVisibility(View.VISIBLE);
            findViewById(R.id.widget_new_shortcut).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), ShortcutActivity.class);
                    // No result handler is shown, but onResume rebuilds the screen when this
                    // activity returns, so a newly created scene shows up in the grid.
                    MultiShortcutsWidgetConfigureActivity.this.startActivityForResult(i, 0);
                }
            });
            findViewById(R.id.widget_drag_text).setVisibility(View.GONE);
            findViewById(R.id.separator).setVisibility(View.GONE);
            findViewById(R.id.shortcuts_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.widget_no_shortcuts_icon).setVisibility(View.GONE);
            findViewById(R.id.widget_no_shortcuts_label).setVisibility(View.GONE);
            findViewById(R.id.widget_new_shortcut).setVisibility(View.GONE);
            findViewById(R.id.widget_drag_text).setVisibility(View.VISIBLE);
            findViewById(R.id.separator).setVisibility(View.VISIBLE);
            findViewById(R.id.shortcuts_layout).setVisibility(View.VISIBLE);

            mAllShortcuts = shortcuts;

            // The adapter must exist before updateNonSelectedShortcuts, which passes the new list
            // to it.
            mGridAdapter = new ShortcutGridAdapter();
            mShortcutsGridView.setAdapter(mGridAdapter);
            updateNonSelectedShortcuts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (User.isLoggedIn()) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // When the extra is missing, INVALID_APPWIDGET_ID is the fallback.
                mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
            setContentView(R.layout.widget_shortcuts_configure);
            Utils.hideActionBar(this);
            mActionBar = (ConfigurableActionBar) findViewById(R.id.custom_action_bar);
            mActionBar.setVisibility(View.VISIBLE);
            mActionBar.requestFocus();
            mActionBar.setLeftVisible(true);
            mActionBar.setRightVisible(true);
            // Done starts disabled; updateDoneButtonEnabled turns it on once a slot holds a known
            // scene.
            mActionBar.setDoneEnabled(false);

            mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
                @Override
                public void onEdit() {
                }

                @Override
                public void onCancel() {
                    finish();
                }

                @Override
                public void onDone() {
                    done();
                }
            });

            mShortcutsGridView = (GridView) findViewById(R.id.shortcuts_grid_view);
            mSelectedShortcutsLayout = (ViewGroup) findViewById(R.id.shortcuts_layout);

            mShortcutsGridView.setNumColumns(3);
            // Order matters: the holders set the mItem fields used by initEventListeners, and
            // initShortcuts creates the adapter that the restore step below needs.
            initShortcutHolders();
            initEventListeners();
            initShortcuts();

            // Reconfiguring an existing widget: saved ids fill their matching slots, and "-1"
            // entries are skipped. For example "5,-1,9,-1,-1" fills slots 0 and 2, and a slot
            // whose scene lookup returns null stays empty.
            if (getIntent().hasExtra("widget_id")) {
                mAppWidgetId = getIntent().getExtras().getInt("widget_id");
                String[] shortcuts = WidgetUtil.getWidgetShortcutIds(getApplicationContext(), mAppWidgetId);
                for (int i = 0; i < shortcuts.length; i++) {
                    if (!"-1".equals(shortcuts[i])) {
                        Scene scene = Scene.retrieveFromProvider(shortcuts[i]);
                        mSelectedShortcuts[i] = scene;
                    }
                }
                // The adapter is null when there are no scenes, so the grid refresh is skipped.
                if (mGridAdapter != null) {
                    updateNonSelectedShortcuts();
                }
            }
            updateSelectedShortcutDisplay();
            updateDoneButtonEnabled();
        } else {
            // For a logged-out user only this layout is shown, and no view fields or listeners are
            // set.
            setContentView(R.layout.widget_configure_user_logged_out);
        }
    }

    public class ShortcutGridAdapter extends BaseAdapter {

        public List<Scene> mScenes;

        public void setScenes(List<Scene> scenes) {
            this.mScenes = scenes;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid can be attached before any scenes are set.
            return mScenes != null ? mScenes.size() : 0;
        }

        @Override
        public Scene getItem(int position) {
            return mScenes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers must use the position and getItem rather than the
            // id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused and every field is set again below, so no value is left
            // over from another scene.
            if (convertView == null) {
                convertView = new DraggableGridIconView(parent.getContext());
            }
            Scene item = getItem(position);
            DraggableGridIconView gridIconView = (DraggableGridIconView) convertView;
            int r = Utils.scale(parent.getContext(), 120);
            gridIconView.setIconBackground(DrawableFactory.getCircleDrawable(parent.getContext(), r, R.color.wink_blue));
            gridIconView.setTitle(item.getName());
            gridIconView.setTitleColorRes(R.color.wink_dark_slate);
            int placeholder = R.drawable.shortcut_default;
            // The remote icon is used only when the scene has an icon id, custom icons are enabled
            // and the provider returns a non-empty URL; otherwise the placeholder is shown.
            if (item.getIconId() != null && Icon.getCustomIconsEnabled(parent.getContext())) {
                String url = Icon.getIconUrlFromProvider(parent.getContext(), item.getIconId());
                if (!TextUtils.isEmpty(url)) {
                    gridIconView.setIconUrl(url, placeholder);
                } else {
                    gridIconView.setIconRes(placeholder);
                }
            } else {
                gridIconView.setIconRes(placeholder);
            }

            gridIconView.setTag(item.getKey());
            return convertView;
        }
    }

    public class GridDragListener implements View.OnDragListener {
        /**
         * Accepts intent drags so a scene taken from a slot can be dropped back on the grid. The
         * slot was already emptied on long-press, so a drop here only rebuilds the grid list and
         * slot display.
         */
        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            switch (dragEvent.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    return dragEvent.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_INTENT);
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    updateNonSelectedShortcuts();
                    updateSelectedShortcutDisplay();
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Every listener that returned true on ACTION_DRAG_STARTED receives this, so
                    // the Done state is refreshed however the drag ended.
                    updateDoneButtonEnabled();
                    break;
                default:
                    log.error("Unknown action type received by OnDragListener.");
                    return false;
            }
            return true;
        }
    }

    /**
     * Empties its slot before the drag starts, so the dragged scene belongs to no slot during the
     * drag. This lets it drop back into the same slot, which would be refused if still occupied.
     */
    public class SelectedItemLongClickListener implements View.OnLongClickListener {
        public int mLocation;

        public SelectedItemLongClickListener(int location) {
            mLocation = location;
        }

        @Override
        public boolean onLongClick(View v) {
            Scene scene = mSelectedShortcuts[mLocation];
            if (scene == null) {
                // Returning false on an empty slot leaves the long-press unconsumed and starts no
                // drag.
                return false;
            } else {
                mSelectedShortcuts[mLocation] = null;
                Intent intent = new Intent();
                intent.putExtra("scene_id", scene.getId());
                ClipData data = ClipData.newIntent(scene.getKey(), intent);
                v.startDrag(data, new View.DragShadowBuilder(v), null, 0);
                updateSelectedShortcutDisplay();
            }
            return true;
        }
    }

    public class ShortcutLayoutDragListener implements View.OnDragListener {
        /**
         * Per-slot drop target. While a drag hovers over an occupied slot, it pushes neighbours
         * aside to open that slot.
         */
        public int mLocation;

        public ShortcutLayoutDragListener(int location) {
            mLocation = location;
        }

        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            switch (dragEvent.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    return dragEvent.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_INTENT);
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Make room in an occupied slot depending on which half the drag is over
                    if (mSelectedShortcuts[mLocation] != null) {
                        int width = view.getWidth() / 2;
                        float eventX = dragEvent.getX();
                        // The drag x is relative to this slot, so the right half shifts left and
                        // the left half shifts right. For example, with [A,B,_,_,_] and the left
                        // half of slot 1, shiftRightIfPossible(1) gives [A,_,B,_,_], and slot 1
                        // can take the drop. The right half of slot 1 instead tries
                        // shiftLeftIfPossible(1), finds no empty slot and changes nothing.
                        if ((eventX > width) && mLocation > 0) {
                            shiftLeftIfPossible(mLocation);
                        } else if (dragEvent.getX() < width && mLocation < mSelectedShortcuts.length - 1) {
                            shiftRightIfPossible(mLocation);
                        }
                    }
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    return true;
                case DragEvent.ACTION_DROP:
                    // An occupied slot refuses the drop. The scene is read again from the provider
                    // by its id, and a failed lookup also refuses the drop.
                    if (mSelectedShortcuts[mLocation] != null) {
                        return false;
                    } else {
                        ClipData.Item item = dragEvent.getClipData().getItemAt(0);
                        Intent intent = item.getIntent();
                        if (intent != null && intent.hasExtra("scene_id")) {
                            String shortcutId = intent.getStringExtra("scene_id");
                            Scene selectedShortcut = Scene.retrieveFromProvider(shortcutId);
                            if (selectedShortcut != null) {
                                updateSelectedItem(mLocation, selectedShortcut);
                                return true;
                            }
                        }
                    }
                    return false;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Every slot and the grid get this event, so the refresh runs several times
                    // with the same result. A refused or missed drop leaves the scene in no slot,
                    // so it reappears in the grid.
                    updateNonSelectedShortcuts();
                    updateSelectedShortcutDisplay();
                    updateDoneButtonEnabled();
                    return true;
                default:
                    log.error("Unknown action type received by OnDragListener.");
                    return false;
            }
            return true;
        }
    }

    /**
     * Scans from location toward slot 0, collecting filled slots until it finds an empty one. It
     * then moves each collected scene one slot lower and empties location. For [_,A,B,_,_] at
     * location 2, it collects B and A, finds slot 0 empty and gives [A,B,_,_,_]. With no empty
     * slot below, the array is unchanged.
     */
    public final void shiftLeftIfPossible(int location) {
        List<Scene> shifters = new ArrayList<>();
        for (int x = location; x >= 0; x--) {
            if (mSelectedShortcuts[x] != null) {
                shifters.add(mSelectedShortcuts[x]);
            } else {
                mSelectedShortcuts[location] = null;
                int newLoc = location - 1;
                for (Scene scene : shifters) {
                    mSelectedShortcuts[newLoc] = scene;
                    newLoc--;
                }
                break;
            }
        }
        updateSelectedShortcutDisplay();
    }

    /**
     * Mirror of shiftLeftIfPossible toward the last slot. For [A,B,_,_,_] at location 0, it
     * collects A and B, finds slot 2 empty and gives [_,A,B,_,_].
     */
    public final void shiftRightIfPossible(int location) {
        List<Scene> shifters = new ArrayList<>();
        for (int x = location; x < mSelectedShortcuts.length; x++) {
            if (mSelectedShortcuts[x] != null) {
                shifters.add(mSelectedShortcuts[x]);
            } else {
                mSelectedShortcuts[location] = null;
                int newLoc = location + 1;
                for (Scene scene : shifters) {
                    mSelectedShortcuts[newLoc] = scene;
                    newLoc++;
                }
                break;
            }
        }
        updateSelectedShortcutDisplay();
    }

    public final void updateDoneButtonEnabled() {
        // True when at least one scene in mAllShortcuts is in a slot, because only matched scenes
        // are left out of mNonSelectedShortcuts.
        if (mNonSelectedShortcuts.size() < mAllShortcuts.size()) {
            mActionBar.setDoneEnabled(true);
        } else {
            mActionBar.setDoneEnabled(false);
        }
    }

    /**
     * Scenes are compared by id, not by object, because slot scenes come from separate provider
     * lookups. A fresh list is built and passed to the adapter, which must exist; initShortcuts
     * creates it only when there are scenes.
     */
    public final void updateNonSelectedShortcuts() {
        mNonSelectedShortcuts = new ArrayList<>();
        for (Scene shortcut : mAllShortcuts) {
            boolean match = false;
            for (CacheableApiElement selectedShortcut : mSelectedShortcuts) {
                if (selectedShortcut != null && shortcut.getId().equals(selectedShortcut.getId())) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                mNonSelectedShortcuts.add(shortcut);
            }
        }
        mGridAdapter.setScenes(mNonSelectedShortcuts);
    }

    public final void updateSelectedItem(int loc, Scene shortcut) {
        // The slot is set before recomputing, so the new scene drops out of the grid list.
        mSelectedShortcuts[loc] = shortcut;
        updateNonSelectedShortcuts();
        updateSelectedShortcutDisplay();
    }

    public final void updateSelectedShortcutDisplay() {
        for (int i = 0; i < mSelectedShortcuts.length; i++) {
            Scene scene = mSelectedShortcuts[i];
            // Slot views are found by resource name, shortcut_1 to shortcut_5, so the layout must
            // define those ids for index i to map to shortcut_(i + 1).
            int id = getResources().getIdentifier("shortcut_" + (i + 1), "id", getPackageName());
            FakeGridIconView gridIconView = (FakeGridIconView) mSelectedShortcutsLayout.findViewById(id);
            if (scene != null) {
                int r = Utils.scale(gridIconView.getContext(), 120);
                gridIconView.setIconBackground(DrawableFactory.getCircleDrawable(gridIconView.getContext(), r, R.color.wink_blue));
                gridIconView.setTitle(scene.getName());
                gridIconView.setTitleColorRes(R.color.wink_dark_slate);
                int placeholder = R.drawable.shortcut_default;
                if (scene.getIconId() != null && Icon.getCustomIconsEnabled(gridIconView.getContext())) {
                    String url = Icon.getIconUrlFromProvider(gridIconView.getContext(), scene.getIconId());
                    if (!TextUtils.isEmpty(url)) {
                        gridIconView.setIconUrl(url, placeholder);
                    } else {
                        gridIconView.setIconRes(placeholder);
                    }
                } else {
                    gridIconView.setIconRes(placeholder);
                }

                gridIconView.setTag(scene.getKey());
                gridIconView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's space, so the other slots do
                // not move.
                gridIconView.setVisibility(View.INVISIBLE);
            }
        }
    }

}
