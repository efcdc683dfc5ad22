// Stand-in for the WeChat open SDK's (com.tencent.mm.sdk.openapi) media object type: the content
// of a WXMediaMessage, written into the request bundle that goes to WeChat.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public interface IMediaObject {

    void serialize(Bundle bundle);
}
