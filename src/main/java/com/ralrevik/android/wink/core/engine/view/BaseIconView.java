/*
 * Abstract base for a titled grid icon view. The constructor inflates the subclass's layout and
 * finds its title. Clicks and long clicks on the subclass's clickable view are forwarded to an
 * IconViewListener with the stored position. getLayoutRes runs from the superclass constructor,
 * before the subclass's own field initializers, so it must not depend on them.
 */
package com.ralrevik.android.wink.core.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;

public abstract class BaseIconView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Stored so configureClickableAndFocusable can reapply the same settings later.
     */
    public boolean mClickable = true;
    public boolean mFocusable = false;
    public IconViewListener mIconViewListener;
    public TextView mTitle;
    public int mPosition;

    public BaseIconView(Context context) {
        super(context);
        createView();
    }

    public BaseIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public BaseIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }

    /**
     * The long-clickable flag is set on this view, but both listeners are attached to or removed
     * from getClickableView().
     */
    public void configureClickable(boolean clickable) {
        mClickable = clickable;
        setLongClickable(clickable);
        getClickableView().setOnLongClickListener(clickable ? this : null);
        getClickableView().setOnClickListener(clickable ? this : null);
    }

    public void configureClickableAndFocusable() {
        configureClickable(mClickable);
        configureFocusable(mFocusable);
    }

    public void configureFocusable(boolean focusable) {
        mFocusable = focusable;
        setFocusable(focusable);
        setFocusableInTouchMode(focusable);
    }

    /**
     * Every layout must contain a view with the id title, or mTitle is null and the title setters
     * throw.
     */
    public void createView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(getLayoutRes(), this, true);
        mTitle = findViewById(R.id.title);
    }

    public abstract View getClickableView();

    public abstract int getLayoutRes();

    @Override
    public void onClick(View view) {
        if (mIconViewListener != null) {
            mIconViewListener.onGridItemClick(mPosition);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns false without a listener, so the long press is not consumed.
        if (mIconViewListener != null) {
            return mIconViewListener.onGridItemLongClick(mPosition);
        }
        return false;
    }

    /**
     * Position and listener are replaced together; a null listener makes clicks do nothing.
     */
    public void setPositionAndIconViewListener(int position, IconViewListener listener) {
        mPosition = position;
        mIconViewListener = listener;
    }

    /**
     * Sets the title from a string resource; 0 hides the title.
     */
    public void setTitle(int resId) {
        String title = null;
        if (resId != 0) {
            title = getContext().getString(resId);
        }
        setTitle(title);
    }

    public void setTitleBackground(int resId) {
        mTitle.setBackgroundResource(resId);
    }

    /**
     * Sets the color of the title text.
     */
    public void setTitleColorRes(int resId) {
        mTitle.setTextColor(getResources().getColor(resId));
    }

    public void setTitleOnClickListener(OnClickListener listener) {
        mTitle.setOnClickListener(listener);

    }

    /**
     * Sets the title text; null hides the title.
     */
    public void setTitle(String s) {
        if (s == null) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(s);
        }
    }

    public interface IconViewListener {
        void onGridItemClick(int position);

        boolean onGridItemLongClick(int position);
    }
}
