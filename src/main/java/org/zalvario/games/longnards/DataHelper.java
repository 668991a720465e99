/*
 * Opens the app's SQLite database through SQLiteOpenHelper and, when the database is first
 * created, builds one table of nicknames keyed by an integer id.
 */
package org.zalvario.games.longnards;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DataHelper extends SQLiteOpenHelper 
{
	// database name
	public static final String DATABASE_NAME = "data";
	// current version of the database
	public static final int DATABASE_VERSION = 1;
	public static final String IGNOR_TABLE_NAME = "IGNOR_LIST";
	public static final String[] IGNOR_COLUMNS = new String[] {"NICKNAME"};
	public DataHelper(Context ctx) 
	{
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		db.execSQL("CREATE TABLE "+IGNOR_TABLE_NAME+"(_ID INTEGER PRIMARY KEY , NICKNAME TEXT )");
	}

	/**
	 * Raising DATABASE_VERSION calls this method, which changes nothing, so existing databases
	 * keep their current tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) 
	{

	}
}
