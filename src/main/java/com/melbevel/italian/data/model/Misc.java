/*
 * Keeps app settings as key/value rows in Realm, each row holding one key and its value as text.
 * Typed getters find the first row with the key and parse its text as a date, integer, double or
 * boolean, or fall back to null or a given default when no row exists. Setters open a transaction
 * on the db, get or create the row, write the value's string form and commit. A null date deletes
 * its row, while a null value for any other setter is ignored and leaves the stored text
 * unchanged.
 */
package com.melbevel.italian.data.model;

import com.melbevel.italian.Util;
import com.melbevel.italian.data.DB;

import io.realm.RealmObject;

import org.joda.time.DateTime;

public class Misc extends RealmObject {
    public String theKey;
    public String theValue;

    /**
     * Creating a row goes through db.mRealm.createObject, so the caller must already be inside a
     * write transaction, as each setter here is. If several rows share a key, only the first one
     * found is read or updated.
     */
    public static Misc getOrCreateMisc(String key, DB db) {
        Misc misc = getMisc(key, db);
        if (misc == null)
        {
            misc = db.mRealm.createObject(Misc.class);
            misc.theKey = key;
            return misc;
        }

        return misc;
    }


    /**
     * Matches the key exactly and returns null when no row has it.
     */
    public static Misc getMisc(String key, DB db) {
        return db.mRealm.where(Misc.class).equalTo("theKey", key).findFirst();
    }

    /**
     * Pass false when the caller already holds an open transaction, so the delete joins it. A
     * missing key does nothing and opens no transaction.
     */
    public static void deleteMisc(String key, boolean startNewTransaction, DB db) {
        Misc misc = getMisc(key, db);
        if (misc != null) {
            if (startNewTransaction)
            {
                db.beginTransaction();
            }
            misc.deleteFromRealm();
            if (startNewTransaction)
            {
                db.commitTransaction();
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// date ///////////////////////////
    public static DateTime dateForKey(String key, DB db) {
        // The date is stored as text and parsed back by db.getDateTimeInServerFormat.
        Misc misc = getMisc(key, db);
        if (misc == null) {
            return null;
        }

        return db.getDateTimeInServerFormat(misc.theValue);
    }

    public static void setDateForKey(DateTime value, String key, DB db) {
        // Clearing a date removes its row, so a later dateForKey returns null. The delete opens
        // and commits its own transaction.
        if (value == null) {
            deleteMisc(key, true, db);
            return;
        }

        // The transaction must be open before getOrCreateMisc, because both creating the row and
        // assigning its value are writes.
        db.beginTransaction();
        Misc misc = getOrCreateMisc(key, db);
        // The DateTime is turned into text with the db's serverDateFormatter before it is stored.
        String dateStr = db.serverDateFormatter.print(value);
        misc.theValue = dateStr;
        db.commitTransaction();
    }
    //////////////////////////////////// date ///////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// string ///////////////////////////
    public static String stringForKey(String key, DB db) {
        Misc misc = getMisc(key, db);
        if (misc == null) {
            return null;
        }

        return misc.theValue;
    }

    /**
     * The default is used only when no row exists; a row whose value is null still returns null.
     */
    public static String stringForKey(String key, String defaultValueIfNull, DB db) {
        Misc misc = getMisc(key, db);
        if (misc == null) {
            return defaultValueIfNull;
        }

        return misc.theValue;
    }

    public static void setStringForKey(String value, String key, DB db) {
        // Unlike setDateForKey, a null value does not delete the row, so the old value stays.
        if (value == null) {
            return;
        }

        db.beginTransaction();
        Misc misc = getOrCreateMisc(key, db);
        misc.theValue = value;
        db.commitTransaction();
    }
    //////////////////////////////////// string ///////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// INTEGER ///////////////////////////
    public static Integer numberIntegerForKey(String key, DB db) {
        Misc misc = getMisc(key, db);
        if (misc == null) {
            return null;
        }

        // Integer.valueOf throws NumberFormatException if the stored text is not a whole number,
        // such as "2.5" written by setNumberDoubleForKey.
        return Integer.valueOf(misc.theValue);
    }

    public static Integer numberIntegerForKey(String key, Integer valueIfNull, DB db) {
        Misc misc = getMisc(key, db);
        if (misc == null) {
            return valueIfNull;
        }

        return Integer.valueOf(misc.theValue);
    }

    public static void setNumberIntegerForKey(Integer value, String key, DB db) {
        if (value == null) {
            return;
        }

        db.beginTransaction();
        Misc misc = getOrCreateMisc(key, db);
        // For example, 42 is stored as "42".
        misc.theValue = String.valueOf(value);
        db.commitTransaction();
    }
    //////////////////////////////////// INTEGER ///////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// DOUBLE ///////////////////////////
    public static Double numberDoubleForKey(String key, Double valueIfNull, DB db) {
        Misc misc = getMisc(key, db);
        if (misc == null) {
            return valueIfNull;
        }

        // "3" parses to 3.0, but a row whose value is null makes Double.valueOf throw
        // NullPointerException.
        return Double.valueOf(misc.theValue);
    }

    public static void setNumberDoubleForKey(Double value, String key, DB db) {
        if (value == null) {
            return;
        }

        db.beginTransaction();
        Misc misc = getOrCreateMisc(key, db);
        // For example, 2.5 is stored as "2.5" and 3.0 as "3.0".
        misc.theValue = String.valueOf(value);
        db.commitTransaction();
    }
    //////////////////////////////////// DOUBLE ///////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////// BOOL ///////////////////////////
    public static Boolean booleanForKey(String key, DB db) {
        Misc misc = getMisc(key, db);
        if (misc == null) {
            return null;
        }

        // Boolean.valueOf gives true only for "true" in any letter case; any other text, or null,
        // gives false and never throws.
        return Boolean.valueOf(misc.theValue);
    }

    public static Boolean booleanForKey(String key, boolean valueIfNull, DB db) {
        Misc misc = getMisc(key, db);
        if (misc == null) {
            return valueIfNull;
        }
        String valueStr = misc.theValue;
        // Stored text that Util.isStringEmpty reports as empty returns the default rather than
        // false.
        if (Util.isStringEmpty(valueStr))
            return valueIfNull;
        return Boolean.valueOf(valueStr);
    }

    /**
     * Reads the same way as booleanForKey(key, db), returning null only when the row is missing.
     */
    public static Boolean booleanNumberForKey(String key, DB db) {
        Misc misc = getMisc(key, db);
        if (misc == null) {
            return null;
        }

        return Boolean.valueOf(misc.theValue);
    }

    public static void setBooleanForKey(Boolean value, String key, DB db) {
        if (value == null) {
            return;
        }

        db.beginTransaction();
        Misc misc = getOrCreateMisc(key, db);
        // Stored as "true" or "false", which booleanForKey reads back.
        misc.theValue = String.valueOf(value);
        db.commitTransaction();
    }
    //////////////////////////////////// BOOL ///////////////////////////
}
