// Stand-in for the WeChat open SDK's (com.tencent.mm.sdk.openapi) web page message content.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXWebpageObject implements IMediaObject {

    public String webpageUrl;

    public WXWebpageObject(String url) {
        webpageUrl = url;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_wxwebpageobject_webpageUrl", webpageUrl);
    }
}
