/*
 * Describes this handset for registration with the API, pairing a token with the ANDROID_ID secure
 * setting and the fixed platform android. The static helpers store and read an integer mobile id
 * in the default shared preferences under the key mobile_id, with -1 meaning nothing is stored.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class MobileDevice extends ApiElement {

  public String token;
  public String platform_identifier;  //Android Id.
  public String platform = "android";
  public MobileDevice(Context context, String token) {
    this.platform_identifier = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
    this.token = token;
  }

  /**
   * Returns -1 when no context is given or no id has been saved yet.
   */
  public static int getMobileIdPref(Context context) {
    if (context != null) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      return prefs.getInt("mobile_id", -1);
    }
    return -1;
  }

  public static void saveMobileIdPref(Context context, int mobile_id) {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
        context).edit();
    editor.putInt("mobile_id", mobile_id);
    // apply updates the in-memory preferences at once and writes to disk in the background.
    editor.apply();
  }
}
