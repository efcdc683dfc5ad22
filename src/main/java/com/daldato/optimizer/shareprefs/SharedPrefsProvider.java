/*
 * Gives SharedPreferences access routed through a ContentProvider. The static helpers pack a
 * request into ContentValues and send it through the ContentResolver; the provider side unpacks it
 * and reads or writes the named preferences file with MODE_PRIVATE. From Honeycomb on, requests
 * travel through call with a method name and a Bundle under cv; older releases map writes onto
 * update and reads onto insert. Values come back as a Uri whose string form is the value, which
 * callers parse. Each static helper runs init first, so the authority, content Uri and matcher
 * exist before any request.
 */
package com.daldato.optimizer.shareprefs;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.net.ErrorLog;

public class SharedPrefsProvider extends ContentProvider {

    /**
     * These fields are set together by init and are volatile so the unlocked null check in init
     * reads current values; all are null until init first runs.
     */
    private static volatile UriMatcher uriMatcher;
    private static volatile Uri contentUri;
    private static volatile String authority;

    private static void init(Context ctx) {
        //双重校验锁的单例模式(防止指令重排)
        if (uriMatcher == null || contentUri == null || authority == null) {
            synchronized (SharedPrefsProvider.class) {
                if (uriMatcher == null || contentUri == null || authority == null) {
                    authority = ctx.getPackageName() + ".provider.configs";
                    contentUri = Uri.parse("content://" + authority + "/shared_prefs");
                    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
                    uriMatcher.addURI(authority, "shared_prefs", 1);
                }
            }
        }
    }


    public static void putBoolean(Context ctx, String prefsFile, String key, boolean value) {
        init(ctx);
        ContentValues cv = buildValues(prefsFile, key, value, 4);
        putValue(ctx, prefsFile, cv);
    }

    /**
     * defValue travels in the request so the provider side uses it as the getBoolean default. A
     * null Uri or any thrown exception leaves rst at defValue, and Boolean.parseBoolean yields
     * true only for the text true in any letter case.
     */
    public static boolean getBoolean(Context ctx, String prefsFile, String key, boolean defValue) {
        init(ctx);
        ContentValues cv = buildValues(prefsFile, key, defValue, 4);
        boolean rst = defValue;
        try {
            Uri uri = getValue(ctx, cv);
            if (uri != null) {
                rst = Boolean.parseBoolean(uri.toString());
            }
        } catch (Exception ignore) {
        }
        return rst;
    }

    /**
     * 写key-value
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void putValue(Context ctx, String prefsFile, ContentValues values) {
        // On Honeycomb and later the request goes through call with method put; a failure there is
        // logged and the write is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Bundle extras = new Bundle();
            extras.putParcelable("cv", values);
            try {
                ctx.getContentResolver().call(contentUri, "put", null, extras);
            } catch (Exception e) {
                ErrorLog.error("SharedPrefsProvider", "SharedPrefsProvider putValue call value is fail", e);
            }
        } else {
            // Older releases use update, passing the file name as selection, because update writes
            // nothing and returns 256 when selection is empty.
            ctx.getContentResolver().update(contentUri, values, prefsFile, null);
        }
    }

    /**
     * 读取指定的value
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static Uri getValue(Context ctx, ContentValues values) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Bundle extras = new Bundle();
            extras.putParcelable("cv", values);
            Bundle result = null;
            try {
                result = ctx.getContentResolver().call(contentUri, "get", null, extras);
            } catch (Exception e) {
                ErrorLog.error("SharedPrefsProvider", "SharedPrefsProvider getValue call value is fail", e);
            }
            if (result != null) {
                // A null result, from a failed call or from call returning null, leaves uri null
                // so callers fall back to their default.
                uri = result.getParcelable("uris");
            }
        } else {
            // insert serves as a read here: the provider's insert returns the value from readValue
            // and stores nothing.
            uri = ctx.getContentResolver().insert(contentUri, values);
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Initialising here lets getType, insert, delete and update use the static matcher even in
        // a process that never called the static helpers.
        init(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads go through call or insert instead, so query always returns null.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return authority + ".shared_prefs";
            default:
                throw new IllegalArgumentException("Unsupported URI : " + uri);
        }
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return readValue(getContext(), values);
            default:
                throw new IllegalArgumentException("Unsupported URI : " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case 1:
                // selectionArgs carries the option, the preferences file name and, for contain and
                // remove, the key, in that order.
                String option = selectionArgs[0];
                ContentValues values = new ContentValues();
                values.put("prfn", selectionArgs[1]);
                if (option.equals("contain")) {
                    values.put("vaue", selectionArgs[2]);
                    // contain returns 1 or 0; remove, clear and unknown options all fall through
                    // to -1.
                    return containsKey(getContext(), values);
                } else if (option.equals("remove")) {
                    values.put("vaue", selectionArgs[2]);
                    removeKey(getContext(), values);
                } else if (option.equals("clear")) {
                    clearPrefs(getContext(), values);
                }
                return -1;
            default:
                throw new IllegalArgumentException("Unsupported URI : " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = UriMatcher.NO_MATCH;
        // 256 marks a rejected request with nothing written, and 257 a matched request handed to
        // writeValue; an unmatched Uri throws instead of returning.
        if (values == null || TextUtils.isEmpty(selection)) {
            result = 256;
        } else {
            switch (uriMatcher.match(uri)) {
                case 1:
                    result = 257;
                    writeValue(getContext(), values);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported URI : " + uri);
            }
        }
        return result;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle ret = null;
        // A missing method, missing extras or missing cv entry returns null without touching any
        // preferences.
        if (method == null || extras == null) {
            ret = null;
        } else {
            ContentValues values = extras.getParcelable("cv");
            if (values == null) {
                ret = null;
            } else {
                ret = new Bundle();
                // Only get and contain return a Bundle, holding the value Uri under uris or the
                // 1/0 answer under rst; put, remove, clear and unknown methods return null.
                if ("get".equals(method)) {
                    ret.putParcelable("uris", readValue(getContext(), values));
                } else if ("put".equals(method)) {
                    writeValue(getContext(), values);
                    ret = null;
                } else if ("contain".equals(method)) {
                    // contain, remove and clear read the file name and key from the prfn and vaue
                    // entries, not from the prefs_file and prefs_key entries used by get and put.
                    ret.putInt("rst", containsKey(getContext(), values));
                } else if ("remove".equals(method)) {
                    removeKey(getContext(), values);
                    ret = null;
                } else if ("clear".equals(method)) {
                    clearPrefs(getContext(), values);
                    ret = null;
                } else {
                    ret = null;
                }
            }
        }

        return ret;
    }

    /**
     * The type codes are shared with readValue and writeValue: 1 int, 2 long, 3 string, 4 boolean,
     * 5 float. The boolean helpers always pass 4, and value serves as either the write value or
     * the read default.
     */
    private static ContentValues buildValues(String name, String key, boolean value, int type) {
        ContentValues cv = new ContentValues();
        cv.put("prefs_file", name);
        cv.put("prefs_value_type", type);
        cv.put("prefs_key", key);
        cv.put("prefs_value", value);
        return cv;
    }


    /**
     * Returns the stored value, or the prefs_value default when the key is absent, as a Uri of its
     * text. For example, a stored float 1.5 comes back as the Uri 1.5, and an unknown type code
     * gives null.
     */
    private static Uri readValue(Context ctx, ContentValues values) {
        SharedPreferences prefs = ctx.getSharedPreferences(values.getAsString("prefs_file"), Context.MODE_PRIVATE);
        final int type = values.getAsInteger("prefs_value_type");
        final String key = values.getAsString("prefs_key");
        Uri uri = null;
        switch (type) {
            case 1:
                uri = Uri.parse(String.valueOf(prefs.getInt(key, values.getAsInteger("prefs_value"))));
                break;
            case 2:
                uri = Uri.parse(String.valueOf(prefs.getLong(key, values.getAsLong("prefs_value"))));
                break;
            case 3:
                String v3 = values.getAsString("prefs_value");
                // A missing string default is replaced by a fixed marker string, so the caller
                // sees that marker instead of null when neither the key nor a default exists.
                uri = Uri.parse(prefs.getString(key, v3 == null ? "dx^null" : v3));
                break;
            case 4:
                uri = Uri.parse(String.valueOf(prefs.getBoolean(key, values.getAsBoolean("prefs_value"))));
                break;
            case 5:
                uri = Uri.parse(String.valueOf(prefs.getFloat(key, values.getAsFloat("prefs_value"))));
                break;
            default:
                break;
        }
        return uri;
    }


    private static void writeValue(Context ctx, ContentValues values) {
        // Each write uses apply, so the in-memory preferences change at once while the disk write
        // happens in the background; an unknown type code writes nothing.
        SharedPreferences prefs = ctx.getSharedPreferences(values.getAsString("prefs_file"), Context.MODE_PRIVATE);
        final int type = values.getAsInteger("prefs_value_type");
        final String key = values.getAsString("prefs_key");
        switch (type) {
            case 1:
                int v1 = values.getAsInteger("prefs_value");
                prefs.edit().putInt(key, v1).apply();
                break;
            case 2:
                long v2 = values.getAsLong("prefs_value");
                prefs.edit().putLong(key, v2).apply();
                break;
            case 3:
                String v3 = values.getAsString("prefs_value");
                prefs.edit().putString(key, v3).apply();
                break;
            case 4:
                boolean v4 = values.getAsBoolean("prefs_value");
                prefs.edit().putBoolean(key, v4).apply();
                break;
            case 5:
                float v5 = values.getAsFloat("prefs_value");
                prefs.edit().putFloat(key, v5).apply();
                break;
            default:
                break;
        }
    }

    private static int containsKey(Context ctx, ContentValues values) {
        String prefsName = values.getAsString("prfn");
        String key = values.getAsString("vaue");
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Returns an int instead of a boolean so the result fits both delete's int result and the
        // rst Bundle entry.
        return prefs.contains(key) ? 1 : 0;
    }

    private static void removeKey(Context ctx, ContentValues values) {
        String prefsName = values.getAsString("prfn");
        String key = values.getAsString("vaue");
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Removing a key that is absent leaves the preferences unchanged.
        prefs.edit().remove(key).apply();
    }

    private static void clearPrefs(Context ctx, ContentValues values) {
        String prefsName = values.getAsString("prfn");
        SharedPreferences prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Empties every key of the named file, with the same background apply as the other writes.
        prefs.edit().clear().apply();
    }
}
