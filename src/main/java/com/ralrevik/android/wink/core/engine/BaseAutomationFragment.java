/*
 * Abstract base for automation setup list screens. It styles the shared action bar and wires the
 * Save and Clear buttons, forwarding their taps and the back action to a BaseAutomationListener.
 * onViewCreated binds the views and hides the button row if no listener is set by then, so
 * setAutomationListener must be called before the view is created. Each onResume calls
 * loadContent, which subclasses override and chain to.
 */
package com.ralrevik.android.wink.core.engine;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.robot.CausePickerFragment;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

public abstract class BaseAutomationFragment extends SectionalListFragment {

    /**
     * Chooses the action bar colour in loadContent. It is read on every resume, so set it before
     * the fragment resumes.
     */
    public boolean mIsRobot;
    public Button mSaveButton;
    public Button mClearButton;
    public TextView mExplanationText;

    /**
     * Receives the Save, Clear and back actions. While it is null, the Save and Clear row is
     * hidden.
     */
    public static interface BaseAutomationListener {
        void onClear();

        void onSave();

        void onBack();
    }

    public BaseAutomationListener mAutomationListener;

    /******
     * Layout
     ********/

    @Override
    public int getLayoutRes() {
        return R.layout.robot_setting_listview_layout;
    }

    /*****
     * Action bar management *******/

    public void loadContent() {
        // The right-hand action is never used on these screens, so it is hidden on every load.
        mActionBar.setRightVisible(false);
        // Robots get green, everything else blue.
        int colorRes = R.color.wink_robot_green;
        if (!mIsRobot) {
            colorRes = R.color.wink_blue;
        }
        int backgroundColor = getResources().getColor(colorRes);
        mActionBar.setBackgroundColor(backgroundColor);
        mActionBar.setLeftText(R.string.back);
        // Only the cancel callback does anything here. Subclasses may replace this listener after
        // calling super.
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onDone() {

            }

            @Override
            public void onCancel() {
                if (mAutomationListener != null) {
                    mAutomationListener.onBack();
                }
            }
        });
    }

    public void setIsRobot(boolean isRobot) {
        mIsRobot = isRobot;
    }

    /**
     * Needs onViewCreated to have run, because both buttons are null until then.
     */
    public void enableActions(boolean enabled) {
        mSaveButton.setEnabled(enabled);
        mClearButton.setEnabled(enabled);
    }

    /******
     * Lifecycle management *******/

    @Override
    public void onResume() {
        super.onResume();

        loadContent();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mActionBar.setVisibility(View.VISIBLE);
        final ViewGroup actionButtons = (ViewGroup)v.findViewById(R.id.action_button_layout);
        // Visibility is decided once, when the view is created. A listener set later does not
        // bring the row back.
        actionButtons.setVisibility(mAutomationListener == null ? View.GONE : View.VISIBLE);

        mSaveButton = (Button) v.findViewById(R.id.save_button);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cause picker first copies its edits into its condition, so onSave sees the
                // current condition.
                if (BaseAutomationFragment.this instanceof CausePickerFragment) {
                    final CausePickerFragment causePicker = (CausePickerFragment)BaseAutomationFragment.this;
                    causePicker.updateCondition();
                }
                mAutomationListener.onSave();
            }
        });

        mClearButton = (Button) v.findViewById(R.id.clear_button);
        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAutomationListener.onClear();
            }
        });

        mExplanationText = (TextView) v.findViewById(R.id.explanation_text);
    }

    public void setAutomationListener(BaseAutomationListener l) {
        mAutomationListener = l;
    }

    /**
     * A null explanation hides the text view, while an empty string still shows it. The view must
     * already be created.
     */
    public void setExplanationText(String explanation) {
        if (explanation != null) {
            mExplanationText.setText(explanation);
            mExplanationText.setVisibility(View.VISIBLE);
        } else {
            mExplanationText.setVisibility(View.GONE);
        }
    }
}
