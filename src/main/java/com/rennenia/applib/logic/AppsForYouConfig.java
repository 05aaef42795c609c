/*
 * Declares the parallel arrays of names, descriptions, links and icon drawable ids for promoted
 * apps.
 */
package com.rennenia.applib.logic;

/**
 * Apps4You configuration interface
 *
 */
public interface AppsForYouConfig {
	
	public String[] getAppsNames();
	public String[] getAppsDescriptions();
	public String[] getAppsLinks();
	public int[] getAppsIconIDs();

}
