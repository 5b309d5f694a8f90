/*
 * Draws a row of equal-width text tabs with a caret centred under the selected one. init inflates
 * tab_bar_view into this view and finds the button row and the caret. configureTabs then fills the
 * row with buttons, and it must run before the first layout because onLayout places the caret
 * under the button at mSelectedTab, which starts at 0. A click updates the colours and the caret
 * through setSelectedTab, then reports the index to the listener, which must already be set.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.ralrevik.android.wink.core.R;

public class TabBarView extends RelativeLayout {

    public Context mContext;

    public int mSelectedTab;

    public LinearLayout mTabLayout;
    public View mCaretView;
    public TabBarViewListener mListener;

    public TabBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabBarView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Set the labels for the tabs and how they look
     */
    public void configureTabs(int[] tabs, boolean allCaps, int textSizeSP) {
        // Clears any earlier tabs so the method can be called again with a new set.
        mTabLayout.removeAllViews();

        for (int i = 0; i < tabs.length; i++) {
            // The per-iteration copy is what the click listener captures, so each button reports
            // its own index.
            int tab = i;

            Button button = new Button(mContext);
            button.setText(tabs[i]);
            // A background resource of 0 removes the default button background.
            button.setBackgroundResource(0);
            button.setTypeface(ResourcesCompat.getFont(getContext(), R.font.brandon_bold));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSP);
            button.setAllCaps(allCaps);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedTab(tab);
                    mListener.onChangeSelectedTab(tab);
                }
            });

            // Weight every button so that they end up with even space available
            mTabLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public final void init(Context context) {
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.tab_bar_view, this, true);

        mTabLayout = findViewById(R.id.tab_buttons);
        mCaretView = findViewById(R.id.caret);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        setCaretPosition();
    }

    public final void setCaretPosition() {
        RelativeLayout.LayoutParams caretParams = (LayoutParams) mCaretView.getLayoutParams();

        // Find the selected button, get its absolute left and compute where the caret should go
        Button selectedButton = (Button) mTabLayout.getChildAt(mSelectedTab);
        int[] position = new int[2];
        selectedButton.getLocationInWindow(position);
        int absoluteLeftOfButton = position[0];
        // For a button at window x 100 that is 200 wide, the centre is 200. A 20-pixel caret then
        // gets a left margin of 190.
        int centerOfButton = absoluteLeftOfButton + selectedButton.getMeasuredWidth()/2;

        // Center the caret under the selected button
        int newCaretLeft = centerOfButton - mCaretView.getMeasuredWidth()/2;
        // setLayoutParams requests another layout, which calls this method again. Writing only
        // when the value changes stops that from repeating.
        if (caretParams.leftMargin != newCaretLeft) {
            caretParams.leftMargin = newCaretLeft;
            mCaretView.setLayoutParams(caretParams);
        }
    }

    public void setSelectedTab(int index) {
        // Kept even when the index is out of range, because setCaretPosition reads it on every
        // layout.
        mSelectedTab = index;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            Button button = (Button) mTabLayout.getChildAt(i);
            // The selected tab is drawn white and every other tab in the 60% white colour.
            int colorID = (i == index) ? R.color.white : R.color.white_60;
            button.setTextColor(mContext.getResources().getColor(colorID));
        }

        setCaretPosition();
    }

    public void setTabBarViewListener(TabBarViewListener listener) {
        mListener = listener;
    }

    public interface TabBarViewListener {
        void onChangeSelectedTab(int index);
    }
}
