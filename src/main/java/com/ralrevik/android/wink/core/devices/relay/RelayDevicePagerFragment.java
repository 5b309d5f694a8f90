/*
 * Shows a swipeable pager of relay hubs, each drawn by a RelayView, and tracks for each hub its
 * binary switches and buttons, plus the button robots keyed by cause id. Those maps are rebuilt
 * from list update events, and each rebuild reconfigures the pager. Tapping a gang button records
 * the active relay and position and opens an action sheet; the choice launches a selection
 * fragment loaded with the matching switch, button, robot and scenes. A scene id returned through
 * an activity result is written into the active button's robot. When intercom applies, a
 * push-to-talk icon and a local audio receiver animate a voice view, and real-time object updates
 * are forwarded to the relay views.
 */
package com.ralrevik.android.wink.core.devices.relay;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.Button;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.relay.Relay;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Effect;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.relay.ui.RelayActionSheetView;
import com.ralrevik.android.wink.core.devices.relay.ui.RelayView;
import com.ralrevik.android.wink.core.engine.util.CauseUtil;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.PermissionHandler;
import com.ralrevik.android.wink.core.util.Utils;
import com.norrefen.common.intercom.IntercomService;
import com.norrefen.common.intercom.IntercomUtils;
import com.norrefen.common.intercom.VoiceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelayDevicePagerFragment extends BaseDevicePagerFragment {
    public static final Logger log = LoggerFactory.getLogger(RelayDevicePagerFragment.class);
    /**
     * Hub id to that hub's buttons whose radio_type is project_one; setButtons clears and rebuilds
     * it on each button list event.
     */
    public HashMap<String, List<Button>> mButtonsHash = new HashMap<>();
    /**
     * Hub id to that hub's project_one binary switches; setBinarySwitches clears and rebuilds it.
     */
    public HashMap<String, List<BinarySwitch>> mSwitchesHash = new HashMap<>();
    /**
     * Robot cause id to robots whose cause type is "button"; handleNewScene replaces a single
     * entry after a successful upsert.
     */
    public HashMap<String, List<Robot>> mRobotHash = new HashMap<>();
    /**
     * Scenes from the last "scene" list event, passed to every RelayView and selection fragment;
     * handleNewScene appends the newly linked scene.
     */
    public List<Scene> mShortcuts = new ArrayList<>();

    /**
     * Main-looper handler used by both the recording and the playback animation loops, so
     * removeCallbacksAndMessages(null) stops whichever is running.
     */
    public Handler mHandler;
    public VoiceView mVoiceView;
    public ColorableImageView mPushToTalkIcon;
    /**
     * Flipped at the end of each push-to-talk click; the recording animation reschedules itself
     * only while this is true.
     */
    public boolean mRecording = false;
    /**
     * Latest playback amplitude from the "audio.amp" extra, read by the playback animation on each
     * frame.
     */
    public int mAudioPlayerAmplitude;
    public boolean mRequestingMicrophone;
    public AudioPlayerReceiver mAudioReceiver = new AudioPlayerReceiver();
    /**
     * True only when the hosting app's package name matches this one; in that case the
     * push-to-talk icon is hidden and the intercom service and receiver are never started.
     */
    public static boolean isRelay(Context context) {
        return context != null && context.getPackageName().equals("com.norrefen.core.app");
    }

    @Override
    public boolean filterElement(CacheableApiElement element) {
        // Only hubs that report themselves as relays and also pass the base filter are paged;
        // every other element type is rejected.
        if( element instanceof Hub) {
            Hub hub = (Hub) element;
            return hub.isRelay() && super.filterElement(element);
        }

        return false;
    }

    public boolean mIntercomSupported;

    public RelayActionSheetView mRelayActionSheetView;
    /**
     * Set in onButtonSelected; getActiveSwitch and getActiveButton dereference it, so they may
     * only run after a button has been selected.
     */
    public Relay mActiveRelay;
    public Gang.Position mActiveButtonPosition;

    /**
     * The answers come back as ListUpdateEvent and are routed by onEventMainThread into the robot,
     * scene, switch and button maps.
     */
    public void refreshDevicesAndRobots() {
        EventBus.getDefault().post(new RequestListUpdateEvent("robot"));
        EventBus.getDefault().post(new RequestListUpdateEvent("scene"));
        EventBus.getDefault().post(new RequestListUpdateEvent(WinkDevice.DEVICE_TYPES));
    }

    /**
     * Stored in default shared preferences under "first_run", the same key isFirstRun reads.
     */
    public final void setFirstRun(boolean firstRun) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit();
        edit.putBoolean("first_run", firstRun);
        edit.apply();
    }

    /**
     * Ignored entirely when the fragment is not present. Otherwise switches without a hub id or
     * with another radio type are dropped and the rest are grouped by hub id; e.g. A and B on hub
     * h1 plus C with no hub give {h1: [A, B]}.
     */
    public final void setBinarySwitches(List<BinarySwitch> switches) {
        if(this.isPresent()) {
            mSwitchesHash.clear();
            for(BinarySwitch s: switches) {
                if(s.getHubId() == null) {
                    continue;
                }

                if(!"project_one".equals(s.radio_type)) {
                    continue;
                }

                // A fresh list is used only for a hub's first switch; later switches are appended
                // to the stored list, and the put re-stores that same list.
                List<BinarySwitch> mappedSwitches = new ArrayList<>();
                if(mSwitchesHash.containsKey(s.getHubId())) {
                    mappedSwitches = mSwitchesHash.get(s.getHubId());
                }
                mappedSwitches.add(s);
                mSwitchesHash.put(s.getHubId(), mappedSwitches);
            }
            configureView();
        }
    }

    /**
     * Grouped by cause id rather than hub id, so getActiveRobot can look robots up by button id;
     * null robots and non-button causes are skipped.
     */
    public final void setRobotHash(List<Robot> robots) {
        if(this.isPresent()) {
            mRobotHash.clear();
            for(Robot robot : robots) {
                if(robot == null) {
                    continue;
                }
                if(!"button".equals(robot.getCauseType())) {
                    continue;
                }

                List<Robot> mappedRobots = new ArrayList<>();
                if(mRobotHash.containsKey(robot.getCauseId())) {
                    mappedRobots = mRobotHash.get(robot.getCauseId());
                }
                mappedRobots.add(robot);
                mRobotHash.put(robot.getCauseId(), mappedRobots);
            }
            configureView();
        }
    }

    /**
     * Same filtering and grouping as setBinarySwitches: no hub id or a radio type other than
     * project_one drops the button.
     */
    public final void setButtons(List<Button> buttons) {
        if(this.isPresent()) {
            mButtonsHash.clear();
            for(Button button: buttons) {
                if(button.getHubId() == null) {
                    continue;
                }
                if(!"project_one".equals(button.radio_type)) {
                    continue;
                }

                List<Button> mappedButtons = new ArrayList<>();
                if(mButtonsHash.containsKey(button.getHubId())) {
                    mappedButtons = mButtonsHash.get(button.getHubId());
                }
                mappedButtons.add(button);

                mButtonsHash.put(button.getHubId(), mappedButtons);
            }
            configureView();
        }
    }

    // Local ids 1 and 2 are the top and bottom switches of the relay
    public final BinarySwitch getActiveSwitch() {
        // Looks up the active relay's id in the hub-keyed map; returns null when that hub has no
        // switches or none has the local id matching the selected position.
        List<BinarySwitch> switches = mSwitchesHash.get(mActiveRelay.getId());
        if(switches != null) {
           for(BinarySwitch s: switches) {
               if( "1".equals(s.getLocalId()) && Gang.Position.TOP.equals(mActiveButtonPosition))
               {
                   return s;
               }
               if( "2".equals(s.getLocalId()) && Gang.Position.BOTTOM.equals(mActiveButtonPosition))
               {
                   return s;
               }
           }
        }

        return null;
    }

    // Local ids 4 and 5 are the top and bottom buttons of the relay
    public final Button getActiveButton() {
        // Returns null when the hub has no buttons or none matches, which makes launchFragment and
        // handleNewScene do nothing.
        List<Button> buttons = mButtonsHash.get(mActiveRelay.getId());
        if(buttons != null) {
            for(Button b : buttons) {
                if("4".equals(b.getLocalId()) && Gang.Position.TOP.equals(mActiveButtonPosition)) {
                    return b;
                } else if("5".equals(b.getLocalId()) && Gang.Position.BOTTOM.equals(mActiveButtonPosition)) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * When several robots share the button's cause id only the first in list order is used; null
     * is returned for none.
     */
    public final Robot getActiveRobot(Button activeButton) {
        List<Robot> robots = mRobotHash.get(activeButton.getId());
        if(robots != null && robots.size() > 0) {
            return robots.get(0);
        }
        return null;
    }

    /**
     * Does nothing unless both the active button and switch resolve. The fragment receives the
     * robot (possibly null), the current scene list and a "kiosk" argument; setArguments replaces
     * any arguments it already had.
     */
    public void launchFragment(BaseSelectionFragment fragment) {
        Button activeButton = getActiveButton();
        BinarySwitch binarySwitch = getActiveSwitch();
        if(activeButton != null && binarySwitch != null) {
            fragment.setBinarySwitch(binarySwitch);
            fragment.setButton(activeButton);
            fragment.setRobot(getActiveRobot(activeButton));
            fragment.setScenes(mShortcuts);
            fragment.setRelay(mActiveRelay);
            Bundle args = new Bundle();
            args.putBoolean("kiosk", isKioskMode());
            fragment.setArguments(args);
            pushFragment(fragment);
        }
    }

    /**
     * Implemented once below and shared with every RelayView and selection fragment so selections
     * and completions come back here.
     */
    public interface RelaySelectionListener {
        void onButtonSelected(Relay relay, Gang.Position position);

        void onDone(boolean dataChanged);
    }

    public RelaySelectionListener mRelaySelectionListener = new RelaySelectionListener() {
        @Override
        public void onButtonSelected(Relay relay, Gang.Position position) {
            // Stored before the sheet appears because the sheet's selection callback calls
            // launchFragment, which reads these two fields.
            mActiveRelay = relay;
            mActiveButtonPosition = position;
            mRelayActionSheetView.show();
        }

        @Override
        public void onDone(boolean dataChanged) {
            // Restores paging and the indicator, then re-requests all lists so the maps reflect
            // any saved change; dataChanged is not consulted.
            setPagerIndicatorVisible(true);
            setPagingEnabled(true);
            refreshDevicesAndRobots();
            onNotifyDataSetChanged();
        }
    };

    /**
     * Runtime permissions exist only from API 23, so older devices, and a fragment that is not
     * present, report the microphone as enabled.
     */
    public final boolean isMicrophoneEnabled() {
        if(isPresent() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public final void requestMicrophonePermission() {
        if(isMicrophoneEnabled() && mRequestingMicrophone) return;

        log.info("Start microphone");
        // The flag is reset on either kind of denial, which also disables the push-to-talk icon; a
        // grant leaves state as it is.
        mRequestingMicrophone = true;
        new PermissionHandler(Manifest.permission.RECORD_AUDIO) {
            @Override
            public void onPermissionDenied() {
                mRequestingMicrophone = false;
                mPushToTalkIcon.setEnabled(false);
            }

            @Override
            public void onPermissionDeniedPermanently() {
                mRequestingMicrophone = false;
                mPushToTalkIcon.setEnabled(false);
            }

            @Override
            public void onPermissionGranted() {

            }
        }.checkForPermission((BaseActivity) getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may return no view, in which case nothing here is wired up and null is
        // returned.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if(view != null) {
            mRelayActionSheetView = (RelayActionSheetView) view.findViewById(R.id.relay_action_sheet_view);
            // Shortcut opens the shortcuts fragment; any other selection opens the lights
            // fragment. Both report back through mRelaySelectionListener.
            mRelayActionSheetView.setActionSheetListener(new RelayActionSheetView.RelayActionSheetListener() {
                @Override
                public void onRelaySelection(RelayActionSheetView.RelaySelection selection) {
                    if(selection.equals(RelayActionSheetView.RelaySelection.SHORTCUT)) {
                        RelayShortcutsSelectionFragment shortcutsFragment = new RelayShortcutsSelectionFragment();
                        shortcutsFragment.setListener(mRelaySelectionListener);
                        launchFragment(shortcutsFragment);
                    } else {
                        RelayLightsSelectionFragment lightsFragment = new RelayLightsSelectionFragment();
                        lightsFragment.setListener(mRelaySelectionListener);
                        launchFragment(lightsFragment);
                    }
                }
            });


            mHandler = new Handler(Looper.getMainLooper());
            mVoiceView = (VoiceView) view.findViewById(R.id.voiceview);
            User me = User.retrieveAuthUser();
            // Intercom is supported only when an authenticated user exists and has app intercom
            // enabled; onPause and onResume reuse this flag.
            mIntercomSupported = me != null && me.hasAppIntercom();
            mPushToTalkIcon = (ColorableImageView) view.findViewById(R.id.push_to_talk);

            // Either condition hides the icon, and then no click listener is set and no microphone
            // permission is requested.
            if(isRelay(getActivity()) || !mIntercomSupported) {
                mPushToTalkIcon.setVisibility(View.GONE);
            } else {
                mPushToTalkIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(!mRecording) {
                                mVoiceView.setVisibility(View.VISIBLE);
                                IntercomService.startTalking(getActivity());
                                mPushToTalkIcon.setColor(getResources().getColor(R.color.wink_green));
                                // Starts an animation loop that redraws the voice view every 50 ms
                                // while recording and the fragment is present.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(isPresent()) {
                                            // Radius is log10(amplitude − 500) times 20 dp in
                                            // pixels; e.g. amplitude 10500 gives log10(10000) = 4,
                                            // so 80 dp, while any amplitude up to 501 clamps to 1
                                            // and gives radius 0.
                                            float radius = (float) (Math.log10(Math.max(1, IntercomService.getMaxAmplitude() - 500))) * IntercomUtils.dp2px(getContext(), 20);
                                            mVoiceView.animateRadius(radius);
                                            if (mRecording) {
                                                mHandler.postDelayed(this, 50);
                                            }
                                        }
                                    }
                                });
                            } else {
                                mVoiceView.setVisibility(View.GONE);
                                // Clears every pending callback on the shared handler, which ends
                                // the recording loop immediately.
                                mHandler.removeCallbacksAndMessages(null);
                                IntercomService.stopTalking(getActivity());
                                mPushToTalkIcon.setColor(getResources().getColor(R.color.wink_med_slate));
                            }
                            // Reached after either branch, so each successful click toggles state;
                            // if a call above throws, the flag stays and the exception is only
                            // printed.
                            mRecording = !mRecording;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                requestMicrophonePermission();
            }
        }
        return view;
    }

    /**
     * Registered with LocalBroadcastManager for "audio.action" in onResume and unregistered in
     * onPause, so it only animates while the fragment is resumed.
     */
    public class AudioPlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction().equals("audio.action")) {
                 if(intent.hasExtra("audio.started")) {
                    // Playback start disables push-to-talk and starts a loop that keeps
                    // rescheduling every 50 ms until a stop message clears the handler or the
                    // fragment is no longer present.
                    if(intent.getBooleanExtra("audio.started", false)) {
                        log.debug("AUDIO_STARTED");
                        mVoiceView.setVisibility(View.VISIBLE);
                        mPushToTalkIcon.setEnabled(false);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(isPresent()) {
                                    // Same formula as recording, but driven by the amplitude last
                                    // delivered by broadcast; e.g. 600 gives log10(100) = 2, so 40
                                    // dp.
                                    float radius = (float) (Math.log10(Math.max(1, mAudioPlayerAmplitude - 500))) * IntercomUtils.dp2px(getContext(), 20);
                                    mVoiceView.animateRadius(radius);
                                    mHandler.postDelayed(this, 50);
                                }
                            }
                        });
                    } else {
                        log.debug("AUDIO_STOPPED");
                        mPushToTalkIcon.setEnabled(true);
                        mVoiceView.setVisibility(View.GONE);
                        mHandler.removeCallbacksAndMessages(null);
                    }
                }
                // Because the animation runnable is posted rather than run directly, an amplitude
                // carried in the same intent is stored before the first frame reads it.
                if(intent.hasExtra("audio.amp")) {
                    mAudioPlayerAmplitude = intent.getIntExtra("audio.amp", 0);
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Uses the same condition as onResume so the service stop and receiver unregistration pair
        // with the start and registration.
        if(!isRelay(getActivity()) && mIntercomSupported) {
            IntercomService.stop(getActivity());
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAudioReceiver);
        }
    }

    public final boolean isFirstRun() {
        // Defaults to true, so an install that has never written the flag counts as a first run.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("first_run", true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume reloads hubs and all lists, which rebuilds the maps through
        // the list event handler.
        APIService.getAPIService().refreshLocalHubs();
        refreshDevicesAndRobots();
        if( !isKioskMode() && isFirstRun()) {
            // The flag is cleared before the tutorial is shown, so the tutorial appears at most
            // once outside kiosk mode.
            setFirstRun(false);
            if(!isKioskMode()) {
                showTutorial();
            }
        }
        if(!isRelay(getActivity()) && mIntercomSupported) {
            IntercomService.start(getActivity());
            LocalBroadcastManager.getInstance(getActivity())
                    .registerReceiver(mAudioReceiver, new IntentFilter("audio.action"));
        }
    }

    @Override
    public String getNavigationType() {
        return "Relay";
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
        // Every element gets a fresh RelayView; the element itself is only applied later in
        // configureView.
        return new RelayView(getActivity());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.relay_pager_fragment;
    }

    @Override
    public void configureView(ViewGroup viewGroup, CacheableApiElement element) {
        // A null element gets only the base configuration. Otherwise the hub's own switches and
        // buttons, each possibly null, are passed along with the whole robot map and the scene
        // list.
        super.configureView(viewGroup, element);
        if (element != null) {
            RelayView relayView = (RelayView) viewGroup;
            Hub relay = (Hub) element;
            relayView.setRelay(relay, mSwitchesHash.get(relay.getId()), mButtonsHash.get(relay.getId()), mRobotHash, mShortcuts);
            relayView.setRelayListener(mRelaySelectionListener);
        }
    }

    public final void configureView() {
        // Has no effect until the pager adapter exists; loadAllElements then reconfigures the
        // pages with the current maps.
        if(mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
            mPagerAdapter.loadAllElements();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        // One event may carry several types, and each is handled independently; scenes are stored
        // directly because they need no grouping.
        super.onEventMainThread(event);
        if(event.hasType("robot")) {
            setRobotHash(event.getFilteredElements(Robot.class));
        }

        if(event.hasType("scene")) {
            mShortcuts = event.getFilteredElements(Scene.class);
            configureView();
        }
        if(event.hasType("binary_switch")) {
            setBinarySwitches(event.getFilteredElements(BinarySwitch.class));
        }
        if(event.hasType("button")) {
            setButtons(event.getFilteredElements(Button.class));
        }
    }

    @Override
    public String getObjectType() {
        // Matches filterElement, which only accepts Hub elements.
        return "hub";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the request or result code, an "object_id" extra is taken as a newly created
        // scene to link to the active button.
        if(data != null ) {
            Bundle extras = data.getExtras();
            if(extras != null && extras.getString("object_id") != null) {
                handleNewScene(extras.getString("object_id"));
            }
        }
    }

    /**
     * Reuses the button's robot when it has effects and keeps its first effect's id, so the upsert
     * rewrites that effect in place. Causes are replaced by the button's "pressed" conditions and
     * effects by the single new scene effect. E.g. a robot with effect e1 ends with one effect, e1
     * now pointing at the new scene.
     */
    public final void handleNewScene(String id) {
        //get button
        Button activeButton = getActiveButton();
        if(activeButton == null) {
            return;
        }

        Robot robot = getActiveRobot(activeButton);
        String effect_id = null;

        Effect newEffect = new Effect();
        // A missing robot, or one with no effects, is replaced by a new Robot, so the new effect
        // carries a null effect id.
        if(robot == null || robot.effects == null || robot.effects.length <= 0) {
            robot = new Robot();
        }  else {
            effect_id = robot.effects[0] != null ? robot.effects[0].effect_id : null;
        }

        newEffect.effect_id = effect_id;

        List<Condition> conditions = CauseUtil.causesForButtonType(activeButton.getId(), "pressed", true);
        robot.causes = conditions.toArray(new Condition[conditions.size()]);

        newEffect.scene_id = id;

        robot.effects = new Effect[]{ newEffect };
        robot.upsert(getActivity(), new Robot.ResponseHandler() {
            @Override
            public void onSuccess(Robot robot) {
                if(isPresent()) {
                    mRobotHash.remove(robot.getCauseId());
                    mRobotHash.put(robot.getCauseId(), Arrays.asList(robot));
                    mShortcuts.add(Scene.retrieve(id));
                    configureView();
                }
            }

            @Override
            public void onFailure(Throwable error, String response) {
                Utils.showToast(getContext(), "Failure saving settings");
            }
        });
    }

    public final void updateRelayButtonState(Robot robot) {
        // Walks every page currently attached to the pager, each expected to be a RelayView, and
        // lets it update the buttons driven by this robot.
        for(int x = 0; x < mViewPager.getChildCount(); x++) {
            ((RelayView)mViewPager.getChildAt(x)).updateRobotActivation(robot);
        }
    }

    public final void updateRelayButtonState(WinkDevice widget) {
        // Same walk as above, but each view updates the light state shown for this device.
        for(int x = 0; x < mViewPager.getChildCount(); x++) {
            ((RelayView)mViewPager.getChildAt(x)).updateLightState(widget);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        // Real-time updates handle lights and binary switches directly, groups only when they
        // contain light bulb types, and robots only in "tapt" automation mode; other types are
        // ignored. HUBNUB-sourced updates are forwarded as devices whatever their type.
        super.onEventMainThread(event);
        if(event.isPubNub(true)) {
            WinkDevice widget = null;
            if("light_bulb".equals(event.getType()) ||
                    "binary_switch".equals(event.getType())) {
                widget = (WinkDevice) event.getElement();
            } else if("group".equals(event.getType())) {
                Group g = (Group) event.getElement();
                if(g.hasMemberTypes(ClassResolver.getAllTypes("light_bulb"))) {
                    widget = g;
                }
            } else if("robot".equals(event.getType())){
                Robot r = (Robot) event.getElement();
                if(r != null && "tapt".equals(r.automation_mode)) {
                    updateRelayButtonState(r);
                }
            }

            if(widget != null) {
                updateRelayButtonState(widget);
            }

        } else if(APIService.Source.HUBNUB.equals(event.getSource())){
            updateRelayButtonState((WinkDevice) event.getElement());
        }
    }
}
