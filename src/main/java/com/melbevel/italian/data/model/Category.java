/*
 * Realm-stored category tree: rows keyed by cid point to their parent through parent_id, and level
 * holds the depth below a root. createFromJSON inserts or updates one category and reports whether
 * it was new. reorganizeParentChildrenLevelsOfCategories then clears parent IDs that name no
 * listed category and recomputes levels top-down from the roots, walking children by query.
 * getParent, children and selfAndDescendantIds all navigate through parent_id queries rather than
 * stored links.
 */
package com.melbevel.italian.data.model;

import com.melbevel.italian.JSONUtil;
import com.melbevel.italian.data.DB;

import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class Category extends RealmObject {
    @PrimaryKey
    public Integer cid;

    public String name;
    public Integer total_archived_questions;

    public Integer parent_id;
    public Integer level;

    private Date updated_at;
    public DateTime getUpdatedAt() {
        if (updated_at_dt == null && updated_at != null) {
            updated_at_dt = new DateTime(updated_at);
        }
        return updated_at_dt;
    }
    public void setUpdatedAt(DateTime dateTime) {
        this.updated_at_dt = dateTime;
        if (dateTime == null) {
            this.updated_at = null;
        } else {
            this.updated_at = dateTime.toDate();
        }
    }
    @Ignore
    private DateTime updated_at_dt;

    // Return the category object (RealmObject) and whether it was created
    public static Object[] createFromJSON(DB db, JSONObject categoryInfo, boolean needs_transaction) {
        Integer cid = JSONUtil.getInt(categoryInfo,"id");
        String name = JSONUtil.getString(categoryInfo,"name");
        Integer parent_id = (!categoryInfo.isNull("parent_id") ?
                JSONUtil.getInt(categoryInfo,"parent_id") : null);
        DateTime updated_at = db.getDateTimeInServerFormat(
                JSONUtil.getString(categoryInfo, "updated_at"));

        Category category = db.mRealm
                .where(Category.class)
                .equalTo("cid", cid)
                .findFirst();

        Boolean fullyReplaced = false;

        if (needs_transaction) {
            db.beginTransaction();
        }
        if (category == null) {
            category = db.mRealm.createObject(Category.class, cid);
            fullyReplaced = true;
        }

        // totalArchivedQuestions may be missing
        if (!categoryInfo.isNull("totalArchivedQuestions")) {
            category.total_archived_questions = JSONUtil.getInt(categoryInfo,"totalArchivedQuestions");
        }
        category.name = name;
        category.parent_id = parent_id;
        category.setUpdatedAt(updated_at);

        if (needs_transaction) {
            db.commitTransaction();
        }
        return new Object[]{category, fullyReplaced};
    }

    // If categoriesList is null, all categories in the local DB are used
    public static void reorganizeParentChildrenLevelsOfCategories(DB db, ArrayList<Category> categoriesList) {
        if (categoriesList == null) {
            RealmResults<Category> results = db.mRealm.where(Category.class).findAll();
            if (results.size() > 0) {
                categoriesList = new ArrayList<>(results);
            } else {
                categoriesList = new ArrayList<>();
            }
        }

        db.beginTransaction();

        // Phase 1, clear invalid parent IDs for all categories
        for (Category category:categoriesList) {
            if (category.parent_id == null) continue;

            // Clean it up if not valid parent ID
            if (category.isValid()) {
                Integer parent_id = null;
                for (Category candidateCategory : categoriesList) {
                    if (category.parent_id.intValue() == candidateCategory.cid.intValue()) {
                        parent_id = candidateCategory.cid;
                        break;
                    }
                }
                category.parent_id = parent_id;
            }
        }

        // Phase 2: levels are assigned only from roots downward, so categories in a parent cycle,
        // which no root reaches, keep their old level.
        for (Category rootCategory:categoriesList) {
            if (rootCategory.parent_id != null) {
                continue;
            }
            rootCategory.setSelfCategoryLevelAndDescendants(db, 0); // root level is 0
        }

        db.commitTransaction();
    }

    /**
     * Returns null for a root, and also when no row has the parent's cid.
     */
    public Category getParent(DB db) {
        if(this.parent_id == null) {
            return null;
        } else {
            return db.mRealm.where(Category.class).equalTo("cid",this.parent_id).findFirst();
        }
    }

    /**
     * Queries the whole table, not just a list passed to the reorganize method, for rows whose
     * parent_id equals this cid.
     */
    public RealmResults<Category> children(DB db) {
        final RealmQuery<Category> query = db.mRealm.where(Category.class);
        query.equalTo("parent_id", this.cid);
        return query.findAll();
    }

    /**
     * Depth-first: a root gets 0, its children 1, grandchildren 2. It writes level, so it must run
     * inside a write transaction.
     */
    public void setSelfCategoryLevelAndDescendants(DB db, Integer selfLevel) {
        this.level = selfLevel;
        for (Category child : this.children(db)) {
            child.setSelfCategoryLevelAndDescendants(db, selfLevel + 1);
        }
    }

    /**
     * Pre-order: own id first, then each child's whole subtree in query order; root 1 with child 2
     * whose child is 4 gives [1, 2, 4].
     */
    public ArrayList<Integer> selfAndDescendantIds(DB db) {
        ArrayList<Integer> result = new ArrayList<>();
        result.add(this.cid);
        for (Category child:this.children(db)) {
            result.addAll(child.selfAndDescendantIds(db));
        }
        return result;
    }

    public static Category findById(DB db, Integer cid) {
        // A null id returns null instead of running a query.
        if (cid == null) return null;

        return db.mRealm.where(Category.class).equalTo("cid", cid).findFirst();
    }
}
