// Stand-in for the Baidu assistant update SDK: the answer of AIUpdateSDK.updateCheck.
package com.baidu.aiupdatesdk;

public interface CheckUpdateCallback {
    /**
     * updateInfo is null when the assistant knows no newer build.
     */
    void onCheckUpdateCallback(UpdateInfo updateInfo);
}
