/*
 * Hosts a RobotTypeSelectionFragment in the content view, passing the intent extras to it as
 * arguments. When the activity is recreated, it looks up the fragment the manager restored instead
 * of adding a new one. While a fragment reference exists, back presses go to the fragment's
 * popFragmentorFinish. The activity has no action bar, and it slides out downward when it
 * finishes.
 */
package com.ralrevik.android.wink.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Activity hosting the robot type selection screen
 */

public class RobotTypeSelection extends BaseActivity {
    public RobotTypeSelectionFragment mFragment;

    @Override
    public boolean hasActionBar() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_bottom);
    }

    @Override
    public void onBackPressed() {
        if(mFragment != null) {
            // The fragment decides whether back pops its own stack or closes the activity.
            mFragment.popFragmentorFinish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        FragmentManager manager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so only the
        // reference is recovered; adding another would place a second copy on top.
        if (savedInstanceState != null) {
            for (Fragment fragment : manager.getFragments()) {
                if (fragment instanceof RobotTypeSelectionFragment) {
                    mFragment = (RobotTypeSelectionFragment) fragment;
                }
            }
        } else {
            FragmentTransaction transaction = manager.beginTransaction();
            mFragment = new RobotTypeSelectionFragment();
            // getExtras may return null when the intent has no extras, in which case the fragment
            // gets null arguments.
            mFragment.setArguments(bundle);
            transaction.add(android.R.id.content, mFragment);
            transaction.commit();
        }
        overridePendingTransition(R.anim.no_animation, R.anim.slide_in_bottom);
    }
}
