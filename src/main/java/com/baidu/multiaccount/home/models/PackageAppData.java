/*
 * Holds display data for one package. The constructor resolves the label and icon through the
 * package manager and reads the install time, unread count and notification-storage switch from
 * stored configs; after that the fields are plain getters and setters. Equality and hashing use
 * packageName alone, so it must be non-null.
 */
package com.baidu.multiaccount.home.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.notificationstorage.utils.NotificationStorageConfig;
import com.baidu.multiaccount.utils.GlobalConfigsMgr;

import app.net.AppContextHolder;

public class PackageAppData {
    public String packageName;
    public String name;
    public Drawable icon;
    public long installTime;
    private String newName;
    //未读消息
    private int unreadNum;
    private boolean isChanged;
    private boolean notificationStorage;

    /**
     * All lookups are skipped when MASDKHelper returns no ApplicationInfo, and the object then
     * carries only packageName, with null name and icon, zero install time and unread count, and
     * storage off.
     */
    public PackageAppData(String packageName) {
        this.packageName = packageName;
        Context context = AppContextHolder.get();
        ApplicationInfo appInfo = MASDKHelper.getApplicationInfo(packageName, 0);
        if (appInfo != null) {
            PackageManager pm = AppContextHolder.get().getPackageManager();
            CharSequence name = appInfo.loadLabel(pm);
            // A null label leaves name null rather than storing the string "null".
            if (name != null) {
                this.name = name.toString();
            }
            this.icon = appInfo.loadIcon(pm);
            this.installTime = GlobalConfigsMgr.getInstallTime(context, packageName);
            this.unreadNum = GlobalConfigsMgr.getUnreadCount(context, packageName);
            setNotificationStorage(NotificationStorageConfig.getNotificationSwitch(context, packageName));
        }
    }

    /**
     * Two instances for the same package are equal whatever their name, icon or counts, so list
     * and set lookups find an entry by package alone.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null) {
            return ((PackageAppData)o).packageName.equals(this.packageName);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNewName() {
        return newName;
    }

    /**
     * newName is kept apart from the label in name, and the constructor never fills it.
     */
    public void setNewName(String name) {
        this.newName = name;
    }

    public long getInstallTime() {
        return installTime;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public boolean isChanged() {
        return this.isChanged;
    }

    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    public boolean isNotificationStorage() {
        return notificationStorage;
    }

    public void setNotificationStorage(boolean notificationStorage) {
        this.notificationStorage = notificationStorage;
    }
}
