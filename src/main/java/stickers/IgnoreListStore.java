/*
 * Static store of ignored nicknames in a SQLite table, opened once through IgnoreDataHelper and
 * shared by every caller. Until open succeeds, reads return empty results and writes do nothing.
 * Lookup and delete ignore case, reads return lowercased names, and registered listeners hear
 * about each add or delete that changes the table.
 */
package stickers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import org.zalvario.games.longnards.IgnoreDataHelper;

public class IgnoreListStore {


    static SQLiteDatabase database;
    /**
     * Set only after a writable database is obtained. A failed open leaves it false, so a later
     * call can try again.
     */
    static boolean ready;

    /**
     * Being a set, registering the same listener twice still gives one notification; notification
     * order is not defined.
     */
    private static Set<IgnoreListListener> listeners = new HashSet<>();

    public static void open(Context context) {

        if (ready) return;

        try {

            IgnoreDataHelper dbHelp = new IgnoreDataHelper(context);

            database = dbHelp.getWritableDatabase();
            ready = true;

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    public static Set getIgnoredNames() {

        Set gameList = new HashSet();


        if (!ready) return gameList;

        // Reads the distinct values of the first column, ordered by it. The set then merges names
        // that differ only in case.
        Cursor _resultSet = database.query(true, "IGNOR_LIST", IgnoreDataHelper.IGNOR_COLUMNS,
                null, null, null, null, IgnoreDataHelper.IGNOR_COLUMNS[0], null);

        if (_resultSet != null) {

            // On an empty result moveToFirst fails and isAfterLast is true, so the loop never
            // runs.
            _resultSet.moveToFirst();

            while (!_resultSet.isAfterLast()) {
                gameList.add(_resultSet.getString(0).toLowerCase());
                _resultSet.moveToNext();
            }

            _resultSet.close();
        }

        return gameList;
    }

    public static void add(Context context, String nickName) {

        if (!ready) return;

        // Blocks duplicates even when only the case differs.
        if (isIgnored(nickName)) return;

        ContentValues values = new ContentValues();
        values.put(IgnoreDataHelper.IGNOR_COLUMNS[0], nickName);
        long insRow = database.insert("IGNOR_LIST", null, values);

        // insert returns -1 on failure, so listeners hear only about rows actually written.
        if (insRow > -1) {
            for (IgnoreListListener ignoreListListener : listeners) {
                ignoreListListener.onAdded(nickName);
            }
        }

    }

    public static boolean isIgnored(String nickName) {

        if (!ready) return false;

        Cursor resultSet = database.query("IGNOR_LIST", IgnoreDataHelper.IGNOR_COLUMNS,
                "LOWER(" + IgnoreDataHelper.IGNOR_COLUMNS[0] + ")=?", new String[]{nickName.toLowerCase()}, null, null, null);

        if (resultSet == null) {
            return false;
        }

        boolean contains = resultSet.moveToFirst();
        resultSet.close();

        return contains;
    }

    public static void remove(String nickName) {

        if (!ready) return;

        ContentValues values = new ContentValues();
        values.put(IgnoreDataHelper.IGNOR_COLUMNS[0], nickName);
        // Deletes every row whose lowercased name equals the lowercased argument, so removing
        // "Bob" also deletes "bob" and "BOB".
        int removed = database.delete("IGNOR_LIST", "LOWER(" + IgnoreDataHelper.IGNOR_COLUMNS[0] + ")=?",
                new String[]{nickName.toLowerCase()});

        if (removed > 0) {
            for (IgnoreListListener ignoreListListener : listeners) {
                ignoreListListener.onRemoved(nickName);
            }
        }

    }

    public interface IgnoreListListener {
        void onAdded(String str);

        void onRemoved(String str);
    }

    public static void removeListener(IgnoreListListener ignoreListListener) {
        listeners.remove(ignoreListListener);
    }

    public static void addListener(IgnoreListListener ignoreListListener) {
        listeners.add(ignoreListListener);
    }

}
