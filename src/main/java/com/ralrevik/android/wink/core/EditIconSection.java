/*
 * Shows a single "choose icon" row for one cached element, picking a fallback drawable and a
 * default icon resource from the element's type string. The row shows the element's icon URL when
 * it has an icon id, and only the defaults otherwise. Tapping the row pushes a ChooseIconFragment
 * through mListener, cast to BaseFragment, and registers this section as its listener so
 * onIconSelected can refresh the adapter. setElement must come before rows are drawn, and
 * setBaseFragmentListener before the row is tapped.
 */
package com.ralrevik.android.wink.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.core.listviewitem.IconSelectableListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.DrawableFactory;

public class EditIconSection extends Section implements ChooseIconFragment.IconSelectedListener {

    public CacheableApiElement mElement;
    public BaseFragmentListener mListener;

    public EditIconSection(Context context) {
        super(context);
    }

    @Override
    public View getHeaderView(View view, ViewGroup viewGroup) {
        return mFactory.getEmptyHeaderListViewItem(view);
    }

    @Override
    public int getRowCount() {
        // Zero rows until setElement supplies an element, one row after.
        return mElement != null ? 1 : 0;
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{
                IconSelectableListViewItem.class.getSimpleName()
        };
    }

    @Override
    public String getRowViewType(int position) {
        return  IconSelectableListViewItem.class.getSimpleName();

    }

    @Override
    public View getRowView(int position, View view, ViewGroup viewGroup) {
        // Scenes fall back to the shortcut drawable at size 120; every other type uses the light
        // icon drawable.
        Drawable def = mElement.getType().equals("scene") ?
                        DrawableFactory.getShortcutDrawable(mContext, 120) : DrawableFactory.getLightIconDrawable(mContext);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChooseIconFragment chooseIconFragment = new ChooseIconFragment();
                chooseIconFragment.setElement(mElement);
                chooseIconFragment.setOnIconSelectedListener(EditIconSection.this);
                ((BaseFragment)mListener).pushFragment(chooseIconFragment);
            }
        };

        // Resource id 0 stays for any type not matched below, such as a type of "lock".
        int defaultIcon = 0;
        if ("scene".equals(mElement.getType())) {
            defaultIcon =  R.drawable.shortcut_default;
        } else if ("light_bulb".equals(mElement.getType()) || "binary_switch".equals(mElement.getType())) {
            defaultIcon = R.drawable.light_default;
        } else if ("group".equals(mElement.getType())) {
            defaultIcon = R.drawable.light_group;
        } else if ("robot".equals(mElement.getType())) {
            defaultIcon = R.drawable.robot;
        }
        // With a null icon id no URL is looked up, and the overload without a URL is used below.
        String iconUrl = mElement.getIconId() != null ? Icon.getIconUrl(mContext, mElement.getIconId()) : null;
        IconSelectableListViewItem iconSelectableListViewItem;
        if (iconUrl != null) {
            iconSelectableListViewItem = mFactory.getIconSelectableListViewItem(view, iconUrl, defaultIcon, def, clickListener);
        } else {
            iconSelectableListViewItem = mFactory.getIconSelectableListViewItem(view, defaultIcon, def, clickListener);
        }

        iconSelectableListViewItem.setTitle(getString(R.string.choose_icon));
        iconSelectableListViewItem.setTitleColorRes(R.color.wink_med_slate);
        return iconSelectableListViewItem;
    }

    public void setElement(CacheableApiElement element) {
        this.mElement = element;
        notifyDataSetChanged();
    }

    @Override
    public void onIconSelected() {
        // mAdapter may be unset while the section is not attached, and the refresh is skipped
        // then.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setBaseFragmentListener(BaseFragmentListener listener) {
        this.mListener = listener;
    }
}
