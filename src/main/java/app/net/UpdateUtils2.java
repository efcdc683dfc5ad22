/*
 * Static helpers for a self-update flow: parsing and writing the update descriptor JSON, checking
 * a downloaded package file against it, and mapping download status codes to result codes.
 * checkInstallable reads the current UpdateInfo2 from UpdateManager and compares the file's MD5
 * and archive package and version with the installed app. checkDownloadedFile first maps the
 * status through convertDownloadStatus, then verifies the MD5. parseUpdateInfo and toJson use the
 * same short JSON keys. The installed version code, last update time and signature are cached in
 * static fields on first call and returned afterwards without re-reading.
 */
package app.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
class UpdateUtils2 {

    private static Integer cachedVersionCode = null;
    /**
     * A failed lookup stores -1L, which is non-null, so the lookup is not retried.
     */
    private static Long cachedLastUpdateTime = null;
    /**
     * If Installer returns null, the next getSignature call queries it again.
     */
    private static String cachedSignature = null;

    /**
     * 检查下载文件是否可以安装
     */
    static int checkInstallable(Context ctx, String target) {
        // Result codes: 0 installable; 1 for a missing path or file, no update info, an unreadable
        // archive or an unknown installed version; 2 when the archive is not newer; 3 when its
        // package differs; 4 on MD5 mismatch.
        if (TextUtils.isEmpty(target)) {
            return 1;
        }

        File file = new File(target);
        if (!file.exists() || !file.isFile()) {
            return 1;
        }

        PackageManager pm = ctx.getPackageManager();
        UpdateInfo2 updateInfo = UpdateManager.getInstance(ctx).getUpdateInfo();
        if (updateInfo == null) {
            return 1;
        }

        // 检查包名
        String pkgName = ctx.getPackageName();
        // Falls back to the running app's package when the descriptor names none, so the package
        // and version checks below still run.
        String serverPkgName = pkgName;
        if (!TextUtils.isEmpty(updateInfo.packageName)) {
            serverPkgName = updateInfo.packageName;
        }
        // 检查MD5SUM
        String md5 = getFileMd5(target);
        if (TextUtils.isEmpty(md5) || !md5.equals(updateInfo.md5)) {
            return 4;
        }
        // 检查是否可安装
        PackageInfo pi = pm.getPackageArchiveInfo(target, PackageManager.GET_CONFIGURATIONS);
        if (pi == null) {
            return 1;
        }
        // Only an update aimed at this app compares package name and version; an update for
        // another package returns 0 once its MD5 matches and the archive parses.
        if (pkgName.equals(serverPkgName)) {
            // server package same with current
            if (!pkgName.equals(pi.packageName)) {
                return 3;
            }
            int installedVersionCode = UpdateUtils2.getVersionCode(ctx);
            if (installedVersionCode < 0) {
                return 1;
            }
            // Example: installed 12 with archive 12 gives 2; archive 13 falls through to 0.
            if (installedVersionCode >= pi.versionCode) {
                return 2;
            }
        }

        return 0;
    }

    private static String getFileMd5(String file) {
        if (TextUtils.isEmpty(file)) {
            return null;
        }

        return Md5Util.computeMd5(file);
    }

    /**
     *  Check if str matches pattern
     */
    static boolean matchesPattern(final String str) {
        // Null or empty input is rejected before the matcher runs; matches() requires the whole
        // string to fit the pattern, not just a substring.
        if (str == null || str.length() == 0) {
            return false;
        }

        Matcher ma = Patterns.pattern.matcher(str);
        return ma.matches();

    }

    static boolean isThreadRunning(Thread thread) {
        if (thread == null) {
            return false;
        }

        if (Thread.State.TERMINATED.equals(thread.getState())) {
            return false;
        }

        // Any state between start() and termination, including blocked and waiting, counts as
        // running.
        if (Thread.State.NEW.equals(thread.getState())) {
            return false;
        }

        return true;
    }

    static int getVersionCode(Context ctx) {
        if (cachedVersionCode == null) {
            cachedVersionCode = Installer.getInstalledVersionCode(ctx);
        }

        return cachedVersionCode;
    }

    static long getLastUpdateTime(Context ctx) {
        if (cachedLastUpdateTime == null) {
            PackageManager pm = ctx.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(
                        ctx.getPackageName(), 0);
                cachedLastUpdateTime = pi.lastUpdateTime;
            } catch (Throwable e) {
                cachedLastUpdateTime = -1L;
            }
        }

        return cachedLastUpdateTime;
    }

    static String getSignature(Context ctx) {
        if (cachedSignature == null) {
            cachedSignature = Installer.getInstalledSignature(ctx, ctx.getPackageName());
        }

        return cachedSignature;
    }

    static UpdateInfo2 parseUpdateInfo(String json) {
        // Returns null for empty input or malformed JSON, and a non-null object with available
        // false when the server reports no update or omits vc, vn or url.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        UpdateInfo2 ui = new UpdateInfo2();
        try {
            JSONObject jo = new JSONObject(json);
            // Check if update is available
            if (!jo.optBoolean("ava", false)) {
                return ui;
            }
            ui.available = true;

            // Version code and version name
            int vc = jo.optInt("vc", -1);
            String vn = jo.optString("vn");
            String url = jo.optString("url");
            // A zero or negative vc, or an empty vn or url, turns the result back to unavailable
            // before any other field is set.
            if (vc <= 0 || TextUtils.isEmpty(vn) || TextUtils.isEmpty(url)) {
                ui.available = false;
                return ui;
            }

            ui.versionCode = vc;
            ui.versionName = vn;
            ui.downloadUrl = url;
            ui.description = jo.optString("dspt");
            ui.md5 = jo.optString("md5");
            ui.packageName = jo.optString("pkg");
            ui.installType = jo.optInt("install", 0);
            ui.localPath = jo.optString("fp", "");

            int p = jo.optInt("prt", 0);
            // Priority is capped at 3, so prt 5 becomes 3; negative values pass through unchanged.
            if (p > 3) {
                if (ServerConfig.debug) {
                    Logger.debug("Illegal priority:" + p);
                }
                p = 3;
            }
            ui.priority = p;

            long ts = jo.optLong("ts", 0L);
            // Negative timestamps are clamped to 0.
            if (ts < 0L) {
                ts = 0L;
            }
            ui.timestamp = ts;

            String markets = jo.optString("markets");
            if (!TextUtils.isEmpty(markets)) {
                // split keeps empty entries between commas, so "a,,b" adds an empty market, but
                // trailing empty entries are dropped.
                String[] parts = markets.split(",");
                for (String market : parts) {
                    ui.markets.add(market);
                }
            }

            JSONObject raw = jo.optJSONObject("extras");
            if (raw != null) {
                Iterator<String> it = raw.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Any JSONException here discards the whole result, returning null, not just
                    // this entry.
                    String value = raw.getString(key);
                    ui.extras.put(key, value);
                }
            } else {
                // With no extras object, size and nocheck_delay are copied into a fresh map, with
                // the delay defaulting to 172800000; readers must look up these exact key strings.
                long size = jo.optLong("size", 0L);
                long delay = jo.optLong("nocheck_delay", 172800000L);
                ui.extras = new HashMap<String, String>();
                ui.extras.put("update-file-size", String.valueOf(size));
                ui.extras.put("udpate-no-check-delay", String.valueOf(delay));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers must therefore tell a null (bad JSON) apart from an object whose available
            // is false.
            ui = null;
        }

        return ui;
    }

    static String toJson(UpdateInfo2 ui){
        JSONObject jo = new JSONObject();
        String json = null;
        try {
            // Only an available descriptor with a positive versionCode and non-null versionName
            // and downloadUrl is written in full; anything else becomes {"ava":false}.
            if (ui.available && ui.versionCode > 0 && ui.versionName != null && ui.downloadUrl != null) {
                jo.put("ava", ui.available);
                jo.put("vc", ui.versionCode);
                jo.put("vn", ui.versionName);
                jo.put("url", ui.downloadUrl);
                // put with a null value leaves the key out, which parseUpdateInfo reads back as an
                // empty string through optString.
                jo.put("dspt", ui.description);
                jo.put("md5", ui.md5);
                jo.put("pkg", ui.packageName);
                jo.put("prt", ui.priority);
                jo.put("ts", ui.timestamp);
                jo.put("install", ui.installType);
                jo.put("fp", ui.localPath);

                // Joins markets with commas and no trailing separator: [a, b, c] becomes "a,b,c".
                int sz = ui.markets.size();
                if (sz > 0) {
                    StringBuilder sb = new StringBuilder(128);
                    int i = 0;
                    while (i < sz - 1) {
                        String m = ui.markets.get(i);
                        sb.append(m);
                        sb.append(",");
                        i++;
                    }
                    sb.append(ui.markets.get(sz - 1));
                    jo.put("markets", sb.toString());
                }

                // extras is always written as an object, so reading it back takes the extras
                // branch of parseUpdateInfo instead of rebuilding the size and delay entries.
                JSONObject raw = new JSONObject(ui.extras);
                jo.put("extras", raw);
            } else {
                jo.put("ava", false);
            }
            json = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }

        return json;
    }

    static int checkDownloadedFile(DownloadInfo downloadInfo, int status, String md5) {
        // Every status except 200 maps to a value other than -1 and is returned at once; for
        // example 492 returns 4. Only -1, a finished download, goes on to file checks.
        int reason = UpdateUtils2.convertDownloadStatus(status);
        if (-1 != reason) {
            if (ServerConfig.debug) {
                Logger.debug("Download file is failed!");
            }
            return reason;
        }

        // A finished download with no file reports 4, the same code as an MD5 mismatch.
        if (downloadInfo.file == null) {
            if (ServerConfig.debug) {
                Logger.debug("Download file does not exist!");
            }
            return 4;
        }

        // 检查MD5SUM
        if (!TextUtils.isEmpty(md5)) {
            String current = Md5Util.computeMd5(downloadInfo.file.getAbsolutePath());
            if (!md5.equals(current)) {
                if (ServerConfig.debug) {
                    Logger.debug("MD5SUM is not same, delete file, expect:" + md5 + ", got:" + current);
                }
                // A mismatched file is deleted before returning 4; the result of delete() is not
                // checked.
                downloadInfo.file.delete();
                return 4;
            } else {
                if (ServerConfig.debug) {
                    Logger.debug("MD5SUM is same");
                }
                return -1;
            }
        } else {
            if (ServerConfig.debug) {
                Logger.debug("Target md5sum not specified");
            }
            return -1;
        }
    }

    static int convertDownloadStatus(int status) {
        // Statuses not named in any case keep this 0; 200 is the only one mapped to -1, and the
        // others collapse into codes 1, 2 and 4 to 9.
        int result = 0;

        if (ServerConfig.debug) {
            Logger.debug("Converting download status, status:" + status);
        }
        switch (status) {
        case 193:
        case 600:
            result = 1;
            break;

        case 194:
        case 195:
        case 497:
            result = 2;
            break;

        case 197:
            result = 9;
            break;

        case 200:
            result = -1;
            break;

        case 492:
            result = 4;
            break;

        case 493:
        case 494:
        case 495:
        case 503:
            result = 7;
            break;

        case 498:
            result = 6;
            break;

        case 499:
            result = 5;
            break;

        case 500:
            result = 8;
            break;
        }

        return result;
    }
}
