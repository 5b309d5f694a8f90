/*
 * A title bar view with a left cancel button, a right button that reads done or edit, an optional
 * image button, a title, a subtitle, a title image and a progress spinner. The constructors
 * inflate the layout and wire the two text buttons to a single ConfigurableActionBarListener. The
 * state of those buttons lives in the boolean and resource fields, and each setter that changes
 * one of them calls loadContent, which pushes all of the fields onto the views again. The title,
 * subtitle, image and progress setters change their views directly and leave those fields alone.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;

public class ConfigurableActionBar extends RelativeLayout {

    public interface ConfigurableActionBarListener {
        void onCancel();

        void onDone();

        void onEdit();
    }

    /**
     * Gives empty bodies for all three callbacks, so a subclass overrides only the ones it needs.
     */
    public static abstract class ConfigurableActionBarListenerImpl implements ConfigurableActionBarListener {
        @Override
        public void onCancel() {}
        @Override
        public void onDone() {}
        @Override
        public void onEdit() {}
    }

    public Context mContext;
    public ConfigurableActionBarListener mListener;
    public ImageView mImageTitle;
    public Button mLeft;
    public Button mRight;
    public ImageButton mImageButton;
    public TextView mTitleView;
    public TextView mSubtitleView;
    public ProgressBar mProgress;
    public RelativeLayout mLayout;
    /**
     * Sets both the right button's enabled state and whether a tap on it reaches onDone; it starts
     * as true.
     */
    public boolean mDoneEnabled = true;

    public boolean mLeftVisible = true;
    public boolean mRightVisible = true;
    /**
     * When true, the right button reads edit and calls onEdit instead of onDone.
     */
    public boolean mShowEdit = false;

    public boolean mImageButtonVisible = false;
    /**
     * Holds a drawable resource id; 0 keeps the image button hidden even when mImageButtonVisible
     * is true.
     */
    public int mImageButtonRes = 0;


    public ConfigurableActionBar(Context context) {
        super(context);
        init(context);
    }

    public ConfigurableActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ConfigurableActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public Button getLeftButton() {
        return mLeft;
    }

    public Button getRightButton() {
        return mRight;
    }

    public final void init(Context context) {
        // In the layout editor nothing is inflated, so the child fields stay null and loadContent
        // is not run.
        if (isInEditMode()) {
            return;
        }
        // Attaches the inflated children to this view, so the findViewById calls below search
        // them.
        LayoutInflater.from(context).inflate(R.layout.configurable_action_bar, this, true);
        mContext = context;
        mImageTitle = (ImageView) findViewById(R.id.titleImage);
        mLeft = (Button) findViewById(R.id.left_button);
        mRight = (Button) findViewById(R.id.right_button);
        mImageButton = (ImageButton)findViewById(R.id.image_button);
        mLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        mRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Edit mode wins over done: with mShowEdit true, onEdit fires whatever
                    // mDoneEnabled says, and with both false the tap is ignored.
                    if (mShowEdit) {
                        mListener.onEdit();
                    } else if (mDoneEnabled){
                        mListener.onDone();
                    }
                }
            }
        });

        mTitleView = (TextView) findViewById(R.id.title);
        mSubtitleView = (TextView) findViewById(R.id.subtitle);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mLayout = (RelativeLayout)findViewById(R.id.layout);
        // Applies the default fields: both text buttons shown, the right one reading done and
        // enabled, and the image button hidden.
        loadContent();
    }

    /**
     * Rebuilds text, visibility and enabled state from the fields on every call, so text set
     * through setLeftText or setRightText is replaced the next time any flag setter runs.
     */
    public final void loadContent() {
        if (mRightVisible) {
            mRight.setVisibility(View.VISIBLE);
            mRight.setText(mShowEdit ? R.string.edit : R.string.done);
            mRight.setEnabled(mDoneEnabled);
            // Example: mShowEdit false and mDoneEnabled false give a right button labelled done,
            // disabled and drawn at 40% opacity.
            mRight.setAlpha(mDoneEnabled ? 1.0f : 0.4f);
        } else {
            mRight.setVisibility(View.GONE);
        }
        if (mLeftVisible) {
            mLeft.setVisibility(View.VISIBLE);
            mLeft.setText(R.string.cancel);
            // Clears the compound drawables on all four sides, so the cancel button shows text
            // only.
            mLeft.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            mLeft.setVisibility(View.GONE);
        }
        if (mImageButtonVisible && mImageButtonRes != 0) {
            mImageButton.setVisibility(View.VISIBLE);
            mImageButton.setImageResource(mImageButtonRes);
        } else {
            mImageButton.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the same background resource on this view and on the inner layout, so both show it.
     */
    public void setBackground(int id) {
        setBackgroundResource(id);
        mLayout.setBackgroundResource(id);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        mLayout.setBackgroundColor(color);
    }

    /**
     * Replaces any earlier listener; null makes both text buttons do nothing.
     */
    public void setConfigurableActionBarListener(ConfigurableActionBarListener listener) {
        mListener = listener;
    }


    public void setDoneEnabled(boolean enabled) {
        mDoneEnabled = enabled;
        loadContent();
    }

    public void setImageButtonOnClickListener(OnClickListener listener) {
        mImageButton.setOnClickListener(listener);
    }

    public void setImageButtonRes(int res) {
        mImageButtonRes = res;
        loadContent();
    }

    public void setImageButtonVisible(boolean visible) {
        mImageButtonVisible = visible;
        loadContent();
    }

    public void setLeftText(int res) {
        mLeft.setText(res);
    }

    public void setLeftVisible(boolean visible) {
        mLeftVisible = visible;
        loadContent();
    }

    public void setRightText(int res) {
        mRight.setText(res);
    }

    public void setRightVisible(boolean visible) {
        mRightVisible = visible;
        loadContent();
    }

    /**
     * Turning edit on also sets mDoneEnabled to true, so the edit button is never drawn disabled.
     * Turning edit off later keeps mDoneEnabled at true until setDoneEnabled changes it.
     */
    public void setShowEdit(boolean showEdit) {
        mShowEdit = showEdit;
        if (showEdit) {
            mDoneEnabled = true;
        }
        loadContent();
    }

    public void setSubTitle(String subTitle) {
        // Null hides the subtitle; any non-null string is set and shown.
        if (subTitle == null) {
            mSubtitleView.setVisibility(View.GONE);
        } else {
            mSubtitleView.setText(subTitle);
            mSubtitleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the resources.
     */
    public void setSubtitleViewColor(int color) {
        mSubtitleView.setTextColor(getResources().getColor(color));
    }

    public void setTitle(String title) {
        if (title == null) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setText(title);
            mTitleView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleImageResource(int imageRes) {
        mImageTitle.setImageResource(imageRes);
    }

    public void setTitleImageVisible(boolean visible) {
        mImageTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleViewColor(int color) {
        // Like setSubtitleViewColor, this expects a color resource id.
        mTitleView.setTextColor(getResources().getColor(color));
    }

    public void showProgress(boolean show) {
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
