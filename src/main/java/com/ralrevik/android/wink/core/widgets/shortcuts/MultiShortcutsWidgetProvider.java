/*
 * Drives a home-screen widget that shows a row of scene shortcuts. onUpdate and the service build
 * RemoteViews through createAppWidget, which fills numbered slots from a Scene array. A logged-out
 * user, or a widget with no shortcuts, gets one of two single-message views instead. Taps come
 * back as broadcasts to onReceive, which hands shortcut actions to MultiShortcutsWidgetService and
 * handles the open action itself. A shared-preferences key made of "multi_shortcuts_widget_id"
 * plus the widget id marks a configured widget; onDeleted removes it, and onUpdate draws slots
 * only for widgets that have it.
 */
package com.ralrevik.android.wink.core.widgets.shortcuts;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.AppWidgetTarget;
import com.google.common.base.Joiner;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.widgets.WidgetUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of App Widget functionality.
 * App Widget Configuration implemented in {@link MultiShortcutsWidgetConfigureActivity MultiShortcutsWidgetConfigureActivity}
 */
public class MultiShortcutsWidgetProvider extends AppWidgetProvider {

    public final static Logger log = LoggerFactory.getLogger(MultiShortcutsWidgetProvider.class);

    /**
     * Renders scene i into slot N = i + 1 by looking up views named background_N,
     * widget_shortcut_icon_N and widget_shortcut_label_N, so the array length decides how many
     * slots change; with three scenes, only slots 1 to 3 are touched. A null entry becomes a grey
     * plus placeholder that opens the configure screen, and a non-null entry shows its name and
     * activates on tap. A null or empty array returns before any update, leaving the widget as it
     * was.
     */
    public static void createAppWidget(Context context, Scene[] scenes,
                                int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_shortcuts_container);
        PendingIntent editWidgetpi = getEditWidgetPendingIntent(context, appWidgetId);

        if (scenes == null || scenes.length <= 0) {
            return;
        }

        for (int i = 0; i < scenes.length; i++) {
            int backgroundRes = context.getResources().getIdentifier("background_" + (i + 1), "id", context.getPackageName());
            int userImgRes = context.getResources().getIdentifier("widget_shortcut_icon_" + (i + 1), "id", context.getPackageName());
            int userTextInputRes = context.getResources().getIdentifier("widget_shortcut_label_" + (i + 1), "id", context.getPackageName());

            if (scenes[i] != null) {
                Scene scene = scenes[i];
                views.setTextViewText(userTextInputRes, scene.getName());
                views.setViewVisibility(userTextInputRes, View.VISIBLE);
                views.setOnClickPendingIntent(userImgRes, getActivatePendingIntent(context, appWidgetId, scene.getId()));
                views.setImageViewResource(backgroundRes, R.drawable.blue_circle);
                // With a custom icon URL, the bitmap arrives after the update below, through the
                // Glide target; otherwise the default drawable is already set in views when they
                // are pushed.
                loadShortcutIcon(context, views, userImgRes, scene, appWidgetId);
            } else {
                views.setImageViewResource(backgroundRes, R.drawable.light_grey_circle);
                views.setImageViewResource(userImgRes, R.drawable.widget_shortcut_plus);
                views.setOnClickPendingIntent(userImgRes, editWidgetpi);
                views.setViewVisibility(userTextInputRes, View.INVISIBLE);
            }
        }

        views.setOnClickPendingIntent(R.id.widget_edit, editWidgetpi);
        updateAppWidget(AppWidgetManager.getInstance(context.getApplicationContext()), appWidgetId, views);
    }

    /**
     * Encodes the widget id and scene id as the data path, so widget 12 and scene abc give data
     * 12/abc, which activate in the service splits back into path segments. PendingIntents differ
     * by data, so each widget and scene pair gets its own broadcast even though the request code
     * is 0.
     */
    public static PendingIntent getActivatePendingIntent(Context context, int appWidgetId, String id){
        Intent activateIntent = new Intent(context, MultiShortcutsWidgetProvider.class);
        activateIntent.setAction("com.ralrevik.android.wink.core.ACTIVATE_SHORTCUT_ACTION");
        activateIntent.setData(Uri.parse(Integer.toString(appWidgetId))
                .buildUpon()
                .appendPath(id)
                .build());
        return PendingIntent.getBroadcast(context, 0, activateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Uses the widget id as the request code, so each widget has its own configure intent carrying
     * widget_id; FLAG_CANCEL_CURRENT drops the previous one before creating a new one.
     */
    public static PendingIntent getEditWidgetPendingIntent(Context context, int appWidgetId){
        Intent intent = new Intent(context, MultiShortcutsWidgetConfigureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("widget_id", appWidgetId);
        return PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public void onDeleted (Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences pref = User.getUserSharedPreferences(context);
        if(pref != null) {
            for (int appWidgetId: appWidgetIds) {
                String widgetKey = "multi_shortcuts_widget_id" + appWidgetId;
                if(pref.contains(widgetKey))
                {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.remove(widgetKey);
                    editor.apply();
                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();
        if("com.ralrevik.android.wink.core.ACTIVATE_SHORTCUT_ACTION".equals(action) || "com.ralrevik.android.wink.core.EDIT_SHORTCUT_ACTION".equals(action)
                || "com.ralrevik.android.wink.core.SHORTCUTS_LOADED_ACTION".equals(action) || "com.ralrevik.android.wink.core.USER_LOGGED_OUT_ACTION".equals(action)
                    || "com.ralrevik.android.wink.core.DELETE_SHORTCUT_ACTION".equals(action) || "com.ralrevik.android.wink.core.WIDGET_ICONS_LOADED_ACTION".equals(action))
        {
            MultiShortcutsWidgetService.enqueueWork(context, intent);
        }
        else if("com.ralrevik.android.wink.core.WIDGET_OPEN_WINK_ACTION".equals(action))
        {
            WidgetUtil.openWink(context);
        }
    }

    /**
     * With a non-empty URL and custom icons enabled, the load is posted to the main looper, and
     * Glide writes a size-by-size bitmap into the view and pushes the views to the widget, falling
     * back to the online drawable on error. Any other changes already in views go along with that
     * push. Otherwise the drawable is set at once, and the caller must push views itself.
     */
    public static void loadShortcutIcon(final Context context, final RemoteViews views, final int imageViewId, Scene scene, final int appWidgetId)
    {
        final int size = Utils.scale(context, 40);
        final String url = Icon.getIconUrlFromProvider(context, scene.getIconId());
        if (!TextUtils.isEmpty(url) && Icon.getCustomIconsEnabled(context)) {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(views != null) {
                        AppWidgetTarget appWidgetTarget = new AppWidgetTarget(context, imageViewId, views, new int[]{appWidgetId});
                        Glide.with(context).asBitmap().apply(new RequestOptions().override(size, size).error(R.drawable.widget_shortcut_online)).load(url).into(appWidgetTarget);
                    }
                }
            });
        }else
        {
            views.setImageViewResource(imageViewId, R.drawable.widget_shortcut_online);
        }
    }

    /**
     * Single-message view for a logged-out user, whose button broadcasts the open action back to
     * this provider. It shares request code 0 and the action with getEmptyShortcutsView, so both
     * views hold the same PendingIntent.
     */
    public static RemoteViews getOfflineView(Context context)
    {
        RemoteViews container = new RemoteViews(context.getPackageName(), R.layout.widget_multi_shortcuts_empty);
        container.setTextViewText(R.id.widgets_shortcuts_text, context.getString(R.string.wink_offline));
        Intent widgetIntent = new Intent(context, MultiShortcutsWidgetProvider.class);
        widgetIntent.setAction("com.ralrevik.android.wink.core.WIDGET_OPEN_WINK_ACTION");
        PendingIntent offline = PendingIntent.getBroadcast(context, 0, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        container.setOnClickPendingIntent(R.id.widgets_shortcuts_open_wink, offline);
        return container;
    }


    /**
     * Any exception from the manager is only logged, so one failed push does not abort a loop over
     * several widget ids.
     */
    public static void updateAppWidget(AppWidgetManager manager, int appWidgetId, RemoteViews views) {
        try {
            manager.updateAppWidget(appWidgetId, views);
        } catch(Exception e) {
            log.error("updateAppWidget: Exception", e);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        boolean authenticated = User.isLoggedIn();

        if (authenticated) {
            // Declared before the widget loop, so once any widget has a filled slot, the empty
            // view is no longer pushed to widgets processed after it.
            boolean shortcutsAvailable = false;
            SharedPreferences pref = User.getUserSharedPreferences(context);

            for (int appWidgetId : appWidgetIds) {

                if(pref != null && pref.contains("multi_shortcuts_widget_id" + appWidgetId)) {
                    String[] shortcutIds = WidgetUtil.getWidgetShortcutIds(context, appWidgetId);
                    log.error("SHORTCUT IDS : "
                            + Joiner.on(",").join(shortcutIds));
                    Scene[] scenes = new Scene[shortcutIds.length];
                    for (int i = 0; i < shortcutIds.length; i++) {
                        if (TextUtils.isEmpty(shortcutIds[i]) || shortcutIds[i].equals("-1")) {
                            scenes[i] = null;
                        } else {
                            scenes[i] = Scene.retrieveFromProvider(shortcutIds[i]);
                            shortcutsAvailable = true;
                        }
                    }
                    createAppWidget(context, scenes, appWidgetId);
                }
                // Also reached for a configured widget whose slots are all empty, replacing the
                // placeholders just drawn with the no-shortcuts view.
                if (!shortcutsAvailable) {
                    updateAppWidget(appWidgetManager, appWidgetId, getEmptyShortcutsView(context));
                }
            }
        }
        else
        {
            for (int appWidgetId : appWidgetIds) {
                updateAppWidget(appWidgetManager, appWidgetId, getOfflineView(context));
            }
        }
    }

    /**
     * Same layout and open-app button as getOfflineView, with the no-shortcuts text.
     */
    public static RemoteViews getEmptyShortcutsView(Context context)
    {
        RemoteViews container = new RemoteViews(context.getPackageName(), R.layout.widget_multi_shortcuts_empty);
        container.setTextViewText(R.id.widgets_shortcuts_text, context.getString(R.string.widgets_no_shortcuts));
        Intent widgetIntent = new Intent(context, MultiShortcutsWidgetProvider.class);
        widgetIntent.setAction("com.ralrevik.android.wink.core.WIDGET_OPEN_WINK_ACTION");
        PendingIntent openWink = PendingIntent.getBroadcast(context, 0, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        container.setOnClickPendingIntent(R.id.widgets_shortcuts_open_wink, openWink);
        return container;
    }


}
