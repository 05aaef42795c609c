/*
 * Defines the library's SQLite schema: first creation makes an Apps table with package, banner id,
 * interstitial id and version text columns, and a Translations table with language, title,
 * description and app-list text columns. Any version change drops both tables and rebuilds them
 * empty.
 */
package com.rennenia.applib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper with App Library Data Base 
 *
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "AppLib_db";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade, which wipes all stored rows.
	 */
	public static final int DATABASE_VERSION = 2;
	
	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Apps ("+
				"_id int,"+
				"Package TEXT,"+
				"BannerId TEXT,"+
				"InterstitialId TEXT,"+
				"Version TEXT);");
		db.execSQL("CREATE TABLE Translations ("+
				"_id int,"+
				"Lang TEXT, "+
				"Title TEXT, "+
				"Description TEXT, "+
				"AppsList TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS Apps");
		db.execSQL("DROP TABLE IF EXISTS Translations");
		db.execSQL("CREATE TABLE Apps ("+"_id int,"+
				"Package TEXT,"+
				"BannerId TEXT,"+
				"InterstitialId TEXT,"+
				"Version TEXT);");
		db.execSQL("CREATE TABLE Translations ("+"_id int,"+
				"Lang TEXT, "+
				"Title TEXT, "+
				"Description TEXT, "+
				"AppsList TEXT);");
	}
}
