/*
 * Stores an ignore list of nicknames in the IGNOR_LIST table and exposes it to other components
 * through content URIs under AUTHORITY. sUriMatcher routes ignor to the whole list and
 * ignor/<nickname> to a single entry. Each per-entry operation turns the last path segment into a
 * NICKNAME = ? filter. All operations share the database handle opened in onCreate. Each insert,
 * update and delete notifies observers of the URI it acted on, so cursors registered in query can
 * refresh.
 */
package org.zalvario.games.longnards;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class NardsContentProvider extends ContentProvider {
	public static final String TAG = "NardsContentProvider";
	public static final boolean DEBUG = false;
	public static final String AUTHORITY = "org.zalvario.games.longnards";
	public static final String IGNOR_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.longnards.ignorlist";
	public static final String IGNOR_CONTENT_ITEM_TYPE = "vnd.android.cursor.dir/vnd.longnards.ignornick";
	public static final Uri CONTENT_URI_BASE = Uri.parse("content://" + AUTHORITY);
	/**
	 * This is the list URI, the base URI plus the ignor segment; appending an encoded nickname
	 * gives a single-entry URI.
	 */
	public static final Uri CONTENT_URI_IGNOR  = CONTENT_URI_BASE.buildUpon().appendEncodedPath("ignor").build();
	/**
	 * This is the only column returned by queries, the key that insert requires and the column
	 * that the per-entry filters match.
	 */
	public static final String[] IGNOR_COLUMNS = { "NICKNAME" };

	private static final int INCOMING_IGNOR_LIST = 1;
	private static final int INCOMING_IGNOR_PERSON = 2;

	private static final UriMatcher sUriMatcher = buildUriMatcher();

	private SQLiteDatabase db;
	private static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, "ignor", INCOMING_IGNOR_LIST);
		matcher.addURI(AUTHORITY, "ignor/*", INCOMING_IGNOR_PERSON);
		
		return matcher;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		// For the list URI the caller's selection is applied as given, so a null selection deletes
		// every row; the per-entry case ignores the selection and deletes the rows whose NICKNAME
		// equals the decoded last segment.
		switch(sUriMatcher.match(uri)){
		case INCOMING_IGNOR_LIST:
			count = db.delete("IGNOR_LIST", selection, selectionArgs);
			break;
		case INCOMING_IGNOR_PERSON:
			count = db.delete("IGNOR_LIST", IGNOR_COLUMNS[0] + "=?", new String[]{uri.getLastPathSegment()});
			break;
		default:
			throw new IllegalArgumentException("Failed to deleled "+uri);
		}
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String result = null;
		switch(sUriMatcher.match(uri)){
		case INCOMING_IGNOR_LIST:
			result = IGNOR_CONTENT_TYPE;
			break;
		case INCOMING_IGNOR_PERSON:
			result = IGNOR_CONTENT_ITEM_TYPE;
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: "+uri);
		}
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		int m  = sUriMatcher.match(uri);
		Log.e(TAG, "query:"+uri+"  m = "+m);
		switch(m){
		
		case INCOMING_IGNOR_LIST:
			// An order-by of "1" sorts by the first result column, so the list comes back ordered
			// by NICKNAME.
			c = db.query("IGNOR_LIST", IGNOR_COLUMNS, selection, selectionArgs, null, null, "1");
			c.setNotificationUri(getContext().getContentResolver(), uri);
			break;
		case INCOMING_IGNOR_PERSON:
			c = db.query("IGNOR_LIST", IGNOR_COLUMNS, IGNOR_COLUMNS[0] + "=?", new String[]{uri.getLastPathSegment()}, null, null, null);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			break;
		default:
			// Unmatched URIs return a null cursor here, while the other operations throw for them.
			break;
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if(sUriMatcher.match(uri)!=INCOMING_IGNOR_LIST){
			throw new IllegalArgumentException("Unknown URI "+ uri);
		}
		ContentValues v;
		// The values are copied, so a null argument is accepted but then fails the NICKNAME check
		// below with an SQLException.
		if(values == null) {
			v = new ContentValues();
		}else {
			v = new ContentValues(values);
		}
		if(!v.containsKey(IGNOR_COLUMNS[0])){
			throw new SQLException("Fail to insert! NICK NAME is needed");
		}
		// SQLiteDatabase.insert returns -1 on failure, and that value fails the rowID check and
		// leads to the SQLException below.
		long rowID = db.insert("IGNOR_LIST", IGNOR_COLUMNS[0], v);
		if(rowID > 0){
			// The returned URI is the list URI plus the nickname, which the matcher routes to the
			// single-row case, so it can be passed back to query, update or delete.
			Uri mUri = CONTENT_URI_IGNOR.buildUpon().appendPath(v.getAsString(IGNOR_COLUMNS[0])).build();
			getContext().getContentResolver().notifyChange(mUri, null);
			return mUri;
		}
		throw new SQLException("Fail to insert row into "+uri);
	}

	@Override
	public boolean onCreate() {
		// If DataHelper cannot open the database, db stays null and onCreate returns false.
		boolean result = true;
		try{
			DataHelper hlp = new DataHelper(getContext());
			db = hlp.getWritableDatabase();
		}catch(Exception ex){
			result = false;
		}
		return result;
	}
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch(sUriMatcher.match(uri)){
		case INCOMING_IGNOR_LIST:
			// Like delete, the list case passes the caller's selection through, so a null
			// selection updates every row.
			count = db.update("IGNOR_LIST", values, selection, selectionArgs);
			break;
		case INCOMING_IGNOR_PERSON:
			count = db.update("IGNOR_LIST", values, IGNOR_COLUMNS[0] + "=?", new String[]{uri.getLastPathSegment()});
			break;
		default:
			throw new IllegalArgumentException("Failed to update " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
