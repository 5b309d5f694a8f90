/*
 * Holds a static IPv4 setup as dotted-quad strings, checks it, and saves and restores it through
 * an Android Bundle. getErrors flags each bad field but skips every check when useStaticIp is
 * false, and treats dns2 as optional. onSaveInstanceState and onRestoreInstanceState read and
 * write the same Bundle keys, so a key renamed in one must be renamed in the other.
 */
package com.drarevel.blinkup;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.EnumSet;

public class StaticIp {
    public enum Error {
        INVALID_IP_ADDRESS,
        INVALID_NETMASK,
        INVALID_GATEWAY,
        INVALID_DNS1,
        INVALID_DNS2,
    }

    private static final String FIELD_USE_STATIC_IP = "useStaticIp";

    /**
     * Starts as true here, but onRestoreInstanceState falls back to false when the Bundle lacks
     * this key.
     */
    public boolean useStaticIp = true;
    public String ipAddress;
    public String netmask;
    public String gateway;
    public String dns1;
    public String dns2;

    private static boolean isValidAddress(String address) {
        if (address == null) {
            return false;
        }
        // The -1 limit keeps trailing empty parts, so "1.2.3.4." gives five parts and is rejected
        // instead of passing as four.
        String[] splts = address.split("\\.", -1);
        if (splts.length != 4) {
            return false;
        }
        for (int i = 0; i < splts.length; i++) {
            try {
                // Text that is not an integer throws and counts as invalid; an out-of-range part
                // such as "256" is also rejected.
                int val = Integer.parseInt(splts[i]);
                if (val < 0 || val > 255) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * With useStaticIp true and every field null, the result holds four errors (address, netmask,
     * gateway, dns1) but not INVALID_DNS2.
     */
    public EnumSet<StaticIp.Error> getErrors() {
        EnumSet<Error> errors = EnumSet.noneOf(Error.class);
        if (!useStaticIp) {
            return errors;
        }

        if (!isValidAddress(ipAddress)) {
            errors.add(Error.INVALID_IP_ADDRESS);
        }
        if (!isValidAddress(netmask)) {
            errors.add(Error.INVALID_NETMASK);
        }
        if (!isValidAddress(gateway)) {
            errors.add(Error.INVALID_GATEWAY);
        }
        if (!isValidAddress(dns1)) {
            errors.add(Error.INVALID_DNS1);
        }
        // A null or empty dns2 means no second server and is not checked.
        if (dns2 != null && dns2.length() != 0) {
            if (!isValidAddress(dns2)) {
                errors.add(Error.INVALID_DNS2);
            }
        }
        return errors;
    }

    public Parcelable onSaveInstanceState() {
        Bundle savedState = new Bundle();
        savedState.putBoolean(FIELD_USE_STATIC_IP, useStaticIp);
        savedState.putString("ipAddress", ipAddress);
        savedState.putString("netmask", netmask);
        savedState.putString("geteway", gateway);
        savedState.putString("dns1", dns1);
        savedState.putString("dns2", dns2);
        return savedState;
    }

    public void onRestoreInstanceState(Parcelable savedState) {
        // A null or non-Bundle argument fails this test and leaves every field unchanged.
        if (savedState instanceof Bundle) {
            Bundle localState = (Bundle) savedState;
            useStaticIp = localState.getBoolean(FIELD_USE_STATIC_IP, false);
            ipAddress = localState.getString("ipAddress");
            netmask = localState.getString("netmask");
            gateway = localState.getString("geteway");
            dns1 = localState.getString("dns1");
            dns2 = localState.getString("dns2");
        }
    }

}
