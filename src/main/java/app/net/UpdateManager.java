/*
 * Runs the host app's self-update cycle as a single shared manager: check a server for a newer
 * build, download the package, then hand it to an installer. startCheck builds a query URL from
 * the app's version code and signing digest and tracks the request in the checkTask slot.
 * CheckListener.onComplete stores the parsed answer and may call startDownload, which validates
 * the stored info and enqueues a file download in the downloadTask slot. DownloadListener records
 * the outcome in preferences for later resumes. Both slots and pendingDownloadFlags are read and
 * written under updateLock, while installs run on their own thread guarded by installLock. Results
 * reach the UI as package-restricted broadcasts that require the package's ".permission.UPDATE"
 * permission.
 */
package app.net;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Process-wide singleton that drives checks, downloads and installs on top of BaseUpdater, using
 * the context, getUpdateInfo and getDownloadDir it relies on throughout.
 */
public class UpdateManager extends BaseUpdater {

    /**
     * volatile so a thread passing the unsynchronized null test in getInstance sees a fully
     * constructed object, not a partly initialised one.
     */
    private volatile static UpdateManager instance;

    /**
     * Only incremented inside startInstall while installLock is held, giving each install thread a
     * distinct name suffix.
     */
    private static int threadCounter = 0;

    /**
     * Uppercase hex MD5 of the first signing certificate, computed lazily in startCheck and reused
     * afterwards; it stays null if the package lookup or digest fails, and is then put into the
     * "sig" parameter as null.
     */
    private String signature;
    /**
     * Shared request queue used for both the info check and the package download.
     */
    private RequestManager downloader;

    /**
     * Instance field initialisers (locks, slots) run after super() and before this body, so the
     * slots exist before anything below touches them.
     */
    private UpdateManager(Context cxt) {
        super(cxt);

        PackageManager pm = cxt.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(cxt.getPackageName(), 0);
            // If the lookup fails, versionCode keeps its default of 0, so isUpdateValid treats any
            // server version above 0 as newer.
            versionCode = pi.versionCode;

            if (ServerConfig.debug) {
                Logger.debug("Current apk version code:" + versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Fetched before checkHostVersionChange so the downloader is ready even if that call
        // broadcasts.
        downloader = RequestManager.getInstance();

        // 监测宿主版本变更
        checkHostVersionChange();
    }

    /**
     * Only the first caller's context is used; storing the application context keeps the singleton
     * from holding an Activity, and later callers' contexts are ignored.
     */
    public static UpdateManager getInstance(Context cxt) {
        // Double-check locking
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager(cxt.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Reacts only to CONNECTIVITY_ACTION; any other intent is logged and dropped.
     */
    public void onNetworkChanged(Context cxt, Intent intent) {
        if (ServerConfig.debug) {
            Logger.debug("onNetWorkChanged");
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            //网络发生变化，则启动检查流程
            boolean requested = startCheck(3);
            if (!requested) {
                if (ServerConfig.debug) {
                    Logger.debug("onNetWorkChanged, CheckUpdate failed, but resumeOrStartRetryDownload");
                }
                resumeOrStartRetryDownload();
            }
        }
    }

    /**
     * Decides how to resume a download from preferences written by startDownload,
     * startDownloadTask and DownloadListener. Flag 6 is manual plus unconstrained (2|4) and flag 5
     * is automatic plus unconstrained (1|4); bit 4 makes startDownload skip the constrained branch
     * and delay 5000 ms. Runs under updateLock, and because monitors are re-entrant it is safe to
     * call from CheckListener.onComplete, which already holds the lock.
     */
    private void resumeOrStartRetryDownload() {
        synchronized (updateLock) {
            boolean isManual = PrefUtil.getBoolean(context, "pref-last-progress-enable", false);
            boolean needReDown = PrefUtil.getBoolean(context, "pref-need-redownload", false);
            if (ServerConfig.debug) {
                Logger.debug("resumeOrStartRetryDownload isManual=" + isManual + " needReDown=" + needReDown);
            }
            // A pending re-download wins over a fresh silent start; "pref-last-progress-enable"
            // records whether the interrupted download was manual.
            if (needReDown) {
                if (isManual) {
                    if (ServerConfig.debug) {
                        Logger.debug("resume update via manual retry");
                    }
                    startDownload(6);
                } else {
                    if (ServerConfig.debug) {
                        Logger.debug("resume update via auto retry");
                    }
                    startDownload(5);
                }
            } else if (canDownloadSilently()) {
                if (ServerConfig.debug) {
                    Logger.debug("schedule update need download silent");
                }
                startDownload(1);
            }
        }
    }

    /**
     * 每天最多允许5次重试下载
     *
     * @return
     */
    private boolean isRetryAllowed() {
        // Consumes one attempt from a rolling per-day budget. Each allowed call uses an attempt
        // even if the download later fails, and a manual constrained start in startDownload resets
        // the count to 0 first.
        boolean allowed = false;
        int count;
        long currentTime = System.currentTimeMillis();

        // Opens a new window when the stored start is older than INTERVAL_DAY, or is 0 on first
        // use. Example: a window opened at T allows calls at counts 0 through 4, denies the sixth,
        // and reopens at T plus 24 hours.
        if (PrefUtil.getLong(context, "pref-auto-download-retry-time", 0L) + AlarmManager.INTERVAL_DAY <
                currentTime) {
            if (ServerConfig.debug) {
                Logger.debug("first connect time" + currentTime);
            }
            PrefUtil.putLong(context, "pref-auto-download-retry-time", currentTime);
            PrefUtil.putInt(context, "pref-retry-count", 0);
        }

        count = PrefUtil.getInt(context, "pref-retry-count", 0);

        if (ServerConfig.debug) {
            Logger.debug("count=" + count);
        }

        // Counts 0 through 4 are allowed and increment the stored count, so at most five downloads
        // start per window.
        if (count < 5) {
            PrefUtil.putInt(context, "pref-retry-count", count + 1);
            allowed = true;
        }

        return allowed;
    }

    private boolean canDownloadSilently() {
        return silentDownloadAllowed;
    }

    /**
     * 
     * @param flag 检查相关更新信息的标志，比如手动检查，需要把进度结果广播给前台， 
     * 如果这时已经有后台检查在运行，应当把任务塞给前台，
     * 已完成的结果在接下来onTaskEnd时再向前台广播。
     * @return true 表示该flag操作已被处理，不需要再继续
     */
    @Override
    public boolean startCheck(int flag) {
        // Returns true whenever the request is absorbed, whether by starting a check, joining a
        // running one or being refused; only the not-yet-due network-change case returns false.
        if (ServerConfig.debug) {
            Logger.debug("startCheck " + flag);
        }
        synchronized (updateLock) {
            // A check is already in flight. A manual request (flag 2) re-tags the running listener
            // so its result is reported to the UI; other flags are dropped.
            if (!checkTask.isIdle()) {
                if (ServerConfig.debug) {
                    Logger.debug("A Check task is running");
                }
                if (flag == 2) {
                    checkTask.setListenerFlags(flag);
                }

                return true;
            }

            NetworkInfo netinfo = NetworkUtil.getNetworkInfo(context);
            // With no active network nothing is queued, and returning true also stops
            // onNetworkChanged from resuming a download.
            if (netinfo == null) {
                if (ServerConfig.debug) {
                    Logger.debug("networkInfo is invalid");
                }
                return true;
            }

            // Flag 1 is subject to the quiet hours, the ignore-delay window and DelayClock; other
            // flags skip these gates.
            if (flag == 1) {
                // 夜间和忽略更新延时之内不做自动检查
                if (isWithinNoCheckDelay() || isEarlyMorning()) {
                    if (ServerConfig.debug) {
                        Logger.debug("no check time, check aborted");
                    }

                    return true;
                }
                else if (!DelayClock.getInstance(context).isPassed()) {
                    if (ServerConfig.debug) {
                        Logger.debug("delay clock is active, check aborted");
                    }
                    return true;
                }
            }

            boolean isWifi = NetworkUtil.isWifi(netinfo);
            long updateInterval;
            long checkInterval;

            // A positive override is clamped to at least 60000 ms and used for both intervals; for
            // example 30000 becomes 60000. Without an override, Wi-Fi checks become due after 4
            // hours but the alarm repeats daily, while other networks use a day for both.
            long overriddenInterval = PrefUtil.getLong(context, "pref-auto-check-interval", -1L);
            if (overriddenInterval > 0) {
                checkInterval = overriddenInterval < 60000L ?
                        60000L : overriddenInterval;
                updateInterval = checkInterval;
            } else if (isWifi) {
                checkInterval = 4 * AlarmManager.INTERVAL_HOUR;
                updateInterval = AlarmManager.INTERVAL_DAY;
            } else {
                checkInterval = AlarmManager.INTERVAL_DAY;
                updateInterval = checkInterval;
            }

            long previousCheck = PrefUtil.getLong(context, "pref-last-check", -1L);
            long now = System.currentTimeMillis();

            // Reschedules the repeating alarm when the last successful check is older than
            // checkInterval, or lies in the future because the clock moved back. Example on Wi-Fi:
            // a last check 5 hours ago exceeds 4 hours, so the alarm fires at last check plus 24
            // hours, 19 hours from now. The check itself still proceeds below.
            if (previousCheck + checkInterval < now || previousCheck > now) {
                // No check was recorded yet (the stored default is -1), so the first alarm is set
                // one updateInterval from now instead of from the epoch.
                if (previousCheck <= 0) {
                    previousCheck = now;
                }

                long checkTime = previousCheck + updateInterval;
                scheduleCheckAlarm(checkTime, updateInterval);
                if (ServerConfig.debug) {
                    Logger.debug("Schedule check update at " + (checkTime - now) / 1000
                            + "seconds later");
                }
            } else {
                // A network change while a check is still fresh returns false and performs no
                // request.
                if (flag == 3) {
                    if (ServerConfig.debug) {
                        Logger.debug("check flag network changed , return false");
                    }
                    return false;
                }
            }

            // getSignature
            if (signature == null) {
                // Computed once per instance; failures leave signature null so a later call
                // retries.
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    byte[] digestedBytes = digest.digest(pi.signatures[0].toByteArray());
                    StringBuilder sb = new StringBuilder();
                    for (byte b : digestedBytes) {
                        // Masking with 0xFF stops negative bytes from sign-extending, and single
                        // digits are padded: byte -1 gives "FF", byte 10 gives "a", then "A", then
                        // "0A".
                        String hexS = Integer.toHexString(0xFF & b);
                        hexS = hexS.toUpperCase();
                        if (hexS.length() < 2) {
                            sb.append('0');
                        }
                        sb.append(hexS);
                    }
                    signature = sb.toString();

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }

            // 添加自定义参数，比如签名等
            HashMap<String, String> extraParams = new HashMap<String, String>();
            // Server parameters: installed version code, certificate digest and a fixed updater
            // tag.
            extraParams.put("ver", String.valueOf(versionCode));
            extraParams.put("sig", signature);
            extraParams.put("uv", "4.0.8-mp");

            // "sd" is "0" unless the stored start version equals the running version, in which
            // case the stored start count is sent.
            int startVersionCode = PrefUtil.getInt(context, "pref_appupdate_start_version_code", -1);
            if (startVersionCode != versionCode) {
                extraParams.put("sd", "0");
            } else {
                extraParams.put("sd", String.valueOf(PrefUtil.getInt(context,
                        "pref_appupdate_start_version_times", 0)));
            }

            String url = ServerConfig.upgradeUrl;
            String commonParams = CommonParams.buildParams(context);

            if (!extraParams.isEmpty()) {
                // The resulting URL has the form upgradeUrl?ver=..&sig=..&uv=..&sd=..&common, with
                // the custom parameters encoded as UTF-8.
                String query = NetworkUtil.buildQuery(extraParams, "UTF-8");
                url = url + "?" + query;
                url = url + "&" + commonParams;
            } else {
                url = url + "?" + commonParams;
            }

            if (ServerConfig.debug) {
                Logger.debug("update info check url " + url);
            }

            // The listener keeps the flag so onComplete knows who asked; only a manual check
            // passes true as the last enqueue argument.
            CheckListener listener = new CheckListener(flag);
            DownloadTask task = downloader.enqueue(context, 65536, url,
                    "Appupdate model", listener,
                    (flag == 2) ? true : false);
            // The check slot records the full URL and -1 for network types; a non-null task marks
            // the slot busy until a listener clears it.
            checkTask.set(url, task, -1, listener);

            return true;
        }
    }

    /**
     * Reuses request code 0 and the same intent with FLAG_UPDATE_CURRENT, so each call replaces
     * the previous repeating alarm and at most one check alarm stays registered. RTC does not wake
     * the device, and scheduling errors are swallowed.
     */
    private void scheduleCheckAlarm(long first, long repeat) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.daldato.appupdate.intent.CHECK_UPDATE");
        intent.setPackage(context.getPackageName());
        PendingIntent pi = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            am.setRepeating(AlarmManager.RTC, first, repeat, pi);
        } catch (Exception e) {
            if (ServerConfig.debug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the named file from both download destinations (0 and 5), since the stored file name
     * alone does not say which one was used; a false result from delete is ignored apart from
     * skipping the log line.
     */
    private void deleteObsoleteFile(String obsoleteFileName) {
        File f;
        String obsoleteFileFullPath;
        
        obsoleteFileFullPath = getDownloadDir(context, 0) + obsoleteFileName;
        f = new File(obsoleteFileFullPath);

        if (f.delete() && ServerConfig.debug) {
            Logger.debug("Delete obsoleted file in sdcard:" + f.getAbsolutePath());
        }

        obsoleteFileFullPath = getDownloadDir(context, 5) + obsoleteFileName;
        f = new File(obsoleteFileFullPath);
        if (f.delete() && ServerConfig.debug) {
            Logger.debug("Delete obsoleted file in data:" + f.getAbsolutePath());
        }
    }

    /**
     * Valid means an available update with a URL, a version above both the installed version and
     * the ignored version, and a URL matching Patterns.downloadUrl. Example: with 40 installed and
     * 42 ignored, a server version of 42 is rejected and 43 is accepted.
     */
    private boolean isUpdateValid(UpdateInfo2 updateInfo) {
        boolean valid = false;
        if (updateInfo == null) {
            if (ServerConfig.debug) {
                Logger.debug("No update info returned");
            }
        } else {
            int ignoredVersion = PrefUtil.getInt(context, "pref-ignored-version", 0);
            if (updateInfo.available == false || updateInfo.downloadUrl == null
                    || updateInfo.versionCode <= versionCode
                    || updateInfo.versionCode <= ignoredVersion) {
                if (ServerConfig.debug) {
                    Logger.debug("Download url pref cleared dut to no available update");
                }
            } else {
                if (!Patterns.downloadUrl.matcher(updateInfo.downloadUrl).matches()) {
                    if (ServerConfig.debug) {
                        Logger.debug("Invalid download URL:" + updateInfo.downloadUrl);
                    }
                } else {
                    valid = true;
                }
            }
        }
        return valid;
    }

    @Override
    public void startDownload(int flags) {

        if (ServerConfig.debug) {
            Logger.debug("start download " + flags);
        }
        synchronized (updateLock) {
            boolean manual = ((flags & 2) != 0);
            UpdateInfo2 updateInfo = getUpdateInfo();

            // Manual callers learn that nothing is available; automatic callers return silently.
            if (!isUpdateValid(updateInfo)) {
                if (manual) {
                    sendUiCallback("method-onNoUpdateAvailable");
                }
                return;
            }

            if (!downloadTask.isIdle()) {
                // When a different URL is now offered, the running task is cancelled and this call
                // returns. The cancel reaches DownloadListener.onComplete with status 1, which
                // restarts an automatic download on the new URL.
                if (!updateInfo.downloadUrl.equals(downloadTask.url)) {
                    downloadTask.cancelTask();
                    
                    if (ServerConfig.debug) {
                        Logger.debug("Has new update info");
                    }
                } else if (manual) {
                    if (ServerConfig.debug) {
                        Logger.debug("mDownloadTask move to foreground");
                    }
                    downloadTask.setListenerFlags(flags);
                } else if ((flags & 1) != 0) {
                    if (ServerConfig.debug) {
                        Logger.debug("A Download task is running");
                    }
                }
                return;
            }

            // While a check runs, the info may be about to change. Manual flags are parked and
            // replayed by CheckListener.onComplete after the check; automatic requests are
            // dropped.
            if (!checkTask.isIdle()) {
                if (manual) pendingDownloadFlags = flags;
                
                if (ServerConfig.debug) {
                    Logger.debug("A Check task is running");
                }

                return;
            }

            NetworkInfo netinfo = NetworkUtil.getNetworkInfo(context);
            if (netinfo == null) {
                if (manual) {
                    sendUiCallback("method-onNetworkError");
                    
                    if (ServerConfig.debug) {
                        Logger.debug("Download network failed");
                    }
                }

                return;
            }

            // Constrained (bit 4 clear) is a fresh start; unconstrained is a resume from
            // resumeOrStartRetryDownload.
            boolean constraint = (flags & 4) != 0 ? false : true;
            long delayMillis = 0;
            boolean isWifi = NetworkUtil.isWifi(netinfo);
            int allowedNetworkTypes = 4;

            if (constraint) {
                if (manual) {
                    // Records that the download is manual so a later resume uses flag 6; on a
                    // non-Wi-Fi network the network type becomes -1 instead of 4, and the retry
                    // count is reset so a user request always passes isRetryAllowed.
                    PrefUtil.putBoolean(context, "pref-last-progress-enable", true);

                    allowedNetworkTypes = isWifi ? 4 : -1;

                    PrefUtil.putInt(context, "pref-retry-count", 0);
                } else {
                    PrefUtil.putBoolean(context, "pref-last-progress-enable", false);
                    // Automatic downloads need network type 4 and otherwise stop here without
                    // consuming a retry.
                    if (!NetworkUtil.isNetworkTypeAllowed(4, netinfo)) {
                        return;
                    }
                }
            } else {
                // Resumes wait 5000 ms. A manual resume reuses the network type saved by the last
                // manual start, falling back to 4.
                delayMillis = 5000L;

                if (manual) {
                    allowedNetworkTypes = PrefUtil.getInt(context, "pref-allowed-network-type", 4);

                    if (!NetworkUtil.isNetworkTypeAllowed(allowedNetworkTypes, netinfo)) {
                        return;
                    }
                } else {
                    if (!NetworkUtil.isNetworkTypeAllowed(4, netinfo)) {
                        return;
                    }
                }
            }

            // Checked after every other gate, so requests rejected above never use up the daily
            // budget.
            if (!isRetryAllowed()) {
                if (ServerConfig.debug) {
                    Logger.debug("isRetryDownloadInterval is out");
                }

                return;
            }

            if (manual) {
                // Sent before enqueueing so the UI can show the download as starting.
                sendUiCallback("method-onStartDownload");
            }
            startDownloadTask(updateInfo, flags, allowedNetworkTypes, delayMillis);
        }
    }

    /**
     * Builds the target path and the token-bearing URL, persists resume state and enqueues the
     * download. DownloadListener.onComplete also calls it directly to restart on a new URL,
     * bypassing the gates in startDownload.
     */
    private void startDownloadTask(UpdateInfo2 updateInfo, int flags, int allowedNetworkTypes,
            long delayMillis) {

        String url;
        long fileSize = 0;
        DownloadTask task;
        int destination = 0;

        boolean manual = ((flags & 2) != 0);

        if (ServerConfig.debug) {
            Logger.debug("UpdateManager startDownload flag=" + flags + "\n" +
                    " delay=" + delayMillis + "\n" + " isManual=" + manual + "\n"
                    + " versionCode=" + updateInfo.versionCode + "\n"
                    + " allowedNetworkTypes=" + allowedNetworkTypes + "\n"
                    + " Before performing download, url:" + updateInfo.downloadUrl);
        }

        // A process running as the system uid downloads to destination 5; startInstall applies the
        // same rule so both sides agree on the directory.
        if (android.os.Process.myUid() == android.os.Process.SYSTEM_UID) {
            destination = 5;

            if (ServerConfig.debug) {
                Logger.debug("switch destination to data");
            }
        }

        String sizeString = updateInfo.extras.get("update-file-size");

        // The size is optional server metadata; when it is missing or empty, fileSize stays 0.
        if (!TextUtils.isEmpty(sizeString)) {
            fileSize = Long.valueOf(sizeString);
        }

        String fileName = PrefUtil.getString(context, "pref-filename");
        String absoluteFileName = getDownloadDir(context, destination) + fileName;

        if (ServerConfig.debug) {
            Logger.debug("File name is " + absoluteFileName);
        }

        HashMap<String, String> extraParams = new HashMap<String, String>();
        // The token goes only into the request URL; the slot and preferences keep the bare
        // downloadUrl so URL comparisons elsewhere are not affected by the token.
        String token = TokenUtil.getToken(context);
        extraParams.put("tk", token);
        String query = NetworkUtil.buildQuery(extraParams, "UTF-8");

        url = updateInfo.downloadUrl + "?" + query;

        // Destination is read back by startInstall. The re-download flag stays true until success
        // or a manual cancel, and the last URL lets CheckListener decide whether the stored file
        // is obsolete.
        PrefUtil.putInt(context, "pref-apk-des", destination);
        PrefUtil.putBoolean(context, "pref-need-redownload", true);
        PrefUtil.putString(context, "pref-last-down-url", updateInfo.downloadUrl);

        if (manual) {
            // Saved only for manual starts, and read back by an unconstrained manual resume in
            // startDownload.
            PrefUtil.putInt(context, "pref-allowed-network-type", allowedNetworkTypes);
        }

        DownloadListener listener = new DownloadListener(flags, updateInfo);
        task = downloader.enqueueDelayed(context, 65537, url,
                "Appupdate model", absoluteFileName, fileSize, allowedNetworkTypes,
                listener, manual, delayMillis);
        // Marks the download slot busy with the bare URL, the network types and the listener that
        // will clear it.
        downloadTask.set(updateInfo.downloadUrl, task, allowedNetworkTypes, listener);
    }

    /**
     * Starts at most one install thread at a time and returns false while a previous one is still
     * running. The thread resolves the archive path, validates it with
     * UpdateUtils2.checkInstallable and reports each outcome through sendUiCallback.
     */
    public boolean startInstall() {

        synchronized (installLock) {
            if (UpdateUtils2.isThreadRunning(installThread)) {
                if (ServerConfig.debug) {
                    Logger.debug("A previous install thread interrupted");
                }
                return false;
            }

            installThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    if (ServerConfig.debug) {
                        Logger.debug("Start to check archive");
                    }
                    int destination;

                    if (android.os.Process.myUid() == android.os.Process.SYSTEM_UID) {
                        destination = 5;
                    } else {
                        // Outside the system uid, the destination recorded by startDownloadTask is
                        // used, defaulting to 0.
                        destination = PrefUtil.getInt(context, "pref-apk-des", 0);
                        if (ServerConfig.debug) {
                            Logger.debug("get destionation from pref: " + destination);
                        }
                    }

                    String fileName = PrefUtil.getString(context, "pref-filename");
                    String absoluteFileName = getDownloadDir(context, destination) + fileName;
                    File file = new File(absoluteFileName);
                    if (TextUtils.isEmpty(absoluteFileName) || !file.exists() || !file.isFile()) {
                        sendUiCallback("method-onArchiveNotFound");
                    } else {
                        int retval = UpdateUtils2.checkInstallable(context, file.getAbsolutePath());
                        // Result 0 means installable and 2 means the archive is not newer; every
                        // other value is reported as an invalid archive.
                        if (retval == 0) {
                            if (ServerConfig.debug) {
                                Logger.debug("About to install");
                            }
                            sendUiCallback("method-onStartToInstall");
                            installApk(file);
                        } else if (retval == 2) {
                            if (ServerConfig.debug) {
                                Logger.debug("Version too old");
                            }
                            sendUiCallback("method-onVersionOld");
                        } else {
                            if (ServerConfig.debug) {
                                Logger.debug("Invalid archive");
                            }
                            sendUiCallback("method-onInvalidArchive");
                        }
                    }

                    // Clearing under the same lock lets the next startInstall see that no install
                    // is running.
                    synchronized (installLock) {
                        installThread = null;
                    }
                }
            }, "InstallThread-" + (++threadCounter));

            installThread.start();
            return true;
        }
    }

    @Override
    public void cancelUpdateCheck() {
        synchronized (updateLock) {
            // Only a check whose listener flag is exactly 2, the manual check, is cancelled;
            // background checks keep running.
            if (checkTask.getFlags() == 2) {
                checkTask.cancelTask();
                if (ServerConfig.debug) {
                    Logger.debug("Cancel update check");
                }
            }
        }
    }

    @Override
    public void cancelDownload() {
        synchronized (updateLock) {
            // Only downloads carrying the manual bit are cancelled. Resetting both preferences
            // stops resumeOrStartRetryDownload from restarting the download on the next network
            // change.
            if ((downloadTask.getFlags() & 2) != 0) {
                downloadTask.cancelTask();
                if (ServerConfig.debug) {
                    Logger.debug("Cancel update download");
                }
                
                PrefUtil.putBoolean(context, "pref-need-redownload", false);
                PrefUtil.putBoolean(context, "pref-last-progress-enable", false);
            }
        }
    }

    private void installApk(File file) {
        if (ServerConfig.debug) {
            Logger.debug("Installing via intent, file: " + file.getAbsolutePath());
        }
        Installer.install(context, file, context.getPackageName(), null, false);
    }

    /**
     * True when the stored ignore time lies within the last noCheckDelay milliseconds, meaning at
     * or before now and later than now minus the delay. Example with the default of 172800000 ms
     * (two days): an update ignored 10 hours ago blocks automatic checks. Without stored info or
     * extras, it returns false.
     */
    private boolean isWithinNoCheckDelay() {
        boolean shouldNotCheck = false;

        UpdateInfo2 updateInfo = getUpdateInfo();
        if (updateInfo != null && updateInfo.extras != null) {
            long noCheckDelay;
            try {
                // A missing key passes null to Long.valueOf, which throws, so absent and malformed
                // values both fall back to the default.
                noCheckDelay = Long.valueOf(updateInfo.extras.get("udpate-no-check-delay"));
            } catch (Exception e) {
                if (ServerConfig.debug) {
                    Logger.debug("no_check_delay parse failed, use default", e);
                }
                noCheckDelay = 172800000L;
            }

            long now = System.currentTimeMillis();
            long ignoreTime = PrefUtil.getLong(context, "pref-ignore-update-time", 0L);

            if (ServerConfig.debug) {
                Logger.debug("NoCheckInterval via updateInfo, interval=" + noCheckDelay
                        + " ignoreTime=" + ignoreTime + " currentTime=" + now);
            }

            if (noCheckDelay + ignoreTime > now && ignoreTime <= now) {
                shouldNotCheck = true;
            }

        }

        return shouldNotCheck;
    }

    private boolean isEarlyMorning() {

        // Local hours 0 through 7 count as early morning, so automatic checks are skipped until
        // 08:00.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) <= 7;
    }

    /**
     * Stores the current host version code whenever it differs from the stored one. "up" is sent
     * only when an earlier version had been recorded (at least 0) and UpdateUtils2.getSignature
     * returns a non-empty string equal to the package name.
     */
    private void checkHostVersionChange() {
        int lastHostVersion = PrefUtil.getInt(context, "pref_my_appupdate_host_version", -1);
        int currentHostVersion = UpdateUtils2.getVersionCode(context);
        if (lastHostVersion != currentHostVersion) {
            PrefUtil.putInt(context, "pref_my_appupdate_host_version", currentHostVersion);
            if (lastHostVersion >= 0) {
                String signature = UpdateUtils2.getSignature(context);
                if (!TextUtils.isEmpty(signature) && context.getPackageName().equals(signature)) {
                    notifyUpdate("up");
                }
            }
        }
    }

    /**
     * Every UI callback shares one action; receivers tell them apart by "extra-method".
     */
    private void sendUiCallback(String method) {
        Bundle extras = new Bundle();
        extras.putString("extra-method", method);
        sendUpdateBroadcast("com.daldato.appupdate.intent.UPDATE_UICMD_CALLBACK", extras);
    }

    private void broadcastUpdateAvailable(UpdateInfo2 updateInfo) {

        Bundle extras = new Bundle();
        extras.putString("new-vn", updateInfo.versionName);
        extras.putInt("new_vc", updateInfo.versionCode);
        extras.putString("update-dspt", updateInfo.description);
        extras.putInt("update-pri", updateInfo.priority);
        extras.putString("update-file-size", updateInfo.extras.get("update-file-size"));

        // All server extras are also copied as strings into a nested "update-extras" bundle.
        if (updateInfo.extras != null) {
            Bundle bundle = new Bundle();
            Iterator<String> it = updateInfo.extras.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                bundle.putString(key, updateInfo.extras.get(key));
            }
            extras.putBundle("update-extras", bundle);
        }
        
        sendUpdateBroadcast(UpdateActions.ACTION_AVAILABLE, extras);
    }

    private void sendUpdateBroadcast(String intent_action, Bundle extras) {
        Intent intent = new Intent(intent_action);
        intent.setPackage(context.getPackageName());
        intent.putExtras(extras);
        // Limited to this package, and only receivers holding the package's UPDATE permission get
        // it.
        context.sendBroadcast(intent, context.getPackageName() + ".permission.UPDATE");
    }

    /**
     * Bound to the UpdateInfo2 the download was started with, which may differ from the latest
     * stored info by the time onComplete runs.
     */
    class DownloadListener extends TaskListener {

        private UpdateInfo2 updateInfo;

        // filter frequency
        private long lastProgressTime = 0;

        private DownloadListener(int flags, UpdateInfo2 updateInfo) {
            super(flags);
            this.updateInfo = updateInfo;
        }

        @Override
        public void onStart(Context cxt, DownloadInfo info, long startingPoint) {

            if (ServerConfig.debug) {
                Logger.debug("onTaskStart");
            }
            // flags can change after the task starts through TaskSlot.setListenerFlags, so a
            // background download taken over manually broadcasts from that point on.
            if ((flags & 2) != 0) {
                Intent intent = new Intent(UpdateActions.ACTION_PROGRESS);
                intent.setPackage(cxt.getPackageName());
                intent.putExtra("extra-method", "method-start");
                intent.putExtra("extra-filename",
                        info.file != null ? info.file.getAbsolutePath() : null);
                intent.putExtra("extra-bytesSoFar", startingPoint);
                intent.putExtra("extra-file-size", info.fileSize);
                cxt.sendBroadcast(intent, cxt.getPackageName() + ".permission.UPDATE");
            }
        }

        @Override
        public void onProgress(Context cxt, DownloadInfo info, long progress) {

            if ((flags & 2) != 0) {
                long timeNow = System.currentTimeMillis();

                // Publishes at most one event per 100 ms, and the second clause resumes publishing
                // if the clock moves backwards. Example: after a publish at 1000, an event at 1050
                // is skipped and one at 1101 is sent.
                if (lastProgressTime + 100L < timeNow
                        || lastProgressTime > timeNow) {

                    if (ServerConfig.debug) {
                        Logger.debug("onUpdateProgress Publishing progress, bytes:" + progress);
                    }
                    Intent intent = new Intent(UpdateActions.ACTION_PROGRESS);
                    intent.setPackage(cxt.getPackageName());
                    intent.putExtra("extra-method", "method-progress");
                    intent.putExtra("extra-bytesSoFar", progress);
                    intent.putExtra("extra-file-size", info.fileSize);
                    cxt.sendBroadcast(intent, cxt.getPackageName() + ".permission.UPDATE");
                    lastProgressTime = timeNow;
                }
            }
        }

        @Override
        public void onComplete(Context cxt, DownloadInfo info, byte[] response) {
            // Takes updateLock so the slot and preference changes cannot interleave with
            // startCheck or startDownload.
            synchronized (updateLock) {

                int returnStatus = UpdateUtils2.checkDownloadedFile(info, info.statusCode,
                        updateInfo.md5);

                boolean success = false;
                // A return of -1 from checkDownloadedFile is the only success value; the file is
                // checked against the expected md5.
                if (-1 == returnStatus) {
                    success = true;
                }

                boolean manual = ((flags & 2) != 0);
                if (ServerConfig.debug) {
                    Logger.debug("onTaskEnd download " + (success ? "success" : "failed") +
                            " \nreturnStatus=" + returnStatus +
                            " \nisManual=" + manual +
                            " \nupdateInfo.downloadURL=" + updateInfo.downloadUrl);
                }

                UpdateInfo2 latestUpdateInfo = getUpdateInfo();
                if (success) {
                    // Archive metadata is kept so later UI can describe the downloaded package,
                    // and both retry flags are cleared.
                    PrefUtil.putString(cxt, "pref-archive-dspt", updateInfo.description);
                    PrefUtil.putString(cxt, "pref-archive-extra",
                            serializeExtras(updateInfo.extras));
                    PrefUtil.putInt(cxt, "pref-archive-pri", updateInfo.priority);
                    PrefUtil.putLong(cxt, "pref-archive-time", System.currentTimeMillis());
                    PrefUtil.putBoolean(cxt, "pref-need-redownload", false);
                    PrefUtil.putBoolean(cxt, "pref-last-progress-enable", false);
                } else {
                    if (returnStatus == 1) {
                        if (ServerConfig.debug) {
                            Logger.debug("return status is Canceled");
                        }
                        // A cancel caused by a newer valid URL deletes the old file. For automatic
                        // downloads it restarts right away with the slot's current flags, the
                        // network type recorded in DownloadInfo and no delay.
                        if (isUpdateValid(latestUpdateInfo) &&
                                !latestUpdateInfo.downloadUrl.equals(downloadTask.url)) {
                            String fileName = PrefUtil.getString(context, "pref-filename");
                            deleteObsoleteFile(fileName);
                            if (!manual) {
                                if (ServerConfig.debug) {
                                    Logger.debug("restart real download");
                                }
                                int nextFlags = downloadTask.getFlags();
                                // The slot is cleared before startDownloadTask refills it, and the
                                // return below skips the final clear so the new task's slot entry
                                // is not wiped.
                                downloadTask.clear();
                                startDownloadTask(latestUpdateInfo, nextFlags, info.networkType, 0);
                                return;
                            }
                        }
                    } else {
                        // Status 2 asks for a re-download; the manual flag decides whether
                        // resumeOrStartRetryDownload later uses flag 6 or 5.
                        boolean needReDown = returnStatus == 2;
                        PrefUtil.putBoolean(cxt, "pref-need-redownload", needReDown);
                        PrefUtil.putBoolean(cxt, "pref-last-progress-enable", manual);
                        if (ServerConfig.debug) {
                            Logger.debug("needReDownload=" + needReDown + " isManual=" + manual);
                        }
                    }
                }

                if (manual) {
                    // Manual downloads always get a completion event on the progress action with
                    // the result code; automatic ones only announce success on ACTION_COMPLETE.
                    Intent intent = new Intent(UpdateActions.ACTION_PROGRESS);
                    intent.setPackage(cxt.getPackageName());
                    intent.putExtra("extra-method", "method-complete");
                    intent.putExtra("extra-filename",
                            info.file != null ? info.file.getAbsolutePath() : null);
                    intent.putExtra("extra_success", success);
                    intent.putExtra("extra-retry-after", 0);
                    intent.putExtra("extra-new-uri", info.redirectUrl);
                    intent.putExtra("extra-result", returnStatus);
                    cxt.sendBroadcast(intent, cxt.getPackageName() + ".permission.UPDATE");
                } else {
                    if (success) {
                        Intent intent = new Intent(UpdateActions.ACTION_COMPLETE);
                        intent.setPackage(cxt.getPackageName());
                        intent.putExtra("extra-filename",
                                info.file != null ? info.file.getAbsolutePath() : null);
                        cxt.sendBroadcast(intent, cxt.getPackageName() + ".permission.UPDATE");
                    }
                }

                // Frees the slot so the next startDownload does not see a task as running.
                downloadTask.clear();

                if (ServerConfig.debug) {
                    Logger.debug("Update download onTaskEnd");
                }
            }
        }
    }

    /**
     * Handles the update-info response: it parses or reuses info, persists it and chooses between
     * silent download, a replayed manual download, cancelling a stale download or announcing the
     * update.
     */
    class CheckListener extends TaskListener {

        private CheckListener(int flags) {
            super(flags);
        }

        @Override
        public void onStart(Context context, DownloadInfo info, long progress) {
            if (ServerConfig.debug) {
                Logger.debug("UpdateInfoCheckProgressListener onTaskStart");
            }
        }

        @Override
        public void onProgress(Context context, DownloadInfo info, long progress) {
            if (ServerConfig.debug) {
                Logger.debug("UpdateInfoCheckProgressListener onUpdateProgress");
            }
        }

        @Override
        @TargetApi(19)
        public void onComplete(Context cxt, DownloadInfo info, byte[] response) {
            if (ServerConfig.debug) {
                Logger.debug("Update Info Check onTaskEnd info=" + info.toString());
            }
            synchronized (updateLock) {
                // The slot is cleared for every flag. A network-change check that fails falls
                // back to resuming any pending download.
                if (response == null || (304 != info.statusCode && 200 != info.statusCode)) {
                    checkTask.clear();
                    if (flags == 2) {
                        sendUiCallback("method-onNetworkError");
                        checkTask.clear();
                    } else if (flags == 3) {
                        checkTask.clear();
                        resumeOrStartRetryDownload();
                    }

                    return;
                }

                // 获取最新UpdateInfo
                UpdateInfo2 updateInfo = null;
                // 200 carries fresh info in the body; 304 means the server reports no change, so
                // the stored info is reused.
                if (200 == info.statusCode) {
                    //解析最新的updateinfo
                    String responseStr = new String(response, Charset.forName("UTF-8"));

                    if (ServerConfig.debug) {
                        Logger.debug("response=" + responseStr);
                    }
                    updateInfo = UpdateUtils2.parseUpdateInfo(responseStr);
                } else {
                    updateInfo = getUpdateInfo();
                }

                boolean valid = isUpdateValid(updateInfo);
                if (!valid) {
                    if (flags == 2) {
                        sendUiCallback("method-onNoUpdate");
                    }
                    
                    if (304 == info.statusCode) {
                        // Stored info that is no longer valid is erased on 304 so later steps stop
                        // acting on it.
                        PrefUtil.putString(context, "pref-update-info", null);
                    }
                    checkTask.clear();
                    
                    return;
                }
                
                //成功获取更新信息 
                long now = System.currentTimeMillis();

                //记录最后更新时间
                PrefUtil.putLong(context, "pref-last-check", now);

                //是否删除低版本下载文件
                String targetFile = PrefUtil.getString(context, "pref-filename");
                // Only fresh 200 info is persisted, with localPath pointing at destination 0.
                if (200 == info.statusCode) {
                    updateInfo.localPath = getDownloadDir(context, 0) + targetFile;
                    PrefUtil.putString(context, "pref-update-info", UpdateUtils2.toJson(updateInfo));
                } 
                
                // 检查最后下载的url是否和最新的更新包地址一致，不一致才删除文件
                String lastDownUrl = PrefUtil.getString(context, "pref-last-down-url");
                // A different URL while no download runs makes the stored file obsolete; the
                // re-download flag and retry count are reset so the new version starts with a full
                // daily budget.
                if (!updateInfo.downloadUrl.equals(lastDownUrl) && downloadTask.isIdle()) {
                    deleteObsoleteFile(targetFile);
                    PrefUtil.putBoolean(context, "pref-need-redownload", false);
                    PrefUtil.putInt(context, "pref-retry-count", 0);
                }
                
                // 如果不是用户手动检测且priority==3，发起静默下载任务
                if (flags != 2
                        && updateInfo.priority == 3) {

                    if (ServerConfig.debug) {
                        Logger.debug("update info need download silent");
                    }
                    // The check slot is cleared first because startDownload returns early while a
                    // check is still busy.
                    checkTask.clear();
                    startDownload(1);
                } else if (pendingDownloadFlags > 0) {
                    if (ServerConfig.debug) {
                        Logger.debug("manual download need resume");
                    }
                    // Same ordering reason; the parked manual flags are replayed once and then
                    // reset.
                    checkTask.clear();
                    startDownload(pendingDownloadFlags);
                    pendingDownloadFlags = 0;
                } else {
                    // 非手动下载且下载地址已变化时取消当前下载
                    if ((downloadTask.getFlags() & 2) == 0
                            && !updateInfo.downloadUrl.equals(downloadTask.url)) {
                        if (ServerConfig.debug) {
                            Logger.debug("cancel download task");
                        }
                        // The cancel reaches DownloadListener.onComplete, which restarts an
                        // automatic download on the new URL.
                        downloadTask.cancelTask();
                    }

                    // 手动检测无论下载地址是否更新都需要显示检测到新版本
                    if (flags == 2) {
                        // A manual check reports availability even when the URL did not change.
                        sendUiCallback("method-onUpdateAvailable");
                        checkTask.clear();
                    } else if (flags == 3 || flags == 1) {
                        if (ServerConfig.debug) {
                            Logger.debug("NetworkChange/Alarm checkUpdateInfo success");
                        }

                        // Cleared before resuming, since resumeOrStartRetryDownload calls
                        // startDownload, which needs an idle check slot.
                        checkTask.clear();
                        resumeOrStartRetryDownload();

                        // 当前手动下载在进行，停止后续处理
                        if (!downloadTask.isIdle()
                                && (downloadTask.getFlags() & 2) != 0) {
                            if (ServerConfig.debug) {
                                Logger.debug("cancel this check result ,because manual download task is running");
                            }
                        } else if (updateInfo.priority != 0 || !isBroadcastEnabled()) {
                            if (ServerConfig.debug) {
                                Logger.debug("Update available broadcast sent");
                            }

                            // Reached only when no manual download is running and either the
                            // priority is non-zero or isBroadcastEnabled() returns false.
                            broadcastUpdateAvailable(updateInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Flags are mutable so a running task can be re-targeted, for example from background to
     * manual, without being restarted.
     */
    abstract class TaskListener implements DownloadCallback {
        protected int flags;

        TaskListener(int flags) {
            this.flags = flags;
        }

        void setFlags(int flags) {
            this.flags = flags;
        }
    }

    /**
     * Holds at most one in-flight task. Busy means task is non-null; clear keeps networkTypes, and
     * getFlags reports 0 when no listener is attached.
     */
    class TaskSlot {
        String url;
        DownloadTask task;
        int networkTypes;
        TaskListener listener;

        void set(String url, DownloadTask task, int networkTypes,
                TaskListener listener) {
            this.url = url;
            this.task = task;
            this.networkTypes = networkTypes;
            this.listener = listener;
        }

        void clear() {
            this.url = null;
            this.task = null;
            this.listener = null;
        }

        boolean isIdle() {
            return task == null;
        }

        /**
         * Cancelling leaves the slot filled; the listener clears it when its completion arrives.
         */
        void cancelTask() {
            if (null != task)
                task.cancel();
        }

        int getFlags() {
            return listener != null ? listener.flags : 0;
        }

        void setListenerFlags(int flags) {
            if (listener != null) {
                listener.setFlags(flags);
            }
        }
    }

    /**
     * Guards installThread and threadCounter.
     */
    private final Object installLock = new Object();

    private Thread installThread;

    /**
     * The running app's own version code, 0 until the constructor reads it.
     */
    private int versionCode;

    private boolean silentDownloadAllowed = true;

    /**
     * Guards checkTask, downloadTask, pendingDownloadFlags and the preference read-modify-write
     * sequences around them.
     */
    private final Object updateLock = new Object();
    private TaskSlot checkTask = new TaskSlot();
    private TaskSlot downloadTask = new TaskSlot();
    /**
     * Flags of a manual download parked while a check runs; 0 means nothing is pending.
     */
    private int pendingDownloadFlags = 0;
}
