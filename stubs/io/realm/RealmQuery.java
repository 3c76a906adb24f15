// Stand-in for Realm (its Android library only carries native code for phones): a query on the
// fields of one model class, read by name through reflection ("poster.uid" follows a link).
// Conditions are joined by AND; or() starts a new group that is joined to the others by OR.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return condition(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        List<Integer> list = Arrays.asList(values);
        return condition(fieldName, list::contains);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /** Nulls come last. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<Comparable> values = sortOrder == Sort.ASCENDING ? Comparator.naturalOrder() : Comparator.reverseOrder();
        order = Comparator.comparing(o -> (Comparable) fieldValue(o, fieldName), Comparator.nullsLast(values));
        return this;
    }

    public E findFirst() {
        List<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        for (RealmObject object : realm.table(clazz)) {
            if (matches(object)) {
                matches.add((E) object);
            }
        }
        if (order != null) {
            matches.sort(order);
        }
        // The list is filled once and doesn't follow later changes, unlike Realm's results, which
        // update themselves as the data changes.
        return new RealmResults<>(matches);
    }

    private boolean matches(Object object) {
        for (List<Predicate<Object>> group : groups) {
            if (group.stream().allMatch(p -> p.test(object))) {
                return true;
            }
        }
        return false;
    }

    private RealmQuery<E> condition(String fieldName, Predicate<Object> test) {
        groups.get(groups.size() - 1).add(o -> test.test(fieldValue(o, fieldName)));
        return this;
    }

    static Object fieldValue(Object object, String path) {
        Object value = object;
        for (String name : path.split("\\.")) {
            if (value == null) {
                return null;
            }
            value = read(value, name);
        }
        return value;
    }

    private static Object read(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + object.getClass().getSimpleName());
    }
}
