/*
 * Receives batches of posted notifications as Bundles, keeps only those that pass a filter, stores
 * them through NotifyDataDBUtils, broadcasts an increment action, and prunes old rows through
 * NotifyMgrUtils. It is a process-wide singleton registered with EventCenter, and package events
 * of type 3 drop the stored data for the named package. The removal calls are serialized on the
 * class lock.
 */
package com.baidu.multiaccount.notificationstorage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.multiaccount.notificationstorage.bean.NotifyDataItem;
import com.baidu.multiaccount.notificationstorage.db.NotifyDataDBUtils;
import com.baidu.multiaccount.notificationstorage.utils.NotifyConstant;
import com.baidu.multiaccount.notificationstorage.utils.NotifyMgrUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ma.common.BroadcastSender;
import ma.common.EventCenter;

public class NotifyDataManager implements EventCenter.Listener {
    private static final String TAG = "NotifyDataManager";
    private static final boolean DEBUG = false;
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile NotifyDataManager sInstance = null;


    private Context mContext;

    private NotifyDataManager(Context context) {
        mContext = context;
        EventCenter.getInstance().register(this);
    }

    public static NotifyDataManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NotifyDataManager.class) {
                if (sInstance == null) {
                    // Keeps the application context, so the singleton does not hold on to the
                    // caller's Activity or Service.
                    sInstance = new NotifyDataManager(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onChanged(EventCenter.Event event) {
        if (event != null && event instanceof EventCenter.PackageEvent) {
            EventCenter.PackageEvent pkgEvent = (EventCenter.PackageEvent)event;
            // Type 3 events remove every stored notification of the named package; all other types
            // are ignored.
            if (pkgEvent.type == 3) {
                clearDataByPkg(pkgEvent.pkgName);
            }
        }
    }

    public void clearDataByPkg(String... pkgName) {
        synchronized (NotifyDataManager.class) {
            NotifyDataDBUtils.removeByPkgs(pkgName);
        }
    }

    @TargetApi(18)
    public void onNotificationPost(ArrayList<Bundle> notifyDatas) {
        // Every batch is stored under user 0.
        int userId = 0;
        receiveNotifyData(userId, notifyDatas);
    }

    private void receiveNotifyData(int userId, ArrayList<Bundle> notifyDatas) {
        List<NotifyDataItem> allList = preFilterNotifyData(notifyDatas);
        dealNotifyData(userId, allList);
    }

    private void dealNotifyData(int userId, List<NotifyDataItem> allList) {
        if (allList == null || allList.isEmpty()) {
            return;
        }
        clearAndDispatchNotifyData(userId, allList, true);
    }

    /**
     * The broadcast carries only the action and no items, and a null or empty list sends nothing.
     */
    public void sendNotifyData(String action, List<NotifyDataItem> allList) {
        if (allList == null || allList.isEmpty()) {
            return;
        }
        Intent intent = new Intent(action);
        BroadcastSender.send(mContext, intent);
    }

    private void clearAndDispatchNotifyData(int userId, List<NotifyDataItem> allList, boolean isSend) {

        // Rows are written before the broadcast goes out, and pruning of old rows runs last for
        // every batch.
        NotifyDataDBUtils.add(allList);

        sendNotifyData(NotifyConstant.ACTION_NOTI_MGR_UPDATE_UI_INCREMENT, allList);

        //删除过期数据
        NotifyMgrUtils.deleteOutDaysDatas(mContext);
    }


    /**
     * Bundles that fromBundle turns into null are dropped first; after that an item survives only
     * if isClear and isActivity are true and pkgName and title are non-empty. For example, in a
     * batch of three where one has isClear false and one has an empty title, one item is left; a
     * batch where all are rejected gives an empty list, which dealNotifyData ignores.
     */
    private List<NotifyDataItem> preFilterNotifyData(ArrayList<Bundle> notifyDatas) {
        List<NotifyDataItem> allList = new ArrayList<>();

        for (Bundle bundle : notifyDatas) {
            NotifyDataItem item = NotifyDataItem.fromBundle(bundle);
            if (item != null) {
                allList.add(item);
            }
        }

        Iterator<NotifyDataItem> iterator = allList.iterator();
        while (iterator.hasNext()) {
            NotifyDataItem data = iterator.next();
            if (data.isClear == false) {
                iterator.remove();  //移除 isClear 为 false 的通知
                continue;
            } else {
                if (TextUtils.isEmpty(data.pkgName) || TextUtils.isEmpty(data.title) || !data.isActivity) {
                    iterator.remove();  //移除 PkgName 为空、Title 为空或 isActivity 为 false 的通知
                    continue;
                }
            }
        }
        return allList;
    }

    /**
     * A null item is ignored, and the cause is passed through unchanged to
     * NotifyDataDBUtils.remove.
     */
    public void removeItem(int cause, NotifyDataItem item) {
        if (item == null) {
            return;
        }
        synchronized (NotifyDataManager.class) {
            NotifyDataDBUtils.remove(cause, item);
        }
    }

    public void removeAll() {
        NotifyDataDBUtils.clear();
    }
}
