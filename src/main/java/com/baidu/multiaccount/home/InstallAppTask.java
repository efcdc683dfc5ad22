/*
 * Adds a package in the background and then announces it. The constructor registers the package
 * and its list position as installing, and doInBackground calls AppUtils.getOrAddApp.
 * onPostExecute records the install time, reads the stored position (or -1 if none), removes the
 * installing entry, and broadcasts PACKAGE_INSTALLED with the position and name to the real
 * package. The position is read before removeInstallingApp, which drops the entry holding it.
 */
package com.baidu.multiaccount.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.utils.GlobalConfigsMgr;

import app.net.AppContextHolder;

public class InstallAppTask extends AsyncTask<Void, Void, Void> {

    private String mPacakgeName;

    public InstallAppTask(String packageName, int postion) {
        // An empty name is neither stored nor registered, so mPacakgeName stays null for the later
        // steps.
        if (!TextUtils.isEmpty(packageName)) {
            mPacakgeName = packageName;
            AppUtils.addInstallingApp(packageName, postion);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        AppUtils.getOrAddApp(mPacakgeName);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        GlobalConfigsMgr.setInstallTime(AppContextHolder.get(),
                mPacakgeName, System.currentTimeMillis());
        Integer postion = AppUtils.getInstallingAppPosition(mPacakgeName);
        if (postion == null) {
            postion = -1;
        }
        AppUtils.removeInstallingApp(mPacakgeName);
        Intent intent = new Intent("com.baidu.multiaccount.action.PACKAGE_INSTALLED");
        intent.putExtra("extra_postion", postion);
        intent.putExtra("extra_packagename", mPacakgeName);
        intent.setPackage(MASDKHelper.REAL_PACKAGE_NAME);
        AppContextHolder.get().sendBroadcast(intent);
    }
}
