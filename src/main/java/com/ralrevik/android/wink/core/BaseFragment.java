/*
 * Base fragment for screens hosted by BaseActivity. It offers navigation helpers: push methods
 * replace android.R.id.content through the activity's fragment manager, and displayFragment
 * replaces R.id.settings_content through the child fragment manager. Every transaction commits
 * while allowing state loss. The fragment listens on the default EventBus only between onResume
 * and onPause. In that window, progress events switch the empty show and hide hooks, and
 * rate-limit events open the activity's server-error screen. isPresent guards most calls, and it
 * assumes the host activity is a BaseActivity.
 */
package com.ralrevik.android.wink.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.InProgressMonitor;
import com.ralrevik.android.wink.api.User;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseFragment extends Fragment implements BaseFragmentListener {

   public final static Logger log = LoggerFactory.getLogger(BaseFragment.class);

   /**
    * Call dismiss to destroy fragment
    */
   @Deprecated
   public void dismiss() {

      // Does nothing once the activity is gone or the fragment is detached.
      if (!isPresent()) {
         return;
      }

      BaseActivity activity = (BaseActivity) getActivity();
      // Shows the support action bar again before removing itself, and only when the activity has
      // one.
      if (activity.hasActionBar() && activity.getSupportActionBar() != null) {
         activity.getSupportActionBar().show();
      }
      FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
      trans.remove(this);
      trans.commitAllowingStateLoss();
   }

   public void displayFragment(Fragment fragment, boolean useSlidingAnimation, boolean animate) {
      displayFragment(fragment, useSlidingAnimation, false, animate);
   }

   public boolean hasPartnerDemoFlag() {
      User user = User.retrieveAuthUser();
      return user != null && user.hasPartnerDemoFlag();
   }

   public void hideChildFragments() {
      if (isPresent()) {
         FragmentManager fm = getChildFragmentManager();
         while (fm.popBackStackImmediate()) ;
      }
   }

   /**
    * Pops one child entry; if none is left, or popping throws IllegalStateException, the whole
    * activity finishes.
    */
   public void hideFragment() {
      if (isPresent()) {
         FragmentManager fm = getChildFragmentManager();
         try {
            if (!fm.popBackStackImmediate()) {
               getActivity().finish();
            }
         } catch (IllegalStateException e) {
            getActivity().finish();
         }
      }
   }

   public boolean isPresent() {
      // The cast fails for any host that is not a BaseActivity.
      BaseActivity activity = (BaseActivity) getActivity();
      return activity != null && activity.isPresent() && !isDetached();
   }

   /**
    * Empty hooks that subclasses override to react to the in-flight count.
    */
   public void internalHideProgress() {

   }

   public void internalShowProgress() {

   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onEventMainThread(InProgressMonitor.ProgressEvent event) {
      // Any request in flight shows progress; a count of zero or less hides it.
      if (event.mInFlightCount > 0) {
         internalShowProgress();
      } else {
         internalHideProgress();
      }
   }

   @Override
   public void onPause() {
      super.onPause();

      // Unregisters here so events reach the fragment only while it is resumed; this pairs with
      // register in onResume.
      EventBus.getDefault().unregister(this);
   }

   @Override
   public void onResume() {
      super.onResume();
      EventBus.getDefault().register(this);
      log.debug("onResume: {}", this.getClass().getSimpleName());
   }

   /**
    * Queues the pop without waiting, unlike popFragmentorFinish, which pops at once and checks the
    * result.
    */
   public void popFragment() {
      if (isPresent()) {
         getActivity().getSupportFragmentManager().popBackStack();
      }
   }

   public void popFragmentorFinish() {
      if (isPresent()) {
         if (!getActivity().getSupportFragmentManager().popBackStackImmediate()) {
            // no fragments left on the stack, so close the activity
            getActivity().finish();
         }
      }
   }

   public void pushFragment(Fragment fragment) {
      // Default push slides in from the bottom and out through the top, with no pop animations.
      pushFragment(fragment, R.anim.slide_in_bottom, R.anim.slide_out_top);
   }

   /**
    * Unlike pushFragment, also sets pop animations, so going back slides the fragment out through
    * the bottom.
    */
   public void pushFragmentBottom(Fragment fragment) {
      FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
      transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.no_animation, R.anim.slide_out_bottom);
      transaction.replace(android.R.id.content, fragment);
      transaction.addToBackStack(null);
      transaction.commitAllowingStateLoss();
   }

   public void pushFragmentHorizontal(Fragment fragment) {
      pushFragment(fragment, R.anim.slide_in_right, R.anim.slide_out_left);
   }

   /**
    * Uses "SLIDER" as the tag.
    */
   public void displayFragment(Fragment fragment, boolean useSlidingAnimation, boolean reverse, boolean animate) {
      displayFragment(fragment, useSlidingAnimation, reverse, animate, "SLIDER");
   }

   public final void pushFragment(Fragment fragment, int topAnim, int bottomAnim) {
      FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
      transaction.setCustomAnimations(topAnim, bottomAnim);
      transaction.replace(android.R.id.content, fragment);
      transaction.addToBackStack(null);
      transaction.commitAllowingStateLoss();
   }

   /**
    * The view must contain R.id.settings_content. Reverse slides in from the left, forward from
    * the right, and non-sliding rises from the bottom; animate=false uses none of these.
    */
   public void displayFragment(Fragment fragment, boolean useSlidingAnimation, boolean reverse, boolean animate, String tag) {
      FragmentTransaction fTrans = getChildFragmentManager().beginTransaction();
      if (animate) {
         if (useSlidingAnimation) {
            if (reverse) {
               fTrans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.no_animation, R.anim.slide_out_left);
            } else {
               fTrans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.no_animation, R.anim.slide_out_right);
            }
         } else {
            fTrans.setCustomAnimations(R.anim.slide_in_bottom, R.anim.no_animation, R.anim.no_animation, R.anim.slide_out_bottom);
         }
      }
      fTrans.addToBackStack(null);

      fTrans.replace(R.id.settings_content, fragment, tag);
      fTrans.commitAllowingStateLoss();
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onEventMainThread(BaseResponseHandler.RequestRateLimitEvent msg) {
      if (isPresent()) {
         ((BaseActivity) getActivity()).displayRequestServerErrorFragment(null);
      }
   }

   /**
    * The default does not consume back presses.
    */
   public boolean handleBackPress() {
      return false;
   }
}
