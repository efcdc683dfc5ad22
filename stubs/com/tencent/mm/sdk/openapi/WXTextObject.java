// Stand-in for the WeChat open SDK's (com.tencent.mm.sdk.openapi) text message content.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXTextObject implements IMediaObject {

    public String text;

    public WXTextObject(String text) {
        this.text = text;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_wxtextobject_text", text);
    }
}
