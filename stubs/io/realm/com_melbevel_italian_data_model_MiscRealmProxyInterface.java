// Stand-in for Realm (its Android library only carries native code for phones): the accessors
// Realm's processor would generate for Misc.
package io.realm;

public interface com_melbevel_italian_data_model_MiscRealmProxyInterface {
    String realmGet$theKey();
    String realmGet$theValue();
    void realmSet$theKey(String value);
    void realmSet$theValue(String value);
}
