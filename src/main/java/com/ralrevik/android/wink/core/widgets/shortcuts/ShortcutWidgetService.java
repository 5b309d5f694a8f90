/*
 * Updates home-screen shortcut widgets on a dedicated HandlerThread. onHandleWork counts a request
 * and passes the intent to WorkerHandler, which picks a routine by the intent's action: activate,
 * edit, delete, refresh or log out. Each routine rebuilds RemoteViews and pushes them through
 * AppWidgetManager. A widget is tied to a scene through a user SharedPreferences entry keyed
 * "WidgetId-<widgetId>" that holds the scene uuid. A request counter, guarded by the mWorker
 * monitor, drops when a routine calls endRequest, and reaching zero is what stops the service and,
 * after onDestroy, the thread.
 */
package com.ralrevik.android.wink.core.widgets.shortcuts;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.SafeJobIntentService;

import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.R;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShortcutWidgetService extends SafeJobIntentService {

    public static final Logger log = LoggerFactory.getLogger(ShortcutWidgetService.class);

    /**
     * Unique job ID for this service.
     */
    public static final int JOB_ID = ShortcutWidgetService.class.getName().hashCode();

    /**
     * Created with the service but only started in onCreate; its looper runs every WorkerHandler
     * message and the timed activation steps.
     */
    public final HandlerThread mWorker = new HandlerThread("ShortcutWidgetService");
    /**
     * Assigned in onCreate, so it must not be used before onCreate has run.
     */
    public WorkerHandler mWorkerHandler;
    /**
     * Set in onDestroy. The worker outlives the service while requests are open (their delayed
     * steps and the activation reply run on it), and quits when the last one ends.
     */
    public boolean mDestroyed = false;

    /**
     * JobIntentService hands the intent to onHandleWork on its own background thread; JOB_ID ties
     * each enqueue to this service.
     */
    public static void enqueueWork(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, ShortcutWidgetService.class, JOB_ID, intent);
    }

    /**
     * An explicit broadcast aimed at the receiver class, carrying the same action that
     * handleMessage treats as a refresh.
     */
    public static void syncWidgets(Context context) {
        Intent wakeIntent = new Intent(context, ShortcutWidgetBroadcastReceiver.class);
        wakeIntent.setAction("com.ralrevik.android.wink.core.SHORTCUTS_LOADED_ACTION");
        context.sendBroadcast(wakeIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thread must be started first: getLooper returns null for an unstarted thread, and
        // for a started one it waits until the looper exists.
        mWorker.start();
        mWorkerHandler = new WorkerHandler(mWorker.getLooper());
    }

    @Override
    public void onDestroy() {
        // This shares the lock with startRequest and endRequest, so the counter check and setting
        // mDestroyed cannot interleave. If requests remain, the last endRequest quits the thread
        // instead. quitSafely drops messages whose delay has not yet elapsed, which is why
        // quitting waits for the count to reach zero.
        synchronized (mWorker) {
            mDestroyed = true;
            if (mWorkerHandler.numRequests == 0) {
                mWorker.quitSafely();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // The count is raised before the message is queued. Otherwise a request finishing in
        // between could bring it to zero and call stopSelf while this intent is still waiting.
        mWorkerHandler.startRequest();
        // handleMessage only reads obj; the what value 1 is not checked.
        Message message = mWorkerHandler.obtainMessage(1, intent);
        mWorkerHandler.sendMessage(message);
    }

    /**
     * Any exception from the widget host is logged and swallowed, so a failed update cannot stop a
     * loop over widgets or skip the endRequest that follows.
     */
    public final void updateAppWidget(AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews views) {
        try {
            appWidgetManager.updateAppWidget(appWidgetId, views);
        } catch (Exception e) {
            log.error("updateAppWidget: Exception", e);
        }
    }

    public class WorkerHandler extends Handler {

        public int numRequests = 0;

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // obj is always the Intent queued by onHandleWork.
            Intent intent = (Intent) msg.obj;
            // Three actions (shortcuts loaded, icons loaded, refresh) all lead to shortcutsLoaded.
            // A null or unmatched action runs no routine.
            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.ralrevik.android.wink.core.ACTIVATE_SHORTCUT_ACTION")) {
                    activate(intent);
                } else if (intent.getAction().equals("com.ralrevik.android.wink.core.EDIT_SHORTCUT_ACTION")) {
                    edit(intent);
                } else if (intent.getAction().equals("com.ralrevik.android.wink.core.DELETE_SHORTCUT_ACTION")) {
                    deleteShortcut(intent);
                } else if (intent.getAction().equals("com.ralrevik.android.wink.core.SHORTCUTS_LOADED_ACTION")) {
                    shortcutsLoaded();
                } else if (intent.getAction().equals("com.ralrevik.android.wink.core.USER_LOGGED_OUT_ACTION")) {
                    loggedOut();
                } else if (intent.getAction().equals("com.ralrevik.android.wink.core.WIDGET_ICONS_LOADED_ACTION")) {
                    shortcutsLoaded();
                } else if (intent.getAction().equals("com.ralrevik.android.wink.core.SHORTCUTS_REFRESH_ACTION")) {
                    shortcutsLoaded();
                }
            }
        }

        public final void activate(Intent intent) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ShortcutWidgetService.this);
            final RemoteViews views = new RemoteViews(getPackageName(), R.layout.shortcut_widget);
            SharedPreferences prefs = User.getUserSharedPreferences(ShortcutWidgetService.this);
            // The intent data must be the widget id as decimal text, for example "42"; anything
            // else, including null, makes parseInt throw NumberFormatException.
            int widgetId = Integer.parseInt(intent.getDataString());
            String key = "WidgetId-" + widgetId;
            // With no preferences or no mapping for this widget, nothing is redrawn and only the
            // request is closed.
            if (prefs != null && prefs.contains(key)) {
                final String uuid = prefs.getString(key, "");
                final Scene scene = Scene.retrieveFromProvider(uuid);
                // An unknown scene or a negative id shows the offline icon and ends the request at
                // once, without contacting the scene.
                if (scene == null || widgetId < 0) {
                    views.setImageViewResource(R.id.widget_shortcut_icon, R.drawable.widget_shortcut_offline);
                    updateAppWidget(appWidgetManager, widgetId, views);
                    endRequest();
                } else {
                    // The activating label, circle icon and progress bar are shown before
                    // activation begins, so the widget reflects the pending call.
                    views.setTextViewText(R.id.widget_shortcut_label, getString(R.string.widget_activating));
                    views.setImageViewResource(R.id.widget_shortcut_icon, R.drawable.widget_shortcut_circle);
                    views.setViewVisibility(R.id.widget_shortcut_progressbar, View.VISIBLE);
                    updateAppWidget(appWidgetManager, widgetId, views);
                    // The request stays open until the last delayed step of either callback runs.
                    // This keeps the counter above zero for about four seconds after the reply.
                    scene.activate(ShortcutWidgetService.this, new Scene.ResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String message) {
                            // The no-argument Handler binds to the looper of the thread that
                            // delivers this callback, and both steps run there. The same views
                            // object collects changes, so the 4000 ms step keeps the failed state
                            // and only swaps the label back.
                            Handler handler = new Handler();
                            // After 2000 ms: show "failed", hide the progress bar, then reload the
                            // scene icon.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    views.setTextViewText(R.id.widget_shortcut_label, getString(R.string.widget_failed));
                                    views.setViewVisibility(R.id.widget_shortcut_progressbar, View.GONE);
                                    updateAppWidget(appWidgetManager, widgetId, views);
                                    ShortcutWidgetProvider.loadShortcutIcon(views, ShortcutWidgetService.this, scene, widgetId);
                                }
                            }, 2000);
                            // After 4000 ms the scene name returns and the request ends.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    views.setTextViewText(R.id.widget_shortcut_label, scene.getName());
                                    updateAppWidget(appWidgetManager, widgetId, views);
                                    endRequest();
                                }
                            }, 4000);
                        }

                        @Override
                        public void onSuccess(Scene response) {
                            // Same timeline as on failure: the activated label and icon at 2000
                            // ms, then the scene name and the reloaded icon at 4000 ms, when the
                            // request closes.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    views.setTextViewText(R.id.widget_shortcut_label, getString(R.string.widget_activated));
                                    views.setImageViewResource(R.id.widget_shortcut_icon, R.drawable.widget_shortcut_activated);
                                    views.setViewVisibility(R.id.widget_shortcut_progressbar, View.GONE);
                                    updateAppWidget(appWidgetManager, widgetId, views);
                                }
                            }, 2000);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    views.setTextViewText(R.id.widget_shortcut_label, scene.getName());
                                    updateAppWidget(appWidgetManager, widgetId, views);
                                    ShortcutWidgetProvider.loadShortcutIcon(views, ShortcutWidgetService.this, scene, widgetId);
                                    endRequest();
                                }
                            }, 4000);
                        }
                    });
                }
            } else {
                endRequest();
            }
        }

        /**
         * The intent data is a scene uuid. Each widget mapped to it gets the deleted view and
         * loses its preference entry, and the edits are written in the background by apply.
         */
        public final void deleteShortcut(Intent intent) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ShortcutWidgetService.this);
            RemoteViews views = ShortcutWidgetProvider.getDeletedView(ShortcutWidgetService.this);
            SharedPreferences prefs = User.getUserSharedPreferences(ShortcutWidgetService.this);
            String uuid = intent.getData().toString();
            int[] widgetIds = ShortcutWidgetProvider.getAppWidgetIds(ShortcutWidgetService.this);
            for (int appWidgetId : widgetIds) {
                String key = "WidgetId-" + appWidgetId;
                if (prefs != null) {
                    if (prefs.getString(key, "").equals(uuid)) {
                        updateAppWidget(appWidgetManager, appWidgetId, views);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.remove(key);
                        edit.apply();
                    }
                }
            }
            endRequest();
        }

        /**
         * Relabels and rewires the click on each widget mapped to the uuid in the intent data. If
         * the scene can no longer be retrieved, that widget is skipped and left as it was.
         */
        public final void edit(Intent intent) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ShortcutWidgetService.this);
            final RemoteViews views = new RemoteViews(getPackageName(), R.layout.shortcut_widget);
            SharedPreferences prefs = User.getUserSharedPreferences(ShortcutWidgetService.this);
            String uuid = intent.getData().toString();
            int[] widgetIds = ShortcutWidgetProvider.getAppWidgetIds(ShortcutWidgetService.this);
            for (int appWidgetId : widgetIds) {
                String key = "WidgetId-" + appWidgetId;
                if (prefs != null) {
                    if (prefs.getString(key, "").equals(uuid)) {
                        Scene scene = Scene.retrieveFromProvider(uuid);
                        if (scene == null) {
                            continue;
                        }
                        views.setTextViewText(R.id.widget_shortcut_label, scene.getName());
                        // Each widget gets its own activate intent for its id, while the shared
                        // views object is reused across widgets in the loop.
                        views.setOnClickPendingIntent(R.id.widget_shortcut_icon, ShortcutWidgetProvider.getActivatePendingIntent(ShortcutWidgetService.this, appWidgetId));
                        updateAppWidget(appWidgetManager, appWidgetId, views);
                        ShortcutWidgetProvider.loadShortcutIcon(views, ShortcutWidgetService.this, scene, appWidgetId);
                    }
                }
            }
            endRequest();
        }

        /**
         * Every widget of this provider gets the offline view, whether or not it has a mapping.
         */
        public final void loggedOut() {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ShortcutWidgetService.this);
            final RemoteViews views = ShortcutWidgetProvider.getOfflineView(ShortcutWidgetService.this);
            int[] widgetIds = ShortcutWidgetProvider.getAppWidgetIds(ShortcutWidgetService.this);
            for (int appWidgetId : widgetIds) {
                updateAppWidget(appWidgetManager, appWidgetId, views);
            }
            endRequest();
        }

        public void startRequest() {
            synchronized (mWorker) {
                ++numRequests;
            }
        }

        /**
         * Example: two activations open, count 2; the first to end leaves 1, and the second brings
         * it to 0, calls stopSelf, and quits the thread if onDestroy has already run.
         */
        public final void endRequest() {
            synchronized (mWorker) {
                if (--numRequests == 0) {
                    stopSelf();
                }
                if (numRequests == 0 && mDestroyed) {
                    mWorker.quitSafely();
                }
            }
        }

        /**
         * Loads the scene list once and searches it for each widget's uuid. Mapped widgets whose
         * scene is missing from the list are left untouched, and unmapped widgets get the deleted
         * view.
         */
        public final void shortcutsLoaded() {
            List<Scene> sceneList = Scene.retrieveListFromProvider();
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ShortcutWidgetService.this);
            final SharedPreferences prefs = User.getUserSharedPreferences(ShortcutWidgetService.this);
            // Without user preferences no widget is touched, but the request still ends below.
            if (prefs != null) {
                for (int appWidgetId : ShortcutWidgetProvider.getAppWidgetIds(ShortcutWidgetService.this)) {
                    String key = "WidgetId-" + appWidgetId;
                    if (prefs.contains(key)) {
                        String uuid = prefs.getString(key, "");
                        Scene s = null;
                        for (Scene scene : sceneList) {
                            if (scene != null && uuid.equals(scene.getId())) {
                                s = scene;
                                break;
                            }
                        }
                        // A fresh RemoteViews per widget keeps one widget's label and click target
                        // from carrying over to the next.
                        if (s != null) {
                            // modify the existing widget
                            RemoteViews views = new RemoteViews(
                                    getPackageName(),
                                    R.layout.shortcut_widget);
                            views.setTextViewText(R.id.widget_shortcut_label, s.getName());
                            PendingIntent pendingIntent = ShortcutWidgetProvider.getActivatePendingIntent(ShortcutWidgetService.this, appWidgetId);
                            views.setOnClickPendingIntent(R.id.widget_shortcut_icon, pendingIntent);
                            updateAppWidget(appWidgetManager, appWidgetId, views);
                            ShortcutWidgetProvider.loadShortcutIcon(views, ShortcutWidgetService.this, s, appWidgetId);
                        }
                    } else {
                        updateAppWidget(appWidgetManager, appWidgetId, ShortcutWidgetProvider.getDeletedView(ShortcutWidgetService.this));
                    }
                }
            }
            endRequest();
        }
    }
}
