/*
 * Models a lock user code ("key") as a WinkDevice. It builds the REST calls that create and list
 * codes under /locks/{id}/keys, and that update and delete them at /keys/{id}. ResponseHandler
 * turns a JSON object reply into one UserCode and an array reply into a list. Locally cached keys
 * can be filtered by their parent lock id, and the parent device is resolved from the stored type
 * and id.
 */
package com.ralrevik.android.wink.api.lock;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.WinkDevice;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserCode extends WinkDevice {

    public String key_id;
    public String parent_object_type;
    public String parent_object_id;
    public String code;

    @Override
    public String getPluralType() {
        return "keys";
    }

    @Override
    public String getDeprecatedId() {
        return key_id;
    }

    @Override
    public String getDeprecatedType() {
        return "key";
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return null;
    }

    @Override
    public boolean isCause() {
        return false;
    }

    @Override
    public boolean isEffect() {
        return false;
    }

    public boolean isVerified() {
        return verified_at != null;
    }

    /**
     * Once verified_at is set, this is always false. Otherwise it is true for 60 seconds after
     * created_at, with now taken in epoch seconds. For example, created_at 1000 and now 1045 gives
     * 45 < 60, true; at now 1060 it is false.
     */
    public boolean isVerifing() {
        if (isVerified()) return false;

        long now = System.currentTimeMillis() / 1000;
        long CURRENT_OBJECT_PROCESSING_THRESHOLD = 60;
        return now - created_at < CURRENT_OBJECT_PROCESSING_THRESHOLD;
    }

    /**
     * parent is the lock id placed in the path; a list or single reply reaches the matching typed
     * onSuccess.
     */
    public static void addUserCode(String parent, UserCode code, Context context, UserCode.ResponseHandler handler) {
        String url = String.format("/locks/%s/keys", parent);
        RestManager.postWithAuth(context, url, code, handler);
    }

    /**
     * The target id comes from the key_id argument, not from code.key_id.
     */
    public static void updateUserCode(String key_id, UserCode code, Context context, BaseResponseHandler handler) {
        String url = String.format("/keys/%s", key_id);
        RestManager.putWithAuth(context, url, code, handler);
    }

    public static void deleteUserCode(String key_id, Context context, BaseResponseHandler handler) {
        String url = String.format("/keys/%s", key_id);
        RestManager.deleteWithAuth(context, url, handler);
    }

    public static void fetchUserCodes(String lock_id, Context context, UserCode.ResponseHandler handler) {
        String url = String.format("/locks/%s/keys", lock_id);
        RestManager.getWithAuth(context, url, handler);
    }

    /**
     * Both typed onSuccess methods are no-op defaults, so a subclass overrides whichever one
     * matches the reply shape: object or array.
     */
    public static class ResponseHandler extends JsonResponseHandler {
        public ResponseHandler() {
        }

        public ResponseHandler(Looper looper) {
            super(looper);
        }

        public void onSuccess(UserCode response) {
        }

        public void onSuccess(List<UserCode> response) {
        }

        @Override
        public void onSuccess(JsonObject data) {
            onSuccess((UserCode) GsonSingle.getInstance().fromJson(data, UserCode.class));
        }

        @Override
        public void onSuccess(JsonArray data) {
            // The anonymous TypeToken subclass keeps the List<UserCode> generic type, so Gson
            // builds UserCode elements rather than generic maps.
            Type type = new TypeToken<List<UserCode>>() {
            }.getType();
            onSuccess((List<UserCode>) GsonSingle.getInstance().fromJson(data, type));
        }
    }

    public static List<UserCode> retrieveDevices() {
        // Cached entries are looked up under "key", the same string getDeprecatedType returns.
        return (List<UserCode>) CacheableApiElement.retrieveList("key");
    }

    public static List<UserCode> retrieveUserCodesForLock(String parentId) {
        List<UserCode> userCodes = new ArrayList<UserCode>();
        // A null parent id returns an empty list. Codes whose parent_object_id is null never match
        // below.
        if (parentId == null) return userCodes;
        List<UserCode> the_user_codes = retrieveDevices();
        for (UserCode code : the_user_codes) {
            if (parentId.equals(code.parent_object_id)) {
                userCodes.add(code);
            }
        }
        return userCodes;
    }


    /**
     * Resolved from the parent type and id fields, so both must be populated for a lookup.
     */
    public WinkDevice retrieveParent() {
        return WinkDevice.retrieve(parent_object_type, parent_object_id);
    }
}
