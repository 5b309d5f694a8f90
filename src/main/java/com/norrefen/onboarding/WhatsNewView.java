/*
 * Compound view that inflates the announcement slide layout into itself and exposes its children
 * through setters that show, hide, color and wire them. Both constructors call createView, which
 * looks up each child once and stores it in a public field that every setter relies on. The slide
 * background is either the colored layout (solid or gradient) or the background image, and setting
 * one hides the other. Most "hidden" setters use GONE, so the element frees its space, but
 * setTitleHidden uses INVISIBLE.
 */
package com.norrefen.onboarding;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class WhatsNewView extends LinearLayout {

    public Button mActionButton;
    public Button mDismissButton;

    public ViewGroup mImagesLayout;
    public ImageView mIcon1;
    public ImageView mIcon2;
    public ImageView mIcon3;

    public RelativeLayout mColoredLayout;
    public TextView mDescription;

    public TextView mTitle;

    public ImageView mBackground;

    public LinearLayout mButtonsLayout;

    public LinearLayout mBundleOneBttn;
    public LinearLayout mBundleTwoBtn;

    public View hr;


    public TextView mWhatsNew;
    public TextView mHeaderTwo;

    public ImageButton mCloseBundleBtn;

    /**
     * Used when the view is inflated from XML; both constructors end in createView.
     */
    public WhatsNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public WhatsNewView(Context context) {
        super(context);
        createView();
    }

    public final void createView() {
        // Passing this as the root attaches the layout's views as children of this LinearLayout.
        inflate(getContext(), R.layout.whats_new_view, this);
        setOrientation(VERTICAL);
        // Fills the parent both ways; a parent that adds the view with its own params replaces
        // these.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mImagesLayout = (ViewGroup) findViewById(R.id.images_layout);
        mIcon1  = (ImageView) findViewById(R.id.icon1);
        mIcon2  = (ImageView) findViewById(R.id.icon2);
        mIcon3  = (ImageView) findViewById(R.id.icon3);
        mColoredLayout = (RelativeLayout) findViewById(R.id.colored_layout);
        mWhatsNew = (TextView) findViewById(R.id.whats_new_title);
        mTitle = (TextView) findViewById(R.id.title);
        mDescription = (TextView) findViewById(R.id.description);
        mHeaderTwo = (TextView) findViewById(R.id.header_2);

        mDismissButton = (Button) findViewById(R.id.dismiss_button);
        // Both buttons start with the outline background; setActionButtonColor later replaces it
        // for the action button only.
        mDismissButton.setBackgroundResource(R.drawable.blue_outline_button);
        mActionButton = (Button) findViewById(R.id.action_button);
        mActionButton.setBackgroundResource(R.drawable.blue_outline_button);

        mBackground = (ImageView) findViewById(R.id.background_image);


        mButtonsLayout = (LinearLayout) findViewById(R.id.buttons_layout);

        mBundleOneBttn = (LinearLayout) findViewById(R.id.bundle_one_btn);
        mBundleTwoBtn = (LinearLayout) findViewById(R.id.bundle_two_btn);

        mCloseBundleBtn = (ImageButton) findViewById(R.id.close_button);

        hr = findViewById(R.id.hr);
    }

    public ViewGroup getColoredLayout() {
        return mColoredLayout;
    }

    public TextView getDescription() {
        return mDescription;
    }

    public ViewGroup getImagesLayout() {
        return mImagesLayout;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public void setActionButtonColor(int buttonDrawable, int textColor) {
        mActionButton.setBackgroundResource(buttonDrawable);
        mActionButton.setTextColor(textColor);
    }

    public void setActionButtonHidden(boolean hidden) {
        mActionButton.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void setActionButtonListener(OnClickListener listener) {
        mActionButton.setOnClickListener(listener);
    }

    public void setActionButtonTextRes(int stringRes) {
        mActionButton.setText(stringRes);
    }

    public void setButtonsLayoutHidden(boolean hide) {
        mButtonsLayout.setVisibility(hide ? View.GONE : View.VISIBLE);

    }

    public void setBuyBundleListener(OnClickListener buyBundleListener){
        mBundleOneBttn.setOnClickListener(buyBundleListener);
    }

    public void setCloseBundleBtnHidden(boolean hide) {
        mCloseBundleBtn.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setCloseBundleBtnListener(OnClickListener closeBtn){
        mCloseBundleBtn.setOnClickListener(closeBtn);
    }


    /**
     * Switches to an image background: the colored layout is hidden, so colors set earlier stop
     * showing.
     */
    public void setColoredLayoutBackground(int backgroundRes) {
        mColoredLayout.setVisibility(View.GONE);

        mBackground.setImageResource(backgroundRes);
        mBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the colored layout and hides the image; needs at least one color id, uses only the
     * first two, and with two draws a gradient from colors[0] at the bottom to colors[1] at the
     * top.
     */
    public void setColoredLayoutColorRes(int[] colors) {
        mColoredLayout.setVisibility(View.VISIBLE);
        mBackground.setVisibility(View.GONE);

        if(colors.length > 1) {

            // Resource ids are turned into color values because GradientDrawable takes colors, not
            // ids.
            int [] converterColors = new int[]{getResources().getColor(colors[0]), getResources().getColor(colors[1])};
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    converterColors);
            mColoredLayout.setBackgroundDrawable(gd);
        }else{
            mColoredLayout.setBackgroundColor(getResources().getColor(colors[0]));
        }
    }

    public void setConnectBundleListener(OnClickListener connectBundleListener){
        mBundleTwoBtn.setOnClickListener(connectBundleListener);
    }

    public void setDescription(int stringRes) {
        mDescription.setText(stringRes);
    }

    public void setDescriptionColor(int colorId){
        mDescription.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    public void setDismissButtonHidden(boolean hidden) {
        mDismissButton.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void setDismissButtonListener(OnClickListener listener) {
        mDismissButton.setOnClickListener(listener);
    }

    public void setDismissButtonTextRes(int stringRes) {
        mDismissButton.setText(stringRes);
    }

    public void setHeaderTwoHidden(boolean hidden){
        mHeaderTwo.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * A 0 hides its slot with GONE; a nonzero id sets the image but does not make a slot hidden
     * earlier visible again.
     */
    public void setIcons(int icon1Res, int icon2Res, int icon3Res)
    {
        if(icon1Res != 0) {
            mIcon1.setImageResource(icon1Res);
        }else{
            mIcon1.setVisibility(View.GONE);
        }

        if(icon2Res != 0) {
            mIcon2.setImageResource(icon2Res);
        }else{
            mIcon2.setVisibility(View.GONE);
        }
        if(icon3Res != 0) {
            mIcon3.setImageResource(icon3Res);
        }else{
            mIcon3.setVisibility(View.GONE);
        }
    }

    public void setSeparatorLineHidden(boolean hidden){
        hr.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
    public void setTitle(int stringRes) {
        mTitle.setText(stringRes);
    }

    /**
     * INVISIBLE keeps the title's space in the layout, unlike the other hide setters.
     */
    public void setTitleHidden(boolean hidden) {
        mTitle.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    /**
     * Shows or hides the buy and connect buttons together.
     */
    public void setVerticalButtonsHidden(boolean hide){
        mBundleOneBttn.setVisibility(hide ? View.GONE : View.VISIBLE);
        mBundleTwoBtn.setVisibility(!hide ? View.VISIBLE : View.GONE);
    }

    public void setWhatsNewTitleHidden(boolean hidden){
        mWhatsNew.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets the header text directly from a string instead of a resource id.
     */
    public void setWhatsNewTitleText(String text){
        mWhatsNew.setText(text);
    }


}
