package com.rennenia.applib.a4u;

import android.util.Log;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts a form and reads the answer as JSON; every failure is logged and turned into a null
 * return.
 */
public class JSONParser {

	/**
	 * Posts the names and values as a form to the url.
	 * @return the answer as a JSONObject, null when the request or the parsing fails
	 */
	public JSONObject getJSONFromUrl(String url, String[] names, String[] values) {
		// A new client for each call, shut down in the finally whatever the outcome, so no
		// connection outlives the call.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// A null names array, or a values array shorter than names, throws here and ends in
			// the null return.
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(names.length);
			for (int i = 0; i < names.length; i++) {
				params.add(new BasicNameValuePair(names[i], values[i]));
			}
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(httpPost);
			// The body is read fully into a string before the finally shuts the connection manager
			// down, so nothing is left to read afterwards.
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			Log.w("JSONParser", "Request failed: " + e.getLocalizedMessage());
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
