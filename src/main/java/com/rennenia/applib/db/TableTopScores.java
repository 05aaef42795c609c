/*
 * Holds the HiScores table name, column names, a default row limit of 10 and the SQL text for
 * creating, dropping and inserting into it.
 */
package com.rennenia.applib.db;

/**
 * Table High Scores constants
 *
 */
public interface TableTopScores {
	/**
	 * Callers append an (id, score, name) tuple and the closing semicolon.
	 */
	public static final String INSERT_HSCORE = "INSERT INTO "+TableTopScores.TABLE_HSCORES+" VALUES ";
	public static final int HSCORES_MAX_ROWS = 10;
	
	public static final String TABLE_HSCORES = "HiScores";

	public static final String COLUMN_HSCORE_ID = "_id";
	public static final String COLUMN_HSCORE_VALUE = "Score";
	public static final String COLUMN_HSCORE_NAME = "Player";

	/**
	 * Column order here fixes the cursor indices 1 and 2 read for score and player.
	 */
	public static final String CREATE_TABLE_HSCORES = "CREATE TABLE " + TABLE_HSCORES
			+ " ("
			+ COLUMN_HSCORE_ID + " integer primary key, " 
			+ COLUMN_HSCORE_VALUE + " integer not null, "
			+ COLUMN_HSCORE_NAME + " text "+ "); ";
	
	public static final String DELETE_TABLE_HSCORES = "DROP TABLE IF EXISTS " + TABLE_HSCORES;
}
