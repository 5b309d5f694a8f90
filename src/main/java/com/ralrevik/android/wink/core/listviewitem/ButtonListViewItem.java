/*
 * Builds a list row that holds a single button whose look comes from a ButtonStyle. setButtonStyle
 * builds three GradientDrawable backgrounds (normal, disabled, pressed) for the chosen style and
 * combines them through DrawableFactory into one state drawable. configureStyle hides the
 * separator and places the side spacing as a content margin for grouped lists or as padding
 * otherwise. Click, enabled, text and icon calls go to the inner button, not to the row.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.adapter.SectionedBaseAdapter;
import com.ralrevik.android.wink.core.ui.DrawableFactory;
import com.ralrevik.android.wink.core.ui.colorable.ColorableButton;
import com.ralrevik.android.wink.core.util.Utils;

public class ButtonListViewItem extends SectionedListViewItem {
    public enum ButtonStyle {
        ACTION, DANGER, LIGHT_OUTLINE, MEDIUM_BLUE_OUTLINE, RED, NO_OUTLINE
    }
    public Button mButton;
    public ButtonStyle mButtonStyle;

    public ButtonListViewItem(Context context, int rowLayout) {
        super(context);
        // The caller's layout must contain R.id.button, because the setters use mButton directly.
        createView(rowLayout);
    }

    public void configureStyle(SectionedListViewItem.Style style, SectionedBaseAdapter.SectionRowIndex sectionRowIndex, SectionedBaseAdapter sectionedBaseAdapter) {
        super.configureStyle(style, sectionRowIndex, sectionedBaseAdapter);
        // The separator is always hidden, which matches shouldHideSeparator returning true.
        setSeparatorHidden(true);
        int pad = getContext().getResources().getDimensionPixelSize(R.dimen.spacing_large);
        int sidePadding = pad;
        // In GROUPED style the spacing_large gap moves from content padding to mContentMarginX,
        // with zero padding; in other styles it is applied as padding on both sides and
        // mContentMarginX is left unchanged.
        if (style.equals(SectionedListViewItem.Style.GROUPED)) {
            mContentMarginX = pad;
            sidePadding = 0;
        }
        mContentLayout.setPadding(sidePadding, 0, sidePadding, 0);
        // Margins are reapplied here only when the view is already attached to a window.
        if (mAttachedToWindow) {
            configureMargins();
        }
    }

    @Override
    public void createView(int layoutRes) {
        super.createView(layoutRes);
        mButton = (Button) findViewById(R.id.button);
    }

    @Override
    public boolean shouldHideSeparator() {
        return true;
    }

    public void setButtonStyle(ButtonStyle buttonStyle) {
        mButtonStyle = buttonStyle;
        Drawable normalDrawable;
        Drawable disabledDrawable;
        Drawable pressedDrawable;
        int textColor;

        // Outline and RED styles get rounded corners, while DANGER and ACTION are square.
        // LIGHT_OUTLINE and NO_OUTLINE reuse the normal drawable when disabled, so they look the
        // same enabled or disabled. Any unlisted value falls to the ACTION look.
        switch (buttonStyle) {
            case DANGER:
                normalDrawable = getButtonDrawable(R.color.wink_red, R.color.wink_red, false);
                disabledDrawable = getButtonDrawable(R.color.wink_red_40, R.color.wink_red_40, false);
                pressedDrawable = getButtonDrawable(R.color.wink_red_shaded, R.color.wink_red_shaded, false);
                textColor = R.color.white;
                break;
            case LIGHT_OUTLINE:
                normalDrawable = getButtonDrawable(R.color.transparent, R.color.wink_light_text, true);
                pressedDrawable = getButtonDrawable(R.color.wink_light_text, R.color.wink_light_text, true);
                textColor = R.color.wink_blue;
                disabledDrawable = normalDrawable;
                break;
            case MEDIUM_BLUE_OUTLINE:
                normalDrawable = getButtonDrawable(R.color.transparent, R.color.wink_blue, true);
                // Unlike its normal and pressed drawables, this style's disabled drawable is built
                // without rounded corners.
                disabledDrawable = getButtonDrawable(R.color.transparent, R.color.wink_blue_40, false);
                pressedDrawable = getButtonDrawable(R.color.wink_blue_40, R.color.wink_blue, true);
                textColor = R.color.wink_blue;
                break;
            case RED:
                normalDrawable = getButtonDrawable(R.color.wink_red, R.color.wink_red, true);
                disabledDrawable = getButtonDrawable(R.color.wink_red_40, R.color.wink_red_40, true);
                pressedDrawable = getButtonDrawable(R.color.wink_red_shaded, R.color.wink_red_shaded, true);
                textColor = R.color.white;
                break;
            case NO_OUTLINE:
                normalDrawable = getButtonDrawable(R.color.transparent, R.color.transparent, true);
                pressedDrawable = getButtonDrawable(R.color.wink_light_text, R.color.wink_light_text, true);
                textColor = R.color.wink_blue;
                disabledDrawable = normalDrawable;
                break;
            case ACTION:
            default:
                normalDrawable = getButtonDrawable(R.color.wink_blue, R.color.wink_blue, false);
                disabledDrawable = getButtonDrawable(R.color.wink_blue_40, R.color.wink_blue_40, false);
                pressedDrawable = getButtonDrawable(R.color.wink_blue_shaded, R.color.wink_blue_shaded, false);
                textColor = R.color.white;
                break;
        }
        // textColor holds a color resource id, resolved to a color value here.
        mButton.setTextColor(getResources().getColor(textColor));

        // The same pressed drawable fills the last three state slots of the factory call.
        Drawable drawable = DrawableFactory.getStateDrawable(normalDrawable, disabledDrawable, pressedDrawable, pressedDrawable, pressedDrawable);
        Utils.setBackground(mButton, drawable);
    }

    /**
     * Makes a rectangle with the solid fill and a stroke two units wide, scaled by Utils.scale,
     * plus a four-unit corner radius when rounded. Passing the same fill and stroke color gives
     * the look of no border.
     */
    public final Drawable getButtonDrawable(int solidColorRes, int strokeColorRes, boolean rounded) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(solidColorRes));
        drawable.setStroke(Utils.scale(getContext(), 2), getResources().getColor(strokeColorRes));
        if (rounded) {
            drawable.setCornerRadius(Utils.scale(getContext(), 4));
        }
        return drawable;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the inner button is enabled or disabled; the row's own flag is left unchanged. The
        // null check covers calls made before createView has bound mButton.
        if (mButton != null) {
            mButton.setEnabled(enabled);
        }
    }

    public void setIcon(int iconResource) {
        // Places the icon on the left side of the text; 0 removes it. A ColorableButton is then
        // re-tinted so the new drawable takes its color.
        mButton.setCompoundDrawablesWithIntrinsicBounds(iconResource, 0, 0, 0);

        if (mButton instanceof ColorableButton) {
            ((ColorableButton) mButton).setColor();
        }
    }

    /**
     * Has no effect unless the button is a ColorableButton.
     */
    public void setIconColorRes(int colorRes) {
        if (mButton instanceof ColorableButton) {
            ((ColorableButton) mButton).setColor(getResources().getColor(colorRes));
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        // Clicks are taken by the inner button, so the listener is attached there instead of to
        // the row.
        mButton.setOnClickListener(onClickListener);
    }

    public void setTitle(String title) {
        mButton.setText(title);
    }

    public void setTitle(int stringRes) {
        mButton.setText(stringRes);
    }

    public void setTitleColorRes(int colorRes) {
        mButton.setTextColor(getResources().getColor(colorRes));
    }
}
