/*
 * Models a third-party account linked to the user as a cacheable API element, with static helpers
 * to find services in a list, read and persist the cached list, and start linking. Linking takes
 * one of two paths. add posts this object, with its password, to the user's linked_services.
 * authorize asks fetchAuthorizationUrl for a sign-in URL and opens it in a browser. The nested
 * handlers narrow the generic element callbacks to LinkedService.
 */
package com.ralrevik.android.wink.api.linkedservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An account of a third-party service (fitbit, google, nest, ...) linked to the user, from the
 * linked_services endpoints.
 */
public class LinkedService extends CacheableApiElement {
    /**
     * The id that getDeprecatedId returns and getService matches on.
     */
    public String linked_service_id;
    /**
     * The service type, such as "google_now", which get and getServiceByLinkedType compare with
     * equals.
     */
    public String service;
    public String account;
    public String username;
    /**
     * Set by add just before this object is posted.
     */
    public String password;
    public Credentials credentials;
    public Subscription third_party_realtime;
    /**
     * Any non-null value makes isInvalidated true.
     */
    public Long invalidated_at;
    public String relink_method;

    /** Needed for Gson */
    public LinkedService() {
        super();
    }

    /**
     * Leaves linked_service_id null, so getDeprecatedId returns null for such an instance until
     * the field is set.
     */
    public LinkedService(String service, String username, String account) {
        this.service = service;
        this.username = username;
        this.account = account;
    }

    /**
     * The tokens the service issued for this account.
     */
    public static class Credentials extends ApiElement {
        public String access_token;
        public String refresh_token;

        public String getAccess_token() {
            return access_token;
        }

        public String getRefresh_token() {
            return refresh_token;
        }
    }

    @Override
    public String getPluralType() {
        return "linked_services";
    }

    @Override
    public String getDeprecatedType() {
        return "linked_service";
    }

    @Override
    public String getDeprecatedId() {
        return linked_service_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isInvalidated() {
        return invalidated_at != null;
    }

    /**
     * Links this account to the user; the handler receives the created service.
     */
    public void add(Context context, ResponseHandler handler, String password) {
        setPassword(password);
        RestManager.postWithAuth(context, "/users/me/linked_services", this, handler);
    }

    public static List<LinkedService> retrieveAll() {
        // retrieveList yields CacheableApiElement items, and the raw cast views them unchecked as
        // LinkedService. Copying them into a new ArrayList gives the caller a list it can modify.
        return new ArrayList<LinkedService>((List<LinkedService>) (List) CacheableApiElement.retrieveList(Collections.singletonList("linked_service")));
    }

    /**
     * Must use the same "linked_service" key that retrieveAll reads, or the persisted list is not
     * found again.
     */
    public static void persistAll(List<LinkedService> services, Runnable onComplete) {
        persistList(services, "linked_service", onComplete);
    }

    /**
     * @return the services of the given service type, never null
     */
    public static List<LinkedService> get(List<LinkedService> services, String serviceType) {
        // A null list or a null serviceType yields this empty list. Null entries are skipped, and
        // matches keep their list order.
        List<LinkedService> result = new ArrayList<LinkedService>();
        if (services != null) {
            for (LinkedService s : services) {
                if (s != null && serviceType != null && serviceType.equals(s.service)) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    /**
     * @return the service with the given linked_service_id, or null
     */
    public static LinkedService getService(List<LinkedService> services, String id) {
        if (services != null && id != null) {
            for (LinkedService s : services) {
                if (s != null && id.equals(s.linked_service_id)) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * @return the first service of the given service type, or null
     */
    public static LinkedService getServiceByLinkedType(List<LinkedService> services, String serviceType) {
        // Returns the first match in list order, so with two accounts of one type, the earlier one
        // wins.
        List<LinkedService> found = get(services, serviceType);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * "google_now" gives "Google Now".
     */
    public static String getServiceDisplayName(String service) {
        // Returns an empty string rather than null, so callers can display the result directly.
        if (service == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Empty pieces from leading or doubled underscores are skipped, so no extra spaces appear.
        // For example, "_nest__cam" splits into "", "nest", "", "cam" and gives "Nest Cam".
        for (String word : service.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Only the first letter of each word is raised; the rest is kept as written.
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    /**
     * Asks the server where the user signs in to the service. The handler's onSuccess receives the
     * URL alone (the "url" of the answer's data).
     */
    public static void fetchAuthorizationUrl(Context context, String serviceType, String filterBy, final BaseResponseHandler handler) {
        // For "fitbit" with no filter, the request is "/linked_services/fitbit/authorization_url".
        // filter_by is added through appendQueryParameter, so it is encoded, but serviceType goes
        // into the path as given.
        Uri.Builder builder = Uri.parse("/linked_services/" + serviceType + "/authorization_url").buildUpon();
        if (filterBy != null) {
            builder.appendQueryParameter("filter_by", filterBy);
        }
        RestManager.getWithAuth(context, builder.build().toString(), new BaseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                String url = null;
                try {
                    JsonElement json = new JsonParser().parse(response);
                    JsonObject object = json.getAsJsonObject();
                    // Accepts both the wrapped form {"data":{"url":...}} and a bare {"url":...}.
                    if (object.has("data")) {
                        object = object.getAsJsonObject("data");
                    }
                    // A missing "url" makes get return null, and the call on it throws. Non-object
                    // JSON also throws. Both land in the catch with url still null, which the
                    // check below turns into onFailure with the raw response.
                    url = object.get("url").getAsString();
                } catch (Exception e) {
                    log.warn("fetchAuthorizationUrl: no url in answer");
                }
                if (url == null) {
                    handler.onFailure(new IllegalStateException("no authorization url"), response);
                } else {
                    handler.onSuccess(url);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                handler.onFailure(error, content);
            }
        });
    }

    /**
     * Opens the service's sign-in page in the browser. The server links the account once the
     * user signs in there, and the next linked_services refresh brings it in; the handler hears
     * only of a failure to get the page.
     */
    protected static void authorize(final Activity activity, String serviceType, final ResponseHandler handler) {
        // The activity serves as the Context for the request and later launches the browser.
        fetchAuthorizationUrl(activity, serviceType, null, new BaseResponseHandler() {
            @Override
            public void onSuccess(String url) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The handler may be null, as in GoogleNowService.requestAuthCode, in which case
                // the failure is dropped.
                if (handler != null) {
                    handler.onFailure(error, content);
                }
            }
        });
    }

    public static class ResponseHandler extends CacheableApiElement.ResponseHandler {
        public ResponseHandler() {
            // Hands the main thread's Looper to the base handler.
            super(Looper.getMainLooper());
        }

        @Override
        public void onSuccess(CacheableApiElement element) {
            if (element instanceof LinkedService) {
                onSuccess((LinkedService) element);
            } else {
                // A non-LinkedService element is reported as a failure instead of reaching the
                // typed callback.
                onFailure(new ClassCastException(), "element not a LinkedService");
            }
        }

        /**
         * Does nothing by default; callers override it to receive the service.
         */
        public void onSuccess(LinkedService service) {}
    }

    public static class ListResponseHandler extends CacheableApiElement.ListResponseHandler {
        @Override
        public void onSuccess(CacheableApiElement[] elements) {
            List<LinkedService> services = new ArrayList<LinkedService>();
            // Unlike ResponseHandler, elements of other types are dropped silently. An empty input
            // yields an empty array, not a failure.
            for (CacheableApiElement element : elements) {
                if (element instanceof LinkedService) {
                    services.add((LinkedService) element);
                }
            }
            onSuccess(services.toArray(new LinkedService[services.size()]));
        }

        public void onSuccess(LinkedService[] services) {}
    }
}
