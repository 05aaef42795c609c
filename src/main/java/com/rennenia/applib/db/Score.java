package com.rennenia.applib.db;

/**
 * Every information in score table as class Score
 *
 */
public class Score {
	private int position;
	private int score;
	private String name;
	public Score(int position, int score, String name) {
		this.position = position;
		this.score = score;
		this.name = name;
	}
	/**
	 * @return the position
	 */
	public int getPosition() {
		return position;
	}
	/**
	 * @return the score
	 */
	public int getScore() {
		return score;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	
}
