// Stand-in for the WeChat open SDK's (com.tencent.mm.sdk.openapi) message: title, description,
// thumbnail and one media object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
