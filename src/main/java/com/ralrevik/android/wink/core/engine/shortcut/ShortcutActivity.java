/*
 * Shows an EditSceneFragment full screen, sliding it in from the bottom on create and out to the
 * bottom on finish. On a fresh start it adds a new fragment carrying the intent's extras under the
 * tag "EditSceneFragment". After recreation it finds that fragment again by the same tag. Back
 * presses go to the fragment's hideFragment while one is held.
 */
package com.ralrevik.android.wink.core.engine.shortcut;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;

public class ShortcutActivity extends BaseActivity {
    public EditSceneFragment mFragment;

    @Override
    public void finish() {
        super.finish();
        // The exit slide is set after super.finish() so it applies to this closing transition.
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_bottom);
    }

    @Override
    public boolean hasActionBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The fragment decides how to close; the default back handling only runs when no fragment
        // was found.
        if (mFragment != null) {
            mFragment.hideFragment();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if (savedInstanceState != null) {
            mFragment = (EditSceneFragment) getSupportFragmentManager().findFragmentByTag("EditSceneFragment");
        }
        else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            EditSceneFragment fragment = new EditSceneFragment();
            fragment.setArguments(extras);
            transaction.add(android.R.id.content, fragment, "EditSceneFragment");
            mFragment = (fragment);
            transaction.commit();
        }
        overridePendingTransition(R.anim.no_animation, R.anim.slide_in_bottom);
    }

}
