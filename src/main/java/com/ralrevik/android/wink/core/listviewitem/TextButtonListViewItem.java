/*
 * Base list row with a title, a subtitle and a styled button. The constructor inflates nothing, so
 * mTitle, mSubtitle and mButton must be assigned before their setters are called. setButtonStyle
 * builds GradientDrawable backgrounds through getButtonDrawable, combines them into one state
 * drawable with DrawableFactory.getStateDrawable, and sets a text color for each ButtonStyle. The
 * icon setters only recolor when the button is a ColorableButton.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.DrawableFactory;
import com.ralrevik.android.wink.core.ui.colorable.ColorableButton;
import com.ralrevik.android.wink.core.util.Utils;

public class TextButtonListViewItem extends SectionedListViewItem {
    public TextView mTitle;
    public TextView mSubtitle;
    public Button mButton;
    /**
     * Last style passed to setButtonStyle; null until that is called.
     */
    public ButtonStyle mButtonStyle;

    protected TextButtonListViewItem(Context context) {
        super(context);
    }

    public enum ButtonStyle {
        ACTION,
        DANGER,
        LIGHT_OUTLINE,
        MEDIUM_BLUE_OUTLINE
    }

    /**
     * Both ids are color resources. The stroke width is Utils.scale of 2; shouldRound adds a
     * corner radius of Utils.scale of 4, and without it the corners stay square.
     */
    public final Drawable getButtonDrawable(int backgroundRes, int strokeRes, boolean shouldRound){
        GradientDrawable d = new GradientDrawable();
        d.setColor(getResources().getColor(backgroundRes));
        d.setStroke(Utils.scale(getContext(), 2), getResources().getColor(strokeRes));
        if(shouldRound) {
            d.setCornerRadius(Utils.scale(getContext(), 4));
        }
        return d;
    }

    public void setButtonIcon(int resId){
        // The icon goes on the left only; zero clears the other three sides.
        mButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        // On a ColorableButton, setColor() runs again after the icon changes; a plain Button keeps
        // the icon as given.
        if(mButton instanceof ColorableButton){
            ((ColorableButton)mButton).setColor();
        }
    }

    public void setButtonIconColorRes(int id){
        // Has no effect on a plain Button.
        if(mButton instanceof ColorableButton){
            ((ColorableButton)mButton).setColor(getResources().getColor(id));
        }
    }

    public void setButtonOnClickListener(View.OnClickListener listener){
        mButton.setOnClickListener(listener);
    }

    /**
     * Each style sets the normal, pressed and disabled backgrounds plus the text color. The
     * pressed drawable also fills the last two state slots.
     */
    public void setButtonStyle(ButtonStyle style){
        mButtonStyle = style;
        Drawable active;
        Drawable disabled;
        Drawable pressed;
        int textColor;
        switch (mButtonStyle){
            case ACTION:
                // ACTION and DANGER fill and stroke with the same color, so no separate border
                // shows, and their corners are square.
                active = getButtonDrawable(R.color.wink_blue, R.color.wink_blue, false);
                disabled = getButtonDrawable(R.color.wink_blue_40, R.color.wink_blue_40, false);
                pressed = getButtonDrawable(R.color.wink_blue_shaded, R.color.wink_blue_shaded, false);
                textColor = R.color.white;
                break;
            case LIGHT_OUTLINE:
                // Transparent fill with a light stroke. Disabled reuses the active drawable, so
                // disabling shows no change. Pressed is filled with the stroke color.
                int backgroundColor = R.color.transparent;
                int strokeColor = R.color.wink_light_text;
                active = getButtonDrawable(backgroundColor, strokeColor, true);
                disabled = active;
                pressed = getButtonDrawable(strokeColor, strokeColor, true);
                textColor = R.color.wink_blue;
                break;
            case MEDIUM_BLUE_OUTLINE:
                // Reuses the locals declared in the LIGHT_OUTLINE case, since a switch shares one
                // scope. The text color doubles as the active stroke, and only the disabled state
                // has square corners.
                backgroundColor = R.color.transparent;
                textColor = R.color.wink_blue;
                strokeColor = R.color.wink_blue_40;
                active = getButtonDrawable(backgroundColor, textColor, true);
                disabled = getButtonDrawable(backgroundColor, strokeColor, false);
                pressed = getButtonDrawable(strokeColor, textColor, true);
                break;
            case DANGER:
            // DANGER is also the fallback for any other value.
            default:
                active = getButtonDrawable(R.color.wink_red, R.color.wink_red, false);
                disabled = getButtonDrawable(R.color.wink_red_40, R.color.wink_red_40, false);
                pressed = getButtonDrawable(R.color.wink_red_shaded, R.color.wink_red_shaded, false);
                textColor = R.color.white;
                break;
        }
        // textColor holds a color resource id in every branch and is resolved to a color here.
        mButton.setTextColor(getResources().getColor(textColor));
        Drawable drawable = DrawableFactory.getStateDrawable(active, disabled, pressed, pressed, pressed);
        Utils.setBackground(mButton, drawable);
    }

    public void setButtonTitle(String title){
        mButton.setText(title);
    }

    public void setButtonTitle(int id){
        // Takes a string resource id, unlike the String overload above.
        mButton.setText(id);
    }

    public void setButtonTitleColorRes(int id){
        mButton.setTextColor(getResources().getColor(id));
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the button changes; the row keeps its own enabled state. Calls made while mButton
        // is null are ignored.
        if(mButton != null) {
            mButton.setEnabled(enabled);
        }
    }

    public void setTextSubTitle(String subtitle){
        mSubtitle.setText(subtitle);
    }

    public void setTextSubTitleColorRes(int id){
        mSubtitle.setTextColor(getResources().getColor(id));
    }

    public void setTextTitle(String title){
        mTitle.setText(title);
    }

    public void setTextTitleColorRes(int id){
        mTitle.setTextColor(getResources().getColor(id));
    }
}
