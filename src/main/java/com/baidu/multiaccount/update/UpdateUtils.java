/*
 * Decides whether and how to update the app, starts the download and reports its state. It
 * compares UpdateManager's last update info with the installed version code from
 * GlobalStateReader. It also reads a version code that checkUpdateByZhushou saves in shared
 * preferences after an AIUpdateSDK check. doUpdate tries three things in order: install an already
 * downloaded APK whose MD5 matches, offer a dialog choosing the SDK or the in-app download, or use
 * the in-app download alone; updateInternal then asks before using non-Wi-Fi data.
 * showCheckingUpdateDialog runs a check behind a loading dialog, waits for a broadcast and opens
 * UpdateActivity or NoUpdateActivity.
 */
package com.baidu.multiaccount.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.aiupdatesdk.AIUpdateSDK;
import com.baidu.aiupdatesdk.CheckUpdateCallback;
import com.baidu.aiupdatesdk.UpdateInfo;
import com.baidu.multiaccount.R;
import com.baidu.multiaccount.utils.CommonAlarmUtils;
import com.baidu.multiaccount.utils.CommonUiUtils;
import com.baidu.multiaccount.utils.Constants;
import com.baidu.multiaccount.utils.GlobalStateReader;
import com.baidu.multiaccount.utils.SharedPrefsManager;
import com.baidu.multiaccount.widgets.CommonDialog;
import com.baidu.multiaccount.widgets.LoadingDialog;

import java.io.File;

import ma.core.ApkUtils;
import app.net.EventReporter2;
import ma.core.FileSizeUtils;
import app.net.Md5Util;
import ma.core.NetworkUtils;
import app.net.UpdateActions;
import app.net.UpdateInfo2;
import ma.core.UpdateManager;

public class UpdateUtils {
    public static final String UPDATE_VERSION_NAME = "version_name";
    public static final String UPDATE_FILE_SIZE = "file_size";
    public static final String UPDATE_DESCRIPTION = "description";
    public static final String UPDATE_DESC_KEY_DIALOG_MESSAGE = "diog_msg";
    private static final String TAG = "UpdateUtils";
    private static final boolean DEBUG = false;
    /**
     * Preferences file and key under which the version code from the SDK check is kept; -1 there
     * means no update was found or no check has run.
     */
    private static final String PREFS_FILE = "shared_pre_update";
    private static final String ZHUSHOU_UPDATE_INFO_VERSIONCODE = "zhushou_update_info";


    /**
     * 是否有更新
     *
     * @param context
     * @return 有更新返回true 否则false
     */
    public static boolean hasUpdateAvailable(Context context) {
        // Returns true only when an update is known and its version code is strictly higher than
        // the installed one; installed 10 and update 10 gives false.
        boolean result = false;
        UpdateInfo2 info = getLastAvailableUpdate(context);
        if (info != null) {
            if (GlobalStateReader.getVersionCode(context, 0) < info.versionCode) {
                result = true;
            }
        }
        return result;
    }

    /**
     * @param context
     * @return 最新的可用的Update info
     */
    public static UpdateInfo2 getLastAvailableUpdate(Context context) {
        return UpdateManager.getInstance(context).getLastUpdateInfo();
    }

    /**
     * Turns the server's size text into bytes for the mobile-data prompt and the update screen;
     * parse failure and a parsed size of 0 both yield 0 and take the default below.
     */
    public static long getUpdateApkSize(String fileSize) {
        long apkSize = FileSizeUtils.parseFileSize(fileSize, 0);
        // 假如获取失败,设默认值，防止CP没有下发，导致空指针
        if (apkSize == 0) {
            // Default of 2 * 1024 * 1024 = 2097152 bytes, so a missing size still shows a
            // plausible non-zero value.
            apkSize = 2 * 1024 * 1024;
        }
        return apkSize;
    }

    /**
     * 更新
     */
    public static void doUpdate(final Context context, final long apkSize) {
        //预下载一次
        if (isNeedUpdateByPreDownloadFile(context)) {
            // A null update info never reaches here, because isNeedUpdateByPreDownloadFile returns
            // false for it, so localPath can be read directly.
            ApkUtils.installApk(context, getLastAvailableUpdate(context).localPath);
        } else if (shouldShowZhushouUpdateDialog(context)) {
            showUpdateWithZhushouDialog(context, apkSize);
            EventReporter2.report("st", "up_dl_pop", 1);
        } else {
            updateInternal(context, apkSize, false);
        }

    }

    /**
     * True only for a local APK that is newer than the installed app, at least as new as the SDK's
     * version, present on disk and matching the expected MD5.
     */
    public static boolean isNeedUpdateByPreDownloadFile(Context context) {
        UpdateInfo2 info = getLastAvailableUpdate(context);
        int zhushouUpdateCode = getZhushouUpdateVersioncode(context);
        int currentVersioncode = GlobalStateReader.getVersionCode(context, 0);

        // With no SDK result the saved code is -1, so the last test passes for any non-negative
        // version. Example: installed 10, update 12, SDK 13 fails here and also fails the dialog's
        // equality test, so doUpdate falls back to updateInternal.
        if (info != null && !TextUtils.isEmpty(info.localPath) && info.versionCode > currentVersioncode && info.versionCode >= zhushouUpdateCode) {
            File apkFile = new File(info.localPath);
            if (apkFile.exists()) {

                // Hashing reads the whole file; a partial or corrupt download gives a different
                // MD5 and is not installed.
                String md5 = Md5Util.computeMd5(info.localPath);
                if (md5.equals(info.md5)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 启动更新，判断网络状况
     *
     * @param context
     * @param apkSize
     */
    private static void updateInternal(final Context context, final long apkSize, final boolean isZhushouUpdate) {
        // Without a connection only a toast is shown, and no download or dialog starts.
        if (!NetworkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.update_no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // on wifi start directly, otherwise ask before using mobile data
        int networkType = NetworkUtils.getNetworkType(context);
        // isZhushouUpdate picks the download path: AIUpdateSDK.updateDownload when true,
        // UpdateManager.startUpdate otherwise.
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            if (isZhushouUpdate) {
                AIUpdateSDK.updateDownload(context);
            } else {
                UpdateManager.getInstance(context).startUpdate();
            }
        } else {
            final CommonDialog dialog = new CommonDialog(context);
            // On mobile data the user sees the APK size, formatted from apkSize, before any data
            // is used; cancelling only closes the dialog.
            dialog.setDescription(context.getString(R.string.dialog_apn_network, FileSizeUtils.formatFileSize(apkSize)));
            dialog.setBtnCancel(context.getString(R.string.cancel_update), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setBtnContinue(context.getString(R.string.continue_update), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isZhushouUpdate) {
                        AIUpdateSDK.updateDownload(context);
                    } else {
                        UpdateManager.getInstance(context).startUpdate();
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    /**
     * Posts or refreshes the download progress notification. The bar's maximum is 100, so
     * curProgress is a percentage from 0 to 100. A null manager is replaced by the system service.
     */
    public static void popUpdateNotification(Context context, NotificationManager manager, String title, int curProgress) {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        RemoteViews notify = new RemoteViews(context.getPackageName(), R.layout.notification_apkdownloading);
        notify.setTextViewText(R.id.title, title);
        notify.setProgressBar(R.id.progress_bar, 100, curProgress, false);
        Notification notification = new Notification();
        notification.tickerText = title;
        notification.when = System.currentTimeMillis();
        notification.icon = R.mipmap.ic_launcher;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentView = notify;
        // Every call uses the same ID, so each update replaces the previous progress notification
        // instead of adding one.
        manager.notify(NOTIFYID_UPDATE_PROGRESS, notification);
    }

    /**
     * Fixed IDs keep exactly one progress notification and one failure notification;
     * sendFailedNotification relies on the progress ID to remove it.
     */
    private static final int NOTIFYID_UPDATE_PROGRESS = 1;
    private static final int NOTIFYID_UPDATE_FAILED = 2;

    public static void sendFailedNotification(Context context, NotificationManager manager, int errorCode) {
        String errorDes;
        // Maps known error codes to messages; 3 and 9 share one text, as do 4 and 5, and any other
        // code is formatted into the unknown-error message.
        if (errorCode == 3) {
            errorDes = context.getString(R.string.update_download_error_no_network);
        } else if (errorCode == 5 || errorCode == 4) {
            errorDes = context.getString(R.string.udpate_downlaod_error_device_not_ready);
        } else if (errorCode == 6) {
            errorDes = context.getString(R.string.update_download_error_insuffient_space);
        } else if (errorCode == 7) {
            errorDes = context.getString(R.string.update_download_error_http);
        } else if (errorCode == 9) {
            errorDes = context.getString(R.string.update_download_error_no_network);
        } else if (errorCode == 2) {
            errorDes = context.getString(R.string.update_download_error_wait_retry);
        } else if (errorCode == 10) {
            errorDes = context.getString(R.string.update_download_error_retry_failed);
        } else if (errorCode == 8) {
            errorDes = context.getString(R.string.udpate_download_error_checksum_failure);
        } else {
            errorDes = context.getString(R.string.update_download_error_unknown, errorCode);
        }

        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // Removes the progress notification first, so a failed download does not leave a stale
        // progress bar beside the error.
        manager.cancel(NOTIFYID_UPDATE_PROGRESS);
        RemoteViews notify = new RemoteViews(context.getPackageName(), R.layout.notification_apk_download_error);
        notify.setTextViewText(R.id.title, context.getString(R.string.update_title_download_error));
        notify.setTextViewText(R.id.message, errorDes);
        Intent failedNotifyIntent = new Intent(context, Constants.HOME_ACTIVITY_CLASS);
        // NEW_TASK is required to start an activity from a non-activity context, which this
        // pending intent may fire from.
        failedNotifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pen = PendingIntent.getActivity(context, 0, failedNotifyIntent, 0);
        Notification failednotification = new Notification();
        failednotification.tickerText = context.getString(R.string.update_title_download_error);
        failednotification.when = System.currentTimeMillis();
        failednotification.icon = R.drawable.notification_download_failed;
        failednotification.flags = Notification.FLAG_AUTO_CANCEL;
        failednotification.contentView = notify;
        failednotification.contentIntent = pen;
        manager.notify(NOTIFYID_UPDATE_FAILED, failednotification);
    }

    /**
     * Runs an asynchronous SDK check and saves its result for shouldShowZhushouUpdateDialog and
     * isNeedUpdateByPreDownloadFile to read later.
     */
    public static void checkUpdateByZhushou(final Context context) {
        AIUpdateSDK.updateCheck(context, new CheckUpdateCallback() {
            @Override
            public void onCheckUpdateCallback(UpdateInfo updateInfo) {
                if (updateInfo != null) {
                    // The SDK version string must be numeric; otherwise Integer.parseInt throws
                    // NumberFormatException inside the callback and nothing is saved.
                    saveZhushouUpdateVersionCode(context, Integer.parseInt(updateInfo.getVersion()));
                } else {
                    saveZhushouUpdateVersionCode(context, -1);
                }
            }
        });
    }


    private static boolean shouldShowZhushouUpdateDialog(Context context) {
        UpdateInfo2 info = getLastAvailableUpdate(context);
        int zhushouUpdateCode = getZhushouUpdateVersioncode(context);
        int currentVersioncode = GlobalStateReader.getVersionCode(context, 0);
        // Requires an SDK result, an update newer than the installed app, and exact version
        // equality between the SDK and UpdateManager. Installed 10, both at 12 gives true; SDK at
        // -1 gives false.
        return info != null && zhushouUpdateCode != -1 && info.versionCode > currentVersioncode && info.versionCode == zhushouUpdateCode;
    }


    private static int getZhushouUpdateVersioncode(Context context) {
        return SharedPrefsManager.getInt(context, PREFS_FILE, ZHUSHOU_UPDATE_INFO_VERSIONCODE, -1);
    }

    private static void saveZhushouUpdateVersionCode(final Context context, int code) {
        SharedPrefsManager.putInt(context, PREFS_FILE, ZHUSHOU_UPDATE_INFO_VERSIONCODE, code);
    }


    private static void showUpdateWithZhushouDialog(final Context context, final long apkSize) {
        String desc = context.getString(R.string.zhushou_update_dialog_des);
        final SpannableString s = new SpannableString(desc);
        // Enlarges the first six characters to 18 dp and colours them blue. The resource string
        // must be at least six characters long, or setSpan throws IndexOutOfBoundsException.
        s.setSpan(new AbsoluteSizeSpan((int) CommonUiUtils.dp2px(context, 18)), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        CommonUiUtils.showDialog(context, s, new CommonUiUtils.DialogTask() {
            @Override
            public void pressOk(Dialog dialog) {
                dialog.dismiss();
                // OK downloads through the SDK path, subject to the same network checks as the
                // generic path.
                updateInternal(context, apkSize, true);
                EventReporter2.report("st", "up_dl_pop_ok", 1);
                //如果助手没有安装，那么五分钟之后检测是否已经安装

                if (!ApkUtils.isPackageInstalled(context, "com.baidu.appsearch")) {
                    // 1000 * 60 * 5 = 300000 ms, so the alarm fires five minutes from now to
                    // recheck whether the package was installed.
                    long timeStamp = System.currentTimeMillis() + 1000 * 60 * 5;
                    CommonAlarmUtils.setAlarm(context, "com.baidu.multiaccount.anction.UPDATE_CHECK_ZHUSHOU_INSTALL_STATE", timeStamp);
                }
            }

            @Override
            public void pressCancel(Dialog dialog) {
                dialog.dismiss();
                // Cancel chooses the generic in-app download rather than abandoning the update;
                // only back closes the dialog without downloading.
                updateInternal(context, apkSize, false);
                EventReporter2.report("st", "up_dl_pop_cl", 1);
            }

            @Override
            public void onBackPress(Dialog dialog) {
                dialog.dismiss();
                EventReporter2.report("st", "up_dl_pop_bk", 1);
            }
        }, new int[]{R.string.zhushou_update, R.string.generic_update});
    }

    public static void showCheckingUpdateDialog(final Activity activity) {

        // Offline, no check is started and the result is decided from the last stored update info.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            onCheckUpdateDone(activity);
        } else {
            final Dialog dialog = new LoadingDialog(activity, R.string.check_update_msg);
            // Both callbacks dismiss the loading dialog before navigating; the dismiss listener
            // then stops the check and unregisters this receiver.
            final UpdateCheckerReceiver updateCheckerReceiver = registerUpdateCheckerReceiver(activity, new ICheckUpdateCallback() {
                @Override
                public void updateCheckAvailable(String name, String size, String description, int versionCode) {
                    dialog.dismiss();
                    onCheckUpdateDone(activity);
                }

                @Override
                public void noUpdate() {
                    dialog.dismiss();
                    onCheckUpdateDone(activity);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            // Every exit from the check passes through dismissal, so this is where the receiver is
            // unregistered exactly once.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    UpdateManager.getInstance(activity).stopCheck();
                    activity.unregisterReceiver(updateCheckerReceiver);
                }
            });
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming the back key's ACTION_UP stops the dialog from closing, so the
                    // check can end only through a callback.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            dialog.show();
            // The check starts after the receiver is registered and the dialog shown, so a quick
            // result broadcast is not missed.
            UpdateManager.getInstance(activity).startCheck();
        }
    }

    /**
     * Decides from the stored update info rather than the broadcast's arguments, so the offline
     * path and the callback paths share one rule.
     */
    private static void onCheckUpdateDone(Activity activity) {
        UpdateInfo2 info = getLastAvailableUpdate(activity);
        int currentVersioncode = GlobalStateReader.getVersionCode(activity, 0);
        if (info != null && currentVersioncode < info.versionCode) { // has update
            if (info != null) {
                Intent intent = new Intent();
                intent.putExtra(UpdateUtils.UPDATE_VERSION_NAME, info.versionName);
                // The size extra is a long in bytes, with the 2 MB default when the extras entry
                // is missing or unparseable.
                intent.putExtra(UpdateUtils.UPDATE_FILE_SIZE, getUpdateApkSize(info.extras.get("update-file-size")));
                intent.putExtra(UpdateUtils.UPDATE_DESCRIPTION, info.description);
                intent.setClass(activity, UpdateActivity.class);
                CommonUiUtils.startActivityWithAnim(intent, activity);
            }
        } else {
            CommonUiUtils.startActivityWithAnim(new Intent(activity, NoUpdateActivity.class), activity);
        }
    }

    /**
     * Listens for two update broadcast actions and accepts only senders holding the app's UPDATE
     * permission. The caller owns the returned receiver and must unregister it.
     */
    public static UpdateCheckerReceiver registerUpdateCheckerReceiver(Context context, ICheckUpdateCallback callback) {
        UpdateCheckerReceiver localCheckerReceiver = new UpdateCheckerReceiver(callback);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.daldato.appupdate.intent.UPDATE_UICMD_CALLBACK");
        filter.addAction(UpdateActions.UPDATE_CALLBACK_ACTION);
        context.registerReceiver(localCheckerReceiver, filter, context.getPackageName() + ".permission.UPDATE", null);
        return localCheckerReceiver;
    }
}
