/*
 * Lays out scene shortcuts as a grid inside a sectional list, with mColumns icon cells per row and
 * an optional "add shortcut" cell after the real shortcuts. setShortcuts fills a key-to-scene map
 * and gets the display order from CacheableApiElement.retrieveActiveOrderedKeys. getRowCount,
 * getRowView and configure then map each flat cell index (row * columns + column) onto that order.
 * Tapping a shortcut activates its scene and shows a throbber while the request is pending;
 * tapping the add cell opens ShortcutActivity, and long presses go to an optional listener.
 */
package com.ralrevik.android.wink.core.engine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.shortcut.ShortcutActivity;
import com.ralrevik.android.wink.core.engine.view.BaseIconView;
import com.ralrevik.android.wink.core.engine.view.GridIconView;
import com.ralrevik.android.wink.core.listviewitem.engine.GridViewListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.DrawableFactory;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link Section} implementation that controls the shortcut items for the engine room view.
 */
public class ShortcutSection extends Section implements BaseIconView.IconViewListener {

    public static final Logger log = LoggerFactory.getLogger(ShortcutSection.class);

    public int mColumns = 2;
    public int mSpacing = R.dimen.spacing_xlarge;
    public int mHeader = 0;
    public EngineRoomFragment.ElementLongClickListener mLongClickListener;

    public int mTitleColor = R.color.wink_light_text;
    public boolean mShowAddShortcut = true;

    /**
     * Ids of scenes whose activation request is still pending; configure shows a throbber and the
     * "activating" title for these, and both response callbacks remove the id again.
     */
    public List<String> mActivatingShortcuts = new ArrayList<String>();

    /**
     * Display order of shortcut keys: a grid position indexes this list, and getScene looks the
     * key up in mShortcuts. setShortcuts replaces the whole list.
     */
    public List<String> mActiveOrderedKeys = new ArrayList<String>();
    public Map<String, Scene> mShortcuts = new HashMap<String, Scene>();

    /**
     * Instantiates a new shortcut section.
     *
     * @param context         the context
     * @param columns         the columns
     * @param itemHorizontalSpacing the item spacing
     */
    public ShortcutSection(Context context, int columns, int itemHorizontalSpacing) {
        super(context);
        mColumns = columns;
        mSpacing = itemHorizontalSpacing;
    }

    /**
     * Instantiates a new shortcut section.
     *
     * @param context         the context
     */
    public ShortcutSection(Context context) {
        super(context);
    }

    @Override
    public String getRowViewType(int rowIndex) {
        return "GridViewListViewItem";
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"GridViewListViewItem"};
    }

    @Override
    public int getRowCount() {
        // Cells are the shortcuts plus one for the add cell, rounded up to whole rows; e.g. 3
        // shortcuts with the add cell in 2 columns gives 4 cells and 2 rows, while 4 shortcuts
        // gives 5 cells and 3 rows with one blank cell.
        int size = mShortcuts.size();
        if (mShowAddShortcut) {
            size++;
        }
        int rows = size / mColumns;
        if (size % mColumns != 0) {
            rows++;
        }
        return rows;
    }

    @Override
    public View getRowView(int row, View view, ViewGroup parent) {
        // Only a null view creates a new grid item; a recycled one is reused, and columns and
        // spacing are set again on every bind.
        if (view == null) {
            view = new GridViewListViewItem(mContext);
        }
        ((GridViewListViewItem) view).setColumnsAndSpacing(mColumns, mSpacing);
        for (int i = 0; i < mColumns; i++) {
            // Flat cell index, so in a 2-column grid row 1 covers positions 2 and 3.
            int index = mColumns * row + i;
            configure(((GridViewListViewItem) view).getView(i), index);
        }
        return view;
    }

    public final void configure(GridIconView view, int position) {

        // Binding the position and this listener lets a tap report the flat index back to
        // onGridItemClick.
        view.setPositionAndIconViewListener(position, this);
        view.setTitleColorRes(mTitleColor);
        // Three cases: a real shortcut, the add cell directly after the last shortcut, or a
        // padding cell that fills out the last row.
        if (position < mActiveOrderedKeys.size()) {
            view.setVisibility(View.VISIBLE);
            view.setIconBackground(DrawableFactory.getShortcutDrawable(mContext, 120));

            Scene scene = getScene(position);
            if (mActivatingShortcuts.contains(scene.getId())) {
                view.startThrobber();
                view.setTitle(R.string.activating);
            } else {
                view.stopThrobber();
                view.setTitle(scene.getName());
                int shortcutDefaultResId = R.drawable.shortcut_default;
                String iconId = scene.getIconId();
                // A custom icon is used only when the scene has an icon id and custom icons are
                // enabled; a URL load gets the default drawable as its fallback, and otherwise the
                // default drawable is set directly.
                if (iconId != null && Icon.getCustomIconsEnabled(mContext)) {
                    String iconUrl = Icon.getIconUrl(getContext(), iconId);
                    if (!TextUtils.isEmpty(iconUrl)) {
                        view.setIconUrl(iconUrl, shortcutDefaultResId);
                    }
                } else {
                    view.setIconRes(shortcutDefaultResId);
                }
            }
        } else if (position == mActiveOrderedKeys.size() && mShowAddShortcut) {
            view.setVisibility(View.VISIBLE);
            view.setTitle(R.string.add_shortcut);
            view.setIconRes(R.drawable.er_new_shortcut_button);
            view.setIconBackground(null);
        } else {
            // INVISIBLE rather than GONE keeps the cell's space, so the remaining columns of the
            // last row stay in place.
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View getHeaderView(View view, ViewGroup parent) {
        return mFactory.getHeaderListViewItem(view, mHeader);
    }

    /**
     * Position must be below mActiveOrderedKeys.size(), or List.get throws.
     */
    public final Scene getScene(int position) {
        return mShortcuts.get(mActiveOrderedKeys.get(position));
    }

    @Override
    public void onGridItemClick(int position) {
        if (position < mActiveOrderedKeys.size()) {
            final Scene shortcut = getScene(position);
            // The id is recorded before the request, and the notifyDataSetChanged after activate
            // redraws at once to show the throbber. Each callback clears the id and redraws only
            // while the hosting BaseActivity reports itself present, and mContext must be a
            // BaseActivity for the cast.
            mActivatingShortcuts.add(getScene(position).getId());
            shortcut.activate(mContext, new Scene.ResponseHandler() {
                @Override
                public void onFailure(Throwable t, String response) {
                    if(((BaseActivity)mContext).isPresent()) {
                        String toastOff = mContext.getResources().getString(R.string.failure_general);
                        Utils.showToast(mContext, toastOff);
                        mActivatingShortcuts.remove(shortcut.getId());
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onSuccess(Scene scene) {
                    if(((BaseActivity)mContext).isPresent()) {
                        mActivatingShortcuts.remove(shortcut.getId());
                        notifyDataSetChanged();
                    }
                }
            });
            notifyDataSetChanged();
        } else if (position == mActiveOrderedKeys.size()) {
            // A position equal to the shortcut count is the add cell.
            Intent intent = new Intent(mContext, ShortcutActivity.class);
            mContext.startActivity(intent);
        }
    }

    @Override
    public boolean onGridItemLongClick(int position) {
        if (mLongClickListener != null) {
            if (position < mActiveOrderedKeys.size()) {
                // The listener gets the pressed scene plus every scene in the map. The method
                // returns true only when a listener is set and a real shortcut was pressed.
                List<CacheableApiElement> objects = new ArrayList<CacheableApiElement>();
                objects.addAll(mShortcuts.values());
                mLongClickListener.onElementClicked(getScene(position), objects);
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the header variable to indicate which header to display.
     *
     * @param res the header variable
     */
    public void setHeader(int res) {
        mHeader = res;
    }

    /**
     * Sets the on long click listener.
     *
     * @param listener the new on long click listener
     */
    public void setOnLongClickListener(EngineRoomFragment.ElementLongClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Sets the shortcuts.
     *
     * @param shortcuts the new shortcuts
     */
    public void setShortcuts(List<Scene> shortcuts) {
        // Scenes are keyed by getKey, so for a duplicate key the last one wins; the display order
        // is then fetched again for the "scene" type.
        mShortcuts.clear();
        for (Scene member : shortcuts) {
            mShortcuts.put(member.getKey(), member);
        }
        mActiveOrderedKeys = CacheableApiElement.retrieveActiveOrderedKeys(getContext(), "scene", mShortcuts);
        notifyDataSetChanged();
    }

    public void setTitleColorRes(int titleColor) {
        this.mTitleColor = titleColor;
    }

    /**
     * Takes effect on the next redraw, because notifyDataSetChanged is not called here.
     */
    public void showAddShortcut(boolean show) {
        mShowAddShortcut = show;
    }
}
