/*
 * Loads stored notification records through NotifyDataDBUtils and keeps them for a list in one of
 * two layouts: a flat list in query order, or groups keyed by package name. switchNotifyData picks
 * a layout, rebuilds it from a fresh query and sets the other list to null, so only the active
 * layout is non-null; the constructor starts in the app layout. The app layout first loads the
 * flat list, then buckets it with orderByApp. size dereferences the list for the type it is given,
 * so it expects the type last passed to switchNotifyData.
 */
package com.baidu.multiaccount.notificationstorage.bean;

import com.baidu.multiaccount.notificationstorage.db.NotifyDataDBUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表的数据类
 *
 */
public class AdapterCategoryData {

    /**
     * Null while the app layout is active.
     */
    private List<NotifyDataItem> mTimeOrderData;// 按时间排序数据
    /**
     * Never null in the app layout: an empty query still leaves an empty list here.
     */
    private List<NotifyAppOrderGroup> mAppOrderData; // 按app分类排序数据
    public static final int TYPE_TIME_ORDER = 0;
    public static final int TYPE_APP_ORDER = 1;

    public AdapterCategoryData() {
        switchNotifyData(TYPE_APP_ORDER);
    }

    private void initTimeOrderData() {
        mTimeOrderData = new ArrayList<NotifyDataItem>();
        List<NotifyDataItem> timeOrder = queryTimeOrderData();
        if (timeOrder != null) {
            mTimeOrderData.addAll(timeOrder);
        }
    }

    /**
     * Type values other than the two constants change nothing.
     */
    public void switchNotifyData(int type) {
        if (type == TYPE_APP_ORDER) {
            switchToAppOrder();
            // queryAppOrderData fills mTimeOrderData while building the groups, so it is cleared
            // only after grouping is done.
            mTimeOrderData = null;
        } else if (type == TYPE_TIME_ORDER) {
            initTimeOrderData();
            mAppOrderData = null;
        }
    }

    private void switchToAppOrder() {
        mAppOrderData = new ArrayList<NotifyAppOrderGroup>();
        List<NotifyAppOrderGroup> appOrder = queryAppOrderData();
        if (appOrder != null) {
            mAppOrderData.addAll(appOrder);
        }
    }

    public void clear() {
        if (mAppOrderData != null) {
            mAppOrderData.clear();
        }
        if (mTimeOrderData != null) {
            mTimeOrderData.clear();
        }
    }

    public List<NotifyDataItem> getTimeOrderData() {
        return mTimeOrderData;
    }

    /**
     * App layout counts items across all groups, e.g. groups of 2 and 3 items give 5; an unknown
     * type gives 0.
     */
    public int size(int type) {
        int n = 0;
        if (type == TYPE_TIME_ORDER) {
            n = mTimeOrderData.size();
        } else if (type == TYPE_APP_ORDER) {
            for (NotifyAppOrderGroup group : mAppOrderData) {
                n += group.notifyList.size();
            }
        }
        return n;
    }

    public List<NotifyAppOrderGroup> getAppOrderData() {
        return mAppOrderData;
    }

    private List<NotifyDataItem> queryTimeOrderData() {
        return NotifyDataDBUtils.queryData();
    }

    private List<NotifyAppOrderGroup> queryAppOrderData() {
        initTimeOrderData();
        return orderByApp(mTimeOrderData);
    }

    /**
     * 按应用重新排序生成新的List
     */
    private ArrayList<NotifyAppOrderGroup> orderByApp(List<NotifyDataItem> source) {
        ArrayList<NotifyAppOrderGroup> ret = null;
        if (source != null && !source.isEmpty()) {
            // LinkedHashMap keeps groups in the order each package first appears, e.g. source A1,
            // B1, A2 gives [A: A1, A2] then [B: B1].
            Map<String, NotifyAppOrderGroup> appMap = new LinkedHashMap<String, NotifyAppOrderGroup>();
            for (NotifyDataItem item : source) {
                String pkgName = item.pkgName;
                NotifyAppOrderGroup appOrderGroup = appMap.get(pkgName);
                if (appOrderGroup == null) {
                    appOrderGroup = new NotifyAppOrderGroup(pkgName);
                }
                appOrderGroup.notifyList.add(item);
                // Putting an existing key again stores the same group and does not move it in the
                // insertion order.
                appMap.put(pkgName, appOrderGroup);
            }
            ret = new ArrayList<NotifyAppOrderGroup>(appMap.values());

        }
        // Null for a null or empty source.
        return ret;
    }
}
