/*
 * Stand-in for the interface Realm's annotation processor generates for the UPC model: one getter
 * and setter per persisted field.
 */
package io.realm;

public interface com_ralrevik_android_wink_api_winkmicroapi_taxonomer_UPCRealmProxyInterface {
    public String realmGet$code();
    public void realmSet$code(String value);
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$primary_code();
    public void realmSet$primary_code(String value);
    public String realmGet$product_type();
    public void realmSet$product_type(String value);
    public String realmGet$generic_type();
    public void realmSet$generic_type(String value);
    public String realmGet$specific_type();
    public void realmSet$specific_type(String value);
    public String realmGet$manufacturer_number();
    public void realmSet$manufacturer_number(String value);
    public String realmGet$product_number();
    public void realmSet$product_number(String value);
}
