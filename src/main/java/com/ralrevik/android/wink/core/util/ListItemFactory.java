package com.ralrevik.android.wink.core.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.ButtonListViewItem;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.listviewitem.ConditionPickerListViewItem;
import com.ralrevik.android.wink.core.listviewitem.EditTextListViewItem;
import com.ralrevik.android.wink.core.listviewitem.EventListViewItem;
import com.ralrevik.android.wink.core.listviewitem.FakeEditTextListViewItem;
import com.ralrevik.android.wink.core.listviewitem.HeaderListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconSelectableListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextSwitchDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.MultiIconTextListViewItem;
import com.ralrevik.android.wink.core.listviewitem.NumberPickerListViewItem;
import com.ralrevik.android.wink.core.listviewitem.ProvisioningErrorStateListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SliderViewListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;
import com.ralrevik.android.wink.core.listviewitem.TimerListViewItem;
import com.ralrevik.android.wink.core.ui.ProvisioningErrorFragment;
import com.ralrevik.android.wink.core.ui.SliderView;
import com.ralrevik.android.wink.core.ui.WinkCheckBox;

import net.simonvt.numberpicker.NumberPicker;

/**
 * Factory class for Listview Item types
 */
public class ListItemFactory {

    /**
     * Every factory method follows one rule: it reuses the passed view only when it already has
     * the requested item type, and otherwise builds a new one. A reused item keeps whatever an
     * earlier bind left on it, so each method resets every field it owns, passing null or 0 where
     * the caller gave nothing. This context creates new items and resolves every resource id for
     * as long as the factory lives.
     */
    public Context mContext;

    public ListItemFactory(Context context) {
        mContext = context;
    }

    /**
     * Similar to getTextListViewItem but takes a resource id rather than a string
     *
     * @param listView
     * @param textResId
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getTextListViewItem(View listView, int textResId) {
        // textResId must be a valid string id, since getString throws for 0 or an unknown id.
        return getTextListViewItem(listView, mContext.getResources().getString(textResId));
    }

    /**
     * Similar to getIconTextListViewItem but with no icon
     *
     * @param listView
     * @param text
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getTextListViewItem(View listView, CharSequence text) {
        // Icon id 0 means no icon; the default colors and size come from the three-argument
        // overload.
        return getIconTextListViewItem(listView, text, 0);
    }

    /**
     * Returns a list item with a title from a resource id, no icon and the given text color
     *
     * @param view           existing listview or null
     * @param textResId      title text resource id
     * @param textColorResId text color
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getTextListViewItem(View view, int textResId, int textColorResId) {
        // textResId must be valid. Icon and icon color are 0, and a 0 text color leaves a reused
        // item's title color unchanged.
        return getIconTextListViewItem(view, mContext.getResources().getString(textResId), 0, 0, textColorResId, R.dimen.regular_text_size);
    }

    /**
     * Returns a list item with a title and icon with default font, color and size information
     *
     * @param view      existing listview or null
     * @param text      title information
     * @param iconResId icon resource id
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getIconTextListViewItem(View view, CharSequence text, int iconResId) {

        // default values
        int iconColorResId = R.color.wink_dark_slate;
        int textColorResId = R.color.wink_dark_slate;
        int textSizeResId = R.dimen.regular_text_size;

        return getIconTextListViewItem(view, text, iconResId, iconColorResId, textColorResId, textSizeResId);
    }

    /**
     * Returns a list item with a title and colored icon with default font information
     *
     * @param view           existing listview or null
     * @param text           title information
     * @param iconResId      icon resource id
     * @param iconColorResId icon color
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getIconTextListViewItem(View view, CharSequence text, int iconResId, int iconColorResId) {
        return getIconTextListViewItem(view, text, iconResId, iconColorResId, R.color.wink_dark_slate, R.dimen.regular_text_size);
    }

    /**
     * Returns a list item with a title and icon with font color and text size information
     *
     * @param view             existing listview or null
     * @param text             title text information
     * @param iconResId        icon resource id
     * @param iconColorResId   icon color
     * @param textColorResId   text color
     * @param textSizeResId    text size
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getIconTextListViewItem(View view, CharSequence text, int iconResId, int iconColorResId, int textColorResId, int textSizeResId){
        IconTextDetailListViewItem listItem;
        // A null view also fails the instanceof test, so null and wrongly typed views both get a
        // fresh item with the horizontal layout.
        if(view==null || !(view instanceof IconTextDetailListViewItem)){
            listItem = new IconTextDetailListViewItem(mContext, R.layout.listview_item_icon_text_detail_horiz);
        }
        else{
            listItem = (IconTextDetailListViewItem)view;
        }

        listItem.setTitle(text);
        // Gravity and line spacing are reset each time because other callers of a shared item type
        // may have changed them.
        listItem.setTitleGravity(Gravity.START);
        listItem.setTitleLineSpacingMultiplier(1.0f);

        // Cleared on every bind so a subtitle left by an earlier use of a recycled item does not
        // reappear.
        listItem.setSubtitle(null);
        listItem.setIcon(iconResId);
        listItem.setIconColorRes(iconColorResId);

        // A text color of 0 skips the call, so a reused item keeps the title color from its
        // previous bind.
        if(textColorResId != 0){
            listItem.setTitleColor(mContext.getResources().getColor(textColorResId));
        }
        // The size is passed as a dimension resource id, not a pixel or sp value.
        listItem.setTitleTextSize(textSizeResId);
        listItem.setBackground(R.drawable.listview_item_background);

        return listItem;
    }

    /**
     * Returns a list item with an icon loaded from a url
     *
     * @param view         existing listview or null
     * @param iconUrl      url of image that should be displayed
     * @return IconListViewItem
     */
    public IconListViewItem getIconListViewItem(View view, String iconUrl, int width, int height) {
        // Resource id and color are 0 and rounding is off, because the non-null url takes the url
        // branch.
        return getIconListViewItem(view, 0, 0, false, iconUrl, width, height);
    }

    /**
     * Returns a list item with an icon and no icon color
     *
     * @param view        existing listview or null
     * @param iconResId   icon resource id
     * @return IconListViewItem
     */
    public IconListViewItem getIconListViewItem(View view, int iconResId) {
        return getIconListViewItem(view, iconResId, 0);
    }

    /**
     * Returns a list item with an icon
     *
     * @param view        existing listview or null
     * @param iconResId   icon resource id
     * @param iconColorResId icon color resource id
     * @return IconListViewItem
     */
    public IconListViewItem getIconListViewItem(View view, int iconResId, int iconColorResId) {
        // The url is null, so the resource id, color and rounding branch is taken.
        return getIconListViewItem(view, iconResId, iconColorResId, false, null, 0, 0);
    }

    /**
     * Returns a list item with an icon; the url, when given, takes precedence over the resource id
     *
     * @param view        existing listview or null
     * @param iconResId   icon resource id
     * @param iconColorResId icon color resource id
     * @param isRounded
     * @return IconListViewItem
     */
    public IconListViewItem getIconListViewItem(View view, int iconResId, int iconColorResId, boolean isRounded, String iconUrl, int width, int height) {
        IconListViewItem iconListViewItem = (view != null && view instanceof IconListViewItem) ? (IconListViewItem) view : new IconListViewItem(mContext);
        // A non-null url wins over the resource id. In that case the rounding flag and icon color
        // are not applied, and the resource id is ignored.
        if (iconUrl != null) {
            iconListViewItem.setIconUrl(iconUrl, width, height);
        } else {
            iconListViewItem.setIconRounded(iconResId, isRounded);
            iconListViewItem.setIconColor(iconColorResId);
        }

        return iconListViewItem;
    }

    /**
     * Returns a list item with a title and 2 icons
     *
     * @param listView         existing listview or null
     * @param title            title text information
     * @param startIconResId   left icon resource id
     * @param endIconResId     right icon resource id
     * @param iconColorResId   icon color
     * @return MultiIconTextListViewItem
     */
    public MultiIconTextListViewItem getMultiIconTextListViewItem(View listView, String title, int startIconResId, int endIconResId, int iconColorResId) {
        // Reused only when it is already a MultiIconTextListViewItem. The single color id is
        // passed to setColor and is shared by both icons.
        MultiIconTextListViewItem listItem = (listView != null && listView instanceof MultiIconTextListViewItem) ? (MultiIconTextListViewItem) listView : new MultiIconTextListViewItem(mContext);

        listItem.setTitle(title);
        listItem.setColor(iconColorResId);
        listItem.setStartIcon(startIconResId);
        listItem.setEndIcon(endIconResId);

        return listItem;
    }

    /**
     * Returns a list item with a title, subtitle and icon using the large layout
     *
     * @param view             existing listview or null
     * @param title            title text information
     * @param subtitle         subtitle text
     * @param iconResId        icon resource id
     * @param iconColorResId   icon color
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getLargeIconDetailTextListViewItem(View view, String title, String subtitle, int iconResId, int iconColorResId) {
        // The large layout only takes effect when a new item is built. Any
        // IconTextDetailListViewItem passed in is reused with the layout it was first inflated
        // with, even if that was the horizontal one.
        return getIconDetailTextListViewItem(
                view == null || !(view instanceof IconTextDetailListViewItem) ?
                        new IconTextDetailListViewItem(mContext, R.layout.listview_item_icon_text_detail_large) :
                        view, title, subtitle, null, null, iconResId, iconColorResId);
    }

    /**
     * Returns a list item with a title, subtitle and icon, uses default colors and font sizes
     *
     * @param view             existing listview or null
     * @param title            title text
     * @param subtitle         subtitle text
     * @param iconResId        icon resource id
     * @param iconColorResId   icon color
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getIconDetailTextListViewItem(View view, String title, String subtitle, int iconResId, int iconColorResId) {
        // default values
        int listLayoutResId = R.layout.listview_item_icon_text_detail_horiz;
        int textColorResId = R.color.wink_dark_slate;
        String rightText = null;
        int subtitleColorResId = 0;
        // These arguments bind to the ten-argument overload by position. rightText therefore lands
        // in the graySubtitle slot, and a subtitle color of 0 is passed on unchanged.
        return getIconDetailTextListViewItem(view, listLayoutResId, title, textColorResId, subtitle, subtitleColorResId, rightText, iconResId, iconColorResId, false);
    }

    /**
     * Returns a list item with a title, colored subtitle and icon
     *
     * @param view               existing listview or null
     * @param title              title text
     * @param subtitle           subtitle text
     * @param subtitleColorResId subtitle color
     * @param iconResId          icon resource id
     * @param iconColorResId     icon color
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getIconDetailTextListViewItem(View view, String title, String subtitle, int subtitleColorResId, int iconResId, int iconColorResId) {
        return getIconDetailTextListViewItem(view, R.layout.listview_item_icon_text_detail_horiz, title, R.color.wink_dark_slate, subtitle, subtitleColorResId, null, iconResId, iconColorResId, false);
    }

    /**
     * Returns a list item with a title, subtitle and icon
     *
     * @param view             existing listview or null
     * @param title            title text
     * @param subtitle         subtitle text
     * @param subtitleRightText right text
     * @param graySubtitle     subtitle text (displayed in a lighter gray than subtitle)
     * @param iconResId        icon resource id
     * @param iconColorResId   icon color
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getIconDetailTextListViewItem(View view, String title, String subtitle, String subtitleRightText, String graySubtitle, int iconResId, int iconColorResId) {
        IconTextDetailListViewItem iconDetailTextListViewItem;
        if (view == null || !(view instanceof IconTextDetailListViewItem)) {
            // The vert4 layout applies only to new items. This overload does not set the title
            // color, background or title size, so a reused item keeps those from its previous
            // bind.
            iconDetailTextListViewItem = new IconTextDetailListViewItem(mContext, R.layout.listview_item_icon_text_detail_vert4);
        } else {
            iconDetailTextListViewItem = (IconTextDetailListViewItem) view;
        }

        iconDetailTextListViewItem.setTitle(title);
        iconDetailTextListViewItem.setSubtitle(subtitle);
        // The value named subtitleRightText is shown through setTitleRight.
        iconDetailTextListViewItem.setTitleRight(subtitleRightText);
        iconDetailTextListViewItem.setGraySubtitle(graySubtitle);
        iconDetailTextListViewItem.setIconColorRes(iconColorResId);
        iconDetailTextListViewItem.setIcon(iconResId);
        // Line spacing is reset to 1 because other binds of the same item type may have changed
        // it.
        iconDetailTextListViewItem.setTitleLineSpacingMultiplier(1);

        return iconDetailTextListViewItem;
    }

    /**
     * Returns a list item with a title, subtitle and icon, uses default colors and font sizes
     *
     * @param view             existing listview or null
     * @param title            title text
     * @param subtitle         subtitle text
     * @param graySubtitle     subtitle text that has a lighter color than subtitle
     * @param iconResId        icon resource id
     * @param iconColorResId   icon color
     * @param allCaps          whether all caps or not
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getIconDetailTextListViewItem(View view, String title, String subtitle, String graySubtitle, int iconResId, int iconColorResId, boolean allCaps) {
        // This resolves to the eight-argument overload because a String follows the title. The
        // similar overload at 364 takes an int subtitle color in that position, so swapping the
        // argument types silently selects a different method and layout chain.
        return getIconDetailTextListViewItem(view, R.layout.listview_item_icon_text_detail_vert, title, subtitle, graySubtitle, iconResId, iconColorResId, allCaps);
    }

    /**
     * Returns a list item with a title, subtitle and icon
     *
     * @param view             existing listview or null
     * @param layoutResId      parent layout resource id
     * @param title            title text
     * @param subtitle         subtitle text
     * @param graySubtitle     subtitle text that has a lighter color than subtitle
     * @param iconResId        icon resource id
     * @param iconColorResId   icon color
     * @param allCaps          whether all caps or not
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getIconDetailTextListViewItem(View view, int layoutResId, String title, String subtitle, String graySubtitle, int iconResId, int iconColorResId, boolean allCaps) {
        // default values
        int textColorResId = R.color.wink_dark_slate;
        int detailColorResId = R.color.wink_light_slate;
        return getIconDetailTextListViewItem(view, layoutResId, title, textColorResId, subtitle, detailColorResId, graySubtitle, iconResId, iconColorResId, allCaps);
    }

    /**
     * Returns a list item with a title, subtitle and icon, uses default colors and font sizes
     *
     * @param view                existing listview or null
     * @param title               title text
     * @param subtitleColorResId  sets color of subtitle
     * @param subtitle            subtitle text
     * @param graySubtitle        subtitle text that has a lighter color than subtitle
     * @param iconResId           icon resource id
     * @param iconColorResId      icon color
     * @param allCaps             whether all caps or not
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getIconDetailTextListViewItem(View view, String title, int subtitleColorResId, String subtitle, String graySubtitle, int iconResId, int iconColorResId, boolean allCaps) {
        // default values
        int listLayoutResId = R.layout.listview_item_icon_text_detail_vert;
        // This resolves to the nine-argument overload because an int subtitle color follows the
        // title. That overload forwards it as the subtitle color and adds the default title color.
        return getIconDetailTextListViewItem(view, listLayoutResId, title, subtitleColorResId, subtitle, graySubtitle, iconResId, iconColorResId, allCaps);
    }

    /**
     * Returns a list item with a title, subtitle and icon
     *
     * @param view               existing listview or null
     * @param layoutResId        parent layout resource id
     * @param title              title text
     * @param subtitleColorResId sets color of subtitle
     * @param subtitle           subtitle text
     * @param graySubtitle       subtitle text that has a lighter color than subtitle
     * @param iconResId          icon resource id
     * @param iconColorResId     icon color
     * @param allCaps            whether all caps or not
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getIconDetailTextListViewItem(View view, int layoutResId, String title, int subtitleColorResId, String subtitle, String graySubtitle, int iconResId, int iconColorResId, boolean allCaps) {
        // default values
        int textColorResId = R.color.wink_dark_slate;
        return getIconDetailTextListViewItem(view, layoutResId, title, textColorResId, subtitle, subtitleColorResId, graySubtitle, iconResId, iconColorResId, allCaps);
    }

    /**
     * Returns a list item with a title and text in between 2 icons
     *
     * @param view         existing listview or null
     * @param leftIconResId  left icon resource id
     * @param leftIconColorResId left icon color
     * @param rightIconResId  right icon resource id
     * @param rightIconColorResId right icon color
     * @param text         center text
     * @return IconTextIconListViewItem
     */
    public IconTextIconListViewItem getIconTextIconListViewItem(View view, int leftIconResId, int leftIconColorResId, String text, int rightIconResId, int rightIconColorResId) {
        return getIconTextIconListViewItem(view, leftIconResId, leftIconColorResId, text, rightIconResId, rightIconColorResId, null);
    }

    /**
     * Returns a list item with a title and text in between 2 icons
     *
     * @param view         existing listview or null
     * @param iconResId    left icon resource id
     * @param iconColorResId left icon color
     * @param title        center text
     * @param rightIconResId  right icon resource id
     * @param rightIconColorResId right icon color
     * @param listener     click listener for the right icon
     * @return IconTextIconListViewItem
     */
    public IconTextIconListViewItem getIconTextIconListViewItem(View view, int iconResId, int iconColorResId, String title, int rightIconResId, int rightIconColorResId, View.OnClickListener listener) {
        // A null subtitle clears any subtitle left on a reused item.
        return getIconTextIconListViewItem(view, iconResId, iconColorResId, title, null, rightIconResId, rightIconColorResId, listener);
    }

    /**
     * Returns a list item with a title and subtitle in between 2 icons
     *
     * @param view         existing listview or null
     * @param iconResId    left icon resource id
     * @param iconColorResId left icon color
     * @param title        center text
     * @param subtitle     subtitle text
     * @param rightIconResId  right icon resource id
     * @param rightIconColorResId right icon color
     * @param listener     click listener for the right icon
     * @return IconTextIconListViewItem
     */
    public IconTextIconListViewItem getIconTextIconListViewItem(View view, int iconResId, int iconColorResId, String title, String subtitle, int rightIconResId, int rightIconColorResId, View.OnClickListener listener) {
        IconTextIconListViewItem iconTextIconListViewItem = (view != null && view instanceof IconTextIconListViewItem) ? (IconTextIconListViewItem) view : new IconTextIconListViewItem(mContext);
        iconTextIconListViewItem.setTitle(title);
        iconTextIconListViewItem.setSubtitle(subtitle);
        iconTextIconListViewItem.setIconColor(iconColorResId);
        iconTextIconListViewItem.setIcon(iconResId);
        iconTextIconListViewItem.setRightIcon(rightIconResId);
        iconTextIconListViewItem.setRightIconColor(rightIconColorResId);
        iconTextIconListViewItem.setRightIconClickListener(listener);
        // Clears right text from a previous bind, since none of these overloads take one.
        iconTextIconListViewItem.setRightText(null);

        return iconTextIconListViewItem;
    }

    /**
     * Returns a list item with a title and text in between left icon and large image
     *
     * @param view              existing listview or null
     * @param leftIconResId     left icon resource id
     * @param leftIconColorResId left icon color
     * @param title             center text
     * @param rightIconResId     image url
     * @param isRounded
     * @param listener
     * @return IconTextIconListViewItem
     */
    public IconTextIconListViewItem getIconTextImageListViewItem(View view, int leftIconResId, int leftIconColorResId, String title, String subtitle, String rightIconUrl, boolean isRounded, View.OnClickListener listener) {
        // The image layout applies only to a newly built item. A reused IconTextIconListViewItem
        // keeps its original layout. The String named rightIconResId is passed as a url to
        // setRightIconUrl.
        IconTextIconListViewItem iconTextIconListViewItem = (view != null && view instanceof IconTextIconListViewItem) ? (IconTextIconListViewItem) view : new IconTextIconListViewItem(mContext, R.layout.listview_item_icon_text_image);
        iconTextIconListViewItem.setTitle(title);
        iconTextIconListViewItem.setSubtitle(subtitle);
        iconTextIconListViewItem.setIcon(leftIconResId);
        iconTextIconListViewItem.setIconColor(leftIconColorResId);
        iconTextIconListViewItem.setRightIconUrl(rightIconUrl, isRounded);
        // A null listener clears any right icon click listener from a previous bind.
        iconTextIconListViewItem.setRightIconClickListener(listener);

        return iconTextIconListViewItem;
    }

    /**
     * Returns a list item with a title and associated checkbox on the right
     *
     * @param view     existing listview or null
     * @param text     title text
     * @return CheckBoxListViewItem
     */
    public CheckBoxListViewItem getCheckBoxListViewItem(View view, String text) {
        return getCheckBoxListViewItem(view, text, null);
    }

    /**
     * Returns a list item with a title and associated checkbox on the right
     *
     * @param view     existing listview or null
     * @param text     title text
     * @param subtitle subtitle text
     * @return CheckBoxListViewItem
     */
    public CheckBoxListViewItem getCheckBoxListViewItem(View view, String text, String subtitle) {
        CheckBoxListViewItem listItem = (view == null || !(view instanceof CheckBoxListViewItem)) ? new CheckBoxListViewItem(mContext) : (CheckBoxListViewItem) view;
        listItem.setTitle(text);
        listItem.setSubtitle(subtitle);
        // The round style is reapplied on every bind rather than only at construction.
        listItem.setCheckBoxStyle(WinkCheckBox.CheckBoxStyle.ROUND);

        return listItem;
    }

    /**
     * Returns a list item with a toggle switch and a title+subtitle
     *
     * @param view            existing listview or null
     * @param title           title text
     * @param subtitle        subtitle text
     * @param toggleText      text to display on toggle
     * @param checked         whether toggle is checked
     * @param onCheckedListener listener for handling change events
     * @return SwitchListViewItem
     */
    public SwitchListViewItem getSwitchListViewItem(View view, String title, String subtitle, String toggleText, boolean checked, CompoundButton.OnCheckedChangeListener onCheckedListener) {
        SwitchListViewItem listItem = (view == null || !(view instanceof SwitchListViewItem)) ? new SwitchListViewItem(mContext) : (SwitchListViewItem) view;
        // detach the old listener so setting the state doesn't notify it
        listItem.setOnCheckedChangeListener(null);
        listItem.setTitle(title);
        listItem.setSubTitle(subtitle);
        listItem.setToggleText(toggleText);
        // Must stay before the listener attach below, for the reason given above.
        listItem.setChecked(checked);
        listItem.setOnCheckedChangeListener(onCheckedListener);

        return listItem;
    }

    /**
     * Returns a list item with a toggle switch and a title+subtitle, without toggle text
     *
     * @param view            existing listview or null
     * @param title           title text
     * @param subtitle        subtitle text
     * @param checked         whether toggle is checked
     * @param onCheckedListener listener for handling change events
     * @return SwitchListViewItem
     */
    public SwitchListViewItem getSwitchListViewItem(View view, String title, String subtitle, boolean checked, CompoundButton.OnCheckedChangeListener onCheckedListener) {
        return getSwitchListViewItem(view, title, subtitle, null, checked, onCheckedListener);
    }

    /**
     * Returns a list item with a toggle switch and a title
     *
     * @param view            existing listview or null
     * @param title           title text
     * @param checked         whether toggle is checked
     * @param onCheckedListener listener for handling change events
     * @return SwitchListViewItem
     */
    public SwitchListViewItem getSwitchListViewItem(View view, String title, boolean checked, CompoundButton.OnCheckedChangeListener onCheckedListener) {
        // A null subtitle and null toggle text clear both on a reused switch item.
        return getSwitchListViewItem(view, title, null, checked, onCheckedListener);
    }

    /**
     * Returns IconTextSwitchDetailListViewItem object
     *
     * @param view                 existing listview or null
     * @param text                 title text
     * @param textColorResId       resource id for title text color
     * @param detailText           second line of text
     * @param detailTextColorResId resource id for second line text color
     * @param detailTag            gray subtitle text
     * @param iconId               resource id for icon
     * @param iconColorResId       color of icon
     * @return IconTextSwitchDetailListViewItem
     */
    public IconTextSwitchDetailListViewItem getIconDetailTextSwitchListViewItem(View view, String text, int textColorResId, String detailText, int detailTextColorResId, String detailTag, int iconId, int iconColorResId) {
        IconTextSwitchDetailListViewItem iconDetailTextSwitchListViewItem = view == null || !(view instanceof IconTextSwitchDetailListViewItem) ? new IconTextSwitchDetailListViewItem(mContext) : (IconTextSwitchDetailListViewItem) view;
        iconDetailTextSwitchListViewItem.setTitle(text);
        // textColorResId must be a real color id. Resources.getColor throws
        // Resources.NotFoundException for 0 or any missing id.
        iconDetailTextSwitchListViewItem.setTitleColor(mContext.getResources().getColor(textColorResId));
        iconDetailTextSwitchListViewItem.setSubtitle(detailText);
        iconDetailTextSwitchListViewItem.setSubtitleColorRes(detailTextColorResId);
        iconDetailTextSwitchListViewItem.setGraySubtitle(detailTag);
        iconDetailTextSwitchListViewItem.setIconColorRes(iconColorResId);
        iconDetailTextSwitchListViewItem.setIcon(iconId);
        // Always false here, which resets all caps on a reused item.
        iconDetailTextSwitchListViewItem.setAllCaps(false);
        iconDetailTextSwitchListViewItem.setBackground(R.drawable.listview_item_background);

        iconDetailTextSwitchListViewItem.setIconBackground(null);
        iconDetailTextSwitchListViewItem.setTitleLineSpacingMultiplier(1);
        return iconDetailTextSwitchListViewItem;
    }

    /**
     * Empty header with no text
     *
     * @param view              existing listview or null
     * @return HeaderListViewItem
     */
    public HeaderListViewItem getEmptyHeaderListViewItem(View view) {
        // Routed through the resource-id overload, where 0 becomes a null title.
        return getHeaderListViewItem(view, 0);
    }

    /**
     * Returns a header list item with the given text
     *
     * @param view     existing listview or null
     * @param text     header text
     * @return HeaderListViewItem
     */
    public HeaderListViewItem getHeaderListViewItem(View view, String text) {
        // Zeros and a null listener clear the icon, button and right button text on a reused
        // header.
        return getHeaderListViewItem(view, text, 0, 0, 0, 0, 0, null);
    }

    /**
     * Returns a header list item with text from a resource id, or no text when it is 0
     *
     * @param view       existing listview or null
     * @param textResId  resource id of header text
     * @return HeaderListViewItem
     */
    public HeaderListViewItem getHeaderListViewItem(View view, int textResId) {
        // 0 means no text. The check avoids getString(0), which throws
        // Resources.NotFoundException.
        return getHeaderListViewItem(view, textResId == 0 ? null : mContext.getResources().getString(textResId));
    }

    /**
     * Returns a header list item with text from a resource id and an icon
     *
     * @param view           existing listview or null
     * @param textResId      resource id of header text, or 0 for no text
     * @param iconResId      icon resource id
     * @param iconColorResId icon color
     * @return HeaderListViewItem
     */
    public HeaderListViewItem getHeaderListViewItem(View view, int textResId, int iconResId, int iconColorResId) {
        // Same 0-means-no-text rule as the single-id overload, with the icon passed through.
        return getHeaderListViewItem(view, textResId == 0 ? null : mContext.getResources().getString(textResId), iconResId, iconColorResId);
    }

    /**
     * Returns a header list item with text and an icon
     *
     * @param view           existing listview or null
     * @param text           header text
     * @param iconResId      icon resource id
     * @param iconColorResId icon color
     * @return HeaderListViewItem
     */
    public HeaderListViewItem getHeaderListViewItem(View view, String text, int iconResId, int iconColorResId) {
        return getHeaderListViewItem(view, text, iconResId, iconColorResId, 0, 0, 0, null);
    }

    /**
     * Returns a header list item with text and a button
     *
     * @param view             existing listview or null
     * @param text             header text
     * @param buttonResId      button resource id
     * @param buttonColorResId button color
     * @param listener         button click listener
     * @return HeaderListViewItem
     */
    public HeaderListViewItem getHeaderListViewItem(View view, String text, int buttonResId, int buttonColorResId, View.OnClickListener listener) {
        return getHeaderListViewItem(view, text, 0, 0, buttonResId, buttonColorResId, 0, listener);
    }

    /**
     * Returns a header list item with text, icon, button and right button text
     *
     * @param view                 existing listview or null
     * @param text                 header text
     * @param iconResId            icon resource id
     * @param iconColorResId       icon color
     * @param buttonResId          button resource id
     * @param buttonColorResId     button color
     * @param rightButtonTextResId resource id of the right button text
     * @param listener             click listener for both buttons
     * @return HeaderListViewItem
     */
    public HeaderListViewItem getHeaderListViewItem(View view, CharSequence text, int iconResId, int iconColorResId, int buttonResId, int buttonColorResId, int rightButtonTextResId, View.OnClickListener listener) {
        HeaderListViewItem headerListViewItem = (view != null && view instanceof HeaderListViewItem) ? (HeaderListViewItem) view : new HeaderListViewItem(mContext);
        headerListViewItem.setIconRes(iconResId);
        headerListViewItem.setIconColor(iconColorResId);
        // The button listener is cleared before the button resource and color are set, and the
        // caller's listener is attached only afterwards. The same listener is also installed on
        // the right button below.
        headerListViewItem.setButtonOnClickListener(null);
        headerListViewItem.setButtonRes(buttonResId);
        headerListViewItem.setButtonColor(buttonColorResId);
        headerListViewItem.setButtonOnClickListener(listener);
        headerListViewItem.setTitle(text);
        headerListViewItem.setRightButtonText(rightButtonTextResId);
        // One listener serves both buttons, so it cannot tell them apart except by the View it
        // receives.
        headerListViewItem.setRightButtonOnClickListener(listener);
        return headerListViewItem;
    }

    public HeaderListViewItem getShortHeaderListViewItem(View view) {
        // Starts from an empty-text header. configureEmpty is applied on top and is not undone by
        // the plain header methods.
        HeaderListViewItem headerListViewItem = getHeaderListViewItem(view, 0);
        headerListViewItem.configureEmpty();
        return headerListViewItem;
    }

    /**
     * Returns list item view that displays a timer
     *
     * @param view
     * @param timeLeft       current timer length to display
     * @param listener       callback that is notified of interval changes
     *
     * @return TimerListViewItem
     */
    public TimerListViewItem getTimerListViewItem(View view, long timeLeft, TimerListViewItem.OnIntervalChangedListener listener) {
        TimerListViewItem listItem;
        // Reused only when the view is already a TimerListViewItem. The interval is applied before
        // the new listener is attached.
        listItem = view == null || !(view instanceof TimerListViewItem) ? new TimerListViewItem(mContext) : (TimerListViewItem) view;
        listItem.setInterval(timeLeft);
        listItem.setOnIntervalChangeListener(listener);

        return listItem;
    }

    public NumberPickerListViewItem getNumberPickerListViewItem(View view, int currentValue, int min, int max, NumberPicker.Formatter formatter) {
        NumberPickerListViewItem numberPickerListViewItem;

        if (view == null || !(view instanceof NumberPickerListViewItem)) {
            numberPickerListViewItem = new NumberPickerListViewItem(mContext);
        } else {
            numberPickerListViewItem = (NumberPickerListViewItem) view;
        }

        // The formatter is set first so the range and value below are shown with it.
        numberPickerListViewItem.setFormatter(formatter);
        numberPickerListViewItem.setMinValue(min);
        numberPickerListViewItem.setMaxValue(max);
        // Editing is turned off on every bind, including on reused items.
        numberPickerListViewItem.setEditable(false);
        // The value is set after the new min and max, so it is applied against this bind's range
        // rather than the range left by a recycled item.
        numberPickerListViewItem.setValue(currentValue);

        return numberPickerListViewItem;
    }

    /**
     * Returns a list item with a title, subtitle and icon
     *
     * @param view             existing listview or null
     * @param layoutResId      parent layout resource id
     * @param title            title text
     * @param textColorResID   sets color of title text
     * @param subtitle         subtitle text
     * @param subTitleColorId  subtitle color
     * @param graySubtitle     subtitle text that has a lighter color than subtitle
     * @param iconResId        icon resource id
     * @param iconColorResId   icon color
     * @param allCaps          whether all caps or not; also selects the large title size
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getIconDetailTextListViewItem(View view, int layoutResId, String title, int textColorResID, String subtitle,
                                                                    int subTitleColorId, String graySubtitle, int iconResId, int iconColorResId,
                                                                    boolean allCaps) {

        IconTextDetailListViewItem iconDetailTextListViewItem = ((view == null || !(view instanceof IconTextDetailListViewItem)) ?
                new IconTextDetailListViewItem(mContext, layoutResId) : (IconTextDetailListViewItem) view);
        iconDetailTextListViewItem.setTitle(title);
        // textColorResID must be a valid color id. Unlike the check at 145, there is no guard for
        // 0 here, and getColor throws for an unknown id.
        iconDetailTextListViewItem.setTitleColor(mContext.getResources().getColor(textColorResID));
        iconDetailTextListViewItem.setSubtitle(subtitle);
        iconDetailTextListViewItem.setSubtitleColorRes(subTitleColorId);
        iconDetailTextListViewItem.setGraySubtitle(graySubtitle);
        iconDetailTextListViewItem.setIconColorRes(iconColorResId);
        iconDetailTextListViewItem.setIcon(iconResId);
        iconDetailTextListViewItem.setAllCaps(allCaps);
        iconDetailTextListViewItem.setBackground(R.drawable.listview_item_background);

        // Clears any icon background left by a previous bind of a reused item.
        iconDetailTextListViewItem.setIconBackground(null);
        iconDetailTextListViewItem.setTitleLineSpacingMultiplier(1);
        // allCaps also chooses the title size: large when true, medium when false. The size is
        // reset on every bind, so it never carries over from a recycled item.
        if (allCaps)
            iconDetailTextListViewItem.setTitleTextSize(R.dimen.large_text_size);
        else iconDetailTextListViewItem.setTitleTextSize(R.dimen.medium_text_size);

        return iconDetailTextListViewItem;
    }

    /**
     * Returns a list item with a title and gray subtitle from resource ids, using the header icon layout
     *
     * @param view              existing listview or null
     * @param titleResId        title text resource id
     * @param graySubtitleResId gray subtitle text resource id
     * @param iconResId         icon resource id
     * @param iconColorResId    icon color
     * @return IconTextDetailListViewItem
     */
    public IconTextDetailListViewItem getIconDetailTextListViewItem(View view, int titleResId, int graySubtitleResId, int iconResId, int iconColorResId) {
        // Both resource ids must be valid, because getString throws for 0 or an unknown id. The
        // header-icon layout applies only to a new item. The subtitle is cleared and its color is
        // passed as 0.
        return getIconDetailTextListViewItem(view, R.layout.listview_item_icon_text_detail_with_header_icon, mContext.getString(titleResId), R.color.wink_dark_slate, null, 0, mContext.getString(graySubtitleResId), iconResId, iconColorResId, false);
    }

    /**
     * Returns a centered, all caps header list item
     *
     * @param view     existing listview or null
     * @param text     header text
     * @return HeaderListViewItem
     */
    public HeaderListViewItem getCenteredHeaderListViewItem(View view, String text) {
        return getCenteredHeaderListViewItem(view, text, 0);
    }

    /**
     * Returns a centered, all caps header list item
     *
     * @param view        existing listview or null
     * @param text        header text
     * @param colorResId  set color for title, 0 for the default
     * @return HeaderListViewItem
     */
    public HeaderListViewItem getCenteredHeaderListViewItem(View view, String text, int colorResId) {
        // Text color, all caps, centered gravity and hidden button are set only here;
        // getHeaderListViewItem never resets them. A header reused from this method keeps these
        // settings when it is later bound as a plain header.
        HeaderListViewItem headerListViewItem = getHeaderListViewItem(view, text);
        // 0 selects the default wink_blue. Any other value is used as a color resource id.
        headerListViewItem.setTextColorRes(colorResId == 0 ? R.color.wink_blue : colorResId);
        headerListViewItem.setAllCaps(true);
        headerListViewItem.setGravity(Gravity.CENTER_HORIZONTAL);
        headerListViewItem.setButtonVisible(false);
        return headerListViewItem;
    }

    /**
     * Returns a button list item; the click listener is set on the entire list item.
     *
     * @param view         existing view or null
     * @param title        title to display
     * @param colorResId   title color
     * @param clickListener click listener
     * @return ButtonListViewItem
     */
    public ButtonListViewItem getButtonListViewItem(View view, String title, int colorResId, View.OnClickListener clickListener) {
        // colorResId is only used when a new item is constructed. A reused ButtonListViewItem
        // keeps the color it was built with, and only the title and listener change.
        ButtonListViewItem item = view == null || !(view instanceof ButtonListViewItem) ? new ButtonListViewItem(mContext, colorResId) : (ButtonListViewItem) view;
        item.setTitle(title);
        // The listener goes on the whole item, not on an inner view, and a null value clears it.
        item.setOnClickListener(clickListener);
        return item;
    }

    /**
     * Returns FakeEditTextListViewItem object
     *
     * @param listView      existing listview or null
     * @param text          text to display
     * @param iconResId     icon resource id
     * @return FakeEditTextListViewItem
     */
    public FakeEditTextListViewItem getFakeEditTextListViewItem(View listView, String text, int iconResId) {
        FakeEditTextListViewItem listItem = listView == null || !(listView instanceof FakeEditTextListViewItem) ? new FakeEditTextListViewItem(mContext) : (FakeEditTextListViewItem) listView;
        listItem.setText(text);
        listItem.setIconRes(iconResId);
        return listItem;
    }

    /**
     * Returns EventListViewItem object
     *
     * @param listView      existing listview or null
     * @param title         title text
     * @param textColorId   title color, 0 for the default
     * @param subtitle      subtitle text
     * @param detailText    detail text
     * @param iconResId     icon resource id
     * @param iconColorId   icon color
     * @return EventListViewItem
     */
    public EventListViewItem getEventListViewItem(View listView, String title, @ColorRes int textColorId, String subtitle, String detailText, @DrawableRes int iconResId, @ColorRes int iconColorId) {
        EventListViewItem listItem = (listView != null && listView instanceof EventListViewItem) ? (EventListViewItem) listView : new EventListViewItem(mContext);
        listItem.setTitle(title);
        // 0 selects the default wink_dark_slate. Unlike getIconDetailTextListViewItem, this passes
        // a resource id rather than a resolved color.
        listItem.setTitleColor(textColorId == 0 ? R.color.wink_dark_slate : textColorId);
        listItem.setSubtitle(subtitle);
        listItem.setDetailText(detailText);
        // The icon and its color are set in one call; a color of 0 is passed through as given.
        listItem.setIcon(iconResId, iconColorId);

        return listItem;
    }

    /**
     * Returns a radio button list item with a title and subtitle from resource ids
     *
     * @param view     existing listview or null
     * @param title    title text resource id
     * @param subtitle subtitle text resource id
     * @return RadioButtonDetailListViewItem
     */
    public RadioButtonDetailListViewItem getRadioButtonDetailListViewItem(View view, int title, int subtitle) {
        // Both ids must be valid string resources, since getString throws for 0. The item is bound
        // with checked set to true, default colors and no listener.
        return getRadioButtonDetailListViewItem(view, mContext.getResources().getString(title), mContext.getResources().getString(subtitle), true, R.color.wink_dark_slate, R.color.wink_light_slate, null);
    }

    /**
     * Returns a radio button list item with a title and subtitle, using default colors
     *
     * @param view     existing listview or null
     * @param title    title text
     * @param subtitle subtitle text
     * @return RadioButtonDetailListViewItem
     */
    public RadioButtonDetailListViewItem getRadioButtonDetailListViewItem(View view, String title, String subtitle) {
        return getRadioButtonDetailListViewItem(view, title, subtitle, true, R.color.wink_dark_slate, R.color.wink_light_slate, null);
    }

    /**
     * Returns a radio button list item with a title and subtitle
     *
     * @param view         existing listview or null
     * @param title        title text
     * @param subtitle     subtitle text
     * @param checked      enabled state
     * @param titleColor
     * @param subtitleColor
     * @param listener
     * @return RadioButtonDetailListViewItem
     */
    public RadioButtonDetailListViewItem getRadioButtonDetailListViewItem(View view, String title, String subtitle, boolean checked, int titleColor, int subtitleColor, View.OnClickListener listener){
        RadioButtonDetailListViewItem item = view == null || !(view instanceof RadioButtonDetailListViewItem) ? new RadioButtonDetailListViewItem(mContext) : (RadioButtonDetailListViewItem)view;
        item.setTitle(title);
        item.setTitleColor(titleColor);
        item.setSubtitle(subtitle);
        item.setSubTitleColor(subtitleColor);
        // The boolean named checked is applied through setEnabled.
        item.setEnabled(checked);
        // Icon and icon color are always cleared here, so an icon from an earlier use of a reused
        // item is removed.
        item.setIcon(0);
        item.setIconColor(0);
        // A null listener clears any icon click listener from a previous bind.
        item.setOnIconClickListener(listener);

        return item;
    }

    public RadioButtonListViewItem getRadioButtonListViewItem(View listView, int title) {
        // title must be a valid string resource id, since getString throws for 0. The item is
        // bound as enabled.
        return getRadioButtonListViewItem(listView, mContext.getResources().getString(title), true);
    }

    public RadioButtonListViewItem getRadioButtonListViewItem(View listView, String title) {
        return getRadioButtonListViewItem(listView, title, true);
    }

    /**
     * Returns RadioButtonListViewItem object
     *
     * @param listView  existing listview or null
     * @param title     title text
     * @param isEnabled enabled state
     * @return RadioButtonListViewItem
     */
    public RadioButtonListViewItem getRadioButtonListViewItem(View listView, String title, boolean isEnabled) {
        // Zeros and a null listener mean no icon and no icon click handling.
        return getRadioButtonListViewItem(listView, title, isEnabled, 0, 0, null);
    }

    /**
     * Returns RadioButtonListViewItem object without a subtitle
     *
     * @param view                existing listview or null
     * @param text                title text
     * @param isEnabled           enabled state
     * @param iconResId           resource id for optional icon
     * @param iconColorRes        color of icon
     * @param onIconClickListener listener for when the icon is tapped
     * @return RadioButtonListViewItem
     */
    public RadioButtonListViewItem getRadioButtonListViewItem(View view, String text, boolean isEnabled, int iconResId, int iconColorRes, View.OnClickListener onIconClickListener) {
        // A null detail text clears the subtitle on a reused item.
        return getRadioButtonListViewItem(view, text, null, isEnabled, iconResId, iconColorRes, onIconClickListener);
    }

    /**
     * Returns RadioButtonListViewItem object
     *
     * @param view              existing listview or null
     * @param text              title text
     * @param detailText        second line of text
     * @param isEnabled         enabled state
     * @param iconResId            resource id for optional icon
     * @param iconColorRes      color of icon
     * @param onIconClickListener listener for when the icon is tapped
     * @return RadioButtonListViewItem
     */
    public RadioButtonListViewItem getRadioButtonListViewItem(View view, String text, String detailText, boolean isEnabled,  int iconResId, int iconColorRes, View.OnClickListener onIconClickListener) {
        RadioButtonListViewItem listItem = view == null || !(view instanceof RadioButtonListViewItem) ? new RadioButtonListViewItem(mContext) : (RadioButtonListViewItem) view;
        listItem.setTitle(text);
        listItem.setSubtitle(detailText);
        listItem.setEnabled(isEnabled);
        listItem.setIcon(iconResId);
        listItem.setIconColor(iconColorRes);
        listItem.setOnIconClickListener(onIconClickListener);
        return listItem;
    }

    /**
     * Returns a list item showing a provisioning error
     *
     * @param view       existing view or null
     * @param errorModel image, copy and action of the error
     * @return ProvisioningErrorStateListViewItem
     */
    public ProvisioningErrorStateListViewItem getProvisioningErrorStateListViewItem(View view, ProvisioningErrorFragment.ErrorModel errorModel) {
        ProvisioningErrorStateListViewItem item = view == null || !(view instanceof ProvisioningErrorStateListViewItem) ? new ProvisioningErrorStateListViewItem(mContext) : (ProvisioningErrorStateListViewItem) view;
        // errorModel must be non-null; reading its fields throws NullPointerException otherwise.
        item.setImage(errorModel.image);
        item.setCopy(errorModel.copy);
        // The action text and its click listener are bound together.
        item.setAction(errorModel.actionCopy, errorModel.actionClickListener);
        return item;
    }

    public SliderViewListViewItem getSliderViewListViewItem(View view, int[] sliderOptions, SliderView.Style style, SliderView.OptionClickListener listener) {
        SliderViewListViewItem item = view == null || !(view instanceof SliderViewListViewItem) ? new SliderViewListViewItem(mContext) : (SliderViewListViewItem)view;
        // Options and style are applied in one call.
        item.setSliderViewOptions(sliderOptions, style);
        item.setSliderViewListener(listener);
        return item;
    }

    /**
     * Returns a condition picker list item
     *
     * @param view        existing view or null
     * @param conditions  conditions to pick from
     * @param values      values to pick from
     * @return ConditionPickerListViewItem
     */
    public ConditionPickerListViewItem getConditionPickerListViewItem(View view, String[] conditions, String[] values) {

        ConditionPickerListViewItem item = view == null || !(view instanceof ConditionPickerListViewItem) ? new ConditionPickerListViewItem(mContext) : (ConditionPickerListViewItem) view;
        // Conditions and values are passed as separate arrays.
        item.setConditions(conditions);
        item.setValues(values);
        return item;
    }

    public EditTextListViewItem getEditTextListViewItem( View view, String text, View.OnFocusChangeListener onFocusChangeListener, TextWatcher textWatcher) {
        // 0 is passed as the icon resource.
        return getEditTextListViewItem(view, text, 0, onFocusChangeListener, textWatcher);
    }

    public EditTextListViewItem getEditTextListViewItem(View view, String text, int resId, View.OnFocusChangeListener onFocusChangeListener, TextWatcher textWatcher) {
        EditTextListViewItem item = view == null || !(view instanceof EditTextListViewItem) ? new EditTextListViewItem(mContext) : (EditTextListViewItem) view;
        item.setText(text);
        item.setIconRes(resId);
        // Unlike the watcher, the focus listener is always set, so null replaces a previous one.
        item.setChangeListener(onFocusChangeListener);
        // The watcher replaces the one an earlier bind left, so a null watcher only drops it.
        item.setTextWatcher(textWatcher);
        return item;
    }

    public IconSelectableListViewItem getIconSelectableListViewItem(View view, int icon, Drawable background, View.OnClickListener listener) {
        IconSelectableListViewItem iconSelectableListViewItem = view == null || !(view instanceof IconSelectableListViewItem) ? new IconSelectableListViewItem(mContext) : (IconSelectableListViewItem)view;
        // The icon is set from a resource id here. The url overload below binds the same item
        // type.
        iconSelectableListViewItem.setIcon(icon);
        iconSelectableListViewItem.setIconBackground(background);
        iconSelectableListViewItem.setIconClickListener(listener);

        return iconSelectableListViewItem;
    }

    public IconSelectableListViewItem getIconSelectableListViewItem(View view, String iconUrl, int iconSize, Drawable background, View.OnClickListener listener) {
        IconSelectableListViewItem iconSelectableListViewItem = view == null || !(view instanceof IconSelectableListViewItem) ? new IconSelectableListViewItem(mContext) : (IconSelectableListViewItem)view;
        // The url is loaded at the single iconSize given.
        iconSelectableListViewItem.setIconUrl(iconUrl, iconSize);
        iconSelectableListViewItem.setIconBackground(background);
        iconSelectableListViewItem.setIconClickListener(listener);

        return iconSelectableListViewItem;
    }
}
