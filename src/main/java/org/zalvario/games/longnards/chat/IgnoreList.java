/*
 * Keeps ignored chat nicks in the IGNOR_LIST SQLite table, behind a static database handle opened
 * by init. Until init succeeds, every other query or update does nothing, or returns an empty set,
 * false or null. Lookups and deletions compare nicks case-insensitively by lowercasing both sides.
 * Successful inserts and deletions notify registered IgnoreListener objects on the calling thread.
 * The Context parameters of those methods are not used.
 */
package org.zalvario.games.longnards.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import org.zalvario.games.longnards.IgnoreDataHelper;

public class IgnoreList {
    public static final String TAG = "IgnorList";

    static SQLiteDatabase db;
    /**
     * This is set only after the database opens, so a failed init leaves it false and a later init
     * call tries again.
     */
    static boolean isDbAvailable = false;

    /**
     * Listeners are held strongly in a static set, so each addListener needs a matching
     * removeListener before the listener can be garbage collected.
     */
    private static Set<IgnoreListener> listeners = new HashSet<IgnoreListener>();

    public static void init(Context context) {
        if (!isDbAvailable) {
            try {
                db = new IgnoreDataHelper(context).getWritableDatabase();
                isDbAvailable = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Set<String> getIgnoreList(Context context) {
        Set<String> set = new HashSet<String>();
        if (isDbAvailable) {
            // The distinct query is ordered by the nick column. Each name is lowercased, so rows
            // "Bob" and "bob" give one set entry, "bob".
            Cursor c = db.query(true, "IGNOR_LIST", IgnoreDataHelper.IGNOR_COLUMNS,
                    null, null, null, null, IgnoreDataHelper.IGNOR_COLUMNS[0], null);
            if (null != c) {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    String name = c.getString(0);
                    set.add(name.toLowerCase());
                }
                c.close();
            }
        }
        return set;
    }

    public static boolean isNickOnIgnor(Context context, String nick) {
        boolean isOnIgnorList = false;
        if (isDbAvailable) {
            Cursor c = db.query("IGNOR_LIST", IgnoreDataHelper.IGNOR_COLUMNS,
                    "LOWER(" + IgnoreDataHelper.IGNOR_COLUMNS[0] + ")=?",
                    new String[]{nick.toLowerCase()}, null, null, null);
            if (null != c) {
                isOnIgnorList = c.moveToFirst();
                c.close();
            }
        }

        return isOnIgnorList;
    }

    public static void addToIgnor(Context context, String nick) {
        if (isDbAvailable) {
            // The case-insensitive check keeps out duplicates that differ only in case. The nick
            // is stored with its original case, and listeners are told only when insert returns a
            // row id rather than -1.
            if (!isNickOnIgnor(context, nick)) {
                ContentValues v = new ContentValues();
                v.put(IgnoreDataHelper.IGNOR_COLUMNS[0], nick);
                if (db.insert("IGNOR_LIST", null, v) > -1) {
                    for (IgnoreListener l : listeners) {
                        l.onUserAdded(nick);
                    }
                }
            }
        }
    }

    public static void removeFromIgnor(Context context, String nick) {
        if (isDbAvailable) {
            ContentValues v = new ContentValues();
            v.put(IgnoreDataHelper.IGNOR_COLUMNS[0], nick);
            // Deletes every row whose lowercased nick matches, so "BOB" removes both "Bob" and
            // "bob". Listeners are told once if anything was removed.
            int cnt = db.delete("IGNOR_LIST",
                    "LOWER(" + IgnoreDataHelper.IGNOR_COLUMNS[0] + ")=?",
                    new String[]{nick.toLowerCase()});
            if (cnt > 0) {
                for (IgnoreListener l : listeners) {
                    l.onUserRemoved(nick);
                }
            }
        }
    }

    /**
     * Returns null while the database is unavailable; otherwise the caller owns the cursor and
     * must close it.
     */
    public static Cursor getCursor(Context context) {
        Cursor c = null;
        if (isDbAvailable) {
            c = db.query("IGNOR_LIST", IgnoreDataHelper.IGNOR_COLUMNS,
                    null, null, null, null, null);
        }
        return c;
    }

    public static void addListener(IgnoreListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IgnoreListener listener) {
        listeners.remove(listener);
    }

    public interface IgnoreListener {
        void onUserAdded(String nick);
        void onUserRemoved(String nick);
    }
}
