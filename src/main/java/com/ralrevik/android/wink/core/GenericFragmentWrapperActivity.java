/*
 * Launches any fragment class inside a FragmentWrapperActivity, carrying the class, its arguments,
 * a title and an action bar flag in the start intent. The static overloads chain down to the
 * five-argument getStartIntent, filling in null arguments, a null title and a shown action bar by
 * default. On creation getFragment builds the fragment by reflection and hands it the intent
 * extras merged with its arguments. Back presses go first to the fragment when it is a
 * BaseFragment.
 */
package com.ralrevik.android.wink.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper activity for a fragment whose class, arguments and action bar title come from the start intent
 */
public class GenericFragmentWrapperActivity extends FragmentWrapperActivity {
    public static final Logger log = LoggerFactory.getLogger(GenericFragmentWrapperActivity.class);
    /**
     * Hides the superclass field of the same name; getFragment sets it so onBackPressed can reach
     * the fragment.
     */
    public Fragment mFragment;

    public static Intent getStartIntent(Context context,
                                        Class<? extends Fragment> fragmentClass) {
            return getStartIntent(context, fragmentClass, null);
    }

    public static void startWithFragment(Context context,
                                               Class<? extends Fragment> fragmentClass) {
           startWithFragment(context, fragmentClass, null);
    }

    @Override
    public String getActionBarTitle() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new IllegalStateException("Intent must contain extras");
        }

        // Returns null when no title was passed, and then no title is set.
        return extras.getString("action_bar_title");
    }

    @Override
    public Fragment getFragment() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new IllegalStateException("Intent must contain extras");
        }

        // The class needs an accessible no-argument constructor. If it has none, the error is
        // logged, the activity finishes and an empty placeholder fragment is returned.
        Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) extras.getSerializable("fragment");
        Fragment f;
        try {
            f = fragmentClass.newInstance();
        } catch (InstantiationException e) {
            log.error("Could not instantiate " + fragmentClass.getName());
            // Finishing does not stop onCreate, so the empty fragment is still committed in place.
            finish();
            return new Fragment();
        } catch (IllegalAccessException e) {
            log.error("Illegal Access " + fragmentClass.getName());
            finish();
            return new Fragment();
        }

        Bundle bundle = extras.getBundle("fragment_arguments");
        if (bundle != null) {
            // The arguments are merged into the extras, so the fragment sees both, and an argument
            // overrides an extra with the same key.
            extras.putAll(bundle);
        }

        f.setArguments(extras);
        mFragment = f;
        return mFragment;
    }

    @Override
    public boolean hasActionBar() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            throw new IllegalStateException("Intent must contain extras");
        }
        // Without the extra, falls back to the superclass's kiosk check.
        return extras.getBoolean("has_action_bar", super.hasActionBar());
    }

    @Override
    public void onBackPressed() {
        if (mFragment != null && mFragment instanceof BaseFragment) {
            final BaseFragment mBaseFragment = (BaseFragment) mFragment;
            // A true return means the fragment consumed the back press.
            if (mBaseFragment.handleBackPress()) {
                // if back press is handled by fragment, do nothing
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public boolean checkNetwork() {
        return false;
    }

    public static Intent getStartIntent(Context context,
                                        Class<? extends Fragment> fragmentClass,
                                        Bundle fragmentArguments) {
        // The shorter overloads pass a null title and show the action bar.
        return getStartIntent(context, fragmentClass, fragmentArguments, null, true);
    }

    public static void startWithFragment(Context context,
                                         Class<? extends Fragment> fragmentClass,
                                         Bundle fragmentArguments) {
        startWithFragment(context, fragmentClass, fragmentArguments, null);
    }

    public static Intent getStartIntent(Context context,
                                        Class<? extends Fragment> fragmentClass,
                                        Bundle fragmentArguments,
                                        String actionBarTitle,
                                        boolean hasActionBar) {
        Intent i = new Intent(context, GenericFragmentWrapperActivity.class);
        i.putExtra("fragment", fragmentClass);
        i.putExtra("has_action_bar", hasActionBar);
        if (fragmentArguments != null) {
            // has_action_bar is also copied into the arguments, so after the merge in getFragment
            // the fragment reads the same value.
            fragmentArguments.putBoolean("has_action_bar", hasActionBar);
            i.putExtra("fragment_arguments", fragmentArguments);
            // Animation and subtitle come from the caller's arguments; a missing animation reads
            // as 0 from getInt, which turns the entrance animation off, while passing no arguments
            // at all gives a slide from the right.
            i.putExtra("extra_entrance_animation", fragmentArguments.getInt("extra_entrance_animation"));
            i.putExtra("extra_subtitle", fragmentArguments.getString("extra_subtitle"));
        } else {
            i.putExtra("extra_entrance_animation", R.anim.slide_in_right);
        }
        if (actionBarTitle != null) {
            i.putExtra("action_bar_title", actionBarTitle);
        }
        return i;

    }

    public static void startWithFragment(Context context,
                                         Class<? extends Fragment> fragmentClass,
                                         Bundle fragmentArguments,
                                         String actionBarTitle) {
        startWithFragment(context, fragmentClass, fragmentArguments, actionBarTitle, true);
    }

    public static void startWithFragment(Context context,
                                         Class<? extends Fragment> fragmentClass,
                                         Bundle fragmentArguments,
                                         String actionBarTitle,
                                         boolean hasActionBar) {
        context.startActivity(getStartIntent(context, fragmentClass, fragmentArguments, actionBarTitle, hasActionBar));
    }
}
