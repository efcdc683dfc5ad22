/*
 * Builds a WeChatApi that talks to WeChat through intents alone: registration broadcasts an
 * app-register action to the WeChat package, and a request launches WeChat's entry activity with
 * the request written into its extras. Installation is checked through the package manager, and
 * API support is taken to be the same as installation. createApi does not use checkSignature, and
 * its appId is used only by sendRequest, since register takes its own appId.
 */
package app.net;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Makes the WeChatApi: a registration is a broadcast to WeChat (com.tencent.mm), a request starts
 * WeChat's entry activity with the message in its extras. Without WeChat both fail.
 */
public class WeChatApiFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static WeChatApi createApi(Context context, String appId, boolean checkSignature) {
        return new WeChatApiImpl(context, appId);
    }

    private static class WeChatApiImpl implements WeChatApi {
        private final Context mContext;
        private final String mAppId;

        WeChatApiImpl(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean isWeChatInstalled() {
            try {
                // Flags 0 ask only for basic package info; a missing package throws, which the
                // catch turns into false.
                mContext.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isWeChatApiSupported() {
            return isWeChatInstalled();
        }

        @Override
        public boolean register(String appId) {
            if (!isWeChatInstalled()) {
                return false;
            }
            Intent intent = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER");
            intent.setPackage(WECHAT_PACKAGE);
            intent.putExtra("_mmessage_appPackage", mContext.getPackageName());
            intent.putExtra("_mmessage_content", "weixin://registerapp?appid=" + appId);
            mContext.sendBroadcast(intent);
            // True only means the broadcast was sent; no reply is awaited, so it does not show
            // that WeChat accepted the id.
            return true;
        }

        @Override
        public boolean sendRequest(WxRequest.Req req) {
            Intent intent = new Intent();
            intent.setClassName(WECHAT_PACKAGE, WECHAT_PACKAGE + ".plugin.base.stub.WXEntryActivity");
            // Checking resolution first returns false when the entry activity is absent, before
            // any extras are built.
            if (intent.resolveActivity(mContext.getPackageManager()) == null) {
                return false;
            }
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            intent.putExtras(bundle);
            intent.putExtra("_mmessage_appPackage", mContext.getPackageName());
            intent.putExtra("_mmessage_content", "weixin://sendreq?appid=" + mAppId);
            // NEW_TASK lets the activity start from a context that is not an activity, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }
}
