// Stand-in for the Baidu assistant update SDK: a newer build the assistant offers.
package com.baidu.aiupdatesdk;

public class UpdateInfo {
    private final String version;

    public UpdateInfo(String version) {
        this.version = version;
    }

    /**
     * The offered build's version code, as text.
     */
    public String getVersion() {
        return version;
    }
}
