package com.ralrevik.android.wink.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.common.base.Objects;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for elements that will be cached by the API service
 */
public abstract class CacheableApiElement extends ApiElement {
    /**
     * Shared logger; fromJSON logs the offending JSON body only when debug logging is enabled.
     */
    public static final Logger log = LoggerFactory.getLogger(CacheableApiElement.class);

    public String name;
    public String icon_id;
    public String object_type;
    public String object_id;
    /**
     * Transient, so Gson skips it by default: the flag stays local and is left out of toJSON
     * output and update bodies.
     */
    public transient boolean mUserChangedState = false;

    @OmitOnRequest public Subscription subscription;


    /**
     * Deletes all cached API Service data and the "winkdevices" preferences
     *
     * @param context Android Context
     */
    public static void clearAll(Context context) {
        // With no context nothing is cleared, not even the API Service cache.
        if (context == null) {
            return;
        }

        // Clear all elements from the API Service
        APIService.getAPIService().deleteAll();

        // Clear all stored device preferences
        SharedPreferences prefs = context.getSharedPreferences("winkdevices", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.apply();
    }

    /**
     * Requests a single element of type type and id id from the server.
     *
     * @param type    The element type
     * @param id      The element ID
     * @param context The Android context
     * @param handler A response handler which will be contacted once the data is retrieved
     */
    public static void fetch(String type, String id, Context context, ResponseHandler handler) {
        RestManager.getWithAuth(context, String.format("/%s/%s", type, id), handler);
    }

    /**
     * Makes a request to the server for a particular API URL type
     *
     * @param type    The type of objects to fetch, i.e. "devices", "robots"
     * @param context An Android context object
     * @param handler A listener that will be contacted once the request succeeds or fails
     */
    public static void fetchElements(String type, Context context, final JsonResponseHandler handler) {
        fetchElements(type, context, handler, null);
    }

    /**
     * Makes a request to the server for a particular API URL type, optionally using supplied HTTP headers
     *
     * @param type    The type of objects to fetch, i.e. "devices", "robots"
     * @param context An Android context object
     * @param handler A listener that will be contacted once the request succeeds or fails
     * @param headers A list of HTTP headers to include with this request. May be null
     */
    public static void fetchElements(String type, Context context, final JsonResponseHandler handler, Header[] headers) {
        // When this condition is false no request is made and the handler never receives a
        // callback.
        if (User.isSubscribed || "wink_devices" == type || "geofences" != type && "robots" != type && "scenes" != type && "linked_services" != type && "zones" != type && "routines" != type && "groups" != type && "activities" != type) {
            RestManager.getWithAuth(context, String.format("/users/me/%s/", type), handler, headers);
        }
    }

    /**
     * Returns a unique key for this object for use in a shared cache map
     *
     * @param type Object type
     * @param id   Object id
     * @return A unique identifier for this object
     */
    public static String getKey(String type, String id) {
        // Inverse of retrieve(String key), e.g. type "light_bulbs" and id "5" give
        // "light_bulbs/5"; a null part is formatted as "null".
        return String.format("%s/%s", type, id);
    }

    /**
     * Hint to the cache that an entire list of particular items are in sync at the same time.
     *
     * @param list        The list of objects to store
     * @param object_type The type of element that will be persisted in the list format
     */
    public static void persistList(List<? extends CacheableApiElement> list, String object_type, Runnable onComplete) {
        // Wraps the single type so both overloads share one code path.
        persistList(list, Arrays.asList(object_type), onComplete);
    }

    /**
     * Hint to the cache that multiple lists of objects are in sync at the same time.
     *
     * @param list         The list of objects to store
     * @param object_types The types of elements that will be persisted in the list format
     */
    public static void persistList(List<? extends CacheableApiElement> list, Collection<String> object_types, Runnable onComplete) {
        APIService apiService = APIService.getAPIService();
        apiService.persistList(list, object_types, onComplete);
    }

    /**
     * Resolve an element in the API Service of type type and id id
     *
     * @param type The element type
     * @param id   The element ID
     * @return The cached item or null if not cached
     */
    public static CacheableApiElement retrieve(String type, String id) {
        return APIService.getAPIService().retrieve(new WinkObjectReference(type, id));
    }

    /**
     * Retrieve an ordered List of keys. This method will only return keys of
     * elements that are in map. If new elements in map are found, they will be added
     * to the end of the stored order list.
     *
     * @param context      Android Context
     * @param objectType   The type of object, with each object type having its own ordering
     * @param objects The objects to order
     * @return The object order list as a list of Strings
     */
    public static List<String> retrieveActiveOrderedKeys(Context context, String objectType, Map<String, ? extends CacheableApiElement> objects) {
        // Keys of the objects map must equal each element's getKey(), because the stored order is
        // matched against map keys.
        boolean needToPersist = false;
        List<String> keyOrder = retrieveLocalOrder(context, objectType);

        // Keys not yet in the stored order are appended at the end, so known elements keep their
        // position and new ones appear last. contains is a linear scan, so this is quadratic in
        // the number of keys.
        for (CacheableApiElement elem : objects.values()) {
            if (!keyOrder.contains(elem.getKey())) {
                keyOrder.add(elem.getKey());
                needToPersist = true;
            }
        }

        if (needToPersist) {
            // If we need to do an update, do it asynchronously
            persistLocalOrder(context, objectType, keyOrder, null);
        }

        // Stale keys stay in the stored order but are left out here, so the result holds only keys
        // present in objects, in stored order.
        ArrayList<String> activeKeys = new ArrayList<String>();
        for (String key : keyOrder) {
            if (objects.containsKey(key)) {
                activeKeys.add(key);
            }

        }

        return activeKeys;

    }

    public static List<? extends CacheableApiElement> retrieveList(Iterable<String> keys) {
        return APIService.getAPIService().retrievePopulatedList(keys);
    }

    /**
     * Each authenticated user gets a separate preferences file. Null means no context or no
     * signed-in user, and callers treat that as "nothing stored".
     */
    public static SharedPreferences getUserSpecificPrefs(Context context) {
        if (context != null) {
            User authUser = User.retrieveAuthUser();
            if (authUser != null)
                return context.getSharedPreferences("wink_local_pref_" + authUser.getUserId(), Context.MODE_PRIVATE);
        }

        return null;
    }

    public static boolean hasLocalSetting(String key) {

        // Reads the user's file through the global API context, not a caller-supplied one.
        SharedPreferences prefs = getUserSpecificPrefs(WinkAPI.getContext());
        if (prefs == null) {
            return false;
        } else {
            return prefs.contains(key);
        }

    }

    /**
     * Stores the list as a JSON array string under key. The write happens on a pool thread and
     * onComplete runs afterwards via onPostExecute; with no signed-in user nothing is stored, but
     * onComplete still runs.
     */
    public static void persistLocalSetting(final Context context, final String key, final List<String> setting, final Runnable onComplete) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            @SuppressLint("NewApi")
            public Void doInBackground(Void... voids) {


                SharedPreferences prefs = getUserSpecificPrefs(context);

                if (prefs != null) {
                    SharedPreferences.Editor edit = prefs.edit();

                    Gson gson = GsonSingle.getInstance();
                    String preferenceListString = gson.toJson(setting);
                    edit.putString(key, preferenceListString);
                    edit.apply();
                }

                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Always returns a new, mutable list, so callers such as retrieveActiveOrderedKeys may append
     * to it.
     */
    public static List<String> retrieveLocalSetting(Context context, String preferenceKey) {

        SharedPreferences prfs = getUserSpecificPrefs(context);

        if (prfs != null) {

            Gson gson = GsonSingle.getInstance();
            // A missing key reads as "[]", i.e. an empty list.
            String elementsString = prfs.getString(preferenceKey, "[]");

            String[] elements = gson.fromJson(elementsString, String[].class);
            if (elements == null) {
                elements = new String[0];
            }
            // Arrays.asList is fixed-size, so it is copied into an ArrayList to allow additions.
            return new ArrayList<String>(Arrays.asList(elements));
        } else {
            return new ArrayList<String>();
        }

    }

    public static List<String> retrieveLocalOrder(Context context, String objectType) {
        // Order lists live under "order:<type>", e.g. "order:robots".
        return retrieveLocalSetting(context, String.format("order:%s", objectType));
    }

    public static void persistLocalOrder(Context context, String objectType, List<String> order, Runnable toRun) {
        persistLocalSetting(context, String.format("order:%s", objectType), order, toRun);
    }

    /**
     * Result is the per-type ordered keys concatenated in the set's iteration order; elements
     * whose type is not in the set are dropped.
     */
    public static List<String> retrieveActiveOrderedKeys(Context context, Set<String> orderedObjectTypes, Map<String, ? extends CacheableApiElement> cacheableApiElements) {

        List<String> cacheableApiElementKeys = new ArrayList<String>();

        for (String objectType : orderedObjectTypes) {
            Map<String, CacheableApiElement> elementsOfObjectType = new HashMap<String, CacheableApiElement>();

            for (String key : cacheableApiElements.keySet()) {
                // Keys whose element has a null type match no objectType.
                if (objectType.equals(cacheableApiElements.get(key).getType())) {
                    elementsOfObjectType.put(key, cacheableApiElements.get(key));
                }
            }

            cacheableApiElementKeys.addAll(retrieveActiveOrderedKeys(context, objectType, elementsOfObjectType));

        }

        return cacheableApiElementKeys;

    }

    /**
     * Identity is type plus id only, so elements of different classes with the same type and id
     * are equal. An element with a null id or type equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object other) {
        boolean isEqual = false;
        if (other != null && other instanceof CacheableApiElement) {
            CacheableApiElement otherElement = (CacheableApiElement) other;

            isEqual = getId() != null && getType() != null
                    && otherElement.getId() != null && otherElement.getType() != null
                    && getId().equals(otherElement.getId())
                    && getType().equals(otherElement.getType());
        }

        return isEqual;
    }

    /**
     * Lets an element specify which of the given trigger robots the user may alter.
     *
     * @param triggers A list of all currently available triggers
     * @return the subset that the user is allowed to alter, or null by default
     */
    public Robot[] filterTriggerRobots(List<Robot> triggers) {
        // triggers must be non-null; its size is logged before the default null is returned.
        log.debug("filterTriggerRobots: " + triggers.size());
        return null;
    }

    public boolean canBeGroupMember() {
        return true;
    }

    /**
     * Creates a new automation (trigger, etc) associated with this object
     *
     * @param triggerIndex The type of trigger requested by the user for this object
     * @return The robot representing the new trigger / automation, or null by default
     */
    public Robot createTriggerRobot(int triggerIndex) {
        return null;
    }

    /**
     * @return every trigger associated with this element, or null by default
     */
    public List<Condition> getTriggers() {
        return null;
    }


    public boolean hasCacheableChildren() {
        return false;
    }

    public List<CacheableApiElement> getCacheableChildren() {
        return null;
    }

    public boolean hasTriggers() {
        return false;
    }

    /**
     * @return the observed field of trigger element forArrayIndex, or null by default
     */
    public String getTriggerObservedField(int forArrayIndex) {
        return null;
    }

    /**
     * @return the trigger related element at forArrayIndex, or null by default
     */
    public CacheableApiElement getTriggerElement(int forArrayIndex) {
        return null;
    }

    @Deprecated
    public String getDeprecatedId() {
        return null;
    }

    @Deprecated
    public String getDeprecatedType() {
        return null;
    }

    /**
     * @return The id of this ApiElement, unique within each type
     */
    public String getId() {
        // Falls back to the deprecated id, which is null here, so getKey can produce "type/null".
        if (object_id != null) {
            return object_id;
        } else {
            return getDeprecatedId();
        }
    }

    /**
     * @return Returns a key that uniquely identifies this element within its class
     */
    public String getKey() {
        return getKey(getType(), getId());
    }

    /**
     * @return The full name of this ApiElement
     */
    public String getName() {
        return name;
    }

    /**
     * @return Returns a reference object with the id and type of this entity
     */
    public WinkObjectReference getReference() {
        // Uses the raw fields, without the deprecated fallbacks that getId and getType apply.
        return new WinkObjectReference(object_type, object_id);
    }

    /**
     * @return The plural type of this element
     */
    public abstract String getPluralType();

    /**
     * @return The type of this ApiElement, used to identify endpoints
     */
    public String getType() {
        if (object_type != null) {
            return object_type;
        } else {
            return getDeprecatedType();
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getId(), getType());
    }

    /**
     * @param type The type to check
     * @return Returns true if this element is of type
     */
    public boolean isType(String type) {
        // getType must be non-null here, otherwise this throws a NullPointerException.
        return getType().equals(type);
    }

    public void persist(Context context) {
        // The context only gates the call; nothing is cached when it is null or no user is logged
        // in.
        if (context != null && User.isLoggedIn()) {
            APIService apiService = APIService.getAPIService();
            apiService.persist(this);
        }
    }

    /**
     * Requests the api to delete this element with a DELETE request.
     *
     * @param context The Context used for the request
     * @param handler Supply a response handler for the delete request
     */
    public void delete(Context context, BaseResponseHandler handler) {
        RestManager.deleteWithAuth(context, String.format("/%s/%s", getPluralType(), getId()), handler);
    }

    /**
     * @return The name of this element as shown in automations
     */
    public String getAutomationDisplayName(Context context) {
        return getDisplayName(context);
    }

    /**
     * @return Returns the icon id of this element
     */
    public String getIconId() {
        return icon_id;
    }

    public void setIconId(String icon_id) {
        this.icon_id = icon_id;
    }

    /**
     * @return If this element should let the user modify its name
     */
    public boolean isNameable() {
        return true;
    }

    /**
     * @return Returns true if this element should be listed as available to the user
     */
    public boolean shouldDisplay() {
        return true;
    }

    /**
     * @return Returns true if this element should be subscribed to
     */
    public boolean shouldSubscribe() {
        return true;
    }

    /**
     * @param context a context object to get the local element name
     * @return The name of this element for display
     */
    public String getDisplayName(Context context) {
        return name;
    }

    /**
     * Removes this element from the local cache only; the server copy is untouched.
     */
    public void clear(Context context) {
        if (context == null) {
            return;
        }
        APIService apiService = APIService.getAPIService();
        apiService.delete(getReference());
    }

    public void fetch(Context context, ResponseHandler handler) {
        RestManager.getWithAuth(context,
                String.format("/%s/%s", getPluralType(), getId()),
                handler);
    }

    /**
     * Performs an update to the server with the desired state of a device nulled out,
     * restoring it afterwards.
     *
     * @param handler Supply a response handler for the update request
     */
    public void updateWithoutDesiredState(Context context, ResponseHandler handler) {
        // Only WinkDevice instances have their desired state cleared; other elements are sent
        // unchanged.
        ObjectState desiredState = null;
        boolean areAbleToUpdateWithoutDesiredState = this instanceof WinkDevice;
        if (areAbleToUpdateWithoutDesiredState) {
            desiredState = ((WinkDevice) this).getDesiredState();
            ((WinkDevice) this).setDesiredState(null);
        }

        update(context, handler);

        // The saved desired state is put back as soon as update returns, before any response
        // arrives.
        if (areAbleToUpdateWithoutDesiredState) {
            ((WinkDevice)this).setDesiredState(desiredState);
        }

    }


    /**
     * Requests the api to update this element with a PUT request.
     *
     * @param context The Context used for the request
     * @param handler Supply a response handler for the update request
     */
    public void update(Context context, ResponseHandler handler) {
        RestManager.putWithAuth(context,
                String.format("/%s/%s", getPluralType(), getId()),
                this,
                handler);
    }

    public void setUserChangedState(boolean userChangedState) {
        mUserChangedState = userChangedState;
    }

    public boolean userChangedState() {
        return mUserChangedState;
    }

    public String toJSON() {
        Gson gson = GsonSingle.getInstance();
        String json = gson.toJson(this);
        return json;
    }

    /**
     * Unlike the other overloads, an unknown type throws instead of returning null.
     */
    public static CacheableApiElement fromJSON(String json, String type) {
        Class<?> clazz = ClassResolver.getClassByType(type);
        if (clazz == null) throw new IllegalStateException("");
        return fromJSON(json, clazz);
    }

    /**
     * Any failure, including JSON that is not an object and fails the cast, yields null.
     */
    public static CacheableApiElement fromJSON(String json, Class<?> clazz) {
        JsonParser parser = new JsonParser();
        try {
            JsonObject jsonO = (JsonObject) parser.parse(json);
            CacheableApiElement element = fromJSON(jsonO, clazz);
            return element;
        } catch (Exception e) {
            log.debug("Error parsing element");
            return null;
        }
    }


    /**
     * Attempts to create an object from a supplied JSON object. This method guesses
     * the object type
     *
     * @param jsonO The api object as a GSON objects
     * @return An cacheable api element with every field from jsonObject populated
     */
    public static CacheableApiElement fromJSON(JsonObject jsonO) {
        return fromJSON(jsonO, null);
    }

    /**
     * Attempts to create an object from a supplied JSON object.
     *
     * @param jsonO The api object as a GSON objects
     * @param clazz The class of this object
     * @return An cacheable api element with every field from jsonObject populated
     */
    public static CacheableApiElement fromJSON(JsonObject jsonO, Class<?> clazz) {
        // Without a class, the class is guessed from the JSON content; if none can be resolved,
        // null is returned.
        if (clazz == null) {
            clazz = ClassResolver.resolveJSON(jsonO);
        }

        if (clazz != null) {
            try {
                Gson gson = GsonSingle.getInstance();
                CacheableApiElement element = (CacheableApiElement) gson.fromJson(jsonO, clazz);
                return element;
            } catch (Exception e) {
                log.error("fromJSON: Exception: type:{}", (clazz.getName()));
                if (log.isDebugEnabled()) {
                    Gson gson = GsonSingle.getInstance();
                    log.error("fromJSON: Exception: JSON: {}", gson.toJson(jsonO));
                }
            }
        }

        return null;
    }

    /**
     * Attempts to create each object from a supplied JSON array, guessing each object's type.
     *
     * @param ary The api object array as a GSON object
     * @return An array of the elements that could be created
     */
    public static CacheableApiElement[] fromJSON(JsonArray ary) {
        return fromJSON(ary, null);
    }

    /**
     * Attempts to create each object from a supplied JSON array containing structures
     * which can be converted into one of the stored classes.
     *
     * @param ary     The api object array as a GSON object
     * @param objType The expected object type, or null
     * @return An cacheable api element array which has every field from its corresponding JsonObject populated within it
     */
    public static CacheableApiElement[] fromJSON(JsonArray ary, Class<?> objType) {
        // Non-object entries and entries that cannot be resolved or parsed are skipped. For
        // example, 5 entries with 2 failures give an array of length 3.
        CacheableApiElement elementAry[] = new CacheableApiElement[ary.size()];

        int added_elements = 0;
        Class<?> resolved_class = objType;
        int i;
        for (i = 0; i < ary.size(); i++) {
            JsonElement jsonElement = ary.get(i);
            if (jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                // With no expected type, each entry is resolved on its own, so mixed-type arrays
                // are allowed.
                if (objType == null) {
                    resolved_class = ClassResolver.resolveJSON(jsonObject);
                }
                CacheableApiElement element = null;
                if (resolved_class != null) {
                    element = CacheableApiElement.fromJSON(jsonObject, resolved_class);
                }
                if (element != null) {
                    elementAry[added_elements] = element;
                    added_elements++;
                }
            } else {
                log.warn("fromJSON: not JsonObject: {}", jsonElement);
            }
        }

        // After the loop i equals ary.size(), so the array is trimmed only when something was
        // skipped.
        if (added_elements != i) {
            elementAry = Arrays.copyOfRange(elementAry, 0, added_elements);
        }

        return elementAry;
    }

    /**
     * Returns a List of all elements whose key is not contained within alsoRemove.
     */
    public static List<? extends CacheableApiElement> filterExcludedElements(List<? extends CacheableApiElement> allSensors, List<String> alsoRemove) {
        // Matching is by getKey(), so alsoRemove must hold "type/id" strings.
        List<CacheableApiElement> displayElements = new ArrayList<CacheableApiElement>();
        for (CacheableApiElement cacheableApiElement : allSensors) {
            if (!alsoRemove.contains(cacheableApiElement.getKey())) {
                displayElements.add(cacheableApiElement);
            }
        }
        return displayElements;
    }

    public static List<? extends CacheableApiElement> getFilteredElements(List<? extends CacheableApiElement> source, String arrayTypeToFilterBy) {
        return getFilteredElements(source, Arrays.asList(arrayTypeToFilterBy));
    }

    /**
     * Similar to getFilteredElements except that only elements that are instances of constrainBy are returned.
     *
     * @param elements     Any mix of element types
     * @param displayTypes The types of elements that you wanted to be returned from allElements
     * @param constrainBy  Class
     * @return A list of all elements that match displayType in elements and are castable to T
     */
    public static <T> List<T> getFilteredElements(List<? extends CacheableApiElement> elements, Collection<String> displayTypes, Class<T> constrainBy) {
        List<T> displayElements = new ArrayList<T>();

        // A null or empty displayTypes yields an empty list, not every element; null elements are
        // always skipped.
        if (displayTypes != null && displayTypes.size() > 0) {
            for (CacheableApiElement unfilteredElement : elements) {
                if (unfilteredElement != null && displayTypes.contains(unfilteredElement.getType())) {
                    if (constrainBy.isInstance(unfilteredElement)) {
                        // The unchecked cast is guarded by the isInstance check above.
                        displayElements.add((T) unfilteredElement);
                    }
                }
            }
        }

        return displayElements;
    }

    public static List<? extends CacheableApiElement> getFilteredElements(List<? extends CacheableApiElement> elements, Collection<String> displayTypes) {
        List<CacheableApiElement> displayElements = new ArrayList<CacheableApiElement>();

        if (displayTypes != null && displayTypes.size() > 0) {
            for (CacheableApiElement unfilteredElement : elements) {
                if (unfilteredElement != null && displayTypes.contains(unfilteredElement.getType())) {
                    displayElements.add(unfilteredElement);
                }
            }
        }

        return displayElements;
    }

    public static CacheableApiElement retrieve(String key) {
        String[] device_segments = null;
        if (key != null) {
            // Splits a getKey string, e.g. "light_bulbs/5" gives type "light_bulbs" and id "5";
            // segments after the second are ignored.
            device_segments = key.split("/");
        }
        if (device_segments != null && device_segments.length >= 2) {
            return CacheableApiElement.retrieve(device_segments[0], device_segments[1]);
        } else {
            return null;
        }
    }

    /**
     * Returns a list of cached objects of type
     *
     * @param type The type of elements to return
     * @return A list of elements of type from the cache
     */
    public static List<? extends CacheableApiElement> retrieveList(String type) {
        return APIService.getAPIService().retrievePopulatedList(Arrays.asList(type));
    }


    /**
     * Callback interface to notify activities / UI objects that the state of a given
     * cacheable api element has changed.
     */
    public interface UpdateStateListener {
        void onStateChanged(CacheableApiElement updated);
    }

    /**
     * Base listener class used to make requests for API objects and return the generated cacheable
     * api elements when the network request is complete
     */
    public static class ResponseHandler extends JsonResponseHandler {

        public ResponseHandler() {
            super();
        }

        public ResponseHandler(Looper looper) {
            super(looper);
        }

        public void onSuccess(CacheableApiElement element) {

        }

        public void onSuccess(CacheableApiElement element, Subscription subscription) {
            onSuccess(element);
        }

        @Override
        public void onSuccess(JsonObject object, Subscription subscription) {
            // The parsed element may be null when its class cannot be resolved; it is passed on
            // unchanged.
            CacheableApiElement elem = fromJSON(object);
            onSuccess(elem, subscription);
        }

    }

    public static class DeleteResponseHandler extends BaseResponseHandler {

        @Override
        public void onSuccess(String response) {
            onSuccess();
        }

        public void onSuccess(){}
    }

    public static class ListResponseHandler extends JsonResponseHandler {

        public ListResponseHandler() {
            super();
        }

        public ListResponseHandler(Looper looper) {
            super(looper);
        }

        public void onSuccess(CacheableApiElement[] elements) {}

        public void onSuccess(CacheableApiElement[] elements, Subscription subscription) {
            onSuccess(elements);
        }

        @Override
        public void onSuccess(final JsonArray responseElement, final Subscription subscription) {
            // Parsing runs on a pool thread so large lists stay off the calling thread; the
            // callbacks run from onPostExecute. Elements that fail to parse are dropped from the
            // array.
            AsyncTask<JsonArray, Void, CacheableApiElement[]> task = new AsyncTask<JsonArray, Void, CacheableApiElement[]>() {
                @Override
                public CacheableApiElement[] doInBackground(JsonArray... params) {
                    return CacheableApiElement.fromJSON(params[0]);
                }

                @Override
                public void onPostExecute(CacheableApiElement[] elements) {
                    onSuccess(elements,subscription);
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, responseElement);
        }
    }
}
