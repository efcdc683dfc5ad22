package com.baidu.multiaccount.notificationstorage.bean;

/**
 * Callbacks for removing one notification item or a whole package group.
 */
public interface IRemoveListener {
    void onItemRemove(int position, NotifyDataItem itemNeedRemove);

    void onGroupRemove(String pkgName, int type);
}
