/*
 * Holds proxy settings, checks them for errors and saves or restores them through a Bundle whose
 * keys must match between onSaveInstanceState and onRestoreInstanceState.
 */
package com.drarevel.blinkup;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.EnumSet;

public class Proxy {
    public static enum Error {
        INVALID_PORT, MISSING_SERVER, MISSING_USERNAME
    }

    private static final String FIELD_USER_PROXY = "useStaticIp";

    public boolean useProxy = true;
    public int port = -1;
    public String server;
    public String username;
    public String password;

    public EnumSet<Error> getErrors() {
        EnumSet<Error> errors = EnumSet.noneOf(Error.class);
        // With the proxy turned off, no field is checked and the set stays empty.
        if (!useProxy) {
            return errors;
        }
        // The default port of -1 fails this check, so an enabled proxy needs a port from 0 to
        // 65535.
        if (this.port < 0 || this.port > 65535) {
            errors.add(Error.INVALID_PORT);
        }
        if (TextUtils.isEmpty(server)) {
            errors.add(Error.MISSING_SERVER);
        }
        // A username without a password passes; only a password without a username is flagged.
        if (TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            errors.add(Error.MISSING_USERNAME);
        }
        return errors;
    }

    public void onRestoreInstanceState(Parcelable state) {
        // Any other state object is ignored and leaves the fields unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // An absent key gives false here, unlike the field's default of true.
            this.useProxy = bundle.getBoolean(FIELD_USER_PROXY, false);

            this.port = bundle.getInt("port");
            this.server = bundle.getString("server");
            this.username = bundle.getString("proxyUsername");
            this.password = bundle.getString("proxyPwd");
        }
    }

    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(FIELD_USER_PROXY, this.useProxy);

        bundle.putInt("port", this.port);
        bundle.putString("server", server);
        bundle.putString("proxyUsername", username);
        bundle.putString("proxyPwd", password);

        return bundle;
    }
}
