/*
 * Holds one localized title, description and packed app-id list for an app and turns it into a
 * Translations row using the column tags of AppDescription.
 */
package com.rennenia.applib.a4u;

import android.content.ContentValues;

import java.io.UnsupportedEncodingException;

public class Translation {
	
	int appId;
	String lang;
	String title;
	String descr;
	String applist;
	
	public Translation(int appId, String lang, String title, String description,String applist) throws UnsupportedEncodingException {
		this.appId=appId;
		this.lang=lang;
		// getBytes uses the platform default charset and the bytes are decoded as UTF-8; the
		// checked exception is caught by addTranslations.
		this.title = new String(title.getBytes(), "UTF-8");
		this.descr=new String(description.getBytes(), "UTF-8");
		this.applist=applist;
	}
	
	public ContentValues getContentValues(){
		ContentValues vals=new ContentValues();
		vals.put(AppDescription.APP_ID_TAG, appId);
		vals.put(AppDescription.LANGUAGE_TAG, lang);
		vals.put(AppDescription.TITLE_TAG, title);
		vals.put(AppDescription.DESCRIPTION_TAG, descr);
		vals.put(AppDescription.APPS_LIST_TAG, applist);		
		return vals;
	}	
}
