/*
 * A Realm model of a user keyed by uid and filled from server JSON by getOrCreateSimpleUserInfo.
 * The type, gender, custom and status fields are kept as raw ints, and the getters map them to
 * enums when read.
 */
package com.melbevel.italian.data.model;

import com.melbevel.italian.JSONUtil;
import com.melbevel.italian.data.DB;
import com.melbevel.italian.data.types.GenderType;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.data.types.UserStatus;
import com.melbevel.italian.data.types.UserType;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONObject;

public class User extends RealmObject {
    @PrimaryKey
    public Integer uid;
    public String name;
    private int type;
    private int gender;
    private int custom;
    private int status;

    /**
     * Creates or updates the user from the server's {id, name, type, gender, custom, status}; a key
     * that is absent keeps the stored value. A null object or one without an id gives null.
     */
    public static User getOrCreateSimpleUserInfo(DB db, JSONObject info, boolean useTransaction) {
        // A missing id and an id of -1 both give null, since -1 is the default.
        int uid = JSONUtil.getInt(info, "id", -1);
        if (uid == -1) {
            return null;
        }
        // Looked up outside the transaction; with useTransaction false the caller must already be
        // inside a write transaction, as Realm requires for createObject and field writes.
        User user = db.mRealm.where(User.class).equalTo("uid", uid).findFirst();
        if (useTransaction) {
            db.beginTransaction();
        }
        if (user == null) {
            user = db.mRealm.createObject(User.class, uid);
        }
        // Each field defaults to its stored value, so {"id":7,"name":"A"} creates user 7 named A
        // with type, gender, custom and status 0, or renames an existing user 7 and keeps its
        // other values.
        user.name = JSONUtil.getString(info, "name", user.name);
        user.type = JSONUtil.getInt(info, "type", user.type);
        user.gender = JSONUtil.getInt(info, "gender", user.gender);
        user.custom = JSONUtil.getInt(info, "custom", user.custom);
        user.status = JSONUtil.getInt(info, "status", user.status);
        if (useTransaction) {
            db.commitTransaction();
        }
        return user;
    }



    public UserType getType() {
        return UserType.fromInt(type);
    }

    public GenderType getGender() {
        return GenderType.fromInt(gender);
    }

    /** The kind of question this user asks. */
    public QuestionType getCustom() {
        // GenderType and QuestionType fromInt turn unmatched ints into UNKNOWN.
        return QuestionType.fromInt(custom);
    }

    public UserStatus getStatus() {
        return UserStatus.fromInt(status);
    }

    /**
     * True only for the three UserType constants listed; every other type gives false.
     */
    public boolean isRabbi() {
        UserType userType = getType();
        return userType == UserType.ASHKENAZI || userType == UserType.SEPHARDIC || userType == UserType.ITALIANO;
    }
}
