/*
 * Handles a tap on a home-screen shortcut for an app run inside the engine. The intent to launch
 * arrives as a URI string in "_MA_e_uri_", and the virtual user arrives in "_MA_e_vuserid_". The
 * activity compares the package installed on the device with the engine's copy. It then sends the
 * user to add the app, opens HomeActivity with an AppUtils.UPGRADE state, shows a reminder dialog
 * through StubUtils, or starts the app. startActivity is overridden so that each start from here
 * also finishes the stub.
 */
package com.baidu.multiaccount.engine.stub;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.home.AddAppActivity;
import com.baidu.multiaccount.home.AppUtils;
import com.baidu.multiaccount.home.HomeActivity;
import com.baidu.multiaccount.home.LoadingActivity;

import java.net.URISyntaxException;

import app.net.EventReporter2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理快捷方式的Stub
 */
public class StubShortcutActivity extends Activity {
    private static final String TAG = "StubShortcutActivity";
    private static final boolean DEBUG = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent shortcutIntent = getIntent();
        if (null == shortcutIntent) {
            finish();
            return;
        }
        Intent intent = parseUriIntent(shortcutIntent.getStringExtra("_MA_e_uri_"));
        if (intent == null) {
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // The selector is cleared so that only the parsed intent's own fields decide
            // resolution; Intent.setSelector exists from API 15 on.
            intent.setSelector(null);
        }

        // A missing extra gives virtual user 0.
        final int vuser = shortcutIntent.getIntExtra("_MA_e_vuserid_", 0);

        // The package comes from the parsed intent, so a URI without a package gives null here,
        // and null is what the report and the lookups below receive.
        String packageName = intent.getPackage();
        final JSONObject eventParams = new JSONObject();
        try {
            eventParams.put("packageName", packageName);
        } catch (JSONException e) {}
        EventReporter2.report("a_c_sc", eventParams);
        // 判断是否已安装
        if (!MASDKHelper.isAppInstalled(packageName)) {
            Intent addAppIntent = new Intent();
            addAppIntent.setClass(StubShortcutActivity.this, AddAppActivity.class);
            addAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(addAppIntent);

            Toast.makeText(StubShortcutActivity.this, R.string.vapp_not_install,
                    Toast.LENGTH_SHORT).show();

        } else { // 已安装的App
            // -1 stands for an unknown version when the matching package info is missing; appFlags
            // stays 0 in the same case.
            int realVersion = -1;
            int virtualVersion = -1;
            int appFlags = 0;

            PackageInfo realPkgInfo = MASDKHelper.getRealPackageInfo(
                    packageName, 0);
            if (realPkgInfo != null) {
                realVersion = realPkgInfo.versionCode;
                appFlags = realPkgInfo.applicationInfo.flags;
            }
            PackageInfo pkgInfo = MASDKHelper.getPackageInfo(packageName,
                    0, 0);
            if (pkgInfo != null) {
                virtualVersion = pkgInfo.versionCode;
            }

            // HomeActivity receives the package in "_MA_e_pkgname_", and an AppUtils.UPGRADE value
            // in the branches that start it.
            Intent i = new Intent();
            i.setClass(StubShortcutActivity.this, HomeActivity.class);
            i.putExtra("_MA_e_pkgname_", packageName);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 真实App不存在
            if (realPkgInfo == null) {
                // If the reminder for this package and type is still on, StubUtils shows a dialog
                // that takes over the rest of the flow; otherwise LoadingActivity opens directly.
                if (StubUtils.isShouldRemind(StubShortcutActivity.this, packageName, StubUtils.TYPE_SUBJECT_UNLOADING)) {
                    i.putExtra(AppUtils.UPGRADE, AppUtils.OUTER_UNINSTALLED);
                    StubUtils.showDialog(StubShortcutActivity.this,
                            getString(R.string.app_uninstalled), packageName, true, StubUtils.TYPE_SUBJECT_UNLOADING);
                } else {
                    LoadingActivity.launch(this, packageName);
                    finish();
                }
                // The event is reported whether or not the dialog shows.
                EventReporter2.report("u_o_un", eventParams);
                // 已安装，但是处于正在升级状态
            } else if (pkgInfo != null) {
                // The checks run in order and the first match wins: upgrading, device copy newer,
                // engine copy newer, device copy on external storage, then a normal launch.
                if (AppUtils.isAppUpgrading(packageName)) {
                    i.putExtra(AppUtils.UPGRADE, AppUtils.IS_UPGRADING);
                    startActivity(i);
                    // 已安装, 但是外部安装包比内置包新
                } else if (realVersion > virtualVersion) {
                    // Example: a device versionCode of 120 against an engine versionCode of 110
                    // gives 120 > 110, so HomeActivity opens with INNER_UPGRADE.
                    i.putExtra(AppUtils.UPGRADE, AppUtils.INNER_UPGRADE);
                    startActivity(i);
                    EventReporter2.report("u_i_up", eventParams);
                    // 内置包比外部安装包新, 外部版本号未知(-1)时跳过
                } else if (realVersion != -1
                        && realVersion < virtualVersion) {
                    // Example: device 110 against engine 120 lands here. The dialog shows unless
                    // StubUtils has stored false for this package under
                    // TYPE_INNER_BIGGER_THAN_OUTER.
                    if (StubUtils.isShouldRemind(StubShortcutActivity.this, packageName, StubUtils.TYPE_INNER_BIGGER_THAN_OUTER)) {
                        i.putExtra(AppUtils.UPGRADE, AppUtils.OUTER_UPGRADE);
                        StubUtils.showDialog(StubShortcutActivity.this,
                                getString(R.string.upgrade_outside), packageName, true, StubUtils.TYPE_INNER_BIGGER_THAN_OUTER);
                    } else {
                        LoadingActivity.launch(this, packageName);
                        finish();
                    }
                    EventReporter2.report("u_o_up", eventParams);
                    // 已安装，app被安装到sdcard,弹出提示
                } else if ((appFlags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
                    // The external-storage test reads the device app's ApplicationInfo.flags
                    // captured above; the dialog is again gated by the stored reminder choice for
                    // this type.
                    if (StubUtils.isShouldRemind(StubShortcutActivity.this, packageName, StubUtils.TYPE_SUBJECT_ON_SDCARD)) {
                        i.putExtra(AppUtils.UPGRADE, AppUtils.OUTER_SDCARD);
                        StubUtils.showDialog(StubShortcutActivity.this,
                                getString(R.string.external_storage), packageName, true, StubUtils.TYPE_SUBJECT_ON_SDCARD);
                    } else {
                        LoadingActivity.launch(this, packageName);
                        finish();
                    }
                } else {// 处理正常的启动过程
                    // The component extra is compared by class name. LoadingActivity is opened
                    // inside this app's own package with the package name; any other value, or
                    // none, falls through to starting the parsed intent.
                    String component = shortcutIntent
                            .getStringExtra("_MA_e_component_");
                    // 快捷图标直接定位到某个具体Activity的处理流程
                    // (the loading screen that AppUtils.createShortcut names, no other activity)
                    if (LoadingActivity.class.getName().equals(component)) {
                        Intent localIntent = new Intent();
                        localIntent.setClassName(MASDKHelper.REAL_PACKAGE_NAME, component);
                        localIntent.putExtra("_MA_e_pkgname_", packageName);
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(localIntent);
                    } else {// 快捷图标启动默认Activity的流程
                        try {
                            // The parsed intent runs as the virtual user from the shortcut. Any
                            // Throwable is caught so a failed launch still finishes the stub
                            // instead of crashing it.
                            MASDKHelper.startActivity(intent, vuser);
                            finish();
                        } catch (Throwable e) {
                            finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null or empty string or for one Intent.parseUri rejects, which makes
     * onCreate finish at once.
     */
    private Intent parseUriIntent(String uriString) {
        Intent intent = null;
        if (!TextUtils.isEmpty(uriString)) {
            try {
                intent = Intent.parseUri(uriString, 0);
            } catch (URISyntaxException e) {
                /* ignore */
            }
        }
        return intent;
    }

    @Override
    public void startActivity(Intent intent) {
        // Each startActivity(Intent) from this activity finishes it right after, so the branches
        // that call it need no finish of their own.
        super.startActivity(intent);
        finish();
    }

}
