// Stand-in for Realm (its Android library only carries native code for phones): the result of a
// query, a snapshot list of the matching objects.
package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Realm's results update live, but these never do.
 */
public class RealmResults<E> extends ArrayList<E> {
    RealmResults(List<E> objects) {
        super(objects);
    }
}
