/*
 * Keeps a bounded high-score table through one shared instance wrapping the SQLiteOpenHelper it
 * was first given. Each public read or write opens the writable database, runs raw SQL on the
 * HiScores rows and closes the helper again; getTopScoresCursor and getScorePosition rely on
 * open() having set the database first. A new score's rank is the count of stored scores not above
 * it, and rows from that rank on are rewritten one id further down before the new score fills the
 * rank row.
 */
package com.rennenia.applib.db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for database of High Scores
 * You don't have auto sync and rawQuery(query) only.
 *
 */
public class HighScoresHelper implements TableTopScores {
	
	private SQLiteOpenHelper repo;
	private SQLiteDatabase database;
	private int hscores_max_rows = HSCORES_MAX_ROWS;

	private static HighScoresHelper instance = null;
	private HighScoresHelper (SQLiteOpenHelper helper) {
		repo = helper;
	}

	/**
	 * Later calls return the first instance and ignore the helper argument.
	 */
	public static HighScoresHelper getInstance(SQLiteOpenHelper helper) {
		if (instance != null) {
			return instance;
		} else {
			instance = new HighScoresHelper(helper);
			return instance;
		}
	}
	
	public void open() {
		database = repo.getWritableDatabase();
	}
	
	public void close() {
		repo.close();
	}
	
	public Cursor getTopScoresCursor() {
		String query = "SELECT * FROM " + TABLE_HSCORES;
		return database.rawQuery(query, null);
	}
	
	/**
	 * Counts rows whose Score is at most the given score; e.g. stored 50, 30, 10 and score 30
	 * gives 2.
	 */
	public int getScorePosition(int score) {
		Cursor c = database.rawQuery("SELECT * FROM " + TABLE_HSCORES + " WHERE " +
				COLUMN_HSCORE_VALUE + " <= " + score, null);
		int position = c.getCount();
		c.close();
		return position;
	}
	
	public Score[] getScores() {
		open();
		Cursor cursor = getTopScoresCursor();
		int ccount = cursor.getCount();
		Score[] scores = new Score[ccount];
		cursor.moveToFirst();
		for(int i=0;i<ccount; i++) {
			// Column 1 is Score and column 2 is Player, following CREATE_TABLE_HSCORES; the
			// position is the cursor index, not the stored _id.
			scores[i] = new Score(i, cursor.getInt(1), cursor.getString(2));
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return scores;
	}
	
	/**
	 * Add new score into High Scores table
	 * if new score not in high scores - it isn't insert to table
	 * @param score - points to check
	 * @param name - name of player
	 */
	public void addTopScore(int score, String name) {
		open();
		Cursor cursor = getTopScoresCursor();
		int ccount = cursor.getCount();
		int position = getScorePosition(score);
		// The else below pairs with the inner if, so a rank at or past the limit writes nothing.
		if(position < hscores_max_rows)
		if (ccount < hscores_max_rows) {
			if(ccount <= position) {
				database.execSQL(INSERT_HSCORE + "("+position+", "+score+", "
						+ quote(name) + ");");
			} else {
				// Every statement is built from the cursor before any runs, so later ones never
				// see earlier updates. E.g. 5 rows, rank 2: size 3, ids 3 and 4 get cursor rows 2
				// and 3, a new row with id 5 copies cursor row 4, then id 2 takes the new score.
				int size = (ccount - position);
				cursor.moveToPosition(position);
				String[] array = new String[size + 2];
				for (int i = 0; i < (size - 1); i++) {
					if (cursor.isAfterLast()) break;
					array[i] = "UPDATE " + TABLE_HSCORES +
							" SET " + COLUMN_HSCORE_VALUE + "="
							+ cursor.getInt(1) + ", "
							+ COLUMN_HSCORE_NAME + "=" + quote(cursor.getString(2)) + " WHERE "
							+ COLUMN_HSCORE_ID + "=" + (position + (i + 1)) + ";";
					cursor.moveToNext();
				}
				array[size + 1] = "UPDATE " + TABLE_HSCORES + 
						" SET " + COLUMN_HSCORE_VALUE + "=" + score + 
						", " + COLUMN_HSCORE_NAME + "=" + quote(name) + 
						" WHERE " + COLUMN_HSCORE_ID + "=" + position + ";";
				array[size] = INSERT_HSCORE + "("+ccount+", "+cursor.getInt(1)+", "
						+ quote(cursor.getString(2)) + ");";
				// Slot size-1 is never filled, hence the null check; the insert runs before the
				// final update of the rank row.
				for (String query : array) {
					if (query != null)
						database.execSQL(query);
				}
			}
		} else {
			insertTopScore(position, score, name);
		}
		cursor.close();
		close();
	}
	
	/**
	 * The table is full, so no row is added: rows from the rank on move one id down and the last
	 * row's values are lost. E.g. 10 rows, rank 7: id 8 gets cursor row 7, id 9 gets cursor row 8,
	 * id 7 gets the new score.
	 */
	private void insertTopScore(int position, int newHiScore, String player) {
		Cursor c = getTopScoresCursor();
		int ccount = c.getCount();
		int size = (ccount - position);
		String array[] = new String[size + 1];
		c.moveToPosition(position);
		for (int i = 0; i < (size - 1); i++) {
			if (c.isAfterLast()) break;
			array[i] = "UPDATE " + TABLE_HSCORES +
					" SET " + COLUMN_HSCORE_VALUE + "="
					+ c.getInt(1) + ", "
					+ COLUMN_HSCORE_NAME + "=" + quote(c.getString(2)) + " WHERE "
					+ COLUMN_HSCORE_ID + "=" + (position + (i + 1)) + ";";
			c.moveToNext();
		}
		array[size] = "UPDATE " + TABLE_HSCORES + 
				" SET " + COLUMN_HSCORE_VALUE + "=" + newHiScore + 
				", " + COLUMN_HSCORE_NAME + "=" + quote(player) + 
				" WHERE " + COLUMN_HSCORE_ID + "=" + position + ";";
		for (String query : array) {
			if (query != null)
				database.execSQL(query);
		}
		c.close();
	}

	/**
	 * Escapes a player name as an SQL string literal
	 */
	private static String quote(String value) {
		// A null name becomes the text null rather than SQL NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * Override default value of max rows in table
	 * You must call this method before any addScore() method
	 * @param scores - new max size of table
	 */
	public void setMaxScores(int scores) {
		hscores_max_rows = scores;
	}
	
	/**
	 * @return max rows of table
	 */
	public int getMaxScores() {
		return hscores_max_rows;
	}

}
