/*
 * Lets the user pick a scene to bind to a newly placed shortcut widget, or shows a logged-out
 * screen when no user is signed in. getFragment reads the widget id from the launching intent and
 * builds the picker fragment. onResume fills its single SceneSection with the non-null scenes from
 * the provider. A tap either opens ShortcutActivity to create a new shortcut or calls chooseScene,
 * which has ShortcutWidgetProvider draw and store the widget, returns RESULT_OK with the widget id
 * and closes the activity. onResume reaches the section through the fragment stored by
 * getFragment, so getFragment must run first.
 */
package com.ralrevik.android.wink.core.widgets.shortcuts;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.FragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkActivity;
import com.ralrevik.android.wink.core.engine.shortcut.ShortcutActivity;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.DrawableFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration screen for the {@link ShortcutWidgetProvider ShortcutWidgetProvider} AppWidget.
 */
public class ShortcutWidgetConfigureActivity extends FragmentWrapperActivity {

  /**
   * Kept so onResume can push fresh scenes into the picker's section; it is set only on the
   * logged-in path of getFragment, so it stays null while the logged-out fragment is shown.
   */
  public ShortcutWidgetConfigureFragment mShortcutWidgetConfigureFragment;

  //----------------------------------------------------------------
  //start FragmentWrapperActivity methods
  @Override
  public Fragment getFragment() {
    Fragment fragment = null;

    // Login state is read once here; a signed-out user gets a fragment with no picker, and the
    // widget id is not read at all.
    if (User.isLoggedIn()) {
      Bundle extras = getIntent().getExtras();
      if (extras != null) {
        // Falls back to INVALID_APPWIDGET_ID when the intent has extras but no widget id; with no
        // extras the field keeps its initial INVALID value.
        mAppWidgetId = extras.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      }
      mShortcutWidgetConfigureFragment = new ShortcutWidgetConfigureFragment();
      fragment = mShortcutWidgetConfigureFragment;
    } else {
      fragment = new ShortcutWidgetUserLoggedOutFragment();
    }

    return fragment;
  }

  @Override
  public String getActionBarTitle() {
    return getString(R.string.shortcuts);
  }

  /**
   * Opens the main app and finishes without ever calling setResult, so the widget configuration
   * ends without a RESULT_OK result.
   */
  @Override
  public void openWink(View view) {
    Intent intent = new Intent(this, WinkActivity.class);
    startActivity(intent);
    finish();
  }
  //end FragmentWrapperActivity methods
  //----------------------------------------------------------------

  public int getAppWidgetId() {
    return mAppWidgetId;
  }
  /**
   * Id of the widget being configured, handed back to the host in chooseScene; it stays
   * INVALID_APPWIDGET_ID until getFragment reads it from the intent.
   */
  public int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Rebuilt on every resume, so returning from ShortcutActivity, which the list starts for a new
    // shortcut, shows the updated scene list.
    if (User.isLoggedIn()) {
      List<Scene> apiElementList = Scene.retrieveListFromProvider();

      //Remove any scenes that are null.
      ArrayList<Scene> scenes = new ArrayList<Scene>();
      for (Scene scene : apiElementList) {
        if (scene != null) {
          scenes.add(scene);
        }
      }
      // Replaces the section's list reference and then notifies it, so getRowCount and the row
      // views are recomputed; an empty list leaves one 'new shortcut' button row.
      mShortcutWidgetConfigureFragment.mSceneSection.setScenes(scenes);
      mShortcutWidgetConfigureFragment.mSceneSection.notifyDataSetChanged();
    }
  }

  //----------------------------------------------------------------
  //start ShortcutWidgetConfigureFragment
  public static class ShortcutWidgetConfigureFragment extends SectionalListFragment {

    public SceneSection mSceneSection;

    @Override
    public int getLayoutRes() {
      return R.layout.shortcut_widget_configure;
    }

    @Override
    public void createSections() {
      // Built against the hosting activity and kept in a field so the activity can feed it scenes
      // in onResume.
      mSceneSection = new SceneSection(getActivity());
      addSection(mSceneSection);
    }

    /**
     * Completes the AppWidget configuration contract. The widget is drawn and its scene stored
     * first, then the host gets RESULT_OK with the same EXTRA_APPWIDGET_ID it launched with, set
     * before finish. The cast requires the fragment to be hosted by
     * ShortcutWidgetConfigureActivity.
     */
    public final void chooseScene(Scene scene) {
      ShortcutWidgetConfigureActivity activity = (ShortcutWidgetConfigureActivity) getActivity();
      int appWidgetId = activity.getAppWidgetId();
      ShortcutWidgetProvider.createAppWidget(activity, scene, appWidgetId);

      Intent resultValue = new Intent();
      resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
      activity.setResult(RESULT_OK, resultValue);
      activity.finish();
    }

    //-------------------------------------------------------------------------------------
    //start SceneSection
    public class SceneSection extends Section {

      /**
       * Set by setScenes from onResume; getRowCount treats null as no rows, while getHeaderView,
       * getRowView and onItemClick expect it to be set.
       */
      public List<Scene> mScenes;

      public SceneSection(Context context) {
        super(context);
      }

      @Override
      public View getHeaderView(View convertView, ViewGroup parent) {
        View view = null;
        // With an empty list, the fragment's own no-shortcut icon and label are shown and an empty
        // header is used; otherwise they are hidden and the 'choose shortcut' header appears. Both
        // branches touch views only once the fragment's view exists and return null before that.
        if (mScenes.size() == 0) {
          if (ShortcutWidgetConfigureFragment.this.getView() != null) {
            ShortcutWidgetConfigureFragment.this.getView().findViewById(R.id.widget_no_shortcut_icon).setVisibility(View.VISIBLE);
            ShortcutWidgetConfigureFragment.this.getView().findViewById(R.id.widget_no_shortcut_label).setVisibility(View.VISIBLE);
            view = mFactory.getEmptyHeaderListViewItem(convertView);
          }
        } else {
          if (ShortcutWidgetConfigureFragment.this.getView() != null) {
            ShortcutWidgetConfigureFragment.this.getView().findViewById(R.id.widget_no_shortcut_icon).setVisibility(View.GONE);
            ShortcutWidgetConfigureFragment.this.getView().findViewById(R.id.widget_no_shortcut_label).setVisibility(View.GONE);
            view = mFactory.getHeaderListViewItem(convertView, R.string.widget_choose_shortcut);
          }
        }
        return view;
      }

      @Override
      public int getRowCount() {
        // One row per scene plus a trailing 'new shortcut' row. For example, 3 scenes give 4 rows
        // at positions 0 to 3, with position 3 as the add row; an empty list gives 1 row and no
        // list gives 0.
        return (mScenes != null) ? mScenes.size() + 1 : 0;
      }

      public void setScenes(List<Scene> scenes) {
        mScenes = scenes;
      }

      @Override
      public View getRowView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // With no scenes, the single row is a full action button that starts ShortcutActivity for
        // a result.
        if (mScenes.size() == 0) {
          view = mFactory.getButtonListViewItem(
              convertView,
              getString(R.string.new_shortcut),
              R.layout.listview_item_action_button,
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent intent = new Intent(mContext, ShortcutActivity.class);
                  getActivity().startActivityForResult(intent, 0);
                }
              }
          );
        } else {
          // A position equal to the scene count is the trailing add row, styled with the add icon
          // and a blue title.
          if (position == mScenes.size()) {
            view = mFactory.getIconTextIconListViewItem(
                convertView,
                R.drawable.ic_add_inline,
                R.color.wink_blue,
                getString(R.string.new_shortcut),
                0, 0);
            ((IconTextIconListViewItem) view).setTitleColorRes(R.color.wink_blue);
          } else {
            CacheableApiElement cacheableApiElement = mScenes.get(position);

            // A scene's own icon is used only when the provider has a URL for its icon id and
            // custom icons are enabled. The item then gets a shortcut background built at size 32
            // and loads that URL; otherwise the row shows the stock shortcut icon tinted blue.
            String iconUrl = Icon.getIconUrlFromProvider(getActivity(), cacheableApiElement.getIconId());
            if ((iconUrl != null) && (Icon.getCustomIconsEnabled(getActivity()))) {
              IconTextIconListViewItem item = (IconTextIconListViewItem) mFactory.getIconTextIconListViewItem(
                  convertView, 0, 0,
                  cacheableApiElement.getName(), 0, 0
              );
              item.setIconBackground(DrawableFactory.getShortcutDrawable(getActivity(), 32));
              item.setIconUrl(iconUrl);
              view = item;
            } else {
              view = mFactory.getIconTextIconListViewItem(
                  convertView, R.drawable.ic_shortcut, R.color.wink_blue, cacheableApiElement.getName(), 0, 0);
            }
          }
        }
        return view;
      }

      @Override
      public String getRowViewType(int position) {
        // Every row reports the same view type, matching the single entry in getRowViewTypes, so
        // any recycled row view can be passed to any position.
        return "IconTextDetailListViewItem-Horiz";
      }

      @Override
      public String[] getRowViewTypes() {
        return new String[]{"IconTextDetailListViewItem-Horiz"};
      }

      @Override
      public boolean isRowEnabled(int position) {
        return true;
      }

      @Override
      public void onItemClick(boolean headerView, int position) {
        // Uses the same position rule as getRowView: the last position (0 when the list is empty)
        // opens ShortcutActivity, and any lower position picks that scene and ends configuration.
        if (position == mScenes.size()) {
          Intent intent = new Intent(mContext, ShortcutActivity.class);
          getActivity().startActivityForResult(intent, 0);
        } else {
          Scene scene = mScenes.get(position);
          chooseScene(scene);
        }
      }
    }
    //end SceneSection
    //-------------------------------------------------------------------------------------

  }
  //end ShortcutWidgetConfigureFragment
  //----------------------------------------------------------------

  //----------------------------------------------------------------
  //start ShortcutWidgetUserLoggedOutFragment
  public static class ShortcutWidgetUserLoggedOutFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated without attaching to the container, because the fragment manager adds the
      // returned view itself.
      return inflater.inflate(R.layout.widget_configure_user_logged_out, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
    }
  }
  //end ShortcutWidgetUserLoggedOutFragment
  //----------------------------------------------------------------

}
