/*
 * Runs a one-page screen that puts a hub into pairing mode and then watches the account's device
 * lists to spot devices of the chosen product's type that were not there before. onCreate builds
 * three step views, looks up the product from the "upc" intent extra, asks for a device list and
 * picks a preferred hub. Hub and list updates from EventBus change the shared state (inherited hub
 * map and key, baseline and new device sets, pairing flag), and each change ends in loadContent,
 * which redraws the button, the hub step and the notification. The ConnectionNotification calls
 * back into onDone, onTimeout and onTryAgain.
 */
package com.ralrevik.android.wink.core.provisioning_one_page;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.ProvisioningFlow;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning.BaseProvisioningActivity;
import com.ralrevik.android.wink.core.ui.MultipleHubFragment;
import com.ralrevik.android.wink.core.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddToWinkActivity extends BaseProvisioningActivity implements MultipleHubFragment.HubChoiceListener,
		ConnectionNotification.DoneListener {
	public static final Logger log = LoggerFactory.getLogger(AddToWinkActivity.class);

	public Button mConnectButton;
	/**
	 * The button's look from the layout is kept here so restoreConnectButton can undo the grey
	 * "hub updating" styling on every refresh.
	 */
	private CharSequence mConnectButtonText;
	private ColorStateList mConnectButtonTextColors;
	private ColorStateList mConnectButtonBackgroundTint;
	public StepView mStep1View;
	public StepView mStep2View;
	public LinearLayout mStepLayout;
	public ConnectionNotification mConnectingNotification;
	/**
	 * Stays null until the first device list arrives; that first list becomes the baseline that
	 * later lists are compared against.
	 */
	public List<WinkDevice> mExistingDevices;
	/**
	 * Devices of the product's type that are absent from the baseline; the HashSet collapses
	 * repeats, by equals, across repeated list updates.
	 */
	public Set<WinkDevice> mNewDevices = new HashSet<WinkDevice>();
	/**
	 * Number of new devices last announced, so loadContent only reopens and flashes the
	 * notification when the count changes.
	 */
	public int mNewDevicesCount = 0;
	/**
	 * Size of mNewDevices at the last tryAgain; onTimeout compares against it to tell whether the
	 * latest attempt found anything.
	 */
	public int mStartingDevicesCount = 0;
	/**
	 * Set by enterPairingMode and cleared once the hub reports a non-idle pairing mode, or on
	 * timeout; still true at timeout means the hub never started pairing.
	 */
	public boolean mHasStartedPairing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_to_wink_layout);
		configureActionBar();

		mStepLayout = (LinearLayout) findViewById(R.id.step_layout);
		mConnectButton = (Button) findViewById(R.id.connect_button);
		// Read before any other change to the button, so the saved values are the layout's own.
		mConnectButtonText = mConnectButton.getText();
		mConnectButtonTextColors = mConnectButton.getTextColors();
		mConnectButtonBackgroundTint = mConnectButton.getBackgroundTintList();
		mConnectingNotification = (ConnectionNotification) findViewById(R.id.connecting_layout);
		mConnectingNotification.setOnDoneListener(this);

		mStep1View = new StepView(getApplicationContext());
		mStep1View.setImageRes(R.drawable.step1_linkbulb);
		mStep1View.setTitle(getString(R.string.link_lights_step_1_title));
		mStep1View.setDescription(getString(R.string.link_lights_step_1_description));
		// Height 0 with weight 1, so the three steps split the step layout's height equally; one
		// params object is shared by all three.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				0, 1);
		mStep1View.setLayoutParams(params);
		mStepLayout.addView(mStep1View);

		mStep2View = new StepView(getApplicationContext());
		mStep2View.setImageRes(R.drawable.step2_winkhub);
		mStep2View.setTitle(getString(R.string.link_lights_step_2_title));
		mStep2View.setDescription(getString(R.string.link_lights_step_2_description));
		mStep2View.setLayoutParams(params);
		mStepLayout.addView(mStep2View);

		StepView step3View = new StepView(getApplicationContext());
		step3View.setImageRes(R.drawable.step3_linkbulb);
		step3View.setTitle(getString(R.string.link_lights_step_3_title));
		step3View.setDescription(getString(R.string.link_lights_step_3_description));
		step3View.setLayoutParams(params);
		mStepLayout.addView(step3View);

		Bundle extras = getIntent().getExtras();
		mProduct = Product.getProduct(getApplicationContext(), extras
				.getString("upc"));

		// We need to check from old objects that currently
		// exist on the the user's account. If any of these
		// are devices of the same type as this product,
		// we can't be sure which one is the new one they
		// just created.
		EventBus.getDefault().post(new RequestListUpdateEvent(WinkDevice.DEVICE_TYPES));

		// The purpose of this is so that the light knows
		// which hub to attempt pairing with.
		List<String> modelIds = mProduct.getRequiredHubModels();
		// Hub choice runs only when the product names required hub models, and an already set
		// mHubKey is kept; with no preferred hub the key stays null.
		if (modelIds != null) {
			List<Hub> allHubs = Hub.retrieveHubsByModels(modelIds);
			if (mHubKey == null) {
				CacheableApiElement hub = Hub.retrievePreferredHub(getApplicationContext(), allHubs, modelIds);
				if (hub != null) {
					mHubKey = hub.getKey();
				} else {
					mHubKey = null;
				}
			}
		}
	}

	/**
	 * With no hubs, mHubs.get(mHubKey) gives whatever the map holds for that key, and the fragment
	 * gets the product's allowed hub models to explain what is needed.
	 */
	public final void showStatusFragment(HubStatusFragment.StatusType type) {
		HubStatusFragment fragment = new HubStatusFragment();
		fragment.setStatusType(type);
		fragment.setAllowedHubTypes(mProduct.getRequiredHubModels());
		fragment.setHub(mHubs.get(mHubKey));
		showFragment(fragment);
	}

	@Override
	public void setProvisioningFlow(final ProvisioningFlow provisioningFlow) {
		super.setProvisioningFlow(provisioningFlow);
		loadContent();
	}

	@Override
	public void onTryAgain() {
		tryAgain();
	}

	@Override
	public void onDone() {
		List<WinkDevice> devices = new ArrayList<WinkDevice>(mNewDevices);
		openDevices(devices, false);
		mConnectingNotification.close();
	}

	@Override
	public void onTimeout() {
		mStep1View.setEnabled(true);
		mStep2View.setEnabled(true);

		if (mHasStartedPairing) {
			mHasStartedPairing = false;
			ErrorFragment errorFragment = new ErrorFragment();
			errorFragment.setErrorType(ErrorFragment.ErrorType.HUB_DID_NOT_PAIR);
			errorFragment.setActionClick(new ErrorFragment.OnActionClick() {
				@Override
				public void clickedHelp() {
					// TODO: what help is there for hub not found?
				}

				@Override
				public void clickedTryAgain() {
					onTryAgain();
				}
			});
			showFragment(errorFragment);
			mConnectingNotification.close();
		} else {
			if (mNewDevices.size() != 0 && mNewDevices.size() != mStartingDevicesCount) {
				mConnectingNotification.setConnectingTextClickable(true);
				mConnectingNotification.setConnectingText(Html.fromHtml(getString(R.string.finished_look_again)));
			} else {
				ErrorFragment errorFragment = new ErrorFragment();
				errorFragment.setErrorType(ErrorFragment.ErrorType.NO_LIGHTS_FOUND);
				errorFragment.setActionClick(new ErrorFragment.OnActionClick() {
					@Override
					public void clickedHelp() {
						launchHelpFragment();
					}

					@Override
					public void clickedTryAgain() {
						onTryAgain();
					}
				});
				showFragment(errorFragment);
				mConnectingNotification.close();
			}
		}
	}

	/**
	 * Called after every state change: restores the button, then picks the click handler and hub
	 * label from the hub's state, checked in order ready, offline, updating, then update needed.
	 * The button and the hub image get the same handler unless several hubs allow switching.
	 */
	public final void loadContent() {
		String hubName = null;
		boolean setHubText = false;
		View.OnClickListener handler = null;
		View.OnClickListener hubSelectHandler = null;

		// Undoes the "updating" styling first, so a hub that has finished updating gets a usable
		// button back.
		restoreConnectButton();

		if (mHubs.size() == 0) {
			handler = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showStatusFragment(HubStatusFragment.StatusType.HUB_REQUIRED);
				}
			};
			hubName = getString(R.string.requires_hub);
			setHubText = true;
		} else {
			if (getHub().isLinkHub()) {
				mStep2View.setImageRes(R.drawable.step2_linkhub);
			} else if (getHub().isRelay()) {
				mStep2View.setImageRes(R.drawable.step2_relay);
			} else {
				mStep2View.setImageRes(R.drawable.step2_winkhub);
			}
			// Ready means not updating, no update needed and connected; only then does the button
			// start pairing.
			if (!getHub().getUpdating(this) && !getHub().getUpdateNeeded(this) && getHub().hasConnection(this)) {
				handler = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						enterPairingMode();
					}
				};
				// The hub's name and a switch handler appear only when there is more than one hub
				// to choose from.
				if (mHubs.size() > 1) {
					hubName = getHub().getName();
					hubSelectHandler = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showSelectHubSelector();
						}
					};
					mStep2View.setHubStateBackground(R.drawable.mini_grey_rounded_rect);
					setHubText = true;
				}
			} else if (!getHub().hasConnection(this) && !getHub().getUpdating(this)) {
				hubName = getString(R.string.hub_offline);
				setHubText = true;
				handler = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showHubOfflineSelector();
					}
				};
				mStep2View.setHubStateBackground(R.drawable.mini_red_rounded_rect);
			} else if (getHub().getUpdating(this)) {
				hubName = getString(R.string.updating);
				mConnectButton.setEnabled(false);
				mConnectButton.setBackgroundColor(getResources().getColor(R.color.white));
				mConnectButton.setTextColor(getResources().getColor(R.color.wink_light_slate));
				mConnectButton.setText(R.string.hub_updating);
				setHubText = true;
				mStep2View.setHubStateBackground(R.drawable.mini_grey_rounded_rect);
			} else if (!getHub().getUpdateNeeded(this)) {
				setHubText = true;
			} else {
				mStep2View.setHubStateBackground(R.drawable.mini_grey_rounded_rect);
				setHubText = true;
				hubName = getString(R.string.must_update);
				handler = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showHubUpdateNeededSelector();
					}
				};
			}
		}

		if (setHubText) {
			// The hub image switches hubs when there are several; otherwise it acts like the connect button
			mStep2View.setImageClickListener(hubSelectHandler != null ? hubSelectHandler : handler);
			mStep2View.setHubState(hubName);
		}
		mConnectButton.setOnClickListener(handler);

		// Example: the first new device makes 1 differ from 0, so the large banner opens with the
		// singular noun; a second makes it 2 and the plural is used. A refresh with an unchanged
		// count falls to the pairing check below.
		int devicesFound = mNewDevices.size();
		if (devicesFound > 0 && devicesFound != mNewDevicesCount) {
			mNewDevicesCount = devicesFound;
			mConnectingNotification.setConnectingTextClickable(false);
			mConnectingNotification.openLarge();
			String deviceAddedText = null;
			int deviceRes;
			if (mNewDevicesCount == 1) {
				deviceRes = ObjectUtil.getStringRes(mProduct.getObjectType());
			} else {
				deviceRes = ObjectUtil.getPluralRes(mProduct.getObjectType());
			}
			// The device_added string is filled with the count and then the noun resource.
			deviceAddedText = String.format(getString(R.string.device_added), mNewDevicesCount, getString(deviceRes));
			mConnectingNotification.setDeviceAddedText(deviceAddedText);
			mConnectingNotification.flashCheckmark();
		} else {
			// If the hub supports "pairing mode", start the countdown once it has left idle.
			if (mHasStartedPairing && getHub().supportsField("pairing_mode")) {
				// A null or "idle" value means the hub has not started yet. Clearing the flag
				// makes the countdown start only once and lets a later timeout go to the device
				// check; the duration is passed as whole seconds.
				if (getHub().getDisplayStringValue("pairing_mode") != null && !"idle".equals(getHub().getDisplayStringValue("pairing_mode"))) {
					mHasStartedPairing = false;
					mConnectingNotification.setConnectingText(R.string.turn_on_lights);
					mConnectingNotification.setIndeterminate(false);
					mConnectingNotification.startCountdown((int) getHub().getDisplayLongValue("pairing_mode_duration"));
				}
			} else if (mHasStartedPairing) {
				// Pairing began but the hub has no "pairing mode", so treat it as timed out.
				onTimeout();
			}
		}
	}

	/**
	 * Puts back the text, colours and tint saved in onCreate.
	 */
	private void restoreConnectButton() {
		// The button only tints its own background, and skips a tint it already holds, so the
		// tint is cleared first. It is set before enabling, so the background takes the new state.
		mConnectButton.setBackgroundTintList(null);
		mConnectButton.setBackgroundTintList(mConnectButtonBackgroundTint);
		mConnectButton.setEnabled(true);
		mConnectButton.setText(mConnectButtonText);
		mConnectButton.setTextColor(mConnectButtonTextColors);
	}

	/**
	 * With several hubs the user can switch to another one; with a single hub only the offline
	 * status can be shown.
	 */
	public final void showHubOfflineSelector() {
		if (mHubs.size() > 1) {
			showSelectHubSelector();
		} else {
			showStatusFragment(HubStatusFragment.StatusType.HUB_OFFLINE);
		}
	}

	public final void showHubUpdateNeededSelector() {
		if (mHubs.size() > 1) {
			showSelectHubSelector();
		} else {
			showStatusFragment(HubStatusFragment.StatusType.HUB_UPDATE_REQUIRED);
		}
	}

	public final void showSelectHubSelector() {
		MultipleHubFragment fragment = new MultipleHubFragment();
		fragment.setHubChoiceListener(this);
		// The index is found in the same list handed to the fragment, so both follow the map's
		// iteration order; it stays -1 if mHubKey matches none. mHubKey must be non-null here.
		ArrayList<Hub> hubs = new ArrayList<Hub>(mHubs.values());
		int selectedIndex = -1;
		for (int i = 0; i < hubs.size(); i++) {
			if (mHubKey.equals(hubs.get(i).getKey())) {
				selectedIndex = i;
				break;
			}
		}
		fragment.setTitle(getString(R.string.choose_different_hub));
		fragment.setSelectable(true);
		fragment.setSelectedIndex(selectedIndex);
		fragment.setHubs(hubs);
		showFragment(fragment);
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ObjectUpdateEvent event) {
		log.debug("onEventMainThread object update" + event.getElement().getKey());

		String respType = event.getType();
		if (respType.equals("hub")) {
			Hub updatedHub = (Hub) event.getElement();
			if (mHubs.containsKey(updatedHub.getKey())) {
				mHubs.put(updatedHub.getKey(), updatedHub);
				loadContent();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ListUpdateEvent event) {
		log.debug("onEventMainThread list update " + event.getTypes());

		if (event.isTypes(WinkDevice.DEVICE_TYPES)) {
			// The first list update records the devices that already exist;
			// later updates reveal the newly added ones.
			if (mExistingDevices == null) {
				// The first list may also include hubs; those whose model is among the product's
				// required models are added to mHubs, with a redraw after each one.
				mExistingDevices = (List<WinkDevice>) event.getElements();
				List<String> modelIds = mProduct.getRequiredHubModels();
				if (modelIds != null) {
					for (CacheableApiElement element : event.getElements()) {
						if ("hub".equals(element.getType()) && modelIds.contains(((WinkDevice) element).manufacturer_device_model)) {
							mHubs.put(element.getKey(), (Hub) element);
							loadContent();
						}
					}
				}
			} else {
				// In later lists, an element of the product's type that the baseline does not
				// contain (by equals) counts as new, and each one found triggers a redraw.
				for (CacheableApiElement element : event.getElements()) {
					if (element.getType().equals(mProduct.getObjectType())
							&& !mExistingDevices.contains(element)) {
						log.debug("found a new device! " + element.getKey());
						mNewDevices.add((WinkDevice) element);
						loadContent();
					}
				}
			}
		}
	}

	/**
	 * Locks the steps and shows the small spinning banner before the request. A failure goes
	 * straight to onTimeout with the flag still set, giving HUB_DID_NOT_PAIR; on success the
	 * countdown waits for a hub update in loadContent.
	 */
	public final void enterPairingMode() {
		mStep1View.setEnabled(false);
		mStep2View.setEnabled(false);
		mConnectingNotification.openSmall();

		String connectingText = getString(R.string.activating_hub);
		mConnectingNotification.setConnectingText(String.format(connectingText, getHub().getName()));
		mConnectingNotification.setIndeterminate(true);
		mHasStartedPairing = true;

		enterPairingModeHelper(new WinkDevice.ResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				onTimeout();
			}

			@Override
			public void onSuccess(WinkDevice object) {
				super.onSuccess(object);
			}
		});
	}

	@Override
	public void selectHub(Hub hub) {
		mHubKey = hub.getKey();
		loadContent();
	}

	@Override
	public void tryAgain() {
		super.tryAgain();
		mStartingDevicesCount = mNewDevices.size();
		mConnectingNotification.close();
	}
}
