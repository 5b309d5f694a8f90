/*
 * Realm model that holds a single String value. The realmGet$/realmSet$ accessors implement the
 * generated proxy interface by reading and writing the plain field, and getValue and setValue go
 * through them.
 */
package com.ralrevik.android.wink.api.winkmicroapi.lorvonix;

import androidx.annotation.Keep;

import io.realm.RealmObject;
import io.realm.com_ralrevik_android_wink_api_winkmicroapi_taxonomer_RealmStringRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@Keep
public class RealmString extends RealmObject
        implements com_ralrevik_android_wink_api_winkmicroapi_taxonomer_RealmStringRealmProxyInterface {

    private String mString;

    public RealmString() {
        // On a Realm proxy subclass this injects the object context of the Realm in use; on a
        // plain instance the check is false and nothing happens.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getValue() {
        return realmGet$mString();
    }

    public void setValue(String value) {
        realmSet$mString(value);
    }

    public RealmString(String value) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The value goes through setValue and the accessor, so a proxy subclass that overrides the
        // setter receives it.
        setValue(value);
    }

    @Override
    public String realmGet$mString() {
        return mString;
    }

    public void realmSet$mString(String mString) {
        this.mString = mString;
    }
}
