/*
 * Screen that offers an available update. onCreate reads the version name, size and a JSON
 * description from the launching intent's bundle and fills in the update section. Tapping the
 * update button reports an event and hands the size to UpdateUtils.doUpdate. While resumed, two
 * broadcast receivers are registered. One relays check results to a callback that confirms the
 * update. The other relays download progress to a callback that drives a notification and a
 * progress dialog, then installs on success. Both are unregistered in onPause, so results that
 * arrive while paused are not seen here.
 */
package com.baidu.multiaccount.update;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.widgets.CommonDialog;
import com.baidu.multiaccount.widgets.CommonTitleBar;
import com.baidu.multiaccount.widgets.OnBackStackListener;

import app.net.EventReporter2;
import app.net.IntentExtras;
import ma.lib.MainThreadHelper;
import app.net.UpdateActions;
import ma.lib.UpdateController;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateActivity extends Activity implements View.OnClickListener, OnBackStackListener {
    private static final String TAG = "UpdateActivity";

    private static final boolean DEBUG = false;

    private CommonDialog mProgressDialog;
    private NotificationManager mNotifyManager;
    private LinearLayout mUpdateView;
    private TextView mNewVersionName;
    private TextView mUpdateDesc;
    private TextView mUpdateButton;
    private String mVersionName;
    private String mDescription;
    private long mApkSize;
    private CommonTitleBar mTitlebar;
    private UpdateCheckerReceiver mCheckUpdateReceiver;

    private UpdateDownloadReceiver mDownloadReceiver;

    /**
     * When a check reports a newer version while this screen is resumed, the update is confirmed
     * at once; a no-update result needs no action here.
     */
    private ICheckUpdateCallback mCheckUpdateCallback = new ICheckUpdateCallback() {
        @Override
        public void updateCheckAvailable(String version, String size, String des, int versionCode) {
            UpdateController.getInstance(UpdateActivity.this).confirmUpdate();

        }

        @Override
        public void noUpdate() {
        }
    };

    /**
     * The work is posted to the main thread so the notification and dialog are touched there,
     * whichever thread calls this.
     */
    private IUpdateProgress mUpdateProgressCallback = new IUpdateProgress() {
        @Override
        public void setUpdateProgress(final int percent, final boolean complete,
                                      final boolean success, final int result) {
            MainThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    // The notification manager is fetched lazily on the first report and reused
                    // afterwards.
                    if (mNotifyManager == null) {
                        mNotifyManager = (NotificationManager) getSystemService(
                                Context.NOTIFICATION_SERVICE);
                    }
                    if (complete) {
                        // Notification id 1 is cancelled and the dialog closed once the download
                        // ends, whatever its outcome.
                        mNotifyManager.cancel(1);
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // On success the downloaded package is installed; on failure a
                        // notification is raised unless the result code is 1, which gets none.
                        if (success) {
                            UpdateController.getInstance(UpdateActivity.this)
                                    .installDownloaded();
                        } else if (result != 1) {
                            UpdateUtils.sendFailedNotification(UpdateActivity.this,
                                    mNotifyManager, result);
                        }
                    } else {
                        String appName = getString(R.string.app_name);
                        String notifyTitle =
                                getString(R.string.download_notification_downloading_one,
                                        appName);
                        UpdateUtils.popUpdateNotification(UpdateActivity.this, mNotifyManager,
                                notifyTitle, percent);
                        // The dialog is built on the first progress report and kept, so its title
                        // is set once; every report updates both the percent text and the bar and
                        // shows it again.
                        if (mProgressDialog == null) {
                            mProgressDialog = new CommonDialog(UpdateActivity.this);
                            mProgressDialog.setTitle(notifyTitle);
                        }
                        mProgressDialog.setPercent(percent);
                        mProgressDialog.setProgressbar(percent);
                        mProgressDialog.show();
                    }
                }
            }, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upgrade);

        mTitlebar = (CommonTitleBar) findViewById(R.id.titlebar);
        mTitlebar.setTitle(R.string.app_upgrade);
        mTitlebar.setBackListener(this);

        // Bundle.getLong yields 0 when no size was passed.
        Bundle param = IntentExtras.getBundle(getIntent());
        mVersionName = param.getString(UpdateUtils.UPDATE_VERSION_NAME);
        mApkSize = param.getLong(UpdateUtils.UPDATE_FILE_SIZE);
        mDescription = param.getString(UpdateUtils.UPDATE_DESCRIPTION);

        String msg;
        // The description must be a JSON object holding the dialog message key; if parsing fails
        // or the key is absent, onCreate returns here, so this code never shows the update section
        // and the button gets no click listener.
        try {
            JSONObject json = new JSONObject(mDescription);
            msg = json.getString(UpdateUtils.UPDATE_DESC_KEY_DIALOG_MESSAGE);
        } catch (JSONException e) {
            return;
        }

        mUpdateView = (LinearLayout) findViewById(R.id.update_view);
        mUpdateView.setVisibility(View.VISIBLE);
        mNewVersionName = (TextView) findViewById(R.id.update_new_version);
        mNewVersionName.setText(getString(R.string.about_version, mVersionName));
        mUpdateDesc = (TextView) findViewById(R.id.update_desc);
        mUpdateDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
        mUpdateDesc.setText(msg);
        mUpdateButton = (TextView) findViewById(R.id.btn_update);
        // When a previously downloaded file already qualifies for the update, the button label
        // changes to say so.
        if (UpdateUtils.isNeedUpdateByPreDownloadFile(this)) {
            mUpdateButton.setText(R.string.upgrade_has_local_file);
        }
        mUpdateButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering on every resume and removing on every pause keeps each pair balanced; a
        // fresh receiver object is built each time.
        registerUpdateCheckerReceiver();
        registerDownloadReceiver();
    }

    @Override
    protected void onPause() {
        if (isFinishing()) {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        // The fields stay set after unregistering; the next onResume replaces them with new
        // receivers.
        if (mCheckUpdateReceiver != null) {
            unregisterReceiver(mCheckUpdateReceiver);
        }

        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {

        // Only the update button is handled: the click event is reported first, then
        // UpdateUtils.doUpdate gets the expected file size.
        if (v == mUpdateButton) {
            EventReporter2.report("st", "up_bc", 1);
            UpdateUtils.doUpdate(this, mApkSize);
            return;
        }

    }

    @Override
    public void onBackStack() {
        finish();
    }

    private void registerUpdateCheckerReceiver() {
        mCheckUpdateReceiver = new UpdateCheckerReceiver(mCheckUpdateCallback);
        IntentFilter intentFilter = new IntentFilter();

        // Check results arrive on either of these two actions; only senders holding the app's
        // UPDATE permission, named from the package name, can reach this receiver.
        intentFilter.addAction("com.daldato.appupdate.intent.UPDATE_UICMD_CALLBACK");
        intentFilter.addAction(UpdateActions.CHECK_CALLBACK);

        String permission = getPackageName() + ".permission.UPDATE";
        registerReceiver(mCheckUpdateReceiver, intentFilter, permission, null);
    }

    private void registerDownloadReceiver() {
        mDownloadReceiver = new UpdateDownloadReceiver(mUpdateProgressCallback);
        IntentFilter downloadFilter = new IntentFilter();

        // Only progress broadcasts are listened for; the receiver sorts them by their method
        // extra.
        downloadFilter.addAction(UpdateActions.DOWNLOAD_PROGRESS);

        String permission = getPackageName() + ".permission.UPDATE";
        registerReceiver(mDownloadReceiver, downloadFilter, permission, null);
    }

}
