/*
 * Holds the built-in icon list and the JSON keys used to store each app's icon and name changes,
 * along with static helpers for them. Each app's change record is kept as a JSON string in one
 * shared-preferences file, keyed by package name. transInfoToJson and jsonStringToTransInfo
 * convert between that string form and TransAppInfo. The original icon and label come from
 * PackageAppData, and only for packages that MASDKHelper reports as installed.
 */
package com.baidu.multiaccount.transfiguration;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.home.models.PackageAppData;
import com.baidu.multiaccount.utils.SharedPrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TransfigurationHelper {

    public static final String TRANS_TYPE = "trans_type";
    public static final String TRANS_PACKAGENAME = "packageName";
    public static final String TRANS_NEW_ICON = "newIcon";
    public static final String TRANS_NEW_NAME = "newName";
    public static final String TRANS_NEW_ICON_PATH = "trans_new_icon_path";
    public static final String IS_ICON_TRANS = "is_icon_change"; // 是否更换图标
    public static final String IS_NAME_TRANS = "is_name_change"; // 是否更换文字

    private static final String TAG = "TransfigurationHelper";
    private static final boolean DEBUG = false;
    private static final String PREFS_FILE = "shared_pre_trans";

    /**
     * Index 0 is the add-button image used by the edit screen's first slot; the built-in icons
     * follow at indexes 1 through 10.
     */
    public static int[] icons = {R.drawable.btn_change_add,
            R.drawable.icon_0,
            R.drawable.icon_1,
            R.drawable.icon_2,
            R.drawable.icon_3,
            R.drawable.icon_4,
            R.drawable.icon_5,
            R.drawable.icon_6,
            R.drawable.icon_7,
            R.drawable.icon_8,
            R.drawable.icon_9};

    /**
     * Returns null when no record was stored for the package.
     */
    public static String getAppInfo(Context context, String packageName) {
        return SharedPrefsManager.getString(context, PREFS_FILE, packageName, null);
    }

    public static void setAppInfo(Context context, String packageName, String info) {
        SharedPrefsManager.putString(context, PREFS_FILE, packageName, info);
    }

    /**
     * Overwrites the package's record with null.
     */
    public static void resetAppInfo(Context context, String packageName) {
        SharedPrefsManager.putString(context, PREFS_FILE, packageName, null);
    }

    /**
     * Returns null instead of a partly filled object if any put throws.
     */
    public static JSONObject transInfoToJson(TransAppInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put(TRANS_TYPE, info.getType());
            json.put(TRANS_PACKAGENAME, info.getPackageName());
            json.put(TRANS_NEW_ICON, info.getNewIconIndex());
            json.put(TRANS_NEW_NAME, info.getNewName());
            json.put(TRANS_NEW_ICON_PATH, info.getNewIconPath());
        } catch (JSONException e) {
            json = null;
        }

        return json;
    }

    /**
     * Null input gives an empty TransAppInfo and malformed JSON gives null; missing keys fall back
     * to the opt defaults, empty text for strings and 0 for numbers.
     */
    public static TransAppInfo jsonStringToTransInfo(String jsonString) {
        TransAppInfo info = new TransAppInfo();
        JSONObject json;

        if (null != jsonString) {
            try {
                json = new JSONObject(jsonString);
                info.setPackageName(json.optString(TRANS_PACKAGENAME));
                info.setNewIconIndex(json.optInt(TRANS_NEW_ICON));
                info.setNewName(json.optString(TRANS_NEW_NAME));
                info.setType(json.optInt(TRANS_TYPE));
                info.setNewIconPath(json.optString(TRANS_NEW_ICON_PATH));
            } catch (JSONException e) {
                info = null;
            }
        }
        return info;
    }

    /**
     * Both lookups return null when the package name is null or the app is not installed; the edit
     * screen then shows no icon and an empty name.
     */
    public static Drawable getOriginalIcon(String packageName) {
        PackageAppData info = packageNameToAppData(packageName);
        Drawable icon = null;
        if (info != null) {
            icon = info.getIcon();
        }
        return icon;
    }

    public static String getOriginalName(String packageName) {
        PackageAppData info = packageNameToAppData(packageName);
        String name = null;
        if (info != null) {
            name = info.getName();
        }
        return name;
    }

    private static PackageAppData packageNameToAppData(String packageName) {
        PackageAppData data;
        if ((packageName != null) && MASDKHelper.isAppInstalled(packageName)) {
            data = new PackageAppData(packageName);
        } else {
            data = null;
        }
        return data;
    }
}
