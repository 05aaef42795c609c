/*
 * Background service that syncs app descriptions from an update server into A4UDatabase and
 * fetches their icons. Each request first refreshes the host app's own entry, then reads the
 * host's related-app list from the database and refreshes each listed app. Every successful
 * refresh of a listed app starts an ImageDownloader, which saves the icon as "pic" plus the ID in
 * the private apps4u directory. A refresh replaces the stored Apps row and Translations rows by
 * deleting and then inserting, and only a reply whose result type is 1 changes the tables.
 */
package com.rennenia.applib.a4u;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.rennenia.applib.logic.AppLibConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class A4UDownloader extends IntentService {

	public static final String url = "https://updates.example/mobile/update.php";
	public static final String TYPE_TAG = "type";
	public static final String RESULT_TAG = "result";
	public static final String HOST_APP_ID = "hostAppId";
	/**
	 * Private directory for icons; A4UDatabase reads icons from the same directory.
	 */
	public static final String IMGS_STORAGE = "apps4u";
	/**
	 * Icon URL prefix; the app ID is appended, e.g. ID 12 gives the prefix followed by 12.
	 */
	public static final String imgs = "https://updates.example/imgs/pic";

	public A4UDownloader() {
		super("A4UDownloader Service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		byte appType;
		if (intent != null) {
			// A missing APP_TYPE extra defaults to the Samsung store type.
			appType = intent.getByteExtra("APP_TYPE", AppLibConfig.APP_TYPE_SAMSUNG);
			update(getApplicationContext(), appType);
		}

	}

	/**
	 * The host entry is refreshed first because updateOtherApps reads the related-app list from
	 * the host's Translations rows. ID 0 is passed for the host since its request sends the
	 * package name instead of an ID.
	 */
	public static void update(Context context, byte appType) {

		updateApp(context, 0, appType, true);
		int appID = AppDescription.getIdFromPackage(context);
		updateOtherApps(context, appID, appType);

	}

	private static boolean updateApp(Context context, int appID, byte appType,
			boolean hostApp) {

		int ver = A4UDatabase.getAppVersion(context, appID);
		JSONParser jParser = new JSONParser();
		String pac;
		String platform;
		JSONObject json;
		// Unknown store types fall back to the "GP" platform code.
		switch (appType) {
		case AppLibConfig.APP_TYPE_GOOGLE:
			platform = "GP";
			break;
		case AppLibConfig.APP_TYPE_SAMSUNG:
			platform = "SA";
			break;
		case AppLibConfig.APP_TYPE_AMAZON:
			platform = "AM";
			break;
		default:
			platform = "GP";
		}
		// The host is identified by package with myself=1, other apps by appid with myself=0; both
		// send the locally stored version, 0 when none is stored.
		if (hostApp) {
			pac = context.getPackageName();

			json = jParser.getJSONFromUrl(url, new String[] { "Package",
					"ver", "myself", "Platform" }, new String[] { pac,
					ver + "", 1 + "", platform });
		} else {

			json = jParser.getJSONFromUrl(url, new String[] { "appid", "ver",
					"myself", "Platform" }, new String[] { appID + "", ver + "",
					0 + "", platform });
		}

		try {
			// Any failure from here on, including a null reply or a missing key, goes to the catch
			// below and returns false.
			if (json.getJSONObject(RESULT_TAG).getInt(TYPE_TAG) == 1) {

				JSONObject jApp = json.getJSONObject(AppDescription.APP_TAG);
				String deleteStr;
				AppDescription des;
				if (hostApp) {
					des = AppDescription.myself(jApp);
				} else {
					des = AppDescription.otherApp(jApp);
				}
				// Delete then insert, so the app's row is replaced instead of duplicated.
				deleteStr = des.getDeleteAppQuerry();
				A4UDatabase.execSQL(context, deleteStr);
				A4UDatabase.insert(context, AppDescription.APPS_TABLE_NAME,
						des.getContentValues());

				final JSONArray trans = json.getJSONArray(AppDescription.TRANSLATIONS_TAG);
				for (int i = 0; i < trans.length(); i++) {
					final JSONObject jtemp = trans.getJSONObject(i);
					des.addTranslations(jtemp);
				}
				// Old translations are deleted only after all new ones were added to des, so a
				// parse error leaves the previous translation rows in place.
				deleteStr = des.getDeleteTranslationsQuerry();
				A4UDatabase.execSQL(context, deleteStr);

				ContentValues[] transCV = des.getTranslationcContentValues();
				if (des != null) {
					A4UDatabase.insert(context, AppDescription.TRANSLATIONS_TABLE_NAME,
							transCV);
				}
				return true;
			}
		} catch (Exception e) {
			Log.w("Downloader err", "Error durning download: "
					+ e.getLocalizedMessage());
		}
		return false;

	}

	private static void updateOtherApps(Context context, int appID, byte appType) {
		// The language code is the first two letters of the locale, upper-cased, e.g. en_GB gives
		// EN.
		String prefLang = context.getResources().getConfiguration().locale
				.toString().substring(0, 2);
		prefLang = prefLang.toUpperCase();

		int[] list = A4UDatabase.getApps4Ulist(context, appID, prefLang);

		if (list != null) {
			boolean hasDownloaded;
			ImageDownloader imgDwnLoader;
			for (int id : list) {
				// An icon is fetched only for apps whose description was refreshed.
				hasDownloaded = updateApp(context, id, appType, false);
				if (hasDownloaded) {
					imgDwnLoader = new ImageDownloader(context, id);
					imgDwnLoader.execute();
				}

			}
		}

	}

	/**
	 * Fetches one icon off the calling thread and stores it as "pic" plus appId.
	 */
	private static class ImageDownloader extends AsyncTask<Void, Void, Bitmap> {
		private Context mContext;
		private int appId;

		public ImageDownloader(Context context, int appid) {
			this.mContext = context;
			this.appId = appid;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			DefaultHttpClient httpClient;
			HttpGet httpGet;
			HttpResponse response;
			HttpEntity entity;
			InputStream is;
			Bitmap bitmap;
			try {
				httpClient = new DefaultHttpClient();
				httpGet = new HttpGet(imgs + appId);
				response = httpClient.execute(httpGet);
				// Only a 200 reply is decoded; other status codes and network errors give null,
				// and onPostExecute then writes nothing.
				if (response.getStatusLine().getStatusCode() == 200) {
					entity = response.getEntity();
					if (entity != null) {
						is = entity.getContent();
						bitmap = BitmapFactory.decodeStream(is);

						if (is != null) {
							is.close();
						}
						entity.consumeContent();
						return bitmap;
					}
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			return null;

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				try {

					// onPostExecute runs on the main thread, so the file write happens there.
					File mydir = mContext.getDir(IMGS_STORAGE, Context.MODE_PRIVATE); // Creating an
																	// internal
																	// dir;
					File fileWithinMyDir = new File(mydir, "pic" + appId);

					// The old file is deleted so the new icon replaces it.
					if (fileWithinMyDir.exists()) {
						fileWithinMyDir.delete();
					}

					fileWithinMyDir = new File(mydir, "pic" + appId);

					FileOutputStream out = new FileOutputStream(
							fileWithinMyDir);
					// PNG is lossless, so the quality argument 0 has no effect.
					result.compress(Bitmap.CompressFormat.PNG, 0, out);
					out.close();
				} catch (Exception e) {
				}
			}
			super.onPostExecute(result);
		}
	}

}
