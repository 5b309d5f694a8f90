/*
 * Represents one user's access to a device, plus the REST calls that list, grant and revoke that
 * access. fetchUsers GETs the device's user list, and ListResponseHandler parses the JSON array on
 * a background thread. The parsed list is persisted under a per-device key, and the caller's
 * handler runs from the completion runnable given to persistList. addShareControl always fetches
 * the list again after it succeeds; deleteShareControl fetches again only when given a
 * ListResponseHandler.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WinkDeviceUser extends CacheableApiElement {

    public static final Logger log = LoggerFactory.getLogger(WinkDeviceUser.class);
    public String user_id;
    public String email;
    public String[] permissions;

    @Override
    public String getDeprecatedId() {
        return user_id;
    }

    @Override
    public String getDeprecatedType() {
        return "user";
    }

    /**
     * True only when the permissions array holds an exact, case-sensitive "manage_sharing" entry;
     * a null array gives false.
     */
    public boolean canManageSharing() {
        if (permissions != null) {
            for (String permission : permissions) {
                if (permission.equals("manage_sharing")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String getPluralType() {
        return "users";
    }

    @Override
    public String getId() {
        return this.getDeprecatedId();
    }

    @Override
    public String getType() {
        return this.getDeprecatedType();
    }

    public static void fetchUsers(Context context, final WinkDevice winkDevice,
                                  final ListResponseHandler responseHandler) {
        // The path is built from the device; for example, plural type P and id 7 give /P/7/users.
        RestManager.getWithAuth(context,
                String.format("/%s/%s/users", winkDevice.getPluralType(), winkDevice.getId()),
                new ListResponseHandler() {

                    @Override
                    public void onSuccess(final List<WinkDeviceUser> users) {
                        // The caller's onSuccess is invoked only from the completion runnable
                        // handed to persistList, never directly here.
                        persistUserList(winkDevice, users, new Runnable() {
                            @Override
                            public void run() {
                                responseHandler.onSuccess(users);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        // Failures pass straight to the caller, and nothing is persisted.
                        responseHandler.onFailure(e, errorResponse);
                    }
                });
    }

    public static void addShareControl(final Context context, final WinkDevice winkDevice,
                                       String userId, final ListResponseHandler responseHandler) {
        // Posts an empty body to grant userId access. On success the list is fetched again, which
        // also refreshes the stored copy, and the caller receives that list rather than the post
        // response.
        RestManager.postWithAuth(context,
                String.format("/%s/%s/users/%s", winkDevice.getPluralType(), winkDevice.getId(),
                        userId), new JsonObject(), new BaseResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        fetchUsers(context, winkDevice, responseHandler);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        responseHandler.onFailure(e, errorResponse);
                    }
                });
    }

    public static void deleteShareControl(final Context context, final WinkDevice winkDevice,
                                          String userId, final BaseResponseHandler responseHandler) {
        RestManager.deleteWithAuth(context,
                String.format("/%s/%s/users/%s", winkDevice.getPluralType(), winkDevice.getId(),
                        userId), new DeleteResponseHandler() {

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        responseHandler.onFailure(e, errorResponse);
                    }

                    @Override
                    public void onSuccess() {
                        // A list handler receives the refetched list. Any other handler gets
                        // onSuccess(null) with no refetch, so the stored list is left as it was.
                        if (responseHandler instanceof ListResponseHandler) {
                            fetchUsers(context, winkDevice, (ListResponseHandler) responseHandler);
                        } else {
                            responseHandler.onSuccess(null);
                        }
                    }
                });
    }

    public static void persistUserList(WinkDevice winkDevice,
                                       List<WinkDeviceUser> list, Runnable completionRunnable) {
        // The key is a fixed prefix plus the device's getKey(), giving each device its own stored
        // list; retrieveAllUsersForDevice builds the same key.
        String key = String.format("all_device_users_%s", winkDevice.getKey());
        persistList(list, key, completionRunnable);
    }

    public static List<WinkDeviceUser> retrieveAllUsersForDevice(WinkDevice winkDevice) {
        String key = String.format("all_device_users_%s", winkDevice.getKey());
        // Raw List cast: the stored elements are returned as WinkDeviceUser without any check.
        List<WinkDeviceUser> list = (List) retrieveList(key);
        log.debug("retrieved count " + list.size());
        return list;
    }

    /**
     * Parses the returned user list off the main thread.
     */
    public static class ListResponseHandler extends JsonResponseHandler {
        @Override
        public void onSuccess(final JsonArray json, Subscription subscription) {
            // Parsing runs in doInBackground and the list is delivered by onPostExecute on the
            // main thread. THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks
            // instead of queuing on the serial default executor.
            AsyncTask<JsonArray, Void, List<WinkDeviceUser>> task =
                    new AsyncTask<JsonArray, Void, List<WinkDeviceUser>>() {
                        @Override
                        public List<WinkDeviceUser> doInBackground(JsonArray... varargs) {
                            CacheableApiElement[] serverObjects =
                                    CacheableApiElement.fromJSON(varargs[0], WinkDeviceUser.class);
                            // Copied into an ArrayList because Arrays.asList returns a fixed-size
                            // list backed by the array.
                            return new ArrayList<WinkDeviceUser>((List) Arrays.asList(serverObjects));
                        }

                        @Override
                        public void onPostExecute(List<WinkDeviceUser> objects) {
                            onSuccess(objects);
                        }
                    };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, json);
        }

        /**
         * Does nothing by default; subclasses override it to receive the parsed users.
         */
        public void onSuccess(List<WinkDeviceUser> objects) {
        }
    }
}
