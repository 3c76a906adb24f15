// Stand-in for Realm (its Android library only carries native code for phones): the interface of
// Realm's generated proxies. The in-memory store keeps plain objects, so nothing implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
