/*
 * Performs the widget's shortcut work away from the caller: the provider queues intents here,
 * onHandleWork passes each one to a HandlerThread, and WorkerHandler dispatches on the action to
 * rebuild, refresh, clear or activate widgets. Each request is counted from startRequest until its
 * handler path calls endRequest, so activation's delayed status steps can keep running after
 * onHandleWork has returned. The service is stopped when the count reaches zero, and the worker
 * thread quits once the count is zero and onDestroy has run. Slot ids are read and saved through
 * WidgetUtil, with -1 marking an empty slot.
 */
package com.ralrevik.android.wink.core.widgets.shortcuts;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.SafeJobIntentService;

import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.widgets.WidgetUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiShortcutsWidgetService extends SafeJobIntentService {

    public static final Logger log = LoggerFactory.getLogger(MultiShortcutsWidgetService.class);

    public AppWidgetManager mAppWidgetManager;
    /**
     * Created in the constructor but started only in onCreate, so its looper and mWorkerHandler
     * exist only from then on. Its monitor also guards numRequests and mDestroyed.
     */
    public final HandlerThread mWorker;
    public WorkerHandler mWorkerHandler;
    /**
     * Set in onDestroy. The worker outlives the service while requests are open (their delayed
     * steps and the activation reply run on it), and quits when the last one ends.
     */
    public boolean mDestroyed = false;
    /**
     * Derived from the class name's hash, so every enqueue for this service uses the same job id
     * on every run.
     */
    public static final int JOB_ID = MultiShortcutsWidgetService.class.getName().hashCode();

    public static void enqueueWork(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, MultiShortcutsWidgetService.class, JOB_ID, intent);
    }

    public MultiShortcutsWidgetService() {
        mWorker = new HandlerThread("MultiShortcutsWidgetService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mWorker.start();
        mWorkerHandler = new WorkerHandler(mWorker.getLooper());
        mAppWidgetManager = AppWidgetManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (mWorker) {
            mDestroyed = true;
            if (mWorkerHandler.numRequests == 0) {
                mWorker.quit();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        mWorkerHandler.startRequest();
        Message msg = mWorkerHandler.obtainMessage(1, intent);
        mWorkerHandler.sendMessage(msg);
    }

    public class WorkerHandler extends Handler {
        /**
         * Requests posted but not yet ended; read and changed only while holding mWorker.
         */
        public int numRequests = 0;

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        public void startRequest() {
            synchronized (mWorker) {
                ++numRequests;
            }
        }

        /**
         * Each handler path must call this exactly once. At zero it stops the service; if
         * onDestroy already ran, it also quits the worker with quitSafely, which still delivers
         * messages already due but drops delayed ones still pending.
         */
        public final void endRequest() {
            synchronized (mWorker) {
                --numRequests;
                if (numRequests == 0)
                    stopSelf();
                if (numRequests == 0 && mDestroyed) {
                    mWorker.quitSafely();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            if (intent.getAction().equals("com.ralrevik.android.wink.core.ACTIVATE_SHORTCUT_ACTION")){
                activate(intent);
            } else if (intent.getAction().equals("com.ralrevik.android.wink.core.EDIT_SHORTCUT_ACTION")) {
                shortcutEdited(intent);
            } else if (intent.getAction().equals("com.ralrevik.android.wink.core.DELETE_SHORTCUT_ACTION")) {
                shortcutDeleted(intent);
            } else if (intent.getAction().equals("com.ralrevik.android.wink.core.SHORTCUTS_LOADED_ACTION")) {
                shortcutsLoaded();
            } else if (intent.getAction().equals("com.ralrevik.android.wink.core.USER_LOGGED_OUT_ACTION")){
                loggedOut();
            } else if (intent.getAction().equals("com.ralrevik.android.wink.core.WIDGET_ICONS_LOADED_ACTION")){
                shortcutsLoaded();
            }
        }

        /**
         * Puts the offline view on every widget of this provider, configured or not.
         */
        public final void loggedOut() {
            final int[] appWidgetIds = WidgetUtil.getAppWidgetIds(MultiShortcutsWidgetService.this, MultiShortcutsWidgetProvider.class.getName());

            for (int appWidgetId : appWidgetIds)
            {
                updateAppWidget(appWidgetId, MultiShortcutsWidgetProvider.getOfflineView(getApplicationContext()));
            }
            endRequest();
        }

        /**
         * The data string is the deleted scene id; each widget drops the slot that held it.
         */
        public final void shortcutDeleted(Intent intent) {
            String id = intent.getDataString();

            final int[] appWidgetIds = WidgetUtil.getAppWidgetIds(MultiShortcutsWidgetService.this, MultiShortcutsWidgetProvider.class.getName());

            for(int appWidgetId : appWidgetIds) {
                removeShorcutFromWidget(appWidgetId, id);
            }

            endRequest();
        }

        /**
         * The data string is the edited scene id; each widget refreshes the slot showing it.
         */
        public final void shortcutEdited(Intent intent) {
            String id = intent.getDataString();

            final int[] appWidgetIds = WidgetUtil.getAppWidgetIds(MultiShortcutsWidgetService.this, MultiShortcutsWidgetProvider.class.getName());

            for(int appWidgetId : appWidgetIds) {
                refreshShortcutWidget(appWidgetId, id);
            }

            endRequest();
        }

        /**
         * Rebuilds every widget from the full scene list by matching each stored slot id against
         * it, and ids matching nothing, such as -1, stay null and render as placeholders. The
         * array is fixed at five slots: stored ids [a, -1, b] with scenes a and b give [a, null,
         * b, null, null]. An empty list gives each widget the no-shortcuts view instead.
         */
        public final void shortcutsLoaded() {
            List<Scene> shortcuts = Scene.retrieveListFromProvider();
            final int[] appWidgetIds = WidgetUtil.getAppWidgetIds(MultiShortcutsWidgetService.this, MultiShortcutsWidgetProvider.class.getName());

            for (int appWidgetId : appWidgetIds) {

                Scene[] widgetShortcuts = new Scene[5];
                String[] widgetShortcutIds = WidgetUtil.getWidgetShortcutIds(getApplicationContext(), appWidgetId);
                for (int i = 0; i < widgetShortcutIds.length; i++) {
                    for (Scene scene : shortcuts) {
                        if (scene.getId().equals(widgetShortcutIds[i])) {
                            widgetShortcuts[i] = scene;
                            break;
                        }
                    }
                }

                if (shortcuts.size() > 0) {
                    MultiShortcutsWidgetProvider.createAppWidget(MultiShortcutsWidgetService.this, widgetShortcuts, appWidgetId);
                } else {
                    updateAppWidget(appWidgetId, MultiShortcutsWidgetProvider.getEmptyShortcutsView(getApplicationContext()));
                }
            }
            endRequest();
        }

        /**
         * Shows the tapped slot as activating with a spinner, pushes that, then asks the scene to
         * activate. On the reply it schedules two steps: after 2 seconds a success or failure
         * state, and after 4 seconds the scene name restored, at which point the request ends. The
         * request therefore stays open about 4 seconds past the reply.
         */
        public final void activate(Intent intent) {
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_shortcuts_container);
            SharedPreferences pref = User.getUserSharedPreferences(MultiShortcutsWidgetService.this);
            // Segments are widget id then scene id, as getActivatePendingIntent builds them: data
            // 12/abc gives widget 12 and scene abc.
            List<String> pathSegments = intent.getData().getPathSegments();
            int appWidgetId = Integer.parseInt(pathSegments.get(0));

            final String id = pathSegments.get(1);
            final Scene activatingScene = Scene.retrieveFromProvider(id);

            // Check if widget still exists
            String widgetKey = "multi_shortcuts_widget_id" + appWidgetId;
            // A missing configuration key means onDeleted already removed this widget, so nothing
            // is drawn.
            if(pref == null || !pref.contains(widgetKey))
            {
                endRequest();
                return;
            }

            String[] shortcutIds = WidgetUtil.getWidgetShortcutIds(MultiShortcutsWidgetService.this, appWidgetId);

            // These stay 0 unless a slot holds the tapped scene; the delayed steps write to these
            // view ids.
            int progressBarId = 0;
            int textViewId = 0;
            int iconViewId = 0;

            for (int i = 0; i < shortcutIds.length; i++) {
                // Views are found by name with suffix i + 1, as in createAppWidget, and the item_N
                // view is made visible for each filled slot.
                int backgroundRes = getResources().getIdentifier("item_" + (i + 1), "id", getPackageName());
                int userImgRes = getResources().getIdentifier("widget_shortcut_icon_" + (i + 1), "id", getPackageName());
                int userTextInputRes = getResources().getIdentifier("widget_shortcut_label_" + (i + 1), "id", getPackageName());
                int userProgressRes = getResources().getIdentifier("widget_shortcut_progressbar_" + (i + 1), "id", getPackageName());

                // Empty ids and scenes the provider no longer returns get no actions, so those
                // slots show only layout defaults after the full update below.
                if (!TextUtils.isEmpty(shortcutIds[i])) {
                    Scene s = Scene.retrieveFromProvider(shortcutIds[i]);
                    if (s != null) {
                        if (!s.getId().equals(id)) {
                            MultiShortcutsWidgetProvider.loadShortcutIcon(MultiShortcutsWidgetService.this, views, userImgRes, s, appWidgetId);
                            views.setTextViewText(userTextInputRes, s.getName());
                        } else {
                            iconViewId = userImgRes;
                            progressBarId = userProgressRes;
                            textViewId = userTextInputRes;
                            views.setTextViewText(userTextInputRes, getString(R.string.widget_activating));
                            views.setImageViewResource(userImgRes, R.drawable.widget_shortcut_circle);
                            views.setViewVisibility(progressBarId, View.VISIBLE);
                        }
                        views.setViewVisibility(backgroundRes, View.VISIBLE);
                        views.setOnClickPendingIntent(userImgRes, MultiShortcutsWidgetProvider.getActivatePendingIntent(MultiShortcutsWidgetService.this, appWidgetId, s.getId()));
                    }
                }
            }
            updateAppWidget(appWidgetId, views);

            if (null != activatingScene) {
                final int activatingProgressBarId = progressBarId;
                final int activatingTextViewId = textViewId;
                final int activatingIconViewId = iconViewId;
                final int activatingAppWidgetId = appWidgetId;
                // The delayed steps reuse the same views object, so each later push carries every
                // earlier action plus the new ones.
                activatingScene.activate(MultiShortcutsWidgetService.this, new Scene.ResponseHandler() {
                    @Override
                    public void onSuccess(Scene scene) {
                        // new Handler() binds to the looper of the thread running the callback, so
                        // the reply must arrive on a thread that has one; the delays run on that
                        // thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                views.setTextViewText(activatingTextViewId, getString(R.string.widget_activated));
                                views.setImageViewResource(activatingIconViewId, R.drawable.widget_shortcut_activated);
                                views.setViewVisibility(activatingProgressBarId, View.GONE);
                                updateAppWidget(activatingAppWidgetId, views);
                            }
                        }, 2000);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                views.setTextViewText(activatingTextViewId, activatingScene.getName());
                                MultiShortcutsWidgetProvider.loadShortcutIcon(MultiShortcutsWidgetService.this, views, activatingIconViewId, activatingScene, activatingAppWidgetId);
                                updateAppWidget(activatingAppWidgetId, views);
                                endRequest();
                            }
                        }, 4000);
                    }

                    @Override
                    public void onFailure(Throwable error, String errorMessage) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                views.setTextViewText(activatingTextViewId, getString(R.string.widget_failed));
                                MultiShortcutsWidgetProvider.loadShortcutIcon(MultiShortcutsWidgetService.this, views, activatingIconViewId, activatingScene, activatingAppWidgetId);
                                views.setViewVisibility(activatingProgressBarId, View.GONE);
                                updateAppWidget(activatingAppWidgetId, views);
                            }
                        }, 2000);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                views.setTextViewText(activatingTextViewId, activatingScene.getName());
                                updateAppWidget(activatingAppWidgetId, views);
                                endRequest();
                            }
                        }, 4000);
                    }
                });
            } else {
                // Nothing to activate, so the request ends right after the push above.
                endRequest();
            }
        }
    }

    /**
     * Updates only the first slot whose stored id equals the edited id, using a partial update so
     * the other slots keep what they show. With a custom icon URL, the label and icon reach the
     * widget through loadShortcutIcon's Glide target; otherwise the default drawable is set and
     * pushed here. An id not stored on the widget, or a scene the provider lacks, changes nothing.
     */
    public void refreshShortcutWidget(int appWidgetId, String id) {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_shortcuts_container);

        String[] shortcutIds = WidgetUtil.getWidgetShortcutIds(getApplicationContext(), appWidgetId);
        for (int i = 0; i < shortcutIds.length; i++) {
            if (shortcutIds[i] != null && shortcutIds[i].equals(id)) {
                Scene s = Scene.retrieveFromProvider(id);
                if (s != null) {
                    int userImgRes = getResources().getIdentifier("widget_shortcut_icon_" + (i + 1), "id", getPackageName());
                    int userTextInputRes = getResources().getIdentifier("widget_shortcut_label_" + (i + 1), "id", getPackageName());
                    views.setTextViewText(userTextInputRes, s.getName());

                    String iconUrl = Icon.getIconUrlFromProvider(getApplicationContext(), s.getIconId());

                    if (!TextUtils.isEmpty(iconUrl) && Icon.getCustomIconsEnabled(getApplicationContext())) {
                        MultiShortcutsWidgetProvider.loadShortcutIcon(getApplicationContext(), views, userImgRes, s, appWidgetId);
                    } else{
                        views.setImageViewResource(userImgRes, R.drawable.shortcut_default);
                        try {
                            mAppWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
                        } catch(Exception e) {
                            log.error("partiallyUpdateAppWidget: Exception", e);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Marks the first slot holding the id as -1 and saves the ids even if none matched, then
     * redraws. Only -1 counts as empty: removing a from ["a", "-1"] gives ["-1", "-1"] and the
     * no-shortcuts view. Any other remaining entry, an empty string included, leads to a full
     * rebuild through WidgetUtil.getScenes.
     */
    public void removeShorcutFromWidget(int appWidgetId, String id) {
        String[] shortcutIds = WidgetUtil.getWidgetShortcutIds(getApplicationContext(), appWidgetId);
        for (int i = 0; i < shortcutIds.length; i++) {
            if (id.equals(shortcutIds[i])) {
                shortcutIds[i] = "-1";
                break;
            }
        }

        boolean isEmpty = true;

        for (int i = 0; i < shortcutIds.length; i++) {
            if (!"-1".equals(shortcutIds[i])) {
                isEmpty = false;
                break;
            }
        }

        WidgetUtil.saveWidgetShortcutIds(getApplicationContext(), shortcutIds, appWidgetId);
        if (!isEmpty) {
            MultiShortcutsWidgetProvider.createAppWidget(this, WidgetUtil.getScenes(shortcutIds), appWidgetId);
        } else {
            updateAppWidget(appWidgetId, MultiShortcutsWidgetProvider.getEmptyShortcutsView(getApplicationContext()));
        }
    }

    /**
     * Pushes through the manager obtained in onCreate; any exception is logged and not rethrown.
     */
    public final void updateAppWidget(int appWidgetId, RemoteViews views) {
        try {
            mAppWidgetManager.updateAppWidget(appWidgetId, views);
        } catch(Exception e) {
            log.error("updateAppWidget: Exception", e);
        }
    }

}
