/*
 * Parses one app entry from JSON and turns it into rows for the Apps and Translations SQLite
 * tables, plus raw delete statements keyed by the app id. The myself and otherApp factories decide
 * whether the banner and interstitial ids are read and stored. Translations arrive one JSON object
 * at a time through addTranslations; the list stays null until the first call, so
 * getTranslationcContentValues requires at least one add first. Static helpers unpack
 * three-hex-digit app ids from packed strings.
 */
package com.rennenia.applib.a4u;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDescription {
	
	public static final String PACKAGE_TAG="Package";
	public static final String VERSION_TAG="Version";
	public static final String BANNER_ID_TAG="BannerId";
	public static final String INTERSTITIAL_ID_TAG="InterstitialId";
	public static final String LANGUAGE_TAG="Lang";
	public static final String DESCRIPTION_TAG="Description";
	public static final String TITLE_TAG ="Title";
	public static final String TRANSLATIONS_TAG ="trans";
	public static final String APP_TAG="app";
	public static final String APP_ID_TAG="_id";
	public static final String APPS_LIST_TAG="AppsList";
	/**
	 * Every id in a packed list takes exactly three hex characters, so ids range from 0 to 0xFFF
	 * (4095).
	 */
	public static final int APP4U_ID_LENGTH=3;
	
	public static final String APPS_TABLE_NAME="Apps";
	public static final String TRANSLATIONS_TABLE_NAME="Translations";
		
	/**
	 * Column names reuse the JSON tags, so the keys put by getContentValues match these columns
	 * directly.
	 */
	public static final String CREATE_APPS_QUERRY="CREATE TABLE "+APPS_TABLE_NAME+" ("
		+APP_ID_TAG+" int,"
		+PACKAGE_TAG+" TEXT,"+BANNER_ID_TAG+" TEXT,"
		+INTERSTITIAL_ID_TAG+" TEXT,"
		+VERSION_TAG+" TEXT);";
	public static final String CREATE_TRANSLATIONS_QUERRY="CREATE TABLE "+TRANSLATIONS_TABLE_NAME+" ("
		+APP_ID_TAG+" int,"
		+LANGUAGE_TAG+" TEXT, "+TITLE_TAG+" TEXT, "
		+DESCRIPTION_TAG+" TEXT, "
		+APPS_LIST_TAG+" TEXT);";
	
	public static final String DROP_APPS_TABLE="DROP TABLE IF EXISTS "+APPS_TABLE_NAME;
	public static final String DROP_TRANSLATIONS_TABLE="DROP TABLE IF EXISTS "+TRANSLATIONS_TABLE_NAME;
	/**
	 * The id is appended later as a quoted literal by the getDelete methods.
	 */
	private final String DELETE_APP_QUERRY="DELETE FROM "+APPS_TABLE_NAME+" WHERE "+APP_ID_TAG+"=";
	private final String DELETE_TRANSLATIONS_QUERRY="DELETE FROM "+TRANSLATIONS_TABLE_NAME+" WHERE "+APP_ID_TAG+"=";
	
	private ArrayList<Translation> translations; 
	private String packagename;
	private String version;
	private String bannerID;
	private String interstitialID;
	private int appID;
	/**
	 * True only when built through myself(); it decides whether ad unit ids are read from JSON and
	 * written to the row.
	 */
	private boolean myself;
	
	/**
	 * 
	 * @param appsList list of apps ID's that contains all of applications in one apps list
	 * @param ownId our inner app's ID to filter inner ID's.
	 * @return array if int's that indicates applications ID's
	 */
	public static int[] getIDs(String appsList,int ownId){
		// Stays null for input shorter than three characters or when every id equals ownId.
		int[] out=null;
		int start=0;
		int end=APP4U_ID_LENGTH;
		// Integer division drops a trailing one or two characters: "00a01f0" has length 7, so cnt
		// is 2 and "00a" (10) and "01f" (31) are parsed; with ownId 10 the result is {31}.
		int cnt=appsList.length()/APP4U_ID_LENGTH;
		if (cnt==0){
			return out;
		}
		ArrayList<Integer> outList=new ArrayList<Integer>();
		int id;
		for (int i=0;i<cnt;i++){
			// A non-hex chunk throws NumberFormatException out of this method.
			id=Integer.parseInt(appsList.substring(start, end),16);
			if (id!=ownId){
				outList.add(id);
			}
			start=start+APP4U_ID_LENGTH;
			end=end+APP4U_ID_LENGTH;			
		}
		if (outList.size()>0){
			out=new int[outList.size()];
			for (int i=0;i<out.length;i++){
				out[i]=outList.get(i);
			}
		}
		return out;
	}
	/**
	 * Use this method to get int app ID from hexadecimal string ID
	 * @param appID hexadecimal ID
	 * @return int ID value
	 */
	public static int getID(String appID){
		int id=0;
		// Only the first three characters count, so "1A7xyz" gives 0x1A7 = 423; anything shorter
		// gives 0.
		if (appID.length()>=APP4U_ID_LENGTH){
			id=Integer.parseInt(appID.substring(0, APP4U_ID_LENGTH),16);			
		}
		return id;	
	}
	
	/**
	 * 
	 * @param context Context which will be used to open database
	 * @return int value of actual application id base on package name
	 */
	public static int getIdFromPackage(Context context){
		return A4UDatabase.getAppIdFromPackage(context);
	}
	
	public static AppDescription myself(JSONObject obj) throws JSONException{
		return new AppDescription(obj, true);
	}
	
	public static AppDescription otherApp(JSONObject obj) throws JSONException{
		return new AppDescription(obj, false);
	}
	
	/**
	 * getInt and getString throw JSONException when a key is absent; for other apps the ad ids
	 * stay null.
	 */
	private AppDescription(JSONObject obj,boolean myself) throws JSONException {
		this.myself=myself;
		if (myself){
			appID=obj.getInt(APP_ID_TAG);
			packagename=obj.getString(PACKAGE_TAG);
			bannerID=obj.getString(BANNER_ID_TAG);
			interstitialID=obj.getString(INTERSTITIAL_ID_TAG);
			version=obj.getString(VERSION_TAG);
		}else{
			appID=obj.getInt(APP_ID_TAG);
			packagename=obj.getString(PACKAGE_TAG);
			version=obj.getString(VERSION_TAG);
		}
	}	
	public void addTranslations(JSONObject obj) throws JSONException{
		if (translations==null){
			translations=new ArrayList<Translation>();
		}
		try {
			// The app id comes from the translation object itself, not from this description's
			// appID.
			Translation t=new Translation(obj.getInt(APP_ID_TAG),
				obj.getString(LANGUAGE_TAG),
				obj.getString(TITLE_TAG),
				obj.getString(DESCRIPTION_TAG),
				obj.getString(APPS_LIST_TAG));
				translations.add(t);
		} catch (UnsupportedEncodingException e) {
			Log.e("Translation", "Error encoding translation: "+e.getLocalizedMessage());	
		}		
	}
	
	public String getDeleteAppQuerry(){
		// For appID 12 this yields DELETE FROM Apps WHERE _id="12";
		return DELETE_APP_QUERRY+"\""+appID+"\";";
	}
	
	public ContentValues getContentValues(){
		ContentValues vals=new ContentValues();
		vals.put(APP_ID_TAG, appID);
		vals.put(PACKAGE_TAG, packagename); 
		vals.put(VERSION_TAG, version);
		// Rows for other apps leave the ad id columns out of the values.
		if (myself){ 
			vals.put(BANNER_ID_TAG, bannerID);
			vals.put(INTERSTITIAL_ID_TAG, interstitialID);
		}
		return vals;		
	}
	
	public String getDeleteTranslationsQuerry(){
		return DELETE_TRANSLATIONS_QUERRY+"\""+appID+"\";";
	}
	
	public ContentValues[] getTranslationcContentValues(){
		// Returns null, not an empty array, when no translations were added.
		if (translations.size()>0){
			ContentValues[] valuess=new ContentValues[translations.size()];
			for (int i=0;i<translations.size();i++){
				valuess[i]=translations.get(i).getContentValues();
			}
			return valuess;
		}
		return null;
	}

	public int getAppID() {
		return appID;
	}	
}
