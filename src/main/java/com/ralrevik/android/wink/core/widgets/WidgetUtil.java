/*
 * Helpers for home-screen widgets: find the widget ids bound to a provider class, turn scene id
 * strings into Scene objects, store and load a widget's chosen shortcut ids, and open the main
 * activity. Shortcut ids are stored as one comma-joined string in the preferences from
 * User.getUserSharedPreferences. The key is "multi_shortcuts_widget_id" plus the widget id, so a
 * list written by saveWidgetShortcutIds is read back by getWidgetShortcutIds for the same widget.
 */
package com.ralrevik.android.wink.core.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.common.base.Joiner;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.WinkActivity;

public class WidgetUtil {

    public static int[] getAppWidgetIds(Context context, String classname) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context.getPackageName(), classname);
        return widgetManager.getAppWidgetIds(componentName);
    }

    /**
     * The result always has five slots, and slot x holds the scene for ids[x]. A slot stays null
     * when ids is shorter than five or the provider lookup for that id returns null.
     */
    public static Scene[] getScenes(String[] ids) {
        Scene[] scenes = new Scene[5];
        for (int x = 0; x < ids.length; x++) {
            Scene scene = Scene.retrieveFromProvider(ids[x]);
            if (scene != null) {
                scenes[x] = scene;
            }
        }
        return scenes;
    }

    public static void saveWidgetShortcutIds(Context context, String[] shortcutIds, int appWidgetId) {
        SharedPreferences sharedPreferences = User.getUserSharedPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // skipNulls drops null entries, so {"a", null, "b"} becomes "a,b" and positions shift;
            // callers that need fixed positions write "-1" instead of null.
            String value = Joiner.on(",").skipNulls().join(shortcutIds);
            editor.putString("multi_shortcuts_widget_id" + appWidgetId, value);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
    }

    public static String[] getWidgetShortcutIds(Context context, int appWidgetId) {
        String widgetKey = "multi_shortcuts_widget_id" + appWidgetId;
        SharedPreferences prefs = User.getUserSharedPreferences(context);
        // When the user is logged out or there are no preferences, the caller gets five null
        // entries.
        if (User.isLoggedIn() && prefs != null) {
            String shortcutIdsAsString = prefs.getString(widgetKey, null);
            // String.split drops trailing empty strings, so a stored "3,-1,7,-1,-1" yields five
            // entries because "-1" keeps every field non-empty.
            return shortcutIdsAsString != null ? shortcutIdsAsString.split(",") : new String[5];
        }
        return new String[5];
    }

    public static void openWink(Context c) {
        Intent intent = new Intent(c, WinkActivity.class);
        // NEW_TASK is required when starting an activity from a context that is not an activity,
        // such as a widget provider.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(intent);
    }

}
