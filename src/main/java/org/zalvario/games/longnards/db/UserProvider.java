/*
 * Exposes the user, top list and game history tables of the Cupboard database through content
 * URIs. onCreate opens one writable database that every operation shares. User rows are looked up
 * by name without regard to case, through lower(name). Writes notify the content resolver, and
 * queries on most URIs register a notification URI so observing cursors refresh.
 */
package org.zalvario.games.longnards.db;

import nl.qbusict.cupboard.CupboardFactory;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.db.model.StoredUser;
import org.zalvario.games.longnards.db.model.TopListUser;

public class UserProvider extends ContentProvider {

	public static final Uri USER_URI = Uri.parse("content://org.zalvario.games.longnards/user");
	public static final Uri TOPLIST_URI = Uri.parse("content://org.zalvario.games.longnards/toplist");
	public static final Uri LAST_GAMES_URI = Uri.parse("content://org.zalvario.games.longnards/lastGames");

	/**
	 * Opened in onCreate and null before that.
	 */
	private SQLiteDatabase database;
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Codes: 1 is user, 2 is user/<one segment>, 3 is toplist, 4 is lastGames; any other URI
		// matches nothing and each operation throws.
		uriMatcher.addURI("org.zalvario.games.longnards", "user/*", 2);
		uriMatcher.addURI("org.zalvario.games.longnards", "user", 1);
		uriMatcher.addURI("org.zalvario.games.longnards", "toplist", 3);
		uriMatcher.addURI("org.zalvario.games.longnards", "lastGames", 4);
	}

	// replaces all rows of the matched table with the given values
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int id, count;
		Class<?> clazz;
		switch (uriMatcher.match(uri)) {
		case 3:
			clazz = TopListUser.class;
			break;
		case 4:
			clazz = GameHistory.class;
			break;
		default:
			throw new IllegalArgumentException("Not supported uri for this operation");
		}
		try {
			count = 0;
			// The delete and all the puts share one transaction: if a put throws, endTransaction
			// runs without setTransactionSuccessful and the old rows remain. An empty array clears
			// the table and returns 0.
			database.beginTransaction();
			// The condition matches every row whose id is not negative.
			CupboardFactory.cupboard().withDatabase(database).delete(clazz, "_id >= 0");
			for (ContentValues value : values) {
				id = (int) CupboardFactory.cupboard().withDatabase(database).put(clazz, value);
				count += id;
			}
			database.setTransactionSuccessful();
			getContext().getContentResolver().notifyChange(uri, null);
		} finally {
			database.endTransaction();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Only URI codes 1 and 2 are accepted, and selection and selectionArgs are ignored.
		int code = uriMatcher.match(uri);
		switch (code) {
		case 1: // register user deleted
		case 2: // registered user deleted
			// For the plain user uri the last segment is "user", so only a user with that name,
			// ignoring case, is removed.
			int count = CupboardFactory.cupboard().withDatabase(database).delete(StoredUser.class, "lower(name)=?", uri.getLastPathSegment().toLowerCase());
			// Observers are notified even when no row was removed.
			getContext().getContentResolver().notifyChange(uri, null);
			return count;
		default:
			throw new IllegalArgumentException("Can't match Uri");
		}
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports no MIME type.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = uriMatcher.match(uri);
		switch (code) {
		case 1: // user inserted
		case 2: // user inserted
			// values must carry "name", because the name is lowercased after the row is written.
			CupboardFactory.cupboard().withDatabase(database).put(StoredUser.class, values);
			String username = values.getAsString("name");
			Log.d("APAI", "inserting " + uri + "  " + username);
			// The returned URI uses the lowercased name, which matches the lower(name) lookup of
			// query code 2.
			uri = Uri.withAppendedPath(USER_URI, username.toLowerCase());
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		default:
			throw new IllegalArgumentException("Can't match Uri");
		}
	}

	@Override
	public boolean onCreate() {
		// Opened once for the life of the provider; the return value of true reports a successful
		// start.
		database = (new DatabaseHelper(getContext())).getWritableDatabase();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		AppLog.d("UserProvider", "query " + uri);
		Cursor cursor;
		switch (uriMatcher.match(uri)) {
		case 1: // get all registered users
			// Unlike codes 2 to 4, this cursor gets no notification URI.
			cursor = CupboardFactory.cupboard().withDatabase(database).query(StoredUser.class).getCursor();
			break;
		case 2: // retrieve user by name
			// For example, user/Alice matches a row named ALICE.
			cursor = CupboardFactory.cupboard().withDatabase(database).query(StoredUser.class).withSelection("lower(name) = ?", uri.getLastPathSegment().toLowerCase()).getCursor();
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			break;
		case 3: // retrieve toplist
			cursor = CupboardFactory.cupboard().withDatabase(database).query(TopListUser.class).getCursor();
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			break;
		case 4: //retrieve game history
			// Only this case applies the caller's selection; projection and sortOrder are ignored
			// for every URI.
			cursor = CupboardFactory.cupboard().withDatabase(database).query(GameHistory.class).withSelection(selection, selectionArgs).getCursor();
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			break;
		default:
			throw new IllegalArgumentException("Can not match uri");
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (uriMatcher.match(uri)) {
		// update user
		case 2:
			// The row is chosen by the name inside values, not by the URI's last segment.
			String name = values.getAsString("name").toLowerCase();
			Log.d("ImageLoader", "update:" + uri.toString() +  " username:" + name);
			int count = CupboardFactory.cupboard().withDatabase(database).update(StoredUser.class, values, "lower(name)=?", name);
			// Observers are notified only when a row changed, on the user URI rebuilt from the
			// lowercased name.
			if (count > 0) {
				uri = Uri.withAppendedPath(USER_URI, name);
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return count;
		default:
			throw new IllegalArgumentException("cant match uri");
		}
	}

}
