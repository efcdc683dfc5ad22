package com.baidu.multiaccount.applocks.models;

/**
 * A clone's row in the app-lock store: its package name and whether it is locked.
 */
public class LockedAppInfo {

    private String pkgName;
    private boolean locked;

    public LockedAppInfo() {
    }

    public LockedAppInfo(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
