/*
 * Stores the chat ignore list as nick rows in the IGNOR_LIST table of the DataHelper database.
 * init opens a writable database once into a static field and sets isdbavailable. Every other
 * method returns an empty list, false or null, or does nothing, while that flag is false, so init
 * must run first.
 */
package org.zalvario.games.longnards.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.DataHelper;

public class IgnorList {
	public static final String TAG="IgnorList";
	
	static SQLiteDatabase db;
	static boolean isdbavailable=false;
	
	public static void init(Context lib){
		try{
			// If opening fails, the exception is swallowed and the flag stays false, which turns
			// every later call into a no-op.
			db=new DataHelper(lib).getWritableDatabase();
			isdbavailable=true;
		}
		catch(Exception e){}
	}
		
	/**
	 * Возвращает массив ников павших в игнор
	 */
	public static List<String> getIgnorList(Context lib){
		List<String> result=new ArrayList<String>();
		if (isdbavailable){
			// A distinct query ordered by the nick column, so duplicate nicks collapse and names
			// come back sorted.
			Cursor c=db.query(true, "IGNOR_LIST", DataHelper.IGNOR_COLUMNS, null, null, null, null, DataHelper.IGNOR_COLUMNS[0], null);
			if (c!=null){
				// On an empty result moveToFirst fails and isAfterLast is already true, so the
				// loop adds nothing.
				c.moveToFirst();
				while(!c.isAfterLast()){
					result.add(c.getString(0));
					c.moveToNext();
				}
				c.close();
			}
		}
		
		return result;
	}
	
	/**
	 * Проверяет, есть ли ник в игнор листе
	 */
	public static boolean isNickOnIgnor(Context lib, String nick){
		boolean found=false;
		if (isdbavailable){
			Cursor c=null;
			c=db.query("IGNOR_LIST", DataHelper.IGNOR_COLUMNS, DataHelper.IGNOR_COLUMNS[0]+"=?", new String[]{nick}, null, null, null);
			if (c!=null){
				// moveToFirst is true when at least one row matches the nick exactly.
				found=c.moveToFirst();
				c.close();
			}
		}
		return found;
	}

	/**
	 * Добавляет запись в игнор лист
	 */
	public static void addToIgnor(Context lib, String nick){
		Log.e("addToIgnor",nick+" "+(isdbavailable?"db ok":"no db"));
		// Checking first keeps a nick from being stored twice.
		if (isdbavailable && !isNickOnIgnor(lib,nick)){
			ContentValues values = new ContentValues();
			values.put(DataHelper.IGNOR_COLUMNS[0], nick);
			db.insert("IGNOR_LIST", null, values);			
		}
	}
	
	/**
	 * Удаляет запись по нику из игнор листа 
	 */
	public static void removeFromIgnor(Context lib, String nick){
		if (isdbavailable){
			ContentValues values = new ContentValues();
			values.put(DataHelper.IGNOR_COLUMNS[0], nick);
			// Deleting a nick that is not stored removes nothing.
			db.delete("IGNOR_LIST", DataHelper.IGNOR_COLUMNS[0]+"=?", new String[]{nick});
		}
	}
	
	/**
	 * Очищает игнор лист
	 */
	public static void clearList(Context lib){
		if (isdbavailable){
			db.delete("IGNOR_LIST", null, null);
		}
	}
	
	/**
	 * The caller owns the returned cursor and must close it; null is returned when there is no
	 * database.
	 */
	public static Cursor getCursor(Context lib){
		if (isdbavailable){
			return db.query("IGNOR_LIST", DataHelper.IGNOR_COLUMNS, null, null, null, null, null);
		}
		return null;
	}
}
