/*
 * Reads launch options from the intent, sets up the toolbar layout and puts the subclass's
 * fragment into it. Subclasses supply the fragment and the title; extras choose the entrance
 * animation, a subtitle and kiosk mode, which makes the window fullscreen and turns off the action
 * bar.
 */
package com.ralrevik.android.wink.core;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrevik.android.wink.core.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base activity that hosts a single fragment supplied by the subclass.
 */
public abstract class FragmentWrapperActivity extends BaseActivity {

    public static final Logger log = LoggerFactory.getLogger(FragmentWrapperActivity.class);
    public boolean mKiosk;
    public Fragment mFragment;

    public FragmentWrapperActivity() {
        mFragment = null;
    }

    public abstract String getActionBarTitle();

    public abstract Fragment getFragment();

    @Override
    public boolean hasActionBar() {
        return !mKiosk;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kiosk mode and the animation are read before super.onCreate, so a hasActionBar call made
        // during it already sees mKiosk.
        mKiosk = false;
        int entrance_animation = R.anim.slide_in_bottom;
        String subtitle = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            entrance_animation = getIntent().getExtras().getInt("extra_entrance_animation", entrance_animation);
            Bundle extras = getIntent().getExtras();
            mKiosk = extras.getBoolean("kiosk", false);
            subtitle = extras.getString("extra_subtitle", null);
        }
        // The entrance animation defaults to sliding in from the bottom while the activity
        // underneath does not animate; an extra of 0 gives no entrance animation.
        overridePendingTransition(entrance_animation, R.anim.no_animation);
        super.onCreate(savedInstanceState);
        if (mKiosk) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.toolbar_layout);
        setupToolbar();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The subclass's fragment is kept in mFragment and replaces any restored one in the
        // toolbar_layout container.
        mFragment = getFragment();
        fragmentTransaction.replace(R.id.toolbar_layout, mFragment);
        fragmentTransaction.commit();

        // A null title leaves the toolbar title unset, and the subtitle goes unused then.
        if (getActionBarTitle() != null) {
            Utils.setActionBarTitle(this, getActionBarTitle(), subtitle);
        }
    }

}
