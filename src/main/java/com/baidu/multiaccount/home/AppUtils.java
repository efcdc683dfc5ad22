/*
 * Static helpers and process-wide state for apps handled through MASDKHelper, used by the home
 * screen. sPackageDataMap caches one PackageAppData per package; getVAppData, getOrAddApp and
 * upgradeApp fill it, and removeVirtualApp clears entries. sPackageNames holds the names last read
 * by getVirtualApps and filters them out of getOtherAppData. Separate sets track installing
 * packages (with a list position), upgrading packages and uninstalling packages, each locked on
 * its own monitor, and the adapter reads them to show loading state. Other helpers build the
 * selectable app lists, create or remove launcher shortcuts by broadcast, compute storage left
 * after pending installs, and report events.
 */
package com.baidu.multiaccount.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.engine.stub.StubShortcutActivity;
import com.baidu.multiaccount.home.models.AppInfo;
import com.baidu.multiaccount.home.models.PackageAppData;
import com.baidu.multiaccount.transfiguration.TransAppInfo;
import com.baidu.multiaccount.transfiguration.TransfigurationHelper;
import com.baidu.multiaccount.utils.ImageHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import app.net.AppContextHolder;
import app.net.BitmapUtils;
import app.net.EventReporter2;
import ma.core.PackageQueryUtils;
import ma.core.StorageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    private static final String TAG = "AppUtils";
    private static final boolean DEBUG = false;

    public static final int OUTER_UNINSTALLED = 0;
    public static final int IS_UPGRADING = 1;
    public static final int INNER_UPGRADE = 2;
    public static final int OUTER_UPGRADE = 3;
    public static final int OUTER_SDCARD = 4;

    /**
     * Parallel to DESCRIPTIONS: the entry at index i is described by DESCRIPTIONS[i], so both
     * arrays must keep the same order and length (13 each).
     */
    public static final String[] PACKAGE_NAMES = {
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.tencent.qqlite",
            "com.sina.weibo",
            "com.eg.android.AlipayGphone",
            "com.ifreetalk.ftalk",
            "com.jifen.qukan",
            "com.immomo.momo",
            "com.smile.gifmaker",
            "com.baidu.tieba",
            "com.ztgame.bob",
            "com.taobao.taobao",
            "com.tencent.tmgp.sgame"
    };
    /**
     * Holds the first three entries of PACKAGE_NAMES.
     */
    public static final String[] PACKAGE_NAMES_WEIXIN_QQ = {
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.tencent.qqlite",
    };

    public static final int[] DESCRIPTIONS = {
            R.string.desc_wechat,
            R.string.desc_qq,
            R.string.desc_qq_lite,
            R.string.desc_weibo,
            R.string.desc_zfb,
            R.string.desc_paipai,
            R.string.desc_qutoutiao,
            R.string.desc_momo,
            R.string.desc_kuaishou,
            R.string.desc_tieba,
            R.string.desc_qiuqiu,
            R.string.desc_taobao,
            R.string.desc_wzry,
    };

    /**
     * A package is in this map from the start of its install until it is removed;
     * isAppInstallingApp uses the key to show the loading mask, and the value is the list position
     * given by the caller.
     */
    private static Map<String, Integer> sInstallingPkgPos = new HashMap<String, Integer>();
    private static Set<String> sAppUpgradingSet = new HashSet<String>();
    private static Set<String> sUninstallPkg = new HashSet<String>();

    /**
     * Locked on itself in getOrAddApp, upgradeApp and removeVirtualApp, so installs and uninstalls
     * run one at a time.
     */
    private static final Map<String, PackageAppData> sPackageDataMap
            = new HashMap<String, PackageAppData>();
    /**
     * Refreshed only when getVirtualApps runs, so getOtherAppData filters against the names from
     * the last refresh.
     */
    private static final Set<String> sPackageNames = new HashSet<String>();
    public static final String ACTION_EXTRA_PACKAGENAME = "extra_packagename";
    public static final int POSITION_NONE = -1;
    public static final String ACTION_EXTRA_POSITION = "extra_postion";

    /**
     * 1024 * 1024 * 500 = 524,288,000 bytes, which still fits in an int before widening to long.
     */
    public static final long MINI_SPACE_SIZE = 1024 * 1024 * 500;

    /**
     * The group tag that getOtherAppData places after every other group, whatever its natural sort
     * order.
     */
    public static final String LAST_INDEX_TAG = "#";

    public static final String UPGRADE = "upgrade";

    /**
     * 创建app的快捷方式
     *
     * @param packageName 应用包名
     */
    public static void createShortcut(Context context, String packageName) {
        // Always uses user id 0 and passes LoadingActivity's class name along with the shortcut
        // intent.
        createOrRemoveShortcut(context, packageName, 0, true, LoadingActivity.class.getName());
    }

    /**
     * 移除app的快捷方式
     *
     * @param packageName 应用包名
     */
    public static void removeShortcut(Context context, String packageName) {
        createOrRemoveShortcut(context, packageName, 0, false, LoadingActivity.class.getName());
    }

    /**
     * 创建或移除快捷方式，内部使用
     *
     * @param userId        虚拟用户id
     * @param createFlag    true-创建 false-移除
     * @param componentName 随快捷方式Intent传递的类名
     * @return true-成功 false-失败
     */
    private static boolean createOrRemoveShortcut(Context context, String packageName,
                                                  int userId, boolean createFlag, String
                                                          componentName) {
        // Works only for packages already installed through MASDKHelper; it returns false before
        // building anything otherwise.
        if (!MASDKHelper.isAppInstalled(packageName)) {
            return false;
        }

        // 获取应用信息
        ApplicationInfo appInfo = MASDKHelper.getApplicationInfo(packageName, userId);
        if (appInfo == null) {
            return false;
        }

        // Intent：获取应用入口Activity
        Intent launchIntent = MASDKHelper.getLaunchIntent(context, packageName, userId);
        if (launchIntent == null) {
            return false;
        }

        // 获取是否换了名称、图标
        String name = null;
        String previousJsonInfo = TransfigurationHelper.getAppInfo(context, packageName);
        Bitmap bitmap = null;
        if (previousJsonInfo != null) {
            TransAppInfo transAppInfo
                    = TransfigurationHelper.jsonStringToTransInfo(previousJsonInfo);
            if (transAppInfo != null) {
                bitmap = transAppInfo.optIcon(context);
                name = transAppInfo.getNewName();
                // An empty new name counts as no rename, so the original label is used instead.
                if (name != null && name.length() == 0) {
                    name = null;
                }
            }
        }

        // 应用名称
        if (name == null || bitmap == null) {
            PackageManager pm = context.getPackageManager();
            if (name == null) {
                name = appInfo.loadLabel(pm).toString();
            }

            // 应用图标
            if (bitmap == null) {
                bitmap = ImageHelper.createBitmapWithMark(BitmapUtils
                                .drawableToBitmap(appInfo.loadIcon(pm)),
                        BitmapUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable
                                .mark)));
            }
        }

        // 构建快捷方式启动Intent
        Intent launcherIntent = new Intent();
        // The shortcut opens StubShortcutActivity. The real launch intent travels both as a
        // Parcelable extra and as a URI string, together with the user id and the component name.
        launcherIntent.setClass(context, StubShortcutActivity.class);
        launcherIntent.setAction(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.putExtra("_MA_e_intent_", launchIntent);
        launcherIntent.putExtra("_MA_e_uri_", launchIntent.toUri(0));
        launcherIntent.putExtra("_MA_e_vuserid_", userId);
        launcherIntent.putExtra("_MA_e_component_", componentName);

        // 构建创建/移除快捷方式Intent
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        // Only installation carries an icon; removal identifies the shortcut by its name and
        // intent alone.
        if (createFlag) {
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        } else {
            intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        }

        // 创建/移除快捷方式
        context.sendBroadcast(intent);

        // True means the broadcast was sent, not that the launcher created or removed the
        // shortcut.
        return true;
    }

    /**
     * 获取经过适配的app数据
     *
     * @return AppData List
     */
    public static List<AppInfo> getAdaptedAppData(Context context) {
        // Lists, in PACKAGE_NAMES order, each listed package that is on the device with a source
        // path but not yet installed through MASDKHelper. Packages missing from the device throw
        // NameNotFoundException and are skipped.
        List<AppInfo> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < PACKAGE_NAMES.length; i++) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(PACKAGE_NAMES[i], 0);
                if (info != null && (!MASDKHelper.isAppInstalled(AppUtils.PACKAGE_NAMES[i]))) {
                    String src = info.publicSourceDir != null ? info.publicSourceDir : info
                            .sourceDir;
                    if (src != null) {
                        AppInfo appData = new AppInfo();
                        appData.packageName = AppUtils.PACKAGE_NAMES[i];
                        appData.name = info.loadLabel(pm);
                        // Uses the same index i, which relies on the two arrays staying aligned.
                        appData.description = context.getString(DESCRIPTIONS[i]);
                        list.add(appData);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }

        return list;
    }

    /**
     * 获得设备上其余的非系统App(除了适配列表和已安装的虚拟应用)，并根据首字母分类
     */
    public static List<AppInfo> getOtherAppData(Context context) {

        // Queries every activity that appears in the launcher, which gives the device's launchable
        // apps.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfoList =
                PackageQueryUtils.queryIntentActivities(context, intent, 0);
        PackageManager pm = context.getPackageManager();
        List<String> packageNamesList = Arrays.asList(PACKAGE_NAMES);
        Set<String> addedNames;
        synchronized (sPackageNames) {
            // The names are copied under the lock so the long loop below does not hold it.
            addedNames = new HashSet<String>(sPackageNames);
        }


        List<AppInfo> otherList = new ArrayList<>();


        //根据首字母进行区分
        TreeMap<String, List<AppInfo>> map = new TreeMap<>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            ApplicationInfo info = resolveInfo.activityInfo.applicationInfo;
            String packageName = resolveInfo.activityInfo.packageName;
            String src = info.publicSourceDir != null ? info.publicSourceDir : info.sourceDir;

            // Skips adapted packages and already added ones. addedNames, copied from sPackageNames,
            // is only as current as the last getVirtualApps call.
            if (packageNamesList.contains(packageName)
                    || addedNames.contains(packageName)) {
                continue;
            }

            //过滤掉系统应用
            if (isSystemApp(info.flags)) {
                continue;
            }
            // Leaves out entries with no source path and this app's own package.
            if (src != null && !packageName.equals(context.getPackageName())) {
                AppInfo appInfo = new AppInfo();
                appInfo.packageName = packageName;
                appInfo.name = info.loadLabel(pm);
                // Apps are grouped by AppInfo.getTag in a TreeMap, so the groups come out in
                // natural String order of their tags.
                List<AppInfo> appInfoList = map.get(appInfo.getTag());

                if (appInfoList == null) {
                    appInfoList = new ArrayList<>();
                }
                appInfoList.add(appInfo);

                map.put(appInfo.getTag(), appInfoList);

            }
        }

        //对数据进行排序

        boolean isLastIndex = false;
        for (String index : map.keySet()) {

            // The "#" group is held back and added after the loop. For example, keys "#", "A", "B"
            // produce groups A, B, then #.
            if (LAST_INDEX_TAG.equals(index)) {
                isLastIndex = true;
            } else {
                otherList.addAll(sort(map.get(index), AppInfo.createHeaderInfo(index)));
            }
        }

        if (isLastIndex) {
            otherList.addAll(sort(map.get(LAST_INDEX_TAG), AppInfo.createHeaderInfo
                    (LAST_INDEX_TAG)));
        }

        return otherList;
    }

    /**
     * Sorts the given list in place with a Chinese-locale Collator, then inserts the header at
     * index 0 and returns the same list object. Each group therefore appears as its header
     * followed by its apps.
     */
    public static List sort(List<AppInfo> list, AppInfo header) {
        Collections.sort(list, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o, AppInfo o2) {
                String name1 = o.name.toString();
                String name2 = o2.name.toString();

                return Collator.getInstance(java.util.Locale.CHINESE).compare(name1, name2);
            }
        });
        list.add(0, header);
        return list;
    }


    /**
     * 是否是系统app
     */
    public static boolean isSystemApp(int flag) {
        // True when the FLAG_SYSTEM bit is set in the flags, whatever the other bits are.
        return (flag & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
    }

    /**
     * 获取设备内的可安装app
     */
    public static List<String> getAvailableAppList(Context context) {
        List<String> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (int i = 0; i < PACKAGE_NAMES.length; i++) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(PACKAGE_NAMES[i], 0);
                if (info != null && (!MASDKHelper.isAppInstalled(AppUtils.PACKAGE_NAMES[i]))) {
                    String src = info.publicSourceDir != null ? info.publicSourceDir : info
                            .sourceDir;
                    if (src != null) {
                        list.add(PACKAGE_NAMES[i]);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
        }

        return list;
    }

    /**
     * Never installs anything: it returns the cached entry, or creates and caches one only if
     * MASDKHelper already reports the package installed, and otherwise returns null.
     */
    public static PackageAppData getVAppData(String packageName) {
        PackageAppData data = sPackageDataMap.get(packageName);
        if (data == null) {
            if (!MASDKHelper.isAppInstalled(packageName)) {
                return null;
            }
            data = new PackageAppData(packageName);
            sPackageDataMap.put(packageName, data);
        }

        return data;
    }

    /**
     * Path of the package as installed on the device, preferring publicSourceDir; null when the
     * device does not have the package.
     */
    private static String getPath(String packageName) {
        ApplicationInfo info = PackageQueryUtils.getApplicationInfo(AppContextHolder.getContext(),
                packageName,
                0);
        if (info != null) {
            return info.publicSourceDir != null ? info.publicSourceDir : info.sourceDir;
        }

        return null;
    }

    /**
     * The lookup, the install and the caching all happen under the sPackageDataMap lock. A package
     * that is not yet installed must exist on the device and must install successfully. On either
     * failure the package is dropped from the installing map, so the adapter stops showing it as
     * loading, and null is returned.
     */
    public static PackageAppData getOrAddApp(final String packageName) {
        synchronized (sPackageDataMap) {
            PackageAppData data = sPackageDataMap.get(packageName);
            if (data == null) {
                if (!MASDKHelper.isAppInstalled(packageName)) {

                    if (TextUtils.isEmpty(getPath(packageName))) {
                        AppUtils.removeInstallingApp(packageName);
                        return null;
                    }

                    int result = MASDKHelper.installPackageByName(packageName, 6);

                    if (!MASDKHelper.isInstallSuccess(result)) {
                        AppUtils.removeInstallingApp(packageName);
                        return null;
                    }
                }

                data = new PackageAppData(packageName);
                sPackageDataMap.put(packageName, data);
            }

            return data;
        }
    }

    /**
     * Always reinstalls from the device copy and replaces any cached entry with a fresh
     * PackageAppData. It returns null when the device copy is missing or the install fails, and
     * leaves the cache unchanged in that case.
     */
    public static PackageAppData upgradeApp(final String packageName) {
        PackageAppData data = null;
        if (TextUtils.isEmpty(getPath(packageName))) {
            return data;
        }

        synchronized (sPackageDataMap) {
            int result = MASDKHelper.installPackageByName(packageName, 6);

            if (!MASDKHelper.isInstallSuccess(result)) {
                return data;
            }

            data = new PackageAppData(packageName);
            sPackageDataMap.put(packageName, data);

            return data;
        }
    }

    /**
     * The cached entry is dropped only if the uninstall succeeds, so a failed uninstall keeps the
     * package visible.
     */
    public static boolean removeVirtualApp(final String packageName, int userId) {
        synchronized (sPackageDataMap) {
            boolean success = MASDKHelper.uninstallPackageAsUser(packageName, userId);
            if (success) {
                sPackageDataMap.remove(packageName);
            }
            return success;
        }
    }

    /**
     * Stores every installed name in sPackageNames, but returns only packages that have a launch
     * intent for user 0. Any Throwable ends the loop early; the entries gathered so far are still
     * sorted and returned.
     */
    public static List<PackageAppData> getVirtualApps() {
        List<PackageAppData> list = new LinkedList<PackageAppData>();
        try {
            final Context context = AppContextHolder.getContext();
            List<String> packageNames;
            synchronized (sPackageNames) {
                packageNames = MASDKHelper.getInstalledPackageNames(0, 0);

                sPackageNames.clear();
                sPackageNames.addAll(packageNames);
            }
            for (String pn : packageNames) {
                if (MASDKHelper.getLaunchIntent(context, pn, 0) != null) {
                    list.add(new PackageAppData(pn));
                }
            }

        } catch (Throwable e) {
        }
        listSortByTime(list);
        return list;
    }

    /**
     * Ascending by install time, oldest first: times 300 and 100 sort as 100, 300.
     */
    private static void listSortByTime(List<PackageAppData> list) {
        Collections.sort(list, new Comparator<PackageAppData>() {
            @Override
            public int compare(PackageAppData lhs, PackageAppData rhs) {
                long t1 = lhs.getInstallTime();
                long t2 = rhs.getInstallTime();
                if (t1 > t2) {
                    return 1;
                }
                if (t1 < t2) {
                    return -1;
                }
                return 0;

            }
        });
    }

    /**
     * Adding the same package again replaces its stored position.
     */
    public static void addInstallingApp(String packageName, int position) {
        synchronized (sInstallingPkgPos) {
            sInstallingPkgPos.put(packageName, position);
        }
    }

    public static void removeInstallingApp(String packageName) {
        synchronized (sInstallingPkgPos) {
            sInstallingPkgPos.remove(packageName);
        }
    }

    /**
     * Returns null when the package is not installing.
     */
    public static Integer getInstallingAppPosition(String packageName) {
        synchronized (sInstallingPkgPos) {
            return sInstallingPkgPos.get(packageName);
        }
    }

    public static boolean isAppInstallingApp(String packageName) {
        synchronized (sInstallingPkgPos) {
            return sInstallingPkgPos.containsKey(packageName);
        }
    }

    /**
     * Returns a snapshot array, so callers can loop over it while the set changes.
     */
    public static String[] getAppInstallingList() {
        synchronized (sInstallingPkgPos) {
            return sInstallingPkgPos.keySet().toArray(new String[0]);
        }
    }

    public static void addUninstallingApp(String packageName) {
        synchronized (sUninstallPkg) {
            sUninstallPkg.add(packageName);
        }
    }

    public static void removeUninstallingApp(String packageName) {
        synchronized (sUninstallPkg) {
            sUninstallPkg.remove(packageName);
        }
    }

    public static String[] getUninstallingAppList() {
        synchronized (sUninstallPkg) {
            return sUninstallPkg.toArray(new String[0]);
        }
    }

    /**
     * 将正在升级的应用添加到集合
     *
     * @param packageName 包名
     * @return true-首次加入; false-此前已有该包名在集合中
     */
    public static boolean addAppUpgrading(String packageName) {
        synchronized (sAppUpgradingSet) {
            return sAppUpgradingSet.add(packageName);
        }
    }

    /**
     * 检查指定包名是否在升级集合中
     *
     * @param packageName 包名
     * @return true-是; false-否
     */
    public static boolean isAppUpgrading(String packageName) {
        synchronized (sAppUpgradingSet) {
            return sAppUpgradingSet.contains(packageName);
        }
    }

    /**
     * 将指定包名从升级集合中移除。
     *
     * @param packageName 包名
     * @return true-移除成功; false-移除失败
     */
    public static boolean removeAppUpgrading(String packageName) {
        synchronized (sAppUpgradingSet) {
            return sAppUpgradingSet.remove(packageName);
        }
    }

    /**
     * 获取内部存储可用空间大小，并减去正在安装的应用所需的大小。
     *
     * @param appSizeMap 可提前计算好的虚拟应用大小；其中没有的应用将在此方法里计算大小。
     *                   appSizeMap为空时不扣除任何应用大小
     * @return long 内部存储可用空间大小
     */
    public static long getInternalStorageAvailableSize(Map<String, Long> appSizeMap) {

        // Subtracts the size of every installing package from free internal space. Each size comes
        // from appSizeMap, or is computed when the map has no entry. For example, 2,000 MB free,
        // with A mapped at 300 MB and B computed at 200 MB, gives 1,500 MB.
        long availableSize = StorageUtils.getInternalAvailableSize();

        if (sInstallingPkgPos.size() > 0 && appSizeMap.size() > 0) {
            Set<String> installingSet = sInstallingPkgPos.keySet();
            Set<String> installingSetCopy = new HashSet<String>();
            synchronized (sInstallingPkgPos) {
                // The key set is a live view of the map, so it is copied under the lock before
                // iterating.
                installingSetCopy.addAll(installingSet);
            }

            Long appSize = 0L;
            for (String packageName : installingSetCopy) {
                appSize = appSizeMap.get(packageName);
                if (appSize == null) {
                    appSize = StorageUtils.getAppSize(AppContextHolder.getContext(), packageName);
                }
                availableSize -= appSize;
            }
        }

        return availableSize;
    }

    public static boolean hasAppUpgrading() {
        synchronized (sAppUpgradingSet) {
            return !sAppUpgradingSet.isEmpty();
        }
    }

    /**
     * Reads the label with the device package manager from the ApplicationInfo that MASDKHelper
     * returns for user 0; null when either is unavailable.
     */
    public static String getName(String packageName) {
        ApplicationInfo info = MASDKHelper.getApplicationInfo(packageName, 0);
        if (info != null) {
            CharSequence nameSeq = info.loadLabel(AppContextHolder.getContext()
                    .getPackageManager());
            if (nameSeq != null) {
                return nameSeq.toString();
            }
        }
        return null;
    }

    /**
     * 上报带包名参数的事件
     */
    public static void reportEvent(String event, String packageName) {
        // A JSONException from put is ignored, and the event is reported with whatever the object
        // holds at that point.
        JSONObject param = new JSONObject();
        try {
            param.put("packageName", packageName);
        } catch (JSONException e) {
        }
        EventReporter2.report(event, param);
    }
}
