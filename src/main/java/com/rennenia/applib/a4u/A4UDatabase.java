/*
 * Static helpers over a local SQLite store, opened through DBHelper, with an Apps table (package,
 * version, ad unit IDs) and a Translations table (language, title, description, related-app list),
 * both keyed by _id. A4UDownloader fills these tables through execSQL and insert. The readers here
 * turn rows back into an App4You card, package lists, version numbers or ad unit IDs. Each
 * database method opens its own helper, runs its queries and closes the helper, so no connection
 * is shared between calls. Icons are kept outside the database as files named "pic" plus the app
 * ID in a private app directory, and a card is built only when such a file decodes.
 */
package com.rennenia.applib.a4u;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.rennenia.applib.db.DBHelper;
import com.rennenia.applib.logic.AppLibConfig;

import java.io.File;
import java.util.ArrayList;

public class A4UDatabase {

    /**
     * Query prefixes that end in _id=; callers append the quoted ID and a semicolon, as
     * getVersionQuerry and getAppListQuerry do.
     */
    public final static String GET_APPLIST_QUERRY = "SELECT AppsList, Lang FROM Translations WHERE _id=";
    public final static String GET_VERSION_QUERRY = "SELECT Version FROM Apps WHERE _id=";
    private final static String GET_A4UAPP_QUERRY = "SELECT Lang, Title, Description FROM Translations WHERE _id=";
    private final static String GET_PACKAGE_QUERRY = "SELECT Package FROM Apps WHERE _id=";

    /**
     * Builds a card for appID in three steps: read its package to form a store link, pick a
     * translation by language, then load the stored icon. Returns null when the Apps row or every
     * Translations row is missing, when the icon file is absent, or when it fails to decode.
     * locSTR must have at least two characters, because its first two, upper-cased, select the
     * language.
     */
    @SuppressLint("DefaultLocale")
    public static App4You getApp(Context context, int appID, byte appType, String locSTR) {
        DBHelper dbHelper;
        SQLiteDatabase db;
        dbHelper = new DBHelper(context);
        db = dbHelper.getWritableDatabase();

        Cursor c;
        String sql;
        String lang;
        String link = "";
        String packageSQL;

        App4You a4u = null;

        // For appID 7 this gives SELECT Package FROM Apps WHERE _id="7";
        packageSQL = GET_PACKAGE_QUERRY + "\"" + appID + "\";";
        c = db.rawQuery(packageSQL, null);
        c.moveToFirst();
        if (c.getCount() > 0) {

            if (appType == AppLibConfig.APP_TYPE_SAMSUNG)
                link = "samsungapps://ProductDetail/" + c.getString(0);
            else
                link = "market://details?id=" + c.getString(0);

            sql = GET_A4UAPP_QUERRY + "\"" + appID + "\";";
            c.close();
            c = db.rawQuery(sql, null);
            c.moveToFirst();
            if (c.getCount() > 0) {
                String name = "";
                String desc = "";
                // For example "de_DE" gives "DE"; a string shorter than two characters throws
                // here.
                lang = locSTR.toUpperCase().substring(0, 2);

                // Lang is tested with contains rather than equality, so a Lang field holding
                // several codes can match; the first matching row wins and the loop stops.
                do {
                    if (c.getString(0).contains(lang)) {
                        name = c.getString(1);
                        desc = c.getString(2);
                        break;
                    }
                } while (c.moveToNext());

                // An empty name marks "no match yet", so a matching row whose title is empty also
                // falls through to the English search.
                if (name.equals("")) {
                    c.moveToFirst();
                    do {
                        if (c.getString(0).contains("EN")) {
                            name = c.getString(1);
                            desc = c.getString(2);
                            break;
                        }
                    } while (c.moveToNext());
                }

                // Last resort: take the first translation row whatever its language.
                if (name.equals("")) {
                    c.moveToFirst();
                    name = c.getString(1);
                    desc = c.getString(2);
                }
                c.close();
                // The database is released before the file work, which needs no connection.
                dbHelper.close();

                File mydir = context.getDir(A4UDownloader.IMGS_STORAGE,
                        Context.MODE_PRIVATE);
                // Same file name that A4UDownloader's image task writes, e.g. appID 7 reads pic7.
                File fileWithinMyDir = new File(mydir, "pic" + appID);

                if (fileWithinMyDir.exists()) {
                    Bitmap icon = null;

                    try {
                        icon = BitmapFactory.decodeFile(fileWithinMyDir
                                .getAbsolutePath());
                        // decodeFile returns null for an unreadable image, which leaves a4u null.
                        if (icon != null) {
                            a4u = new App4You(name, desc, link,
                                    icon);
                        }
                    } catch (Exception e) {
                        Log.d("FACTORY ERR", "" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }
        // Closes the cursor and helper on the paths where a query found no rows.
        c.close();
        dbHelper.close();
        return a4u;
    }

    /**
     * Looks up the _id for a package name with a bound parameter; returns 0 when no Apps row has
     * that package.
     */
    public static int getAppIdFromPackage(Context context, String packageName) {
        DBHelper dbHelper;
        SQLiteDatabase db;

        int id = 0;
        dbHelper = new DBHelper(context);
        db = dbHelper.getWritableDatabase();

        Cursor c = db.rawQuery("SELECT _id FROM Apps WHERE Package=?",
                new String[]{packageName});
        c.moveToFirst();
        if (c.getCount() > 0) {
            id = c.getInt(0);
        }
        c.close();
        dbHelper.close();
        return id;
    }

    /**
     * Same lookup for the running app's own package; returns 0 when that package has no Apps row.
     */
    public static int getAppIdFromPackage(Context context) {
        DBHelper dbHelper;
        SQLiteDatabase db;
        String packageName = context.getPackageName();

        int id = 0;
        dbHelper = new DBHelper(context);
        db = dbHelper.getWritableDatabase();

        Cursor c = db.rawQuery("SELECT _id FROM Apps WHERE Package=\""
                + packageName + "\";", null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            id = c.getInt(0);
        }
        c.close();
        dbHelper.close();
        return id;
    }

    /**
     * Maps IDs to package names in the given order, skipping IDs with no Apps row, so the result
     * can be shorter than appList. One read connection serves the whole loop, and each cursor is
     * closed before the next ID.
     */
    public static ArrayList<String> getAppsPackages(Context context,
                                                    int[] appList) {
        ArrayList<String> pack = new ArrayList<String>();
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c;
        for (int app : appList) {
            c = db.rawQuery("SELECT Package FROM Apps WHERE _id=\"" + app
                    + "\";", null);
            c.moveToFirst();
            if (c.getCount() > 0) {
                pack.add(c.getString(0));
            }
            c.close();
        }
        dbHelper.close();
        return pack;
    }

    /**
     * Reads BannerId from the running app's Apps row; returns an empty string when there is no
     * such row.
     */
    public static String getBannerUnitID(Context context) {
        DBHelper dbHelper;
        SQLiteDatabase db;
        String packageName = context.getPackageName();

        String id = "";
        dbHelper = new DBHelper(context);
        db = dbHelper.getWritableDatabase();

        Cursor c = db.rawQuery("SELECT BannerId FROM Apps WHERE Package=\""
                + packageName + "\";", null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            id = c.getString(0);
        }
        c.close();
        dbHelper.close();
        return id;
    }

    /**
     * Reads InterstitialId from the running app's Apps row; returns an empty string when there is
     * no such row.
     */
    public static String getInterstitialUnitID(Context context) {
        DBHelper dbHelper;
        SQLiteDatabase db;
        String packageName = context.getPackageName();

        String id = "";
        dbHelper = new DBHelper(context);
        db = dbHelper.getWritableDatabase();

        Cursor c = db.rawQuery("SELECT InterstitialId FROM Apps WHERE Package=\""
                + packageName + "\";", null);
        c.moveToFirst();
        if (c.getCount() > 0) {
            id = c.getString(0);
        }
        c.close();
        dbHelper.close();
        return id;
    }

    /**
     * True only when appList is non-empty and every ID has a non-zero stored version and an icon
     * file; it stops at the first ID that fails. Each version check opens and closes its own
     * connection.
     */
    public static boolean isAppsDataAvailable(Context context, int appList[]) {
        if (appList == null || appList.length == 0)
            return false;

        for (int app : appList) {
            if (getAppVersion(context, app) == 0) {
                return false;
            } else {
                File mydir = context.getDir(A4UDownloader.IMGS_STORAGE,
                        Context.MODE_PRIVATE);
                File fileWithinMyDir = new File(mydir, "pic" + app);
                if (!fileWithinMyDir.exists())
                    return false;
            }
        }
        return true;
    }

    /**
     * Reads the related-app list for appID, trying the given Lang, then "EN", then any row for the
     * ID, and passes the text with appID to AppDescription.getIDs. Returns null when no row is
     * found at any step, or when the chosen row's AppsList is null; a row found at an earlier step
     * with a null list does not fall through to the next step.
     */
    public static int[] getApps4Ulist(Context context, int appID, String lang) {

        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c;

        String listStr;
        c = db.rawQuery(getAppListQuerry(appID, lang), null);
        int[] out = null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            listStr = c.getString(0);
            if (listStr != null) {
                out = AppDescription.getIDs(listStr, appID);
            }
        } else {
            c.close();
            // English fallback when the preferred language has no row.
            c = db.rawQuery(getAppListQuerry(appID, "EN"), null);
            if (c.getCount() > 0) {
                c.moveToFirst();
                listStr = c.getString(0);
                if (listStr != null) {
                    out = AppDescription.getIDs(listStr, appID);
                }
            } else {
                c.close();
                // No Lang filter here, so the first row returned for the ID is used.
                c = db.rawQuery(getAppListQuerry(appID), null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    listStr = c.getString(0);
                    if (listStr != null) {
                        out = AppDescription.getIDs(listStr, appID);
                    }

                }
            }
        }
        c.close();
        dbHelper.close();
        return out;
    }

    /**
     * Returns the Version column for appID, or 0 when no row exists; isAppsDataAvailable treats 0
     * as missing data, and A4UDownloader sends this value as the current version.
     */
    public static int getAppVersion(Context context, int appID) {

        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c;

        c = db.rawQuery(getVersionQuerry(appID), null);
        int ver = 0;
        if (c.getCount() > 0) {
            c.moveToFirst();
            ver = c.getInt(0);
        }
        c.close();
        dbHelper.close();
        return ver;
    }

    /**
     * Opens a connection for this single row and closes it right after.
     */
    public static void insert(Context context, String table,
                              ContentValues values) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert(table, null, values);

        dbHelper.close();
    }

    /**
     * Inserts every entry of values over one connection; a null array does nothing and opens no
     * connection.
     */
    public static void insert(Context context, String table,
                              ContentValues[] values) {
        if (values != null) {
            DBHelper dbHelper = new DBHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            for (ContentValues cv : values)
                db.insert(table, null, cv);
            dbHelper.close();
        }
    }

    /**
     * Runs a statement that returns no rows, as A4UDownloader does with its delete statements
     * before inserting fresh rows.
     */
    public static void execSQL(Context context, String sql) {

        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(sql);
        dbHelper.close();
    }


    /**
     * For appID 7 this returns SELECT Version FROM Apps WHERE _id="7";
     */
    public static String getVersionQuerry(int appID) {

        return GET_VERSION_QUERRY + "\"" + appID + "\";";

    }

    public static String getAppListQuerry(int appID) {
        return GET_APPLIST_QUERRY + "\"" + appID + "\";";
    }

    /**
     * Adds a Lang filter, e.g. (7, "EN") gives SELECT AppsList, Lang FROM Translations WHERE
     * _id="7" AND Lang="EN";
     */
    public static String getAppListQuerry(int appID, String lang) {
        return GET_APPLIST_QUERRY + "\"" + appID + "\" AND Lang=\"" + lang
                + "\";";
    }

    /**
     * Debug dump to the log: one header line of column names, then one line per row built from
     * columns 0 to 4, so the table needs at least five columns. An empty table leaves the cursor
     * after the last row, and the row loop is skipped.
     */
    public static void PrintTranslationsTable(Context context) {
        String out;
        DBHelper dbHelper = new DBHelper(context);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM Translations", null);
        c.moveToFirst();
        int cnt = c.getColumnCount();

        out = "=================TRANSLATIONS========================\n";
        for (int i = 0; i < cnt; i++) {
            out += "|\t" + c.getColumnName(i) + "\t|";
        }

        if (!c.isAfterLast()) {
            do {
                out += "\n|\t" + c.getInt(0) + "\t|";
                out += "|\t" + c.getString(1) + "\t|";
                out += "|\t" + c.getString(2) + "\t|";
                out += "|\t" + c.getString(3) + "\t|";
                out += c.getString(4) + "\t|";

            } while (c.moveToNext());
        }
        Log.d("A4UDatabase", out);
        c.close();
        dbHelper.close();
    }

    /**
     * Same dump for the Apps table, reading columns 0 to 4 of each row.
     */
    public static void PrintAppsTable(Context context) {
        String out;
        DBHelper dbHelper = new DBHelper(context);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM Apps", null);
        c.moveToFirst();
        int cnt = c.getColumnCount();
        out = "==========================APPS===============================\n";
        for (int i = 0; i < cnt; i++) {
            out += "|\t" + c.getColumnName(i) + "\t|";
        }

        if (!c.isAfterLast()) {
            do {
                out += "\n|\t" + c.getInt(0) + "\t|";
                out += "|\t" + c.getString(1) + "\t|";
                out += "|\t" + c.getString(2) + "\t|";
                out += "|\t" + c.getString(3) + "\t|";
                out += "|\t" + c.getString(4) + "\t|";
            } while (c.moveToNext());
        }
        Log.d("A4UDatabase", out);

        c.close();
        dbHelper.close();
    }

    /**
     * Logs Translations first, then Apps.
     */
    public static void PrintDatabase(Context context) {
        PrintTranslationsTable(context);
        PrintAppsTable(context);
    }

}
