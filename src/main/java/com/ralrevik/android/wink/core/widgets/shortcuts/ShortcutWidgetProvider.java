/*
 * Draws and maintains home-screen shortcut widgets, each bound to one scene through a user
 * SharedPreferences entry "WidgetId-" plus widget id that holds the scene id. createAppWidget
 * writes that entry when the configure screen picks a scene. onUpdate reads it back to redraw each
 * widget with the scene's name and a tap-to-activate broadcast, shows a deleted view when the
 * entry or the preferences are missing, and shows an offline view when no user is logged in.
 * onDeleted drops the entries of removed widgets, and icons load asynchronously through Glide into
 * AppWidgetTarget after the text and click handler are already pushed.
 */
package com.ralrevik.android.wink.core.widgets.shortcuts;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of App Widget functionality.
 */
public class ShortcutWidgetProvider extends AppWidgetProvider {

  public static final Logger log = LoggerFactory.getLogger(ShortcutWidgetProvider.class);

  /*
   *Notifications that can be received by this broadcast receiver.
   */
  public static final String ACTIVATE_SHORTCUT_ACTION =
      "com.ralrevik.android.wink.core.ACTIVATE_SHORTCUT_ACTION";

  public static final String EDIT_SHORTCUT_ACTION =
      "com.ralrevik.android.wink.core.EDIT_SHORTCUT_ACTION";

  public static final String DELETE_SHORTCUT_ACTION =
      "com.ralrevik.android.wink.core.DELETE_SHORTCUT_ACTION";

  public static final String SHORTCUTS_LOADED_ACTION =
      "com.ralrevik.android.wink.core.SHORTCUTS_LOADED_ACTION";

  public static final String USER_LOGGED_OUT_ACTION =
      "com.ralrevik.android.wink.core.USER_LOGGED_OUT_ACTION";

  public static final String WIDGET_ICONS_LOADED_ACTION =
      "com.ralrevik.android.wink.core.WIDGET_ICONS_LOADED_ACTION";

  /**
   * This and the deleted action are fired only by the click intents of getOfflineView and
   * getDeletedView; onReceive answers them with a toast and does not enqueue them.
   */
  public static final String ACTIVATE_SHORTCUT_OFFLINE_ACTION =
      "com.ralrevik.android.wink.core.ACTIVATE_SHORTCUT_OFFLINE_ACTION";

  public static final String ACTIVATE_SHORTCUT_DELETED_ACTION =
      "com.ralrevik.android.wink.core.ACTIVATE_SHORTCUT_DELETED_ACTION";

  //The keys to use for these values have been changed from
  //'SceneId-' to 'WidgetId-'. The original keys are deprecated.
  //     KEY                            DESCRIPTION
  //----------------------------------------------------------------
  //"SceneId-" + sceneObjectId -> widgetId
  //"WidgetId-" + widgetId     -> sceneObjectId

  /*
   * Updating from the deprecated 'SceneId-' to 'WidgetId-' if necessary.
   */
  public final void updateKeys(SharedPreferences prefs) {
    // Migrates by scanning the current scene list: each scene with an old "SceneId-" entry holding
    // a non-negative widget id gets a new entry, e.g. SceneId-abc → 12 yields WidgetId-12 → abc.
    // Old entries are left in place, and the UsingWidgetIds flag is set even when nothing matched,
    // so onUpdate triggers this at most once per preferences file.
    List<Scene> scenes = Scene.retrieveListFromProvider();
    SharedPreferences.Editor editor = prefs.edit();
    for (Scene scene : scenes) {
      String sceneIdKey = "SceneId-" + scene.getId();
      if (prefs.contains(sceneIdKey)) {
        int widgetId = prefs.getInt(sceneIdKey, -1);
        if (widgetId >= 0) {
          String widgetIdKey = "WidgetId-" + widgetId;
          editor.putString(widgetIdKey, scene.getId());
        }
      }
    }
    editor.putBoolean("UsingWidgetIds", true);
    editor.apply();
  }

  public static void updateAppWidget(AppWidgetManager appWidgetManager,
                                     int appWidgetId, RemoteViews views) {
    try {
      // Exceptions from the widget manager are logged and swallowed, so one failing update does
      // not abort a caller's loop over several widgets.
      appWidgetManager.updateAppWidget(appWidgetId, views);
    } catch (Exception e) {
      log.error("updateAppWidget: Exception", e);
    }
  }

  /**
   * Lists every widget id currently placed for this provider, looked up by this package and class
   * name.
   */
  public static int[] getAppWidgetIds(Context context) {
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    ComponentName componentName = new ComponentName(context.getPackageName(),
        ShortcutWidgetProvider.class.getName());
    return appWidgetManager.getAppWidgetIds(componentName);
  }

  public static void loadShortcutIcon(RemoteViews views, Context context,
                                      Scene scene, int widgetId) {
    // Both branches end in a widget update: the custom-icon path goes through AppWidgetTarget once
    // Glide delivers a bitmap or the error drawable, and the other sets the stock online icon and
    // updates at once.
    final int size = Utils.scale(context, 48);
    final String iconUrl = Icon.getIconUrlFromProvider(context, scene.getIconId());
    if ((!TextUtils.isEmpty(iconUrl)) && (Icon.getCustomIconsEnabled(context))) {
      final Context winkContext = context;
      final RemoteViews winkViews = views;
      // Glide requests must be started on the main thread, so the load is posted to a handler on
      // the main looper; the final copies carry the arguments into the Runnable.
      Handler mainHandler = new Handler(context.getMainLooper());
      final int appWidgetId = widgetId;
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          AppWidgetTarget target =
              new AppWidgetTarget(winkContext, R.id.widget_shortcut_icon, winkViews, appWidgetId);
          Glide.with(winkContext).
              asBitmap()
              .apply(new RequestOptions()
                  .override(size, size)
                  .error(R.drawable.widget_shortcut_online))
              .load(iconUrl)
              .into(target);
        }
      });
    } else {
      views.setImageViewResource(R.id.widget_shortcut_icon, R.drawable.widget_shortcut_online);
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
      updateAppWidget(appWidgetManager, widgetId, views);
    }
  }

  public static PendingIntent getActivatePendingIntent(Context context, int appWidgetId) {
    Intent intent = new Intent(context, ShortcutWidgetProvider.class);
    intent.setAction(ACTIVATE_SHORTCUT_ACTION);
    // Using the widget id as intent data makes each widget's intent distinct under
    // Intent.filterEquals. So with one request code and FLAG_UPDATE_CURRENT, each widget still
    // gets its own PendingIntent; widget 17, for example, carries data "17".
    intent.setData(Uri.parse(Integer.toString(appWidgetId)));
    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public static void createAppWidget(Activity activity, Scene scene, int appWidgetId) {

    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
    RemoteViews views = new RemoteViews(activity.getPackageName(), R.layout.shortcut_widget);

    views.setTextViewText(R.id.widget_shortcut_label, scene.getName());

    PendingIntent pendingIntent = getActivatePendingIntent(activity, appWidgetId);
    views.setOnClickPendingIntent(R.id.widget_shortcut_icon, pendingIntent);

    // The label and activate click are pushed before any icon load, so the widget is usable even
    // while the icon request is pending or after it fails.
    updateAppWidget(appWidgetManager, appWidgetId, views);

    // The Glide load runs here without a handler because the caller, chooseScene, is reached from
    // a list click; when no custom icon applies, the icon view keeps what the layout defines.
    final int size = Utils.scale(activity, 48);
    final String iconUrl = Icon.getIconUrlFromProvider(activity, scene.getIconId());
    if ((!TextUtils.isEmpty(iconUrl)) && (Icon.getCustomIconsEnabled(activity))) {
      AppWidgetTarget target =
          new AppWidgetTarget(activity, R.id.widget_shortcut_icon, views, appWidgetId);
      Glide.with(activity).asBitmap().load(iconUrl).
          apply(new RequestOptions()
              .override(size, size)
              .error(R.drawable.widget_shortcut_online))
          .into(target);
    }

    // The mapping is stored only when a user preferences file exists; without it, onUpdate later
    // draws this widget as deleted.
    SharedPreferences prefs = User.getUserSharedPreferences(activity);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      String key = "WidgetId-" + appWidgetId;
      editor.putString(key, scene.getId());
      editor.apply();
    }

  }

  public static RemoteViews getOfflineView(Context context) {
    int layoutId = R.layout.shortcut_widget;
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

    Intent intent = new Intent(context, ShortcutWidgetProvider.class);
    intent.setAction(ShortcutWidgetProvider.ACTIVATE_SHORTCUT_OFFLINE_ACTION);
    // Offline and deleted intents carry no data, so all widgets share one PendingIntent per
    // action, which suits onReceive showing only a toast for them.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    remoteViews.setOnClickPendingIntent(R.id.widget_shortcut_icon, pendingIntent);
    remoteViews.setTextViewText(R.id.widget_shortcut_label, context.getString(R.string.offline));
    remoteViews.setImageViewResource(R.id.widget_shortcut_icon, R.drawable.widget_shortcut_offline);
    return remoteViews;
  }

  public static RemoteViews getDeletedView(Context context) {
    int layoutId = R.layout.shortcut_widget;
    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

    Intent intent = new Intent(context, ShortcutWidgetProvider.class);
    intent.setAction(ShortcutWidgetProvider.ACTIVATE_SHORTCUT_DELETED_ACTION);
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    remoteViews.setOnClickPendingIntent(R.id.widget_shortcut_icon, pendingIntent);
    remoteViews.setImageViewResource(R.id.widget_shortcut_icon, R.drawable.widget_shortcut_deleted);
    remoteViews.setTextViewText(R.id.widget_shortcut_label, context.getString(R.string.widget_deleted));
    return remoteViews;

  }

  //----------------------------------------------------------------
  //start AppWidgetProvider
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

    // Login state decides the whole pass: signed-in users get per-widget scene views, and
    // signed-out users get the offline view on every id.
    if (User.isLoggedIn()) {
      //if check the deprecated key. If using the deprecated key, update the keys.
      SharedPreferences prefs = User.getUserSharedPreferences(context);
      // One RemoteViews is reused for every widget in this loop; each found widget overwrites the
      // label and click intent before its own update.
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.shortcut_widget);
      // Collects the widgets whose scene was found, for the icon pass below.
      HashMap<Integer, Scene> keys = new HashMap<Integer, Scene>();
      for (int widgetId : appWidgetIds) {
        if (prefs != null) {
          if (!prefs.contains("UsingWidgetIds")) {
            updateKeys(prefs);
          }
          String key = "WidgetId-" + widgetId;
          if (prefs.contains(key)) {
            String sceneId = prefs.getString(key, "");
            Scene scene = Scene.retrieveFromProvider(sceneId);
            // A stored key whose scene the provider no longer returns leaves the widget untouched
            // in this pass; only a missing key or missing preferences produce the deleted view.
            if (scene != null) {
              views.setTextViewText(R.id.widget_shortcut_label, scene.getName());
              PendingIntent pendingIntent =
                  getActivatePendingIntent(context, widgetId);
              views.setOnClickPendingIntent(R.id.widget_shortcut_icon, pendingIntent);
              updateAppWidget(appWidgetManager, widgetId, views);
              keys.put(widgetId, scene);
            }
          } else {
            updateAppWidget(appWidgetManager, widgetId, getDeletedView(context));
          }
        } else {
          updateAppWidget(appWidgetManager, widgetId, getDeletedView(context));
        }
      }

      //Async load the icons for the scenes
      if (keys.size() > 0) {
        Set<Integer> keySet = keys.keySet();
        for (Integer key : keySet) {
          int widgetId = key;
          Scene scene = keys.get(key);
          // Each icon load gets its own fresh RemoteViews with the label and click intent set
          // again, because the asynchronous AppWidgetTarget later pushes that whole view to the
          // widget.
          RemoteViews widgetViews =
              new RemoteViews(context.getPackageName(), R.layout.shortcut_widget);
          widgetViews.setTextViewText(R.id.widget_shortcut_label, scene.getName());
          widgetViews.setOnClickPendingIntent(R.id.widget_shortcut_icon,
              getActivatePendingIntent(context, widgetId));
          loadShortcutIcon(widgetViews, context, scene, widgetId);
        }
      }
    } else {
      RemoteViews views = getOfflineView(context);
      //if the user is not logged in, update all the widgets
      //with the 'User is Logged Out' image
      //loop through all the widget ids and update the widget
      for (int widgetId : appWidgetIds) {
        updateAppWidget(appWidgetManager, widgetId, views);
      }
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The base class turns the standard widget broadcasts into onUpdate and onDeleted calls; the
    // checks below match only this provider's own actions.
    super.onReceive(context, intent);
    String action = intent.getAction();
    if (ACTIVATE_SHORTCUT_ACTION.equals(action) ||
        EDIT_SHORTCUT_ACTION.equals(action) ||
        SHORTCUTS_LOADED_ACTION.equals(action) ||
        USER_LOGGED_OUT_ACTION.equals(action) ||
        DELETE_SHORTCUT_ACTION.equals(action) ||
        WIDGET_ICONS_LOADED_ACTION.equals(action)
        ) {
      // These actions are handed to ShortcutWidgetService.enqueueWork rather than handled in the
      // receiver.
      ShortcutWidgetService.enqueueWork(context, intent);
    } else if (ACTIVATE_SHORTCUT_DELETED_ACTION.equals(action)) {
      Utils.showToast(context, R.string.widget_shortcut_no_longer_exists);
    } else if (ACTIVATE_SHORTCUT_OFFLINE_ACTION.equals(action)) {
      Utils.showToast(context, R.string.widget_not_logged_in);
    }
  }

  //Remove the deleted widget ids from the SharedPreferences
  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
    SharedPreferences prefs = User.getUserSharedPreferences(context);
    // Without a user preferences file, nothing is removed.
    if (prefs != null) {
      for (int widgetId : appWidgetIds) {
        String widgetIdKey = "WidgetId-" + widgetId;
        if (prefs.contains(widgetIdKey)) {
          // Each removal is applied on its own, and ids with no stored entry are skipped.
          SharedPreferences.Editor editor = prefs.edit();
          editor.remove(widgetIdKey);
          editor.apply();
        }
      }
    }
  }
}
//end AppWidgetProvider
//----------------------------------------------------------------
