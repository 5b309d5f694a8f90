/*
 * Describes an icon and the ways to fetch it: single icons by id from the element cache or from
 * the APIService provider, filtered lists from the cached "icon" list, and a fresh list from the
 * "/icons" endpoint. URL lookups all go through the nested AndroidIcon, which picks a
 * density-specific address. ListResponseHandler parses the JSON array into Icon objects off the
 * main thread and hands the list to its list-taking onSuccess on the thread that runs AsyncTask
 * completions. Icons sort numerically by id.
 */
package com.ralrevik.android.wink.api.icon;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.JsonArray;
import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.Subscription;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkObjectReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Icon extends CacheableApiElement implements Comparable<Icon> {

    public String code;

    public String icon_type;
    public AndroidIcon android_2;
    public String ios_url;

    public static boolean getCustomIconsEnabled(Context context) {
        return true;
    }

    public static String getIconUrl(Context context, String iconId) {
        // Returns null both for a null id and when no icon is found.
        Icon icon = retrieve(context, iconId);
        if (icon != null) {
            return icon.getIconUrl(context);
        }
        return null;
    }

    public static String getIconUrlFromProvider(Context context, String iconId) {
        // Same as getIconUrl, but the icon is looked up through the APIService provider instead of
        // the element cache.
        Icon icon = retrieveFromProvider(iconId);
        if (icon != null) {
            return icon.getIconUrl(context);
        }
        return null;
    }

    public static void list(Context context, BaseResponseHandler handler) {
        // When User.isSubscribed is false no request is sent, so the handler is never called.
        if (User.isSubscribed) {
            RestManager.getWithAuth(context, "/icons", handler);
        }
    }

    public static void prefetchIcons(Context context, ListResponseHandler handler) {
        list(context, handler);
    }

    public static Icon retrieve(Context context, String icon_id) {
        if (icon_id != null) {
            return (Icon) CacheableApiElement.retrieve("icon", icon_id);
        }
        return null;
    }

    /**
     * Unlike retrieve, a null id is not checked here and is passed on to the provider.
     */
    public static Icon retrieveFromProvider(String icon_id) {
        APIService provider = APIService.getAPIService();
        WinkObjectReference ref = new WinkObjectReference("icon", icon_id);
        Icon icon = (Icon) provider.retrieve(ref);
        return icon;
    }

    public static List<Icon> retrieveIcons(String icon_type) {
        List<Icon> allIcons = (List<Icon>) retrieveList("icon");
        List<Icon> foundIcons = new ArrayList<Icon>();
        for (Icon icon : allIcons) {
            // Icons with no type are skipped, and a null argument yields an empty list because
            // equals(null) is false.
            if (icon.icon_type != null && icon.icon_type.equals(icon_type)) {
                foundIcons.add(icon);
            }
        }
        return foundIcons;
    }

    public static List<Icon> retrieveNonPlusIcons(String icon_type) {
        List<Icon> allIcons = retrieveIcons(icon_type);
        List<Icon> foundIcons = new ArrayList<Icon>();
        for (Icon icon : allIcons) {
            // Uses isWinkPlusIcon, so each icon here needs a non-null code.
            if (!icon.isWinkPlusIcon()) {
                foundIcons.add(icon);
            }
        }
        return foundIcons;
    }

    public static class ListResponseHandler extends JsonResponseHandler {

        public ListResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void onSuccess(JsonArray response, Subscription subscription) {
            // Parsing runs on the shared thread pool so large responses stay off the calling
            // thread; onPostExecute then delivers the result.
            new AsyncTask<JsonArray, Void, List<Icon>>() {
                @Override
                protected List<Icon> doInBackground(JsonArray... params) {
                    CacheableApiElement[] icons = CacheableApiElement.fromJSON(params[0], Icon.class);
                    return new ArrayList<Icon>((List) Arrays.asList(icons));
                }

                @Override
                protected void onPostExecute(List<Icon> icons) {
                    ListResponseHandler.this.onSuccess(icons);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
        }

        /**
         * Subclasses override this to receive the parsed icons; the base version throws.
         */
        public void onSuccess(List<Icon> response) {
            //OVERRIDE ME!
            throw null;
        }

    }

    @Override
    public String getDeprecatedType() {
        return "icon";
    }

    @Override
    public String getPluralType() {
        return "icons";
    }

    @Override
    public String getType() {
        return getDeprecatedType();
    }

    public String getDeprecatedId() {
        return icon_id;
    }

    public String getIconUrl(Context context) {
        if (android_2 != null) {
            return android_2.getIconUrl(context);
        }
        return null;
    }

    public String getIconUrlForDensity(int density) {
        // Unlike getIconUrl, this does not check android_2 for null.
        return android_2.getIconUrlForDensity(density);
    }

    public boolean isWinkPlusIcon() {
        return code.endsWith("_plus");
    }

    @Override
    public int compareTo(@NonNull Icon another) {
        // Ids are parsed as integers, so "9" sorts before "10", unlike string order; a non-numeric
        // id throws NumberFormatException.
        Integer me = Integer.valueOf(icon_id);
        Integer other = Integer.valueOf(another.icon_id);
        return me.compareTo(other);
    }
}
