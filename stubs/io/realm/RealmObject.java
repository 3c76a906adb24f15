// Stand-in for Realm (its Android library only carries native code for phones): the base of the
// stored model classes. Objects are plain Java objects held by the Realm that created them.
package io.realm;

public abstract class RealmObject {
    Realm realm;
    boolean deleted;

    /** False once the object has been deleted from its Realm. */
    public boolean isValid() {
        return !deleted;
    }

    public void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("This object is not managed by a Realm.");
        }
        realm.remove(this);
    }
}
