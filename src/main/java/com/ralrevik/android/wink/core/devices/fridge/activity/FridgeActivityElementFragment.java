/*
 * Fridge activity screen, with all behaviour inherited unchanged from its base.
 */
package com.ralrevik.android.wink.core.devices.fridge.activity;

import com.ralrevik.android.wink.core.ActivityElementFragment;

public class FridgeActivityElementFragment extends ActivityElementFragment {

}
