/*
 * Static store of ignored nicknames in a SQLite table, opened once by init and shared by every
 * caller. Lookups and deletes compare lowercased names, so matching ignores case, and getAll
 * returns the names lowercased in a set. Statically registered listeners are told after each
 * insert that wrote a row and each delete that removed at least one. Until init succeeds, add and
 * remove do nothing, contains returns false and getAll returns an empty set.
 */
package org.zalvario.games.longnards.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

import org.zalvario.games.longnards.IgnoreListDatabase;

public final class IgnoreStore {
    
    public static interface IgnoreListener {
        
        void onAdded(String nickname);
        void onRemoved(String nickname);
        
    }
    
    /**
     * Because this is a set, a listener added twice is registered once, and the notification order
     * is unspecified.
     */
    private static Set<IgnoreListener> listeners = new HashSet<IgnoreListener>();
    
    static boolean initialized = false;
	static SQLiteDatabase database;
	
	
	public static void addListener(IgnoreListener listener) {
	    listeners.add(listener);
	}
	

	/**
	 * If opening the database throws, the exception is printed and initialized stays false, so the
	 * next call to init tries again.
	 */
	public static void init(Context context) {
		if (!initialized) {
			try {
				IgnoreListDatabase ignoredNicknameDBOpenHelper = new IgnoreListDatabase(
						context);
				database = ignoredNicknameDBOpenHelper.getWritableDatabase();

				initialized = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public IgnoreStore() {
	}
	
	public static void removeListener(IgnoreListener listener) {
        listeners.remove(listener);
    }
	
	public static void add(String nickname) {
		if (initialized) {
			if (!contains(nickname)) {
				ContentValues newValues = new ContentValues();
				// The nickname is stored with its original case; only the comparisons lowercase
				// it.
				newValues.put(IgnoreListDatabase.NICKNAME_COLUMNS[0], nickname);
				long resultId = database.insert("IGNOR_LIST", null, newValues);
				
				// insert returns -1 on failure, so listeners hear only about rows that were
				// actually written.
				if (resultId > -1) {
	                for (IgnoreListener listener : listeners) {
	                    listener.onAdded(nickname);
                    }
				}
			}
		}
	}

	public static void remove(String nickname) {
		if (initialized) {
			ContentValues cv = new ContentValues();
			cv.put(IgnoreListDatabase.NICKNAME_COLUMNS[0], nickname);
			// Every row whose lowercased nickname matches is deleted, so removing "Bob" also
			// removes "bob" and "BOB". The count of deleted rows decides whether listeners are
			// told.
			long resultId = database.delete("IGNOR_LIST", "LOWER(" + IgnoreListDatabase.NICKNAME_COLUMNS[0] + ")=?",
					new String[] { nickname.toLowerCase() });
			
			if (resultId > 0) {
			    for (IgnoreListener listener : listeners) {
                    listener.onRemoved(nickname);
                }
			}
		}
	}

	public static boolean contains(String nickname) {
		if (!initialized) {
			return false;
		}
		Cursor cursor = database.query(
				"IGNOR_LIST",
				IgnoreListDatabase.NICKNAME_COLUMNS, "LOWER("
						+ IgnoreListDatabase.NICKNAME_COLUMNS[0] + ")=?",
				new String[] { nickname.toLowerCase() }, null, null, null);

		if (cursor == null) {
			return false;
		}
		// moveToFirst returns true only if at least one row matched.
		boolean result = cursor.moveToFirst();
		cursor.close();

		return result;
	}
	
	public static Set<String> getAll() {
		Set<String> allNicknames = new HashSet<String>();
		
		if (!initialized) {
			return allNicknames;
		}
		
		// The query is distinct and ordered by nickname, but the results go into a HashSet after
		// lowercasing. That order is lost, and names that differ only in case collapse into one
		// entry.
		Cursor cursor = database.query(true,
				"IGNOR_LIST",
				IgnoreListDatabase.NICKNAME_COLUMNS, null, null, null, null,
				IgnoreListDatabase.NICKNAME_COLUMNS[0], null);
		if (cursor == null) {
			return allNicknames;
		}
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String nickname = cursor.getString(0);
			
			allNicknames.add(nickname.toLowerCase());
		}
		cursor.close();
		return allNicknames;
	}

}
