/*
 * Stand-in for the interface Realm's annotation processor generates for the RealmString model:
 * one getter and setter per persisted field.
 */
package io.realm;

public interface com_ralrevik_android_wink_api_winkmicroapi_taxonomer_RealmStringRealmProxyInterface {
    public String realmGet$mString();
    public void realmSet$mString(String value);
}
