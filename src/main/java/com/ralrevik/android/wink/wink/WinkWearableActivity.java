/*
 * Wear screen that lists shortcuts received from the phone as pager pages. On every resume it
 * connects the Wearable client. Once connected, it registers data and message listeners and sends
 * each node a "/shortcuts/<launchCause>" request whose payload is the screen density. Shortcut
 * data items arrive through onDataChanged. New ones are recorded, and populatePager is posted to
 * the UI thread to turn them into fragments and refresh the indicator. A robot launch shows a
 * banner, vibrates and turns the screen on. Activating a page sends "/activate/<id>" to every
 * node. onPause clears the shortcut state and disconnects.
 */
package com.ralrevik.android.wink.wink;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

/**
 * Shows one WinkShortcutFragment page per shortcut sent from the phone. Once connected, it asks every
 * node for shortcuts, which arrive as data items whose path contains "/shortcut".
 */
public class WinkWearableActivity extends Activity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        DataApi.DataListener, MessageApi.MessageListener {

    /**
     * Keeps its own list of fragments, and getItem returns the stored instance for each index.
     * FragmentPagerAdapter's default getItemId is the position, so a fragment already attached at
     * an index is looked up by that id.
     */
    static class FragmentAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<>();

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment f) {
            fragments.add(f);
        }

        /**
         * Only replaces an index that already exists. An index at or above getCount() makes
         * ArrayList.set throw.
         */
        public void setFragment(Fragment f, int i) {
            fragments.set(i, f);
        }
    }

    private GoogleApiClient apiClient;

    /**
     * Keyed by shortcut_id so that repeated data items can be detected. The map's sorted order is
     * not used for pages; shortcutOrder decides that.
     */
    private TreeMap<String, WearableShortcut> shortcuts = new TreeMap<>();
    private List<String> shortcutOrder = new ArrayList<>();
    /**
     * This flag is true while populatePager runs. A call that finds it set retries 200 ms later
     * instead of rebuilding in parallel.
     */
    private boolean populating;

    /**
     * Holds the decimal text of densityDpi as bytes, so a 320 dpi screen sends the bytes of "320".
     * It is the payload of every request and activate message.
     */
    private byte[] densityBytes;
    private FragmentAdapter pagerAdapter;
    private ViewPager pager;
    private ViewPagerIndicator indicator;
    private TextView loadingView;

    private LinearLayout robotLaunchLayout;
    private TextView robotNameView;
    private Button shortcutButton;

    private String robotName;
    private String launchCause;
    private boolean launchedByRobot;
    /**
     * This static flag is read by WinkListenerService to skip launching a second copy. It is true
     * from onCreate until onPause.
     */
    public static boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;

        setContentView(R.layout.main_activity);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        densityBytes = Integer.toString(metrics.densityDpi).getBytes();

        // Set up the ViewPager with the fragment adapter.
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new FragmentAdapter(getFragmentManager());
        loadingView = (TextView)findViewById(R.id.loading);
        loadingView.setVisibility(View.VISIBLE);
        pager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side of the current page alive, so their fragments are
        // not recreated while swiping.
        pager.setOffscreenPageLimit(4);

        indicator = (ViewPagerIndicator)findViewById(R.id.view_pager_indicator);

        // Moves the indicator's highlighted dot whenever the pager settles on a page.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int i) {
                indicator.setCurrentPosition(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        robotLaunchLayout = (LinearLayout)findViewById(R.id.robot_launch_layout);
        robotNameView = (TextView)findViewById(R.id.robot_name);
        shortcutButton = (Button)findViewById(R.id.use_shortcut);

        shortcutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                fadeOut.setInterpolator(new AccelerateInterpolator());
                fadeOut.setDuration(1000);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        robotLaunchLayout.setVisibility(View.GONE);
                        // The loading text was hidden for a robot launch. It comes back once the
                        // banner is gone, if no pages have arrived yet.
                        if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationStart(Animation animation) {}
                });
                robotLaunchLayout.startAnimation(fadeOut);
            }
        });

        // Without a "robot_name" extra, the activity is treated as opened directly. Shortcuts are
        // then requested with the "direct_open" cause.
        if (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("robot_name")) {
            robotLaunchLayout.setVisibility(View.GONE);
            launchCause = "direct_open";
            launchedByRobot = false;
        } else {
            robotLaunchLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            robotName = getIntent().getExtras().getString("robot_name");
            launchCause = getIntent().getExtras().getString("launch_cause");
            robotNameView.setText(robotName);

            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
            // Lets a robot-triggered launch wake the watch screen, together with the 500 ms
            // vibration above.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            launchedByRobot = true;
        }

        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnects on every resume, because onPause disconnects. The listeners and the shortcut
        // request follow in onConnected.
        apiClient.connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Emptying shortcuts makes every incoming item count as new again after the next connect.
        // shortcutOrder is emptied too, so it is rebuilt in the new arrival order.
        shortcuts = new TreeMap<>();
        shortcutOrder = new ArrayList<>();
        // Listeners are removed before disconnect, which pairs with the addListener calls made on
        // each onConnected.
        Wearable.DataApi.removeListener(apiClient, this);
        Wearable.MessageApi.removeListener(apiClient, this);
        apiClient.disconnect();
        isActive = false;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("WinkQActivity", "onConnected(): Successfully connected");
        Wearable.DataApi.addListener(apiClient, this);
        Wearable.MessageApi.addListener(apiClient, this);

        // The request uses blocking await() calls, so it runs on an AsyncTask background thread
        // rather than the callback thread.
        new ShortcutsTask().execute();
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("WinkQActivity", "onConnectionFailed(): Failed to connect, with result: " + result);

        runOnUiThread(new Runnable() {
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setText(R.string.cannot_connect);
                pager.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        Log.d("WinkQActivity", "onDataChanged: " + dataEventBuffer);
        // The events are copied before the buffer is closed on the next line. Data items read from
        // a closed buffer would no longer be usable.
        List events = FreezableUtils.freezeIterable(dataEventBuffer);
        dataEventBuffer.close();

        for (Object aEvent : events) {
            DataEvent event = (DataEvent)aEvent;
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                Uri uri = event.getDataItem().getUri();
                String path = uri.getPath();
                if(path.contains("/shortcut")) {
                    WearableShortcut s = new WearableShortcut(DataMapItem.fromDataItem(event.getDataItem()));
                    // A first-seen id is appended to shortcutOrder and triggers a pager rebuild. A
                    // repeated id keeps the shortcut already stored and only refreshes pager and
                    // loading visibility.
                    if(!shortcuts.containsKey(s.shortcut_id)) {
                        Log.d("WinkQActivity", "Did not contain " + s.name);

                        shortcutOrder.add(s.shortcut_id);
                        shortcuts.put(s.shortcut_id, s);

                        // populatePager touches views and the adapter, so it is posted to the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                populatePager();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pager.setVisibility(shortcuts.size() > 0 ? View.VISIBLE : View.INVISIBLE);
                                loadingView.setVisibility(shortcuts.size() > 0 ? View.GONE : View.VISIBLE);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.d("WinkQActivity", "onMessageReceived: " + messageEvent);
        if(messageEvent.getPath().contains("/start-activity")) {

        }
    }

    public void onPeerConnected(Node node) {
        Log.d("WinkQActivity", "Node connected: ");
    }

    public void onPeerDisconnected(Node node) {
        Log.d("WinkQActivity", "Node disconnected: ");
    }

    private class ShortcutsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Collection<String> nodeIds =
                    WinkWearableActivity.this.getConnectedNodeIds();

            for(String nodeID : nodeIds) {
                // With launchCause "direct_open", the request path is "/shortcuts/direct_open".
                // The same request goes to every connected node.
                String path = String.format("/shortcuts/%s", launchCause);

                MessageApi.SendMessageResult result =
                        Wearable.MessageApi.sendMessage(WinkWearableActivity.this.apiClient,
                                nodeID, path, densityBytes).await();

                // Any single failed send shows the cannot-connect text and hides the pager. Later
                // successful sends do not undo this.
                if(!result.getStatus().isSuccess()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingView.setText(R.string.cannot_connect);
                            pager.setVisibility(View.INVISIBLE);
                        }
                    });
                    Log.d("WinkQActivity",
                            "Failed to connect to Google Api Client with status: "
                                    + result.getStatus());
                }
            }
            return null;
        }
    }

    private class ActivateTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... shortcutIDs) {
            Collection<String> nodeIds =
                    WinkWearableActivity.this.getConnectedNodeIds();
            for(String nodeID : nodeIds) {
                // Only the first argument is used, so an id of "42" is sent as "/activate/42" to
                // every node.
                String path = String.format("/activate/%s", shortcutIDs[0]);

                MessageApi.SendMessageResult result =
                        Wearable.MessageApi.sendMessage(WinkWearableActivity.this.apiClient,
                                nodeID, path, densityBytes).await();

                if(!result.getStatus().isSuccess()) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            loadingView.setVisibility(View.VISIBLE);
                            loadingView.setText(R.string.cannot_connect);
                            pager.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Returns each connected node id once. The result is empty when the result or its node list is
     * null. await() blocks, so this may only be called from a background thread.
     */
    private Collection<String> getConnectedNodeIds() {
        HashSet<String> list = new HashSet<>();
        NodeApi.GetConnectedNodesResult result =
                Wearable.NodeApi.getConnectedNodes(apiClient).await();



        if (result != null && result.getNodes() != null) {
            List<Node> nodes = result.getNodes();

            for (Node n : nodes) {
                list.add(n.getId());
            }
        }
        return list;
    }

    private void activateRobot(String shortcutId) {
        new ActivateTask().execute(shortcutId);
    }

    private void populatePager() {
        if(populating) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    populatePager();
                }
            }, 200);
            return;
        }

        populating = true;
        // Pages below pos already exist and their fragments are reused from the adapter's list.
        // Later indexes get new fragments appended to the adapter.
        int pos = pagerAdapter.getCount();

        // Both bounds keep i inside shortcutOrder. Entries whose id has no shortcut in the map are
        // skipped.
        for(int i = 0; i< shortcuts.size() && shortcutOrder.size() > i; i++) {
            String key = shortcutOrder.get(i);
            WearableShortcut s = shortcuts.get(key);
            if(s == null) {
                continue;
            }
            boolean isNew = false;
            // This fresh fragment is used only for indexes at or past pos. Lower indexes swap it
            // for the adapter's existing instance.
            WinkShortcutFragment f = new WinkShortcutFragment();

            if(i < pos) {
                f = (WinkShortcutFragment)pagerAdapter.getItem(i);
                if(f == null) {
                    // A missing existing fragment stops the whole loop. The counts and indicator
                    // are still refreshed below.
                    break;
                }
            } else {
                isNew = true;
            }

            f.setGoogleApiClient(apiClient);
            f.setOpenedByRobot(launchedByRobot);
            f.setShortcut(s);
            f.setRobotTitle(robotName);
            f.setActivateListener(new WinkShortcutFragment.ActivateListener() {
                @Override
                public void onActivate(final WearableShortcut s) {
                    activateRobot(s.shortcut_id);
                }
                public void onComplete() {
                    // When activation completes, the activity finishes after 3000 ms, unless it
                    // has already been destroyed by then.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(!WinkWearableActivity.this.isDestroyed()) {
                                WinkWearableActivity.this.finish();
                            }
                        }
                    }, 3000);
                }
            });

            if(isNew) {
                pagerAdapter.addFragment(f);
            } else {
                pagerAdapter.setFragment(f, i);
            }
        }
        pagerAdapter.notifyDataSetChanged();
        // The position is reset to 0 and the robot flag is set before setNumberOfPages. That call
        // redraws with the right drawable: with 3 pages, clamp(0, 0, 2) keeps page 0 active.
        indicator.setCurrentPosition(0);
        indicator.setOpenedByRobot(launchedByRobot);
        indicator.setNumberOfPages(pagerAdapter.getCount());
        loadingView.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);
        // Cleared last, so that calls retried during this rebuild run afterwards rather than being
        // dropped.
        populating = false;
    }

    // Looks up the fragment by the tag FragmentPagerAdapter gives its pages.
    private Fragment getFragmentAt(int pos) {
        return getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" +
                pagerAdapter.getItemId(pos));
    }
}
