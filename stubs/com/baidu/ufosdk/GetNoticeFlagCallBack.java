// Stand-in for the Baidu UFO feedback SDK's (com.baidu.ufosdk) callback that tells whether the
// feedback service has a new reply ("0" or null: none).
package com.baidu.ufosdk;

public interface GetNoticeFlagCallBack {

    void getNoticeFlagResult(String result);
}
