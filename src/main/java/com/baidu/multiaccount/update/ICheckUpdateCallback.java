/*
 * Receives the outcome of an update check: a newer version, or none.
 */
package com.baidu.multiaccount.update;

public interface ICheckUpdateCallback {

    void updateCheckAvailable(String version, String size, String des, int versionCode);

    void noUpdate();

}
