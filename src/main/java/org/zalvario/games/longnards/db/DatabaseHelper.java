/*
 * Opens the app's SQLite file and lets Cupboard build the schema from three registered model
 * classes. The static block configures the global Cupboard once, when the class loads, so every
 * registration exists before onCreate or onUpgrade can run.
 */
package org.zalvario.games.longnards.db;

import nl.qbusict.cupboard.CupboardFactory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.db.model.StoredUser;
import org.zalvario.games.longnards.db.model.TopListUser;

public final class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases created at a lower version.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String DATABASE_NAME = "longnards.db";

	static {
		// Annotations on: StoredUser's name carries a unique index.
		CupboardFactory.setCupboard(new nl.qbusict.cupboard.CupboardBuilder().useAnnotations().build());
		// Registration must come before createTables or upgradeTables; a class that is not
		// registered gets no table.
		CupboardFactory.cupboard().register(StoredUser.class);
		CupboardFactory.cupboard().register(TopListUser.class);
		CupboardFactory.cupboard().register(GameHistory.class);
	}

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet.
		CupboardFactory.cupboard().withDatabase(db).createTables();
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The same call runs for every pair of versions, with no steps specific to a version.
		CupboardFactory.cupboard().withDatabase(db).upgradeTables();
	}

}
