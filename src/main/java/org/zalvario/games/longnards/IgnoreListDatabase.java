/*
 * Defines the SQLite helper for a database file named "data" at schema version 1. On first open it
 * creates one IGNOR_LIST table with an integer primary key and a text nickname, and upgrades do
 * nothing.
 */
package org.zalvario.games.longnards;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class IgnoreListDatabase extends SQLiteOpenHelper {
    /**
     * Query projection that selects only the NICKNAME column.
     */
    public static final String[] NICKNAME_COLUMNS = {"NICKNAME"};

    public IgnoreListDatabase(Context context) {
        super(context, "data", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IGNOR_LIST(_ID INTEGER PRIMARY KEY , NICKNAME TEXT )");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
