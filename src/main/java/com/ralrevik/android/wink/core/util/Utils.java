/*
 * Gathers static helpers used across the app's screens. Many tolerate null input, turning a
 * missing context, manager or result into a no-op, null or fallback value. The subscription
 * section hangs together: canValidate gates three validatePaidCustomer variants. These differ in
 * whether Cashier's cache is reset and whether feature flags are fetched first, and each hands its
 * listener to paywall callbacks. The static sLastSubscriptionDisplay is set and cleared by the
 * paywall timer helpers. resetSubscriptionStatus writes defaults into static fields of
 * EngineRoomFragment and User.
 */
package com.ralrevik.android.wink.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.Concierge;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.FeatureFlag;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.ui.EditTextWithButtonView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.callbacks.PaywallErrorCallback;
import app.callbacks.PaywallErrorHandler;
import app.callbacks.PaywallFailureCallback;
import app.callbacks.PaywallPurchaseCallback;
import app.callbacks.PaywallSubscriptionCallback;
import app.callbacks.PaywallSubscriptionUpdateCallback;
import retrofit2.Response;

/**
 * App-wide helpers for the phone screens: sizes, toasts, the action bar, input checks, Wi-Fi and
 * location look-ups, and the Wink+ subscription check. Time and date helpers come from BaseUtils.
 */
public class Utils extends BaseUtils {

    /** The Cashier feature a paid customer holds. */
    public static final String SUBSCRIPTION_FEATURE = "wink_plus";

    /**
     * The two outcomes a PaywallValidatorListener receives; resetSubscriptionStatus also uses
     * SUBSCRIBED as the default.
     */
    public enum SubscriptionType {
        SUBSCRIBED,
        NOT_SUBSCRIBED
    }

    /** Receives the result of one of the validatePaidCustomer calls. */
    public interface PaywallValidatorListener {
        void onValidated(SubscriptionType subscriptionType);
    }

    /** Receives the input of warnWhitespaceIfNeeded, without leading or trailing whitespace. */
    public interface WarnWhitespaceCallback {
        void trimmedInput(String trimmedInput);
    }

    /** When the paywall was last closed without subscribing, 0 when not since sign-in. */
    public static long sLastSubscriptionDisplay;

    // ---------------------------------------------
    //             Sizes
    // ---------------------------------------------

    /** Density-independent units to whole pixels for this context's screen. */
    public static int scale(Context context, int dp) {
        // Same as pixelsFromDP for an int, so 16dp at density 2.625 gives Math.round(42.0) = 42.
        return pixelsFromDP(context, dp);
    }

    public static int pixelsFromDP(Context context, float dp) {
        // Rounded, not truncated: 3dp at density 1.5 is 4.5, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static float pixelsFromSP(Context context, float sp) {
        // Left as a float, unlike pixelsFromDP; sp also depends on the user's font size setting.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isPortrait(Activity activity) {
        // Anything but landscape counts as portrait, including an undefined orientation.
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        // Euclidean distance between the two points: (0,0) to (3,4) is 5.
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /** Maps value linearly from [inMin, inMax] onto [outMin, outMax]. */
    public static double mapDouble(double value, double inMin, double inMax, double outMin, double outMax) {
        // Values outside the input range are extrapolated, not clamped. For example, 5 in [0, 10]
        // onto [100, 200] is 100 + 5*100/10 = 150.
        return outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin);
    }

    // ---------------------------------------------
    //             Colours, drawables and bitmaps
    // ---------------------------------------------

    public static int setColorAlpha(int color, int alpha) {
        // Keeps the RGB bits and replaces the top byte. alpha is masked to 0-255 first, so 0x180
        // becomes 0x80, and 0xFF336699 with alpha 0x40 gives 0x40336699.
        return (color & 0x00ffffff) | ((alpha & 0xff) << 24);
    }

    public static ColorFilter getColorFilter(int color) {
        // SRC_ATOP paints the colour only over pixels already drawn and keeps their alpha, so an
        // icon takes the colour but keeps its shape.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void addColorFilter(Drawable drawable, int color) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void addColorFilter(ImageView imageView, int color) {
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** A copy of bitmap with its corners rounded to radius pixels. */
    public static Bitmap roundedCornerFromBitmap(Bitmap bitmap, int radius) {
        // The output is ARGB_8888 whatever the source's config, so the cut corners can be
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask; with SRC_IN, the bitmap then shows only
        // where that mask has alpha, so the two steps cannot swap.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap getRoundedCornerBitmap(Activity activity, int drawableRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableRes);
        // The radius is 8dp in pixels. A resource that fails to decode gives null instead of a
        // rounded bitmap.
        return bitmap == null ? null : roundedCornerFromBitmap(bitmap, scale(activity, 8));
    }

    /** Decodes the image at uri, sampled down so that neither side is much above maxSize. */
    public static Bitmap getBitmap(Context context, Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size, without allocating pixels. The stream is opened
            // again for the real decode, because the first one has been read.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Doubles the sample while halving once more still leaves the longer side at or above
            // maxSize. For a 4000px side and maxSize 1000: 2000 gives 2, 1000 gives 4, and 500
            // stops, so the image decodes at about 1000px. A failed bounds pass leaves outWidth at
            // -1, so the loop doesn't run.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            // An unreadable or forbidden URI is logged and gives null instead of throwing.
            log.warn("getBitmap: {}: {}", uri, e.getMessage());
            return null;
        }
    }

    /** Shows the coachmark image fileName from the app's assets. */
    public static void loadCoachmark(Activity activity, String fileName, ImageView imageView) {
        try (InputStream in = activity.getAssets().open(fileName)) {
            // A missing asset is only logged, and the image view keeps what it showed.
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            log.warn("loadCoachmark: {}: {}", fileName, e.getMessage());
        }
    }

    // ---------------------------------------------
    //             Toasts, action bar, keyboard
    // ---------------------------------------------

    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // A finishing or destroyed activity is invalid; any other non-null context is valid.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    public static void showToast(Context context, int messageRes) {
        showToast(context, messageRes, true);
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, true);
    }

    public static void showToast(Context context, int messageRes, boolean shortDuration) {
        if (context != null) {
            // The null check must come before getString, which needs the context.
            showToast(context, context.getString(messageRes), shortDuration);
        }
    }

    /** A short toast, or a long one when shortDuration is false. Nothing shows without a context. */
    public static void showToast(Context context, String message, boolean shortDuration) {
        if (context != null) {
            Toast.makeText(context, message, shortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        }
    }

    public static ActionBar getSupportActionBar(Activity activity) {
        // Null for activities that are not AppCompat, which makes the action bar helpers below do
        // nothing, or fall back to the window title.
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    public static void hideActionBar(Activity activity) {
        ActionBar actionBar = getSupportActionBar(activity);
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public static void showActionBar(Activity activity) {
        ActionBar actionBar = getSupportActionBar(activity);
        if (actionBar != null) {
            actionBar.show();
        }
    }

    public static void setActionBarTitle(Activity activity, String title) {
        setActionBarTitle(activity, title, null);
    }

    public static void setActionBarTitle(Activity activity, String title, String subtitle) {
        setActionBarTitle(activity, title, subtitle, 0);
    }

    /** A colorRes of 0 keeps the action bar's background. */
    public static void setActionBarTitle(Activity activity, String title, String subtitle, int colorRes) {
        ActionBar actionBar = getSupportActionBar(activity);
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subtitle);
            if (colorRes != 0) {
                // The colour is read without a theme and wrapped in a new ColorDrawable on each
                // call.
                actionBar.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(colorRes)));
            }
        } else if (activity != null) {
            activity.setTitle(title);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view is used, whose window token still belongs to the
        // activity's window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---------------------------------------------
    //             Input checks and text
    // ---------------------------------------------

    /** Surrounding whitespace is allowed; warnWhitespaceIfNeeded deals with it. */
    public static boolean isValidEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValidLogin(String email, String password) {
        // A password made only of whitespace fails.
        return isValidEmailAddress(email) && password != null && password.trim().length() > 0;
    }

    public static String getPhoneNumberDigits(String phone) {
        // Keeps only ASCII digits, so "+1 (555) 010-0000" becomes "15550100000"; null gives the
        // empty string.
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    /** A phone number as typed or as digits: it has the shape of a number and 10 to 15 digits. */
    public static boolean isValidPhoneNumber(String phone) {
        if (phone == null || !Patterns.PHONE.matcher(phone.trim()).matches()) {
            return false;
        }
        // The pattern alone allows numbers that are too short, so the digit count is checked too:
        // "555-0100" has 7 digits and fails.
        int digits = getPhoneNumberDigits(phone).length();
        return digits >= 10 && digits <= 15;
    }

    /**
     * Gives input to the callback straight away when it has no leading or trailing whitespace.
     * Otherwise a dialog says that the whitespace in fieldName will be removed, and OK gives the
     * trimmed input; Cancel gives nothing.
     */
    public static void warnWhitespaceIfNeeded(Context context, String input, String fieldName, final WarnWhitespaceCallback callback) {
        final String trimmed = input == null ? "" : input.trim();
        // A null input counts as having no whitespace and is passed on as the empty string.
        if (input == null || trimmed.equals(input)) {
            callback.trimmedInput(trimmed);
            return;
        }
        // Here the callback runs later and only if OK is pressed, so callers can't rely on it
        // having run when this method returns.
        new WinkDialogBuilder(context)
                .setTitle(fieldName)
                .setMessage(String.format(Locale.getDefault(),
                        "The %s starts or ends with spaces. They will be removed.", fieldName))
                .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        callback.trimmedInput(trimmed);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** header, then one bulleted line per item. */
    public static String getBulletedList(String header, ArrayList<String> items) {
        StringBuilder builder = new StringBuilder(header);
        for (String item : items) {
            // Each item goes on a new line after a bullet character, with nothing after the last
            // item; an empty list gives just the header.
            builder.append("\n\u2022 ").append(item);
        }
        return builder.toString();
    }

    /** "5 minutes" for whole minutes, otherwise "45 seconds". */
    public static String getMinutesOrSeconds(Context context, long seconds) {
        // Only exact multiples of a minute use minutes: 300 gives 5 minutes, while 90 stays 90
        // seconds, as do 0 and negative counts.
        if (seconds >= 60 && seconds % 60 == 0) {
            return getTimeQuantityString(context, getQuantityRes(TimeState.MINUTE, false), seconds / 60);
        }
        return getTimeQuantityString(context, getQuantityRes(TimeState.SECOND, false), seconds);
    }

    /** For example "1 hour 30 minutes"; parts that are 0 are left out. */
    public static String getHoursAndMinutes(Context context, int hours, int minutes) {
        // Multiplying as longs avoids int overflow; 1 hour 30 minutes becomes 5400 seconds.
        return getCompoundIntervalString(context, hours * 3600L + minutes * 60L, false);
    }

    /** Moves time so that a calendar read in "to" shows the wall-clock time it showed in "from". */
    public static long toOtherTimeZone(long time, TimeZone from, TimeZone to) {
        // Both offsets are taken at time itself. 12:00 UTC with from UTC+2 and to UTC-5 gives
        // 05:00 UTC, which reads 07:00 in from, just as 12:00 UTC reads in to.
        return time - from.getOffset(time) + to.getOffset(time);
    }

    /** The reverse of toOtherTimeZone: from the other zone's wall clock to the local one. */
    public static long toLocalTime(long time, TimeZone local, TimeZone other) {
        // 12:00 UTC with local UTC+2 and other UTC-5 gives 19:00 UTC, which reads 14:00 in other,
        // just as 12:00 UTC reads in local.
        return time + local.getOffset(time) - other.getOffset(time);
    }

    public static String bundleToString(Bundle bundle) {
        // A null bundle prints as "null", so log lines need no check of their own.
        if (bundle == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("Bundle{");
        String separator = "";
        for (String key : bundle.keySet()) {
            // The separator is empty before the first pair, so an empty bundle prints as Bundle{};
            // values use their own toString.
            builder.append(separator).append(key).append('=').append(bundle.get(key));
            separator = ", ";
        }
        return builder.append('}').toString();
    }

    public static String intentToString(Intent intent) {
        return intent == null ? "null" : intent + " extras=" + bundleToString(intent.getExtras());
    }

    // ---------------------------------------------
    //             Notifications and other apps
    // ---------------------------------------------

    /** Whether the extras came from a tapped push notification (WinkNotification numbers each). */
    public static boolean isNotificationReceived(Bundle extras) {
        // Either marker counts: a device_notification_id key with any value, or a non-null
        // google.message_id string.
        return extras != null && (extras.containsKey("device_notification_id") || extras.getString("google.message_id") != null);
    }

    /** Whether the notification asks for a web page ("type" set) with its "url". */
    public static boolean isNotificationWebRequest(Bundle extras) {
        if (extras == null || extras.getString("url") == null) {
            return false;
        }
        Object type = extras.get("type");
        // type may arrive as a boolean or a string. Boolean true passes, and so does any string
        // other than "false" in any case, such as "yes"; a missing type or Boolean false fails.
        return Boolean.TRUE.equals(type) || (type instanceof String && !"false".equalsIgnoreCase((String) type));
    }

    public static void openPushNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // Besides the standard package extra, app_package and app_uid are sent as well, for
        // settings screens that read those keys instead.
        intent.putExtra("app_package", context.getPackageName());
        intent.putExtra("app_uid", context.getApplicationInfo().uid);
        // Starting an activity from a context that isn't an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the app packageName, or its store page when it is not installed. */
    public static void openAppOrPlay(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // No launch intent means the package is not installed or has no launcher entry; the
        // market: link then opens its store page.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    // ---------------------------------------------
    //             Location and Wi-Fi
    // ---------------------------------------------

    public static boolean isLocationEnabled(Context context) {
        return LocationUtils.isLocationEnabled(context);
    }

    /** The address of [latitude, longitude], or the coordinates when no address is found. */
    public static String getLocationStringFromLatLong(Context context, Double[] latLng) {
        // Index 0 is the latitude and index 1 the longitude, as passed to Geocoder; both must be
        // present or the result is null.
        if (latLng == null || latLng.length < 2 || latLng[0] == null || latLng[1] == null) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latLng[0], latLng[1], 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                List<String> lines = new ArrayList<>();
                // getMaxAddressLineIndex is -1 when the address has no lines, so none are added
                // and the coordinates are used instead.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    lines.add(address.getAddressLine(i));
                }
                if (!lines.isEmpty()) {
                    return TextUtils.join(", ", lines);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            log.warn("getLocationStringFromLatLong: {}", e.getMessage());
        }
        // Fallback when no address or lines are found, or when the geocoder fails. Locale.US keeps
        // the dot as the decimal separator, so 51.5, -0.12 gives "51.50000, -0.12000".
        return String.format(Locale.US, "%.5f, %.5f", latLng[0], latLng[1]);
    }

    public static WifiManager getWifiManager(Context context) {
        // Taken from the application context, so the manager is not tied to an activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static String stripQuotes(String ssid) {
        // A name wrapped in double quotes loses them: "Home" in quotes becomes Home. An unquoted
        // name, or a single quote character, is returned unchanged.
        return ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")
                ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /** SSID of the Wi-Fi network the phone is on, or null. */
    public static String getCurrentWifiNetwork(Context context) {
        WifiManager wifiManager = getWifiManager(context);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : stripQuotes(info.getSSID());
        // The literal <unknown ssid> is returned when the system can't tell the name; that and an
        // empty name both give null.
        return ssid == null || ssid.isEmpty() || "<unknown ssid>".equals(ssid) ? null : ssid;
    }

    /**
     * The Wi-Fi networks the phone knows, SSID to password (null when not known), the most recent
     * one the user entered for a product last.
     */
    public static LinkedHashMap<String, String> getNetworks(Context context) {
        LinkedHashMap<String, String> networks = new LinkedHashMap<>();
        WifiManager wifiManager = getWifiManager(context);
        try {
            // A SecurityException here is logged, and the map then holds at most the app's stored
            // network.
            List<WifiConfiguration> configured = wifiManager == null ? null : wifiManager.getConfiguredNetworks();
            if (configured != null) {
                for (WifiConfiguration configuration : configured) {
                    String ssid = stripQuotes(configuration.SSID);
                    if (!TextUtils.isEmpty(ssid)) {
                        // Passwords of configured networks are not read; they map to null, and
                        // duplicate SSIDs keep one entry in their first position.
                        networks.put(ssid, null);
                    }
                }
            }
        } catch (SecurityException e) {
            log.warn("getNetworks: {}", e.getMessage());
        }
        String ssid = WinkCoreApplication.getSSID();
        if (!TextUtils.isEmpty(ssid)) {
            // Removing first moves the stored network to the end of the insertion order; its
            // password comes from WinkCoreApplication.
            networks.remove(ssid);
            networks.put(ssid, WinkCoreApplication.getPassword());
        }
        return networks;
    }

    /** The access points of the last scan that broadcast ssid. */
    public static List<ScanResult> getScanResults(Context context, String ssid) {
        List<ScanResult> matches = new ArrayList<>();
        WifiManager wifiManager = getWifiManager(context);
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // Exact, case-sensitive match on the scan's SSID; a missing Wi-Fi manager or
                // results list gives an empty list.
                if (result.SSID != null && result.SSID.equals(ssid)) {
                    matches.add(result);
                }
            }
        }
        return matches;
    }

    /** Lets the user pick one of networks; the pick fills the network field and its password. */
    public static void showNetworkSelector(Activity activity, final LinkedHashMap<String, String> networks,
                                           final EditTextWithButtonView networkView, final EditTextWithButtonView passwordView) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<>(networks.keySet()));
        new WinkDialogBuilder(activity)
                .setTitle(R.string.wink_core_slideshow_network_label)
                .setAdapter(adapter, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        String ssid = adapter.getItem(which);
                        String password = networks.get(ssid);
                        networkView.setText(ssid);
                        // A network with no known password clears the password field instead of
                        // leaving old text there.
                        passwordView.setText(password == null ? "" : password);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    // ---------------------------------------------
    //             Wink+ subscription (paywall)
    // ---------------------------------------------

    /**
     * Checks the signed-in user's Wink+ purchase with Cashier's cached answer when it is fresh.
     * The listener gets SUBSCRIBED only for an active purchase.
     */
    public static void validatePaidCustomerNoFetchFlagsNoCacheReset(PaywallValidatorListener listener, Context context) {
        // Outside a valid context, or with no signed-in user, the listener is never called; the
        // same holds for the other two variants.
        if (!canValidate(context)) {
            return;
        }
        // The purchase and error outcomes go to PaywallPurchaseCallback and PaywallErrorCallback,
        // each holding the listener.
        Cashier.getInstance().getActivePurchase(SUBSCRIPTION_FEATURE,
                new PaywallPurchaseCallback(listener), new PaywallErrorCallback(listener));
    }

    /** As validatePaidCustomerNoFetchFlagsNoCacheReset, but always asks Cashier again. */
    public static void validatePaidCustomerNoFetchFlags(PaywallValidatorListener listener, Context context) {
        if (!canValidate(context)) {
            return;
        }
        // The cache is reset right before the call, and the answer goes to
        // PaywallSubscriptionCallback or PaywallErrorHandler instead of the callbacks of the
        // cached variant.
        Cashier.getInstance().resetCache();
        Cashier.getInstance().getActivePurchase(SUBSCRIPTION_FEATURE,
                new PaywallSubscriptionCallback(listener), new PaywallErrorHandler(listener));
    }

    /**
     * Refreshes the user's feature flags first (kept as they were when that fails), then asks
     * Cashier again for the Wink+ purchase.
     */
    public static void validatePaidCustomerFetchFlags(final PaywallValidatorListener listener, final Context context) {
        if (!canValidate(context)) {
            return;
        }
        // Wrapped so that both outcomes of the flag request, success and error, run the same
        // purchase check afterwards, with its own pair of callbacks.
        final Runnable validate = new Runnable() {
            @Override
            public void run() {
                Cashier.getInstance().resetCache();
                Cashier.getInstance().getActivePurchase(SUBSCRIPTION_FEATURE,
                        new PaywallSubscriptionUpdateCallback(listener), new PaywallFailureCallback(listener));
            }
        };
        Concierge.getInstance().getFeatureFlags(new Callback<List<FeatureFlag>>() {
            @Override
            public void update(List<FeatureFlag> flags) {
                User user = User.retrieveAuthUser();
                // The user is looked up again here. Flags are stored only if one is still signed
                // in and flags came back, and the purchase check runs either way.
                if (user != null && flags != null) {
                    user.setFeatureFlags(flags);
                }
                validate.run();
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable throwable) {
                // Only the throwable's message is logged; the response is not read.
                log.warn("validatePaidCustomerFetchFlags: feature flags: {}", throwable == null ? null : throwable.getMessage());
                validate.run();
            }
        });
    }

    /** Only a signed-in user in a live context is checked. */
    public static boolean canValidate(Context context) {
        return isContextValid(context) && User.retrieveAuthUser() != null;
    }

    /** Called when the paywall is closed without subscribing. */
    public static void startSubscriptionDialogTimer() {
        // Stores wall-clock milliseconds; resetLastSubscriptionDisplay puts back 0.
        sLastSubscriptionDisplay = System.currentTimeMillis();
    }

    public static void resetLastSubscriptionDisplay() {
        sLastSubscriptionDisplay = 0;
    }

    /** After sign-out: the next user starts with the defaults until their own check answers. */
    public static void resetSubscriptionStatus() {
        // The static type in EngineRoomFragment and the flag in User are both set to subscribed,
        // so the two agree.
        EngineRoomFragment.sSubscribedCustomer = SubscriptionType.SUBSCRIBED;
        User.isSubscribed = true;
    }
}
