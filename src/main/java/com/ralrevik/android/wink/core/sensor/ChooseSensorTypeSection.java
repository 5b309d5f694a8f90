/*
 * Renders one single-choice radio row per category that the device supports, and moves the device
 * between the matching groups when the user picks a row. setWinkDevice must run first, because it
 * builds the category list, the name-to-group map and the initial selection that the row methods
 * read. A click goes through updateCategory, which selects the new row at once and disables every
 * row. It then removes the device from the old group and adds it to the new one as two server
 * updates in a row, and addDeviceToCategory finishes by enabling the rows again.
 */
package com.ralrevik.android.wink.core.sensor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.norrefen.common.sensor.Sensor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChooseSensorTypeSection extends Section {
    public static final Logger log = LoggerFactory.getLogger(ChooseSensorTypeSection.class);
    /**
     * Row order; row i shows mCategories.get(i). Filled by setWinkDevice from the device's
     * supported categories.
     */
    public List<String> mCategories;
    /**
     * Groups keyed by name, so a category with no stored group has no entry here. After each
     * successful server update, the returned group replaces the stored one.
     */
    public HashMap<String, Group> mCategoriesByName;
    /**
     * Drives which radio row is checked. It is set before the server confirms a move and rolled
     * back or cleared on failure.
     */
    public String mSelectedCategory;
    public WinkDevice mWinkDevice;
    /**
     * False while a group update is in flight, so no row can start a second move until the first
     * one ends.
     */
    public boolean mAreRowsEnabled = true;

    public ChooseSensorTypeSection(Context context) {
        super(context);
    }

    /**
     * Adds the device to the local group and pushes it to the server. On success the returned
     * group is persisted and stored, and the selection is confirmed. On failure the selection is
     * cleared to null rather than restored, and the rows are enabled again in both cases.
     */
    public final void addDeviceToCategory(final String category) {
        Group group = mCategoriesByName.get(category);
        group.putMember(new Member(mWinkDevice));
        group.update(mContext, new WinkDevice.ResponseHandler() {
            @Override
            public void onFailure(Throwable error, String message) {
                mAreRowsEnabled = true;
                setSelectedCategory(null);
            }

            @Override
            public void onSuccess(WinkDevice object) {
                // Assumes the section was built with a BaseActivity context. If that activity is
                // no longer present, the result is dropped and nothing here changes.
                if (((BaseActivity) mContext).isPresent()) {
                    object.persist(mContext);
                    mCategoriesByName.put(object.getName(), (Group) object);
                    mAreRowsEnabled = true;
                    setSelectedCategory(category);
                }
            }
        });
    }

    /**
     * Scans in list order and returns the first category whose group holds the device. Categories
     * without a stored group are skipped, and it returns null when no group matches.
     */
    public final String getCurrentCategory() {
        for (String category : mCategories) {
            Group group = mCategoriesByName.get(category);
            if (group != null && group.hasMember(mWinkDevice)) {
                return category;
            }
        }
        return null;
    }

    @Override
    public int getRowCount() {
        // Zero until setWinkDevice has built the map; mCategories is assigned in that same call.
        if (mCategoriesByName != null) {
            return mCategories.size();
        }
        return 0;
    }

    @Override
    public View getRowView(int rowIndex, View convertView, ViewGroup parent) {
        String category = mCategories.get(rowIndex);
        int stringRes = Sensor.getStringResForCategory(category);
        // Sets the check state as each row is drawn, so after notifyDataSetChanged the checked row
        // follows mSelectedCategory.
        setItemChecked(rowIndex, category.equals(mSelectedCategory));
        RadioButtonListViewItem item = mFactory.getRadioButtonListViewItem(convertView, stringRes);
        item.setEnabled(mAreRowsEnabled);
        return item;
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"RadioButtonListViewItem"};
    }

    @Override
    public String getRowViewType(int rowIndex) {
        return "RadioButtonListViewItem";
    }

    @Override
    public int getChoiceMode() {
        return ListView.CHOICE_MODE_SINGLE;
    }

    public String getSelectedCategory() {
        return this.mSelectedCategory;
    }

    @Override
    public boolean isRowEnabled(int rowIndex) {
        return this.mAreRowsEnabled;
    }

    @Override
    public void onItemClick(boolean headerView, int rowIndex) {
        // Passes the current selection as the old category, so clicking the row that is already
        // checked does nothing in updateCategory.
        updateCategory(this.mSelectedCategory, this.mCategories.get(rowIndex));
    }

    public void setSelectedCategory(String selectedCategory) {
        this.mSelectedCategory = selectedCategory;
        notifyDataSetChanged();
    }

    /**
     * A null device leaves all earlier state as it was. Otherwise it loads the groups named by the
     * supported categories, indexes them by name and selects whichever category already holds the
     * device.
     */
    public void setWinkDevice(WinkDevice winkDevice) {
        this.mWinkDevice = winkDevice;
        if (this.mWinkDevice != null) {
            List<Group> groups = Group.retrieveByNames(this.mCategories = this.mWinkDevice.getSupportedCategories(this.mContext));
            this.mCategoriesByName = new HashMap<>();
            Iterator<Group> iterator = groups.iterator();
            while (iterator.hasNext()) {
                Group group = iterator.next();
                this.mCategoriesByName.put(group.getName(), group);
            }
            setSelectedCategory(getCurrentCategory());
            notifyDataSetChanged();
        }
    }

    /**
     * Example: moving from "a" to "b" disables the rows and selects "b", then removes the device
     * from group a and saves it. Only after that succeeds does addDeviceToCategory("b") run; if it
     * fails, "a" is selected again. With a null old category it only adds. A null or unchanged new
     * category skips all of this.
     */
    public final void updateCategory(final String oldCategory, final String newCategory) {
        if (!(newCategory == null || newCategory.equals(oldCategory))) {
            this.mAreRowsEnabled = false;
            setSelectedCategory(newCategory);
            if (oldCategory == null) {
                addDeviceToCategory(newCategory);
            } else {
                Group oldGroup = this.mCategoriesByName.get(oldCategory);
                oldGroup.removeMember(this.mWinkDevice);
                log.debug("oldGroup members: " + oldGroup.members);
                oldGroup.update(this.mContext, new WinkDevice.ResponseHandler() {
                    @Override
                    public void onSuccess(WinkDevice object) {
                        if (((BaseActivity) mContext).isPresent()) {
                            mCategoriesByName.put(object.getName(), (Group) object);
                            object.persist(mContext);
                            addDeviceToCategory(newCategory);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        mAreRowsEnabled = true;
                        setSelectedCategory(oldCategory);
                    }
                });
            }
        }
        // Refreshes rows even when no move started.
        notifyDataSetChanged();
    }
}
