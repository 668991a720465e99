/*
 * Opens the SQLite database "data" at version 1. On first creation it builds the IGNOR_LIST table,
 * which holds one NICKNAME text column keyed by an integer _ID. onUpgrade does nothing, so raising
 * DATABASE_VERSION leaves the existing table unchanged.
 */
package org.zalvario.games.longnards;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class IgnoreDataHelper extends SQLiteOpenHelper {


	public static final String IGNOR_TABLE_NAME = "IGNOR_LIST";
	public static final String[] IGNOR_COLUMNS = new String[]{"NICKNAME"};
	
	public static final String DATABASE_NAME = "data";
	public static final int DATABASE_VERSION = 1;
	
	
	public IgnoreDataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sQLiteDatabase) {
		sQLiteDatabase.execSQL("CREATE TABLE "+IGNOR_TABLE_NAME+"(_ID INTEGER PRIMARY KEY , NICKNAME TEXT )");
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
