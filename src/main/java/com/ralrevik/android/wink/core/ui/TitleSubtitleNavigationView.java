/*
 * Shows a title and subtitle between left and right arrow buttons, built from an inflated layout
 * and styled from XML attributes. Each arrow has an enabled flag that sets its color and also
 * gates its click, so a listener only runs while its arrow is enabled. The constructor inflates
 * and looks up the views, then applies styles, then wires click handlers, because both later steps
 * use those views.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public class TitleSubtitleNavigationView extends FrameLayout {

    public ColorableImageView mLeftArrow;
    public ColorableImageView mRightArrow;
    public TextView mTitleText;
    public TextView mSubTitleText;

    public OnArrowClickListener mRightArrowClickListener;
    public OnArrowClickListener mLeftArrowClickListener;

    /**
     * Both arrows are disabled by initStyles, so taps are ignored until setLeftArrowEnabled or
     * setRightArrowEnabled is called with true.
     */
    public boolean mLeftArrowEnabled;
    public boolean mRightArrowEnabled;
    /**
     * Set in initStyles before the enable setters paint the arrows with them.
     */
    public int mEnabledArrowColor;
    public int mDisabledArrowColor;

    public TitleSubtitleNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
        initStyles(attrs);
        initEvents();
    }

    /**
     * Passes null attributes, so every style falls back to the defaults set in initStyles.
     */
    public TitleSubtitleNavigationView(Context context) {
        this(context, null);
    }


    public final void initEvents() {
        mLeftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mLeftArrowEnabled && mLeftArrowClickListener != null) {
                    mLeftArrowClickListener.onArrowClick();
                }
            }
        });

        mRightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRightArrowEnabled && mRightArrowClickListener != null) {
                    mRightArrowClickListener.onArrowClick();
                }
            }
        });
    }

    public final void initStyles(AttributeSet attrs) {
        Resources resources = getResources();

        // Set defaults
        String titleText = null;
        String subTitleText = null;
        // Defaults kept when an attribute is absent or reading fails.
        int titleColor = resources.getColor(android.R.color.black);
        int subTitleColor = resources.getColor(android.R.color.black);
        int defaultTextSize = resources.getDimensionPixelSize(R.dimen.medium_text_size);
        int titleTextSize = defaultTextSize;
        int subTitleTextSize= defaultTextSize;
        int defaultFontId = R.font.graphik_regular;
        int titleFontId = defaultFontId;
        int subTitleFontId = defaultFontId;

        int enabledArrowColor = resources.getColor(R.color.wink_blue);
        int disabledArrowColor = resources.getColor(R.color.wink_light_slate_40);
        // Assigned before the try so the arrows still get valid colors if reading the attributes
        // throws.
        mEnabledArrowColor = enabledArrowColor;
        mDisabledArrowColor = disabledArrowColor;

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TitleSubTitleNavigationView, 0, 0);
        // If a read throws, values read before it are kept and the rest stay at their defaults.
        // The exception is recorded to Crashlytics and construction carries on.
        try {
            // Get styled parameters
            titleText = a.getString(R.styleable.TitleSubTitleNavigationView_titleText);
            subTitleText = a.getString(R.styleable.TitleSubTitleNavigationView_subtitleText);
            titleColor = a.getColor(R.styleable.TitleSubTitleNavigationView_titleColor, titleColor);
            subTitleColor = a.getColor(R.styleable.TitleSubTitleNavigationView_subtitleColor, subTitleColor);
            // getDimensionPixelSize returns whole pixels, which is why the sizes below are applied
            // with COMPLEX_UNIT_PX.
            titleTextSize = a.getDimensionPixelSize(R.styleable.TitleSubTitleNavigationView_titleSize, titleTextSize);
            subTitleTextSize = a.getDimensionPixelSize(R.styleable.TitleSubTitleNavigationView_subtitleSize, subTitleTextSize);

            titleFontId = a.getResourceId(R.styleable.TitleSubTitleNavigationView_titleFont, titleFontId);
            subTitleFontId = a.getResourceId(R.styleable.TitleSubTitleNavigationView_subtitleFont, subTitleFontId);

            mEnabledArrowColor = a.getColor(R.styleable.TitleSubTitleNavigationView_arrowEnabledColor, enabledArrowColor);
            mDisabledArrowColor = a.getColor(R.styleable.TitleSubTitleNavigationView_arrowDisabledColor,
                    disabledArrowColor);
        } catch(Exception e) {
            // Not crashing the app
            if (FirebaseCrashlytics.getInstance() != null)
                FirebaseCrashlytics.getInstance().recordException(e);
        }
        a.recycle();

        setTitle(titleText);
        setSubTitle(subTitleText);

        setTitleColor(titleColor);
        setSubTitleColor(subTitleColor);

        mTitleText.setTypeface(ResourcesCompat.getFont(getContext(), titleFontId));
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        mSubTitleText.setTypeface(ResourcesCompat.getFont(getContext(), subTitleFontId));
        mSubTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize);

        // Force initialization
        setLeftArrowEnabled(false);
        // Must follow the color reads above, because these setters paint the arrows with
        // mDisabledArrowColor.
        setRightArrowEnabled(false);
    }

    public final void initViews() {
        // With a non-null root, the inflated views are attached to this FrameLayout, so
        // findViewById below finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.title_subtitle_navigation_view, this);
        mLeftArrow = (ColorableImageView)findViewById(R.id.left_arrow);
        mRightArrow = (ColorableImageView)findViewById(R.id.right_arrow);
        mTitleText = (TextView)findViewById(R.id.title_text);
        mSubTitleText = (TextView)findViewById(R.id.subtitle_text);
    }

    /**
     * Stores the flag checked by the click handler and repaints the arrow. A later change to the
     * color fields only shows on the next call.
     */
    public void setLeftArrowEnabled(boolean enabled) {
        mLeftArrowEnabled = enabled;
        if(enabled){
            mLeftArrow.setColor(mEnabledArrowColor);
        } else {
            mLeftArrow.setColor(mDisabledArrowColor);
        }
    }

    public void setOnLeftArrowClickListener(OnArrowClickListener listener){
        mLeftArrowClickListener = listener;
    }

    public void setOnRightArrowClickListener(OnArrowClickListener listener){
        mRightArrowClickListener = listener;
    }

    public void setRightArrowEnabled(boolean enabled) {
        mRightArrowEnabled = enabled;
        if(enabled){
            mRightArrow.setColor(mEnabledArrowColor);
        } else {
            mRightArrow.setColor(mDisabledArrowColor);
        }
    }

    public void setSubTitle(String title) {
        mSubTitleText.setText(title);
    }

    public void setSubTitleColor(int color) {
        mSubTitleText.setTextColor(color);
    }

    /**
     * Unlike initStyles, these take the size in sp, the unit TextView.setTextSize(float) uses.
     */
    public void setSubtitleSize(float size) {
        mSubTitleText.setTextSize(size);
    }

    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    public void setTitleColor(int color) {
        mTitleText.setTextColor(color);
    }

    public void setTitleSize(float size) {
        mTitleText.setTextSize(size);
    }

    /**
     * Carries no arguments, so the caller tells the arrows apart by which setter it registered the
     * listener with.
     */
    public interface OnArrowClickListener{
        void onArrowClick();
    }

}
