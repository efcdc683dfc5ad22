/*
 * Flattens a send-message request into the Bundle that WeChatApiFactory puts into the intent for
 * WeChat's entry activity.
 */
package app.net;

import android.os.Bundle;

import com.tencent.mm.sdk.openapi.WXMediaMessage;

/**
 * Requests sent to WeChat through WeChatApi.
 */
public class WxRequest {

    /**
     * Sends a message to a chat (scene 0) or to the moments timeline (scene 1).
     */
    public static class Req {
        public String transaction;
        public WXMediaMessage message;
        public int scene;

        /**
         * message must be non-null; thumbData and transaction may be null and are stored as such.
         */
        void toBundle(Bundle bundle) {
            bundle.putInt("_wxapi_command_type", 2);
            bundle.putString("_wxapi_basereq_transaction", transaction);
            bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
            bundle.putString("_wxobject_title", message.title);
            bundle.putString("_wxobject_description", message.description);
            bundle.putByteArray("_wxobject_thumbdata", message.thumbData);
            if (message.mediaObject != null) {
                // The media object's class name is written next to the fields it serializes, so
                // its kind travels with its data.
                bundle.putString("_wxobject_identifier_", message.mediaObject.getClass().getName());
                message.mediaObject.serialize(bundle);
            }
        }
    }
}
