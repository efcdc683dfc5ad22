/*
 * Helper routines for the notification manager. They check notification-listener access, filter
 * app lists, find storage volumes, turn stored rows into display text, replay stored intents and
 * build slide-out animations. Each database helper takes the shared database from
 * NotifyMgrDbOpenHelper.fetchHelper, runs NotifyDataTable operations and then calls releaseHelper,
 * keeping the reference count balanced when the table calls return normally. App-list helpers
 * delegate to AppInfoManager, and several of them modify the list passed in rather than copying
 * it.
 */
package com.baidu.multiaccount.notificationstorage.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Parcel;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.home.LoadingActivity;
import com.baidu.multiaccount.notificationstorage.bean.NotifyDataItem;
import com.baidu.multiaccount.notificationstorage.bean.NotifyTextItem;
import com.baidu.multiaccount.notificationstorage.db.NotifyDataTable;
import com.baidu.multiaccount.notificationstorage.db.NotifyMgrDbOpenHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.net.AppContextHolder;
import ma.common.AppInfo;
import ma.common.AppInfoManager;
import ma.common.IconLoader;
import ma.common.PackageManagers;
import ma.common.TextFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * [一句话功能简述]通知管理工具类
 */
public class NotifyMgrUtils {

    private static final boolean DEBUG = false;
    private static final String TAG = "NotifyMgrUtils";

    /**
     * Secure-settings key whose value lists enabled listener components as colon-separated
     * flattened component names.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    private static final String EXTRA_JUMP_LOCATION =
            "com.daldato.optimizer.permission.PerBottomGuideActivity";
    private static final int PERMISSION_FROM_NOTIFY_BOX = 1;
    private static final String EXTRA_PERMISSION_FROM_KEY = "extra.notification.from.key";
    private static final String EXTRA_PERMISSION = "extra.permission";
    private static final String EXTRA_HAS_ICON = "extra.has.icon";
    private static final String EXTRA_HAS_SWITCH = "extra.has.switch";

    private static final String EXTRA_JUMP_STYLE = "extra.jump.style";
    private static final byte JUMP_DEFAULT = 1;
    private static final byte JUMP_WITH_TIPS = 2;
    private static final String EXTRA_GUIDE_TIPS = "extra.guide.tips";

    /**
     * 本应用是否已开启读取通知的权限
     */
    public static boolean isReadNotiPermissionOpen(Context mContext) {
        String pkgName = mContext.getPackageName();
        final String flat =
                Settings.Secure.getString(mContext.getContentResolver(),
                        ENABLED_NOTIFICATION_LISTENERS);
        // Any listed component from this package counts. For example, "mypkg/.Svc:other/.X"
        // matches on its first entry. Entries that fail to unflatten are skipped, and an empty or
        // missing setting returns false.
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 取差集
     *
     * @param filterPkgNameSet 需要过滤调的包名
     * @param allApps 完整的包名
     * @return 被过滤出的应用列表
     */
    public static List<AppInfo> filterOutAppList(Set<String> filterPkgNameSet,
            List<AppInfo> allApps) {

        // Moves matching apps out of allApps into the returned list, so the caller's list shrinks
        // in place. For example, allApps [a,b,c] with set {b} returns [b] and leaves [a,c]. A null
        // set returns an empty list and leaves allApps untouched.
        List<AppInfo> filterApps = new ArrayList<AppInfo>();
        if (filterPkgNameSet == null) {
            return filterApps;
        }
        Iterator<AppInfo> iterator = allApps.iterator();
        while (iterator.hasNext()) {
            AppInfo appInfo = iterator.next();
            String pkgName = appInfo.getPackageName();
            if (filterPkgNameSet.contains(pkgName)) {
                filterApps.add(appInfo);
                iterator.remove();
            }
        }
        return filterApps;
    }

    public static List<AppInfo> getOtherAppList(List<String> filterPkgNameList,
            List<AppInfo> allApps) {
        // Removes listed packages from allApps in place and returns that same list object.
        Iterator<AppInfo> iterator = allApps.iterator();
        while (iterator.hasNext()) {
            AppInfo appInfo = iterator.next();
            String pkgName = appInfo.getPackageName();
            if (filterPkgNameList.contains(pkgName)) {
                iterator.remove();
            }
        }
        return allApps;
    }

    public static List<AppInfo> getAllValidApps(Context context) {
        AppInfoManager.Query query = new AppInfoManager.Query();
        // System and hidden apps are excluded from the list.
        query.includeSystem = false;
        query.includeHidden = false;
        return AppInfoManager.getInstance().getAppList(query);
    }

    public static AppInfo getAppInfo(Context context, String pkg) {
        AppInfoManager manager = AppInfoManager.getInstance();
        return manager.getAppInfo(pkg, true, false);
    }

    /**
     * 界面显示需要进行特定处理,去掉没有label或label与包名相同的应用
     *
     * @param cloudApps 应用列表
     * @return 过滤后的应用列表
     */
    public static List<AppInfo> filterUnnormalAppInfo(List<AppInfo> cloudApps) {

        // Removes entries in place whose label is empty or equals the package name. For example,
        // an app labelled "com.x.y" with package "com.x.y" is dropped.
        Iterator<AppInfo> iterator = cloudApps.iterator();
        while (iterator.hasNext()) {
            AppInfo appInfo = iterator.next();
            String label = appInfo.getLabel();
            if (TextUtils.isEmpty(label) || label.equals(appInfo.getPackageName())) {
                // 将应用信息不正常的去除
                iterator.remove();
            }
        }
        return cloudApps;
    }

    /**
     * 获取内置和外置的SD卡路径
     */
    public static String[] getStoragePaths(Context mContext) {
        List<String> storages = new ArrayList<String>();
        StorageManager storageManager =
                (StorageManager) mContext.getApplicationContext().getSystemService(
                        Context.STORAGE_SERVICE);
        Method methodGetPaths = null;
        try {
            String methodName = "getVolumePaths";
            // getVolumePaths is reached by reflection. A path is kept only if it exists and its
            // block count times block size is nonzero.
            methodGetPaths = StorageManager.class.getDeclaredMethod(methodName);
            methodGetPaths.setAccessible(true);
            Object obj = methodGetPaths.invoke(storageManager);
            // If the call returns something other than a String[], the result is an empty array.
            if (obj != null && obj instanceof String[]) {
                String[] paths = (String[]) obj;
                for (String path : paths) {
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (!file.exists()) {
                            continue;
                        }
                        StatFs stat = new StatFs(path);
                        long count = stat.getBlockCount();
                        long size = stat.getBlockSize();
                        if (count * size != 0) {
                            storages.add(path);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any exception, the primary external storage path is appended to whatever paths
            // were already collected.
            File file = Environment.getExternalStorageDirectory();
            if (file != null) {
                storages.add(file.getAbsolutePath());
            }
        }
        return storages.toArray(new String[storages.size()]);
    }

    /**
     * 获取内置和外置的SD卡路径<br>
     * <p>
     * 外部存储已挂载时，将其路径放在第一位
     * </p>
     */
    public static String[] getStoragePaths() {
        String[] paths = getStoragePaths(AppContextHolder.get());
        int length = paths.length;

        // With two or more paths and mounted external storage, the primary external path is
        // swapped into slot 0. For example, [/sdcard1, /emulated/0] becomes [/emulated/0,
        // /sdcard1]. If the path is absent, the order is unchanged.
        if (length > 1 && Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

            String firstPath = paths[0];
            if (!firstPath.equals(externalStoragePath)) {
                for (int i = 0; i < length; i++) {
                    if (paths[i].equals(externalStoragePath)) {
                        paths[0] = externalStoragePath;
                        paths[i] = firstPath;
                        break;
                    }
                }
            }
        }
        return paths;
    }

    /**
     * 创建一个类
     * <p>
     * 通过Parcel反序列化，构建一个类
     * </p>
     */
    public static NotifyDataItem createClass(String clazz, Parcel source) {
        // Only the NotifyDataItem class name is recognised; any other name returns null without
        // reading the parcel.
        if (TextUtils.isEmpty(clazz)) {
            return null;
        }
        if (clazz.equals(NotifyDataItem.class.getName())) {
            return NotifyDataItem.CREATOR.createFromParcel(source);
        }
        return null;
    }

    /**
     * 获取应用的图标
     */
    public static Drawable getAppIcon(Context context, String pkgName) {
        IconLoader.Result result = IconLoader.load(context, pkgName);
        // Returns null when the loader yields no result.
        return result == null ? null : result.icon;
    }

    /**
     * 获取应用的显示名称
     */
    public static String getAppName(Context context, String pkgName) {
        String name = "";
        // Any failure, such as an uninstalled package or a missing PackageManager, yields an empty
        // string. A found label is passed through TextFormatter.sanitize.
        try {
            PackageManager pm = PackageManagers.get(context);
            name = pm != null ? TextFormatter.sanitize(pm.getPackageInfo(pkgName, 0)
                    .applicationInfo.loadLabel(pm).toString()) : "";
        } catch (Exception e) {
        }
        return name;
    }

    /**
     * 解析文本内容<br>
     * 如果是自定义文本格式，则titile为第一行,content为第二行。<br>
     * 否则，titile为title,content为content。
     *
     */
    public static NotifyTextItem getNotifyText(NotifyDataItem data) {

        NotifyTextItem item = new NotifyTextItem();
        // For custom text, content "Hi\nThere\nMore" gives title "Hi" and content "There"; later
        // lines are dropped. Null content leaves both fields unset, while non-custom items copy
        // the title and content directly.
        if (data.isCustom) {
            String[] split = data.content == null ? null : data.content
                    .split(NotifyConstant.SEPARATOR_CUSTOM_TEXT);
            if (split != null && split.length > 0) {
                if (split.length <= 1) {
                    item.title = split[0];
                } else {
                    item.title = split[0];
                    item.content = split[1];
                }
            }
        } else {
            item.title = data.title;
            item.content = data.content;
        }
        return item;
    }

    /**
     * 将传入的数据追加到已缓存的云端分类数据之后
     */
    public static NotifyDataItem[] addToCloudClassifyData(Context context,
            NotifyDataItem... cloudClassifyData) {

        // With no cached rows, the input array itself is returned. Otherwise a new array holds the
        // cached rows first, followed by the given items.
        List<NotifyDataItem> cachedCloudData = queryCloudClassifyData(context);
        if (cachedCloudData == null || cachedCloudData.isEmpty()) {
            return cloudClassifyData;
        }

        for (NotifyDataItem msgData : cloudClassifyData) {
            cachedCloudData.add(msgData);
        }
        return cachedCloudData.toArray(new NotifyDataItem[cachedCloudData.size()]);
    }

    /**
     * 按云端标识更新已分类的数据
     */
    public static void updateClassifiedNotifyData(Context context, List<NotifyDataItem> dataItems) {
        // All items are updated through one database handle, which is released after the loop
        // finishes.
        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(context);
        NotifyDataTable notifyDataTable = new NotifyDataTable();
        for (NotifyDataItem classifyItem : dataItems) {
            notifyDataTable.updateClassifiedDataByCloudSign(db, classifyItem);
        }
        NotifyMgrDbOpenHelper.releaseHelper();
    }

    /**
     * 查询云端返回分类结果
     */
    private static List<NotifyDataItem> queryCloudClassifyData(Context context) {
        // Supplies the cached rows that addToCloudClassifyData appends to.
        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(context);
        NotifyDataTable notifyDataTable = new NotifyDataTable();
        List<NotifyDataItem> cloudClassifyData =
                notifyDataTable.queryCloudClassifyData(db);
        NotifyMgrDbOpenHelper.releaseHelper();
        return cloudClassifyData;
    }

    /**
     * 删除已操作且已上报的数据
     */
    public static void deleteActedAndReportedData(Context context, List<NotifyDataItem> dataItems) {
        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(context);
        NotifyDataTable notifyDataTable = new NotifyDataTable();
        for (NotifyDataItem classifyItem : dataItems) {
            notifyDataTable.deleteActedAndReportedData(db, classifyItem);
        }
        NotifyMgrDbOpenHelper.releaseHelper();
    }

    /**
     * 触发intent<br>
     */
    public static boolean triggerIntent(Context context, NotifyDataItem notifyDataItem) {

        // The stored intent is replayed only when intentStatus is INTENT_STATUS_FINE. Any other status opens the
        // app through LoadingActivity.
        if (notifyDataItem.intentStatus == NotifyDataItem.INTENT_STATUS_FINE) {
            Intent intent = notifyDataItem.intent;
            // The flags are added to the stored intent object itself. If the start fails, the app
            // is opened through LoadingActivity instead.
            if (notifyDataItem.isActivity) {
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MASDKHelper.startActivity(intent, 0);
                } catch (Exception e) {
                    LoadingActivity.launch(context, notifyDataItem.pkgName);
                }
            } else {
                try {
                    // A null result from startService is treated as failure. The fallback order is
                    // service, then broadcast, then LoadingActivity.
                    if (MASDKHelper.startService(intent, notifyDataItem.pkgName) == null) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    try {
                        MASDKHelper.sendBroadcast(intent, notifyDataItem.pkgName);
                    } catch (Exception ex) {
                        LoadingActivity.launch(context, notifyDataItem.pkgName);
                    }
                }
            }
        } else {
            LoadingActivity.launch(context, notifyDataItem.pkgName);
        }
        // Returns true on every path, including the fallbacks.
        return true;
    }

    /**
     * 清除录入超过一周条目<br>
     */
    public static void deleteOutDaysDatas(Context context) {

        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(context);
        // The age cut-off lives inside NotifyDataTable.deleteOutOfDaysData.
        new NotifyDataTable().deleteOutOfDaysData(db);
        NotifyMgrDbOpenHelper.releaseHelper();
    }

    /**
     * 更新操作和状态
     */
    public static void updateItem(Context context, int id) {

        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(context);
        new NotifyDataTable().updateCategoryStatus(db, id);
        NotifyMgrDbOpenHelper.releaseHelper();
    }

    /**
     * 查询各分类的数据及数量
     */
    public static List<Pair<NotifyDataItem, Integer>> queryCategoryData(Context context) {

        List<Pair<NotifyDataItem, Integer>> data = null;
        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(context);
        NotifyDataTable notifyDataTable = new NotifyDataTable();
        data = notifyDataTable.queryData(db);
        NotifyMgrDbOpenHelper.releaseHelper();

        return data;
    }

    /**
     * 查询应用数据
     */
    public static List<NotifyDataItem> queryAppData(Context context) {
        List<NotifyDataItem> data = null;
        SQLiteDatabase db = NotifyMgrDbOpenHelper.fetchHelper(context);
        NotifyDataTable notifyDataTable = new NotifyDataTable();
        data = notifyDataTable.queryAppData(db);
        NotifyMgrDbOpenHelper.releaseHelper();

        return data;
    }

    public static String getCategorySizeReportJson(List<Pair<NotifyDataItem, Integer>> amountIds) {
        JSONArray jsonArray = new JSONArray();
        for (Pair<NotifyDataItem, Integer> pair : amountIds) {
            JSONObject jsonObj = new JSONObject();
            try {
                // Each pair becomes its own single-key object mapping category code to count. For
                // example, [(cat 0, 5), (cat 3, 2)] gives [{"0":5},{"3":2}]. A JSONException
                // leaves that object empty.
                jsonObj.put(String.valueOf(pair.first.priCategory), pair.second);
            } catch (JSONException e) {
            }
            jsonArray.put(jsonObj);
        }
        return jsonArray.toString();
    }

    /**
     * 推出view
     */
    public static void applyPushoutAnim(View targetView, int delayCount) {
        if (targetView != null) {
            // Slides the view left by its own width, so a view that is not yet laid out (width 0)
            // does not move. A null view does nothing.
            ObjectAnimator translationX =
                    ObjectAnimator.ofFloat(targetView, "translationX", 0, -targetView.getWidth());
            translationX.setDuration(NotifyConstant.DURATION_LISTVIEW_SLIDE_OUT);
            translationX.setInterpolator(new LinearInterpolator());
            translationX.setStartDelay(delayCount
                    * NotifyConstant.INTERVAL_LIST_ITEM_START_SLIDE);
            translationX.start();
        }
    }

    /**
     * 获得屏幕width
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the metrics of the window manager's default display.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 构造item删除动画
     */
    public static Animator getItemRemoveAnimator(final View convertView, final View deleteBtn) {

        // The row slides left by its full width while the delete button fades from 1 to 0, both
        // over 400 ms linearly. The caller must start the returned set.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translationX = ObjectAnimator.ofFloat(convertView, "translationX",
                0, -convertView.getWidth());
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(deleteBtn, "alpha", 1, 0);
        set.playTogether(translationX, alphaAnimator);
        set.setDuration(NotifyConstant.DURATION_LISTVIEW_SLIDE_OUT);
        set.setInterpolator(new LinearInterpolator());
        return set;
    }
}
