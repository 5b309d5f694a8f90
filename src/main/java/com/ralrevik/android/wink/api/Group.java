/*
 * Models a group of devices whose members are references to other objects, and derives the group's
 * state, capabilities, display properties and connection status from whichever member objects can
 * be resolved. Static helpers fetch, persist, retrieve and filter groups, passing results on to
 * the caller's handlers. Activation sends members to local hubs that can control them and counts
 * the outstanding hub requests. Only once all of those are over does it post to the group's
 * activate endpoint; when no hub takes part it posts there directly. syncState folds member
 * readings, desired states and capabilities into the group, and syncMemberState pushes the group's
 * desired state back down to the members.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;

import androidx.collection.SimpleArrayMap;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.ralrevik.android.wink.api.blind.Blind;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.api.local.LocalHub;
import com.ralrevik.android.wink.api.local.RemoteActivation;
import com.ralrevik.android.wink.api.reading.Aggregation;
import com.ralrevik.android.wink.api.reading.BooleanAggregation;
import com.ralrevik.android.wink.api.reading.ReadingAggregation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Group extends WinkDevice {
    public static final Logger log = LoggerFactory.getLogger(Group.class);
    /**
     * Recomputed from zero on every syncState call, so it reflects only the most recent sync;
     * being transient, it is not serialized with the group.
     */
    public transient int mNumberMembersOffline;
    public String group_id;

    /**
     * Any non-null value makes this a category group, and the value "canary" additionally marks a
     * canary group.
     */
    public String automation_mode;

    /**
     * getAggregation dereferences this directly, so it must be populated before that method is
     * called.
     */
    public ReadingAggregation reading_aggregation;

    public boolean isCanaryGroup() {
        return "canary".equals(automation_mode);
    }

    /**
     * Canary groups have a non-null automation_mode, so they also count as category groups here.
     */
    public boolean isCategoryGroup() {
        return automation_mode != null;
    }

    @Override
    public String getCategory(Context context) {
        // Category groups report their own name as the category, while user-made groups report
        // none.
        if (isCategoryGroup())
            return getName();
        else
            return null;
    }

    @Override
    public boolean isNameable() {
        return !isCategoryGroup();
    }

    @Override
    public boolean shouldSubscribe() {
        // The ".all" group is never subscribed to, whatever the parent class would decide.
        if (".all".equals(name))
            return false;
        return super.shouldSubscribe();
    }

    @Override
    public boolean shouldDisplay() {
        // Category groups are hidden unless they are "@lights" or a canary group; this check runs
        // before the empty-members check.
        if (isCategoryGroup() && !"@lights".equals(getName()) && !isCanaryGroup()) {
            return false;
        }

        // we don't want to display groups that are empty.
        if (members.length == 0)
            return false;

        return super.shouldDisplay();
    }

    public static boolean hasGroupSupport(String objectType) {
        // The set is built on the first call and reused afterwards; lookup is an exact string
        // match, so any other type returns false.
        if (sGroupSupportSet == null) {
            sGroupSupportSet = new HashSet<>();
            sGroupSupportSet.add("air_conditioner");
            sGroupSupportSet.add("light_bulb");
            sGroupSupportSet.add("binary_switch");
            sGroupSupportSet.add("shade");
            sGroupSupportSet.add("thermostat");
        }

        return sGroupSupportSet.contains(objectType);
    }


    public boolean force_special_group_creation = false;
    /**
     * Defaults to an empty array so length checks such as the one in shouldDisplay work on a fresh
     * group; putMember and removeMember replace this array rather than editing it in place.
     */
    public Member[] members = new Member[0];

    @Override
    public String getDisplayName(Context context) {
        // "@lights" gets a localized string resource instead of its raw name.
        if ("@lights".equals(name))
            return context.getString(R.string.all_lights);
        else if (isCanaryGroup()) {
            // A canary group takes its name from the first member, in array order, that resolves
            // and has a non-null location_name; if none does, the display name is null.
            for (Member member : members) {
                ObjectWithState object = member.retrieveObject();
                if (object != null) {
                    String name = object.getDisplayStringValue("location_name");
                    if (name != null)
                        return name;
                }
            }

            return null;
        } else {
            return super.getDisplayName(context);
        }
    }

    @Override
    public String getNavigationType() {
        // The canary check comes first, so a canary group named ".sensors" still navigates as
        // "canary".
        if (isCanaryGroup())
            return "canary";
        if (".sensors".equals(name))
            return "sensor_pod";
        return super.getNavigationType();
    }

    @Override
    public boolean isEffect() {
        // User-made groups, canary groups and "@lights" are effects; every other category group is
        // not.
        return isCanaryGroup() || !isCategoryGroup() || "@lights".equals(getName());
    }

    @Override
    public boolean isCause() {
        return isCanaryGroup();
    }

    @Override
    public String getDeprecatedId() {
        return group_id;
    }

    @Override
    public String getPluralType() {
        return "groups";
    }

    @Override
    public String getDeprecatedType() {
        return "group";
    }

    public boolean hasMember(CacheableApiElement element) {
        for (Member member : members) {
            // Matching is delegated to Member.equalsElement, so the element's own identity fields
            // decide membership.
            if (member.equalsElement(element)) {
                return true;
            }
        }

        return false;
    }

    public static void fetch(final String objectId, Context context, WinkDevice.ResponseHandler handler) {
        CacheableApiElement.fetch("groups", objectId, context, handler);
    }

    public static void fetchAndPersistAll(Context context, WinkDevice.ListResponseHandler handler) {
        fetchAndPersistAll(context, false, handler);
    }

    /**
     * Wraps the caller's handler. With persistAsync true, persistAll gets no post task and the
     * caller is notified at once. With it false, the caller is notified from the post task that
     * runs after persistence. Failures are forwarded without calling the wrapper's super
     * implementation.
     */
    public static void fetchAndPersistAll(final Context context, final boolean persistAsync, final WinkDevice.ListResponseHandler listResponseHandler) {
        fetchElements("groups", context, new WinkDevice.ListResponseHandler() {
            public void handlerOnSuccess(WinkDevice[] elements, Subscription subscription) {
                if (listResponseHandler != null) {
                    listResponseHandler.onSuccess(elements, subscription);
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                if (listResponseHandler != null) {
                    listResponseHandler.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (listResponseHandler != null) {
                    listResponseHandler.onFinish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (listResponseHandler != null) {
                    listResponseHandler.onFailure(error, content);
                }
            }

            @Override
            public void onSuccess(final WinkDevice[] elements, final Subscription subscription) {
                if (persistAsync) {
                    // The double cast through a raw List is needed because Arrays.asList yields a
                    // List of WinkDevice; it assumes every fetched element is a Group.
                    persistAll((List<Group>) (List) Arrays.asList(elements), null);
                    handlerOnSuccess(elements, subscription);
                } else {
                    persistAll((List<Group>) (List) Arrays.asList(elements),
                            new Runnable() {
                                @Override
                                public void run() {
                                    handlerOnSuccess(elements, subscription);
                                }
                            });
                }
            }

        });
    }

    public static void persistAll(List<Group> groups, final Runnable postTask) {
        persistList(groups, "group", postTask);
    }


    public static Group retrieve(String id) {
        return (Group) retrieve("group", id);
    }

    public static List<Group> retrieveAllByTypes(Context context, Collection<String> objectTypes) {
        // Storage is read only if at least one requested type is in the group-support set;
        // otherwise an empty list is returned straight away.
        boolean found = false;
        for (String objectType : objectTypes) {
            if (hasGroupSupport(objectType)) {
                found = true;
                break;
            }
        }

        if (found) {
            List<Group> groups = (List<Group>) (List) retrieveList(Collections.<String>singletonList("group"));
            return filterGroupsByTypes(groups, objectTypes);
        }

        return new ArrayList<>();
    }

    public static List<Group> retrieveByNames(List<String> groupNames) {
        // Group lookup is by name through the shared API service, restricted to the "group" type.
        return (List<Group>) (List) APIService.getAPIService().retrieveListByName(Arrays.asList("group"), groupNames);
    }

    public static HashSet<String> sGroupSupportSet = null;

    public Member getFirstMember() {
        // Unlike most methods here, this one tolerates a null members array.
        if (members != null && members.length > 0)
            return members[0];
        else
            return null;
    }

    public List<Member> getMembersByTypes(Collection<String> objectTypes) {
        // This local list shadows the field, which is why the loop reads this.members.
        List<Member> members = new ArrayList<>();
        for (Member member : this.members) {
            if (objectTypes.contains(member.object_type)) {
                members.add(member);
            }
        }

        return members;
    }

    /**
     * Groups hidden by shouldDisplay are skipped, and a group is added only once, on its first
     * matching member, with input order kept. For example, with types {"light_bulb"}, a group
     * whose members are [binary_switch, light_bulb, light_bulb] is added once.
     */
    public static List<Group> filterGroupsByTypes(List<Group> groups, Collection<String> objectTypes) {
        List<Group> groupsWithTypes = new ArrayList<>();
        for (Group group : groups) {
            if (!group.shouldDisplay())
                continue;
            for (Member member : group.members) {
                if (objectTypes.contains(member.object_type)) {
                    groupsWithTypes.add(group);
                    break;
                }
            }
        }

        return groupsWithTypes;
    }

    @Override
    public String getDeviceType() {
        // A group's device type is its first member's type, so a mixed group reports only that one
        // type; an empty group reports null.
        if (members.length > 0)
            return members[0].object_type;
        else
            return null;
    }

    @Override
    public String getDeviceManufacturer() {
        // Collects the distinct manufacturers of members that resolve to WinkDevice. If two bulbs
        // share manufacturer X and a third has Y, the list has two entries, so the parent's value
        // is used instead.
        if (members != null) {
            List<String> manufacturers = new ArrayList<>();
            for (Member member : members) {
                ObjectWithState object = member.retrieveObject();
                if (object != null && object instanceof WinkDevice) {
                    WinkDevice device = (WinkDevice) object;
                    if (!manufacturers.contains(device.getDeviceManufacturer()))
                        manufacturers.add(device.getDeviceManufacturer());
                }
            }

            // only report a manufacturer when all members share the same one
            if (manufacturers.size() == 1)
                return manufacturers.get(0);
        }

        return super.getDeviceManufacturer();
    }

    public boolean hasEqualMembers(Group group) {
        if (group != null) {
            // Comparison ignores order and duplicates and relies on Member's equals and hashCode;
            // for example, [a, b] and [b, a, a] compare equal.
            HashSet<Member> member1 = Sets.newHashSet(Arrays.asList(members));
            HashSet<Member> member2 = Sets.newHashSet(Arrays.asList(group.members));

            return member1.equals(member2);
        } else {
            return false;
        }
    }

    public int getNumberMembersOffline() {
        return mNumberMembersOffline;
    }

    public void putMember(Member newMember) {
        // Members are matched on object_id alone, not on type. When a match is found, that
        // position is replaced so the order is kept; otherwise the new member is appended.
        ArrayList<Member> newMembersList = new ArrayList<>(Arrays.asList(members));

        int index = -1;
        for (Member member : newMembersList) {
            if (newMember.object_id.equals(member.object_id))
                index = newMembersList.indexOf(member);
        }

        if (index != -1)
            newMembersList.set(index, newMember);
        else
            newMembersList.add(newMember);

        this.members = newMembersList.toArray(new Member[newMembersList.size()]);
    }

    public void removeMember(WinkDevice r) {
        ArrayList<Member> newMembersList = new ArrayList<>(Arrays.asList(members));
        // Only the first member matching the element is removed; the break stops the loop before
        // the shifted indexes matter.
        for (int i = 0; i < newMembersList.size(); i++) {
            if (newMembersList.get(i).equalsElement(r)) {
                newMembersList.remove(i);
                break;
            }
        }
        this.members = newMembersList.toArray(new Member[newMembersList.size()]);
    }

    public void activate(final Context context, CacheableApiElement.ResponseHandler responseHandler) {
        // With an empty map no member resolves to a device, so no local hub is used and the call
        // goes straight to the activate endpoint.
        activate(context, new HashMap<String, CacheableApiElement>(), responseHandler);
    }

    /**
     * Members are resolved through the map by Member.getKey; members missing from the map are
     * neither activated locally nor counted.
     */
    public void activate(final Context context, HashMap<String, CacheableApiElement> members, final CacheableApiElement.ResponseHandler responseHandler) {
        final List<WinkDevice> activatedMembers = new ArrayList<>();
        ArrayListMultimap<String, WinkDevice> hubIdToWinkDevices = ArrayListMultimap.create();
        for (Member member : this.members) {
            WinkDevice device = (WinkDevice) members.get(member.getKey());

            if (device != null) {
                // A device is queued for local activation only if its member has a hub_id and that
                // hub is known and reports local control of the device.
                if (member.hub_id != null) {
                    LocalHub hub = APIService.getAPIService().getLocalHub(member.hub_id);
                    if (hub != null && hub.hasLocalControl(device)) {
                        hubIdToWinkDevices.put(member.hub_id, device);
                    }
                }
            }
        }

        boolean activateLocally = false;

        if (!hubIdToWinkDevices.isEmpty()) // try to activate locally if we can
        {
            // The same key is passed to every hub call and to the follow-up post in
            // onAllRequestsOver.
            final String key = Nonce.getInstance().getNonce();
            LocalHub.LocalGroupResponseHandler localGroupResponseHandler = new LocalHub.LocalGroupResponseHandler() {
                // Counts outstanding hub requests: onStart increments it and requestOver
                // decrements it, and at zero the remote post runs. For example, two hubs start
                // (count 2), one succeeds (1), the other fails (0), and then the post is sent.
                public int mCount = 0;

                @Override
                public synchronized void onStart() {
                    super.onStart();
                    mCount++;
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    // A failed hub request still counts as finished, so one failing hub does not
                    // hold back the remote post.
                    requestOver();
                }

                @Override
                public void onSuccess(List<WinkDevice> devices) {
                    // Each locally activated device is persisted and reported to the caller one by
                    // one before the remote post.
                    for (CacheableApiElement element : devices) {
                        element.persist(context);
                        if (responseHandler != null) {
                            responseHandler.onSuccess(element);
                        }
                    }

                    activatedMembers.addAll(devices);
                    requestOver();
                }

                public final synchronized void requestOver() {
                    mCount--;
                    if (mCount == 0)
                        onAllRequestsOver();
                }

                public final void onAllRequestsOver() {
                    log.debug("all over");
                    // If any device was activated locally, the post carries the desired state
                    // together with references to those devices, and the caller's onFinish is
                    // called here. Otherwise a plain desired-state wrapper is posted.
                    if (activatedMembers.size() > 0) {
                        String path = String.format("/groups/%s/activate", getId());

                        RemoteActivation activation = new RemoteActivation();
                        activation.desired_state = getDesiredState();
                        activation.locally_activated_objects = getReferences(activatedMembers);

                        RestManager.postWithAuth(context, path, activation, key, responseHandler);

                        if (responseHandler != null) {
                            responseHandler.onFinish();
                        }
                    }
                    else
                    {
                        String path = String.format("/groups/%s/activate", getId());
                        RestManager.postWithAuth(context, path, new StateWrapper(getDesiredState()), key, responseHandler);
                    }
                }
            };

            // activateLocally becomes true only for hubs still found at this point, so if every
            // hub lookup fails the code falls through to the direct post.
            for (String hubId : hubIdToWinkDevices.keySet()) {
                LocalHub hub = APIService.getAPIService().getLocalHub(hubId);
                if (hub != null) {
                    hub.activateGroup(context,
                            hubIdToWinkDevices.get(hubId),
                            this.getDesiredState(), key,
                            localGroupResponseHandler);
                    activateLocally = true;
                }
            }
        }

        if (!activateLocally) // if we can't activate locally, defer to the API
        {
            // This direct post is made without the nonce key used on the local path.
            RestManager.postWithAuth(context, String.format("/groups/%s/activate", getId()), new StateWrapper(getDesiredState()), responseHandler);
        }
    }

    /**
     * Builds one reference per activated device, in list order, for the RemoteActivation payload.
     */
    public final List<WinkObjectReference> getReferences(List<WinkDevice> activatedMembers) {
        List<WinkObjectReference> objectReferences = Lists.newArrayList();
        for (WinkDevice winkDevice : activatedMembers) {
            objectReferences.add(winkDevice.getReference());
        }

        return objectReferences;
    }


    @Override
    public void updateState(Context context, HashMap<String, CacheableApiElement> members, WinkDevice.ResponseHandler responseHandler) {
        // For a group, updating state means activating it with the given member map.
        activate(context, members, responseHandler);
    }

    public void upsert(Context context, WinkDevice.ResponseHandler handler) {
        // A null id means the group does not exist yet, so it is created; otherwise it is updated.
        if (getId() == null) {
            add(context, handler);
        } else {
            update(context, handler);
        }
    }

    public void add(Context context, WinkDevice.ResponseHandler handler) {
        // Formatting with an empty string produces the path "/groups/", to which the whole group
        // is posted.
        String url = String.format("/groups/%s", "");
        RestManager.postWithAuth(context, url, this, handler);
    }

    /**
     * Resets the group's last reading and desired state, then rebuilds them and the capabilities
     * from the members found in the map, counting offline members as it goes.
     */
    public void syncState(Context context, HashMap<String, CacheableApiElement> members) {
        setLastReading(new ObjectState());
        setDesiredState(new ObjectState());

        mNumberMembersOffline = 0;

        // For non-thermostat members, these keys are reconciled with the allow-null variant, and
        // all other keys with setReconciledValue.
        Set<String> thermostatFields = Sets.newHashSet("hue", "saturation", "color_x", "color_y", "color_temperature");

        // count is the number of members resolved from the map. Each *Amount counter is the number
        // of online members that lacked that reading, and each combined* value is a running sum
        // that stays null until a first value arrives.
        int count = 0;
        int combinedHumidityAmount = 0;
        Double combinedHumidity = null;
        int combinedExternalTemperatureAmount = 0;
        Double combinedExternalTemperature = null;
        int combinedTemperatureAmount = 0;
        Double combinedTemperature = null;
        for (Member member : this.members) {
            WinkDevice winkDevice = (WinkDevice) members.get(member.getKey());
            if (winkDevice != null) {
                boolean connected = true;
                if (winkDevice.hasConnection(context)) {
                    connected = true;
                } else {
                    mNumberMembersOffline++;
                    connected = false;
                }

                // the group state is the combination of the set of individual device states
                SimpleArrayMap<String, Object> lrValues = winkDevice.getLastReading().getValues();
                for (int i = 0, size = lrValues.size(); i < size; i++) {
                    Object value = lrValues.valueAt(i);
                    String key = lrValues.keyAt(i);

                    // Thermostat members contribute reading values only while connected; other
                    // members always contribute.
                    if (winkDevice.getType().equals("thermostat")) {
                        if (connected) {
                            getLastReading().setReconciledValueAllowNull(key, value);
                        }
                    } else {
                        if (thermostatFields.contains(key))
                            getLastReading().setReconciledValueAllowNull(key, value);
                        else
                            getLastReading().setReconciledValue(key, value);
                    }
                }

                SimpleArrayMap<String, Object> ddsValues = winkDevice.getDesiredState().getValues();
                for (int i = 0, size = ddsValues.size(); i < size; i++) {
                    Object value = ddsValues.valueAt(i);
                    String key = ddsValues.keyAt(i);

                    // The desired-state merge follows the same thermostat and key rules as the
                    // last-reading merge above.
                    if (winkDevice.getType().equals("thermostat")) {
                        if (connected) {
                            getDesiredState().setReconciledValueAllowNull(key, value);
                        }
                    } else {
                        if (thermostatFields.contains(key))
                            getDesiredState().setReconciledValueAllowNull(key, value);
                        else
                            getDesiredState().setReconciledValue(key, value);
                    }
                }

                // Capabilities are created lazily so the reconciliation below always has a target.
                if (getCapabilities() == null)
                    setCapabilities(new Capabilities());
                if (winkDevice.getCapabilities() != null && winkDevice.getCapabilities().fields != null) {
                    for (FieldType field : winkDevice.getCapabilities().fields) {
                        if (winkDevice.getType().equals("thermostat")) {
                            // count is zero only for the first resolved member of any type. A
                            // thermostat at that point adds its fields outright; later thermostats
                            // only reconcile fields already present.
                            if (count == 0) // 0 will be whenever we're just starting with our combined list
                            {
                                getCapabilities().setReconciledField(field, true);
                            } else {
                                if (getCapabilities().hasField(field.getFieldName())) {
                                    getCapabilities().setReconciledField(field, false);
                                }
                            }
                        } else
                            getCapabilities().setReconciledField(field, true);
                    }

                    if (winkDevice.getType().equals("thermostat")) // this is for previous fields that thermostats in the group might not have, so remove them from the combined list
                    {
                        // Fields this thermostat lacks are removed, so thermostat fields end up as
                        // an intersection. For example, combined {a, b} merged with a thermostat
                        // having {b, c} leaves {b}.
                        Iterator<FieldType> iterator = getCapabilities().fields.iterator();
                        while (iterator.hasNext()) {
                            FieldType field = iterator.next();
                            if (!winkDevice.getCapabilities().hasField(field.getFieldName())) {
                                iterator.remove();
                            }
                        }
                    }
                } else // sometimes members of the group don't have capabilities so we shall make them up
                {
                    // A light bulb without capabilities that supports brightness gets a
                    // synthesized read-write percentage brightness field.
                    if (winkDevice instanceof LightBulb && winkDevice.supportsField("brightness")) {
                        FieldType field = new FieldType();
                        field.setMutability("read-write");
                        field.setFieldName("brightness");
                        field.setType("percentage");
                        getCapabilities().setReconciledField(field, true);
                    }
                }

                if (connected) {
                    // Only connected members feed the averages. A value is added to the sum when
                    // the group capability and the reading both exist; otherwise the member counts
                    // as lacking that reading.
                    if (getCapabilities().hasField("humidity") && winkDevice.getLastReading().getDoubleValueAllowNull("humidity") != null) {
                        if (combinedHumidity == null)
                            combinedHumidity = winkDevice.getLastReading().getDoubleValue("humidity");
                        else
                            combinedHumidity += winkDevice.getLastReading().getDoubleValue("humidity");
                    } else {
                        combinedHumidityAmount++;
                    }

                    if (getCapabilities().hasField("external_temperature") && winkDevice.getLastReading().getDoubleValueAllowNull("external_temperature") != null) {
                        if (combinedExternalTemperature == null)
                            combinedExternalTemperature = winkDevice.getLastReading().getDoubleValue("external_temperature");
                        else
                            combinedExternalTemperature += winkDevice.getLastReading().getDoubleValue("external_temperature");
                    } else {
                        combinedExternalTemperatureAmount++;
                    }

                    //prioritize smart_temperature over temperature
                    if (getCapabilities().hasField("smart_temperature") && winkDevice.getLastReading().getDoubleValueAllowNull("smart_temperature") != null) {
                        if (combinedTemperature == null)
                            combinedTemperature = winkDevice.getLastReading().getDoubleValue("smart_temperature");
                        else
                            combinedTemperature += winkDevice.getLastReading().getDoubleValue("smart_temperature");
                    } else if (getCapabilities().hasField("temperature") && winkDevice.getLastReading().getDoubleValueAllowNull("temperature") != null) {
                        if (combinedTemperature == null)
                            combinedTemperature = winkDevice.getLastReading().getDoubleValue("temperature");
                        else
                            combinedTemperature += winkDevice.getLastReading().getDoubleValue("temperature");
                    } else {
                        combinedTemperatureAmount++;
                    }
                }

                count++;
            }
        }

        // Each average is its sum divided by onlineCount minus the number of members lacking that
        // reading. With three resolved members, one offline, and humidity readings 40 and none,
        // the humidity is 40 / (2 - 1) = 40.
        int onlineCount = count - mNumberMembersOffline;

        // if any members are offline, the group's connection state is unknown
        if (mNumberMembersOffline > 0) {
            // If any member is offline, the merged connection value is cleared to null.
            getLastReading().setValue("connection", null);
        }
        // Humidity also requires the group capability, while the two temperatures need only a
        // non-null sum; a value without data is stored as null.
        if (getCapabilities() != null && getCapabilities().hasField("humidity") && combinedHumidity != null)
            getLastReading().setValue("humidity", combinedHumidity / (onlineCount - combinedHumidityAmount));
        else
            getLastReading().setValue("humidity", null);
        if (combinedExternalTemperature != null)
            getLastReading().setValue("external_temperature", combinedExternalTemperature / (onlineCount - combinedExternalTemperatureAmount));
        else
            getLastReading().setValue("external_temperature", null);
        if (combinedTemperature != null)
            getLastReading().setValue("temperature", combinedTemperature / (onlineCount - combinedTemperatureAmount));
        else
            getLastReading().setValue("temperature", null);
    }

    public void syncMemberState(HashMap<String, CacheableApiElement> members) {
        // Pushes the group's desired state into each member resolved from the map through merge,
        // passing the member itself as context.
        for (Member member : this.members) {
            WinkDevice winkDevice = (WinkDevice) members.get(member.getKey());
            if (winkDevice != null) {
                winkDevice.getDesiredState().merge(this.getDesiredState(), winkDevice);
            }
        }
    }


    /**
     * Get aggregate level of value
     */
    public Aggregation getAggregation(String field) {
        return reading_aggregation.getAggregation(field);
    }

    /**
     * Counts only members that resolve to WinkDevice and support the field. Both timestamps are
     * maxima that start at 0, so 0 means no member supplied one.
     */
    public BooleanAggregation getConnectionAggregation(Context context, String field) {
        int online = 0;
        int offline = 0;
        long updatedAt = 0;
        long changedAt = 0;

        for (Member member : this.members) {
            ObjectWithState m = member.retrieveObject();

            if (m != null && m instanceof WinkDevice) {
                WinkDevice device = (WinkDevice) m;
                if (device.supportsField(field)) {
                    if (device.hasConnection(context)) {
                        online += 1;
                    } else {
                        offline += 1;
                    }

                    long timeUpdatedAt = device.getDisplayLongValue("connection_updated_at");
                    if (timeUpdatedAt > updatedAt)
                        updatedAt = timeUpdatedAt;

                    long timeChangedAt = device.getDisplayLongValue("connection_changed_at");
                    if (timeChangedAt > changedAt)
                        changedAt = timeChangedAt;
                }
            }
        }

        return new BooleanAggregation(online, offline, updatedAt, changedAt);
    }

    @Override
    public List<String> automatedPoweredOnlyFields(Context context) {
        // Returns the de-duplicated list of the first resolved member whose list is non-null;
        // later members are not consulted. If no member qualifies, the parent's list is used.
        if (members != null) {
            for (Member member : members) {
                ObjectWithState winkDevice = member.retrieveObject();

                if (winkDevice != null) {
                    List<String> list = new ArrayList<>();
                    if (winkDevice.automatedPoweredOnlyFields(context) != null) {
                        for (String field : winkDevice.automatedPoweredOnlyFields(context)) {
                            if (!list.contains(field))
                                list.add(field);
                        }
                        return list;
                    }
                }
            }
        }

        return super.automatedPoweredOnlyFields(context);
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        // Builds the union of all resolvable members' fields, in first-seen order, with no
        // duplicates; an empty or unresolved group yields an empty list.
        List<String> list = new ArrayList<>();
        // check all members to see what fields they support
        if (members != null && members.length > 0) {
            for (Member member : members) {
                ObjectWithState object = retrieve(member.object_type, member.object_id);

                if (object != null) {
                    List<String> memberFields = object.automatedDesiredStateFields(context);

                    if (memberFields != null) {
                        for (String field : memberFields) {
                            if (!list.contains(field))
                                list.add(field);
                        }
                    }
                }
            }
        }

        return list;
    }

    public boolean shouldAllowMotionStoppedTrigger() {
        // True as soon as any resolved member supports a motion-stopped trigger.
        for (Member member : members) {
            WinkDevice r = (WinkDevice) member.retrieveObject();

            if (r != null && r.supportsMotionStoppedTrigger())
            {
                return true;
            }
        }

        return false;
    }

    /**
     * The parameter is passed to supportsField as a field name. The method is true if any resolved
     * member supporting it has a battery level below the alert threshold; unresolved members are
     * logged and skipped.
     */
    public boolean hasLowBattery(String objectType) {
        for (Member member : members) {
            ObjectWithState m = member.retrieveObject();

            if (m == null) {
                log.debug("couldn't find device for member : " + member.object_id + " " + member.object_type);
            }

            if (m != null && m instanceof WinkDevice) {
                WinkDevice device = (WinkDevice) m;
                if (device.supportsField(objectType)) {
                    Double batteryLevel = device.getDisplayDoubleValueAllowNull("battery");
                    if (batteryLevel != null && batteryLevel < ObjectState.LOW_BATTERY_ALERT_THRESHOLD) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean hasMemberType(String type) {
        return hasMemberTypes(Arrays.asList(type));
    }

    /**
     * True if any member's object_type is in the collection; an empty group is always false.
     */
    public boolean hasMemberTypes(Collection<String> memberTypes){
        for (Member member : members) {
            if (memberTypes.contains(member.object_type)) {
                return true;
            }
        }

        return false;
    }

    public boolean hasMember(String objectType, String objectId) {
        for (Member member : members) {
            // Requires both type and id to match exactly; a null argument would throw here.
            if (objectType.equals(member.object_type)
                    && objectId.equals(member.object_id)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean hasConnection(Context context) {
        // False if any resolved member lacks a connection. Unresolved members are ignored, so an
        // empty or unresolved group counts as connected.
        for (Member member : members) {
            ObjectWithState m = member.retrieveObject();

            if (m != null && m instanceof WinkDevice) {
                WinkDevice device = (WinkDevice) m;
                if (!device.hasConnection(context))
                    return false;
            }
        }

        return true;
    }

    /**
     * Scans the lower bounds of members' color_temperature ranges. The first range found sets max;
     * because && binds before ||, a later lower bound replaces it only if it exceeds both seed and
     * the current max. With seed 2500 and ranges [2700,6500], [2200,5000], [3000,6000], the result
     * is 3000. It returns -1 if no range is found.
     */
    public int getColorTemperaturedMaxMin(int seed) {
        int max = -1;

        for (Member member : members) {
            ObjectWithState object = member.retrieveObject();

            if (object != null && object instanceof WinkDevice) {
                WinkDevice device = (WinkDevice) object;
                int range[] = device.getIntRangeForField("color_temperature");
                if (range != null && range.length == 2) {
                    int min = range[0];
                    if (max == -1 || min > seed && min > max)
                        max = min;
                }
            }
        }

        return max;
    }

    /**
     * Mirrors the method above using upper bounds. The first range sets min, and a later upper
     * bound replaces it only if it is below both seed and the current min. With seed 6000 and
     * ranges [2700,6500], [2200,5000], the result is 5000. It returns -1 if no range is found.
     */
    public int getColorTemperaturedMinMax(int seed) {
        int min = -1;

        for (Member member : members) {
            ObjectWithState object = member.retrieveObject();

            if (object != null && object instanceof WinkDevice) {
                WinkDevice device = (WinkDevice) object;
                int range[] = device.getIntRangeForField("color_temperature");
                if (range != null && range.length == 2) {
                    int max = range[1];
                    if (min == -1 || max < seed && max < min)
                        min = max;
                }
            }
        }

        return min;
    }

    @Override
    public boolean canCauseSelf() {
        // A group can never act as a cause for itself.
        return false;
    }

    public boolean canControlPosition() {
        // Only shade members are checked. Shades that cannot be retrieved are ignored, so the
        // result is false only if some retrieved blind cannot control position.
        for (Member member : members) {
            if ("shade".equals(member.object_type)) {
                Blind blind = Blind.retrieve(member.object_id);
                if (blind != null && !blind.canControlPosition()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean canBeShared(Context context) {
        // Groups are never offered for sharing.
        return false;
    }
}
