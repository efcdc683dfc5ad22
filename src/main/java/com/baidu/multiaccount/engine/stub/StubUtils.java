/*
 * Stores and checks per-package "no longer remind" choices for the shortcut reminder dialogs, and
 * builds those dialogs. The choices live in the "stubutils_prefs" preferences file as one JSON
 * string per package name, whose keys are dialog types set to false. isShouldRemind reads that
 * record, and showDialog wires the buttons. The cancel button writes the choice through
 * saveAppNoLongerRemindByType.
 */
package com.baidu.multiaccount.engine.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.home.LoadingActivity;
import com.baidu.multiaccount.utils.CommonUiUtils;
import com.baidu.multiaccount.utils.SharedPrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理stub的公共方法
 */
public class StubUtils {
    private static final String PREFS_FILE = "stubutils_prefs";
    private static final boolean DEBUG = false;
    //待卸载的子应用
    public static final String TYPE_SUBJECT_UNLOADING = "sub_unload";
    //子应用在sd卡上
    public static final String TYPE_SUBJECT_ON_SDCARD = "sub_on_sd";
    //子应用内置包tf>子应用外部包
    public static final String TYPE_INNER_BIGGER_THAN_OUTER = "inner_big_outer";

    /**
     * 弹框选择"不再提醒"时，本地存储子应用packageName和对应弹框类型，值为false，例：&lt;packageName, {"inner_big_outer": false, "sub_unload": false}&gt;
     */
    private static void saveAppNoLongerRemindByType(Context context, String packageName, String type) {
        String oldDataString = SharedPrefsManager.getString(context, PREFS_FILE, packageName, "");
        // An empty type returns before anything is written, even though the stored string was
        // already read.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // If the stored string is not valid JSON, the exception is caught and nothing is written,
        // so the choice is not saved.
        try {
            JSONObject jsonObject;
            if (!TextUtils.isEmpty(oldDataString)) {
                jsonObject = new JSONObject(oldDataString);
            } else {
                jsonObject = new JSONObject();
            }

            // An existing key is left as stored and other types in the record are kept; e.g.
            // {"sub_unload":false} with type inner_big_outer gains "inner_big_outer":false.
            if (!jsonObject.has(type)) {
                jsonObject.put(type, false);
            }

            // 更改子应用本地记录对应弹框类型的类型为false
            SharedPrefsManager.putString(context,PREFS_FILE,packageName,jsonObject.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * 子应用加载弹框前，检查是否需要显示
     * 查找本地存储中子应用的弹框类型，k-v:&lt;packageName, {"inner_big_outer": false, "sub_unload": false}&gt;
     */
    public static boolean isShouldRemind(Context context, String packageName, String type) {
        String oldDataString = SharedPrefsManager.getString(context, PREFS_FILE, packageName, "");
        if (!TextUtils.isEmpty(oldDataString) && !TextUtils.isEmpty(type)) {
            try {
                JSONObject jsonObject = new JSONObject(oldDataString);
                // A type missing from the record counts as remind; only a stored false suppresses
                // the dialog.
                return jsonObject.optBoolean(type, true);
            } catch (JSONException e) {
            }
        }
        // No record, an empty type, or a record that fails to parse all mean the dialog should
        // show.
        return true;
    }

    /**
     * 展示对话框
     */
    public static void showDialog(final Activity activity,
                                  String message, final String packageName, final boolean finish,
                                  final String type) {
        // The button labels are continue_use and no_longer_reminded; CommonUiUtils decides which
        // label goes to pressOk and which to pressCancel.
        CommonUiUtils.showDialog(activity, message, new CommonUiUtils.DialogTask(){

            @Override
            public void pressOk(Dialog dialog) {
                dialog.dismiss();

                // Only this path opens LoadingActivity; cancel records the choice and back just
                // closes, and each path finishes the activity when finish is true.
                LoadingActivity.launch(activity, packageName);
                if (finish) {
                    activity.finish();
                }
            }

            @Override
            public void pressCancel(Dialog dialog) {
                // The choice is stored under this dialog's type, so later isShouldRemind calls for
                // this package and type return false.
                saveAppNoLongerRemindByType(activity, packageName, type);
                dialog.dismiss();
                if (finish) {
                    activity.finish();
                }
            }

            @Override
            public void onBackPress(Dialog dialog) {
                dialog.dismiss();
                if (finish) {
                    activity.finish();
                }
            }
        }, new int[]{R.string.continue_use, R.string.no_longer_reminded});
    }
}
