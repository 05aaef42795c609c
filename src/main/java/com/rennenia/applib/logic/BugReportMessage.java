/*
 * Gathers app and device details plus a user message and email address, then posts them as a UTF-8
 * form to a fixed bug report address. sendReport builds six name/value pairs from the helper
 * methods and reports success only when the server answers with status 200; any exception ends in
 * false.
 */
package com.rennenia.applib.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.rennenia.applib.R;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class BugReportMessage {
	private static final String TAG = "BUG_REPORT";
	public static final String url = "https://updates.example/mobile/bugreport.php";
	
	private static final String APP_ID_TAG = "appID";
	private static final String APP_VERSION_TAG = "appV";
	private static final String DEVICE_TAG = "dev";
	private static final String ANDROID_VERSION_TAG = "andV";
	private static final String USER_MSG_TAG = "msg";
	private static final String USER_MAIL_TAG = "mail";
	
	/**
	 * Only sets the starting capacity of the list, matching the six pairs added below.
	 */
	private static final int PARAMS_CNT = 6; 
	
	public static boolean sendReport(Context context, String report, String mail){
		try {
			Log.d(TAG, "starting report");
			ArrayList<NameValuePair> reportParams=new ArrayList<NameValuePair>(PARAMS_CNT);
			reportParams.add(new BasicNameValuePair(APP_ID_TAG, getAppID(context)));
			reportParams.add(new BasicNameValuePair(APP_VERSION_TAG, getAppVersion(context)));
			reportParams.add(new BasicNameValuePair(DEVICE_TAG, getDeviceName()));
			// SDK_INT is turned into its decimal string, so API level 21 is sent as "21".
			reportParams.add(new BasicNameValuePair(ANDROID_VERSION_TAG, ""+android.os.Build.VERSION.SDK_INT));
			reportParams.add(new BasicNameValuePair(USER_MSG_TAG, report));
			reportParams.add(new BasicNameValuePair(USER_MAIL_TAG, mail));
	    
			Log.d(TAG, "sending post");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(reportParams, "UTF-8"));
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(httpPost);
				// Only exactly 200 counts as success; a 201 or 204 still returns false.
				return response.getStatusLine().getStatusCode() == 200;
			} finally {
				// Runs whether execute returns or throws, so the client's connections are released
				// before the outer catch sees any exception.
				client.getConnectionManager().shutdown();
			}
	    
		} catch (Exception e) {
			// Every failure, whether encoding, network or lookup, is only logged here and then
			// falls through to return false.
			Log.d(TAG, e.toString());
		}
		return false;
	}
	
	private static String getAppID(Context context){
		return context.getPackageName();
	}
	
	private static String getAppVersion(Context context){
		// Stays "-1" when the package lookup throws.
		String result="-1";
		PackageInfo pInfo;
		try {
			pInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0);
			// Joins three parts with underscores, so versionName "1.2", versionCode 12 and a
			// library integer of 3 give "1.2_12_3".
			result = pInfo.versionName+"_"+pInfo.versionCode+"_"+context.getResources().getInteger(R.integer.applib_version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    
		return result;
	}
	
	private static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// The check is case sensitive: "Google" with "Google Pixel" yields "Google Pixel", while
		// "google" with "Pixel 5" yields "Google Pixel 5".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}
	
	private static String capitalize(String s) {
		// Null or empty input gives "" rather than throwing.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
	
}
