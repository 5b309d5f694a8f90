/*
 * Selects devices from the cached API lists by type, excluded type and capability, set through
 * chainable setters that each return this filter. getFilteredDevices fetches the candidate lists,
 * then keeps each device that passesAllFilters accepts; the type-set and group-member queries are
 * derived from that list. Exclusion is checked first and rejects a device under either logic. The
 * combination logic, AND by default, then decides whether the type and capability checks must both
 * pass or just one. An unset criterion (null) passes every device.
 */
package com.ralrevik.android.wink.core.premium_services.setup_flow;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.SupportedDevice;
import com.ralrevik.android.wink.api.WinkDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DeviceFilter implements Serializable {

    /**
     * Null means no type restriction; ofType stores a copy of the given list as a set.
     */
    private Set<String> mDeviceTypes;
    private Set<String> mExcludeDeviceTypes;
    /**
     * Holds the caller's list itself, not a copy; a device passes if it supports any one entry.
     */
    private List<String> mCapabilities;

    private boolean mIncludeGroups;

    public enum Logic {
        AND, OR
    }

    private Logic mCombinationLogic = Logic.AND;


    public Set<String> getFilteredDeviceTypes() {
        Set<String> deviceTypes = new HashSet<>();

        List<WinkDevice> winkDeviceList = getFilteredDevices();

        // Duplicates collapse: two devices of one type yield one entry.
        for (WinkDevice wd: winkDeviceList) {
            deviceTypes.add(wd.getType());
        }
        return deviceTypes;
    }

    public List<WinkDevice> getFilteredDevices() {

        // Under AND with a type set, only those types' lists are fetched, since no other type
        // could pass passesDeviceFilter.
        Set<String> deviceClassNames = mDeviceTypes;

        // With OR logic the type filter is applied per device, so all types are fetched
        if (deviceClassNames == null || mCombinationLogic != Logic.AND) {
           deviceClassNames = new HashSet<>(WinkDevice.DEVICE_TYPES);
        }

        if (mIncludeGroups) {
            deviceClassNames.add("group");
        }

        // Fetched lists are still checked one by one, so the exclusion and capability filters
        // apply to every fetched device.
        List<WinkDevice> unfilteredDevices = (List) CacheableApiElement.retrieveList(deviceClassNames);

        List<WinkDevice> filteredDevices = new ArrayList<>();


        for (WinkDevice winkDevice: unfilteredDevices) {
            if (passesAllFilters(winkDevice)) {
                filteredDevices.add(winkDevice);
            }
        }
        return filteredDevices;
    }

    public List<Member> getFilteredGroupMembers(Group group) {
        List<Member> groupMembers = Arrays.asList(group.members);
        List<Member> members = new ArrayList<>();
        // Builds a Member from each filtered device's type and id and keeps it only if the group
        // holds an equal one, so the result follows filter order and depends on Member's equals.
        for (WinkDevice filteredDevice : getFilteredDevices()) {
            Member member = new Member(filteredDevice.getType(), filteredDevice.getId(), null);
            if (groupMembers.contains(member)) {
                members.add(member);
            }
        }
        return members;
    }

    public boolean groupsEnabled() {
        return mIncludeGroups;
    }

    public DeviceFilter useLogic(Logic logic) {
        this.mCombinationLogic = logic;
        return this;
    }

    public DeviceFilter ofType(List<String> deviceClasses) {
        mDeviceTypes = new HashSet<>(deviceClasses);
        return this;
    }

    public DeviceFilter notOfType(List<String> deviceClasses) {
        mExcludeDeviceTypes = new HashSet<>(deviceClasses);

        return this;
    }

    public DeviceFilter hasCapability(List<String> capabilities) {
        this.mCapabilities = capabilities;
        return this;
    }

    public DeviceFilter includeGroups() {
        this.mIncludeGroups = true;
        return this;
    }

    /**
     * Any-of match: with capabilities [a, b], a device supporting only b passes; an empty list
     * fails every device, while null passes all.
     */
    public final boolean passesCapabilitiesFilter(WinkDevice winkDevice) {
        if (mCapabilities == null) {
            return true;
        }

        for (String capability : mCapabilities) {
            if (winkDevice.supportsField(capability)) {
                return true;
            }
        }
        return false;
    }

    public final boolean passesExclusionFilter(String deviceType) {
        return mExcludeDeviceTypes == null || !mExcludeDeviceTypes.contains(deviceType);
    }

    public final boolean passesDeviceFilter(String deviceType) {
        return mDeviceTypes == null || mDeviceTypes.contains(deviceType);
    }

    /**
     * Example with ofType([X]) and hasCapability([c]): a type-X device lacking c fails under AND
     * but passes under OR; a type-Y device with c passes only under OR.
     */
    public boolean passesAllFilters(WinkDevice winkDevice) {
        boolean passes = passesExclusionFilter(winkDevice.getDeviceType());

        if (!passes) {
            return false;
        }

        if (mCombinationLogic == Logic.AND) {
            passes = passesDeviceFilter(winkDevice.getType()) && passesCapabilitiesFilter(winkDevice);
        } else {
            passes = passesDeviceFilter(winkDevice.getType()) || passesCapabilitiesFilter(winkDevice);
        }

        return passes;
    }

    public final boolean passesCapabilitiesFilter(SupportedDevice supportedDevice) {
        if (mCapabilities == null) {
            return true;
        }

        for (String capability : mCapabilities) {
            if (supportedDevice.supportsField(capability)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same steps as the WinkDevice overload, using the object type for both the exclusion and the
     * type check.
     */
    public boolean passesAllFilters(SupportedDevice winkDevice) {
        boolean passes = passesExclusionFilter(winkDevice.getObjectType());

        if (!passes) {
            return false;
        }

        if (mCombinationLogic == Logic.AND) {
            passes = passesDeviceFilter(winkDevice.getObjectType()) && passesCapabilitiesFilter(winkDevice);
        } else {
            passes = passesDeviceFilter(winkDevice.getObjectType()) || passesCapabilitiesFilter(winkDevice);
        }

        return passes;
    }
}
