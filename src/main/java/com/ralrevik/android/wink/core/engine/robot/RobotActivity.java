/*
 * Hosts a single RobotFragment full screen without an action bar, passes it the launch intent's
 * extras as its arguments, and slides it in from the bottom. On recreation it finds the existing
 * fragment by tag instead of adding a second one. Back presses go to the fragment, and finish
 * slides the screen out downward.
 */
package com.ralrevik.android.wink.core.engine.robot;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;

public class RobotActivity extends BaseActivity {
    public RobotFragment mFragment;

    @Override
    public boolean hasActionBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up by the same tag used when it was added.
        if (savedInstanceState != null) {
            mFragment = (RobotFragment) fm.findFragmentByTag("RobotFragment");
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            mFragment = new RobotFragment();
            mFragment.setArguments(extras);
            ft.add(android.R.id.content, mFragment, "RobotFragment");
            ft.commit();
        }
        overridePendingTransition(R.anim.no_animation, R.anim.slide_in_bottom);
    }

    @Override
    public void onBackPressed() {
        // The fragment decides whether to pop its own stack or finish the activity; the default
        // back behaviour applies only when no fragment was found.
        if (mFragment != null) {
            mFragment.popFragmentorFinish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_bottom);
    }
}
