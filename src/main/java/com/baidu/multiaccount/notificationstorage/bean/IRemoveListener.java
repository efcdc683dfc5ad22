/*
 * Callback for removal of one notification item or of a whole package group.
 */
package com.baidu.multiaccount.notificationstorage.bean;

public interface IRemoveListener {
    void onItemRemove(int cause, NotifyDataItem itemNeedRemove);

    void onGroupRemove(String pkgName, int size);
}
