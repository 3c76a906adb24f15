// Stand-in for Realm (its Android library only carries native code for phones): a sort direction.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
