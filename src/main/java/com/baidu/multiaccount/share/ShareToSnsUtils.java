/*
 * Detects which installed apps can take a plain-text share and sends shares to WeChat, QQ friends,
 * QZone or Sina Weibo. Every public method first calls initShareToSns, which rescans the installed
 * packages at most once every two seconds and rebuilds the support flags. The appStats codes pick
 * the target: 1 and 2 are WeChat, 3 is QQ, 4 is QZone and 5 is Weibo. WeChat requests go through
 * an API object that is created lazily and registered once. Weibo launches a copy of a cached
 * explicit intent, and QQ fills a Bundle for QQShareApi. Failed WeChat and Weibo shares show a
 * toast.
 */
package com.baidu.multiaccount.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.multiaccount.R;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.net.IntentUtils;
import app.net.PackageUtils;
import app.net.QQShareApi;
import app.net.QQShareError;
import app.net.QQShareListener;
import app.net.WeChatApi;
import app.net.WeChatApiFactory;
import app.net.WxRequest;

public class ShareToSnsUtils implements IShareToSnsConfig {
    private static final boolean DEBUG = false;
    /**
     * Minimum gap in milliseconds between package rescans; calls made within 2000 ms of the last
     * completed scan reuse the cached flags.
     */
    private static final int REFRESH_TIME = 2000;
    private static final String TAG = "ShareToSnsUtils";

    /**
     * Holds the application context rather than the caller's context, so this long-lived helper
     * keeps no activity; it is used for package queries, resources and toasts.
     */
    private Context mContext;

    private boolean mIsSupportSinaWeibo;
    private boolean mIsSupportWeChat;
    private boolean mIsSupportQQ;

    private String mSinaWeiboPkg;
    private String mTencentQQPkg;
    /**
     * Explicit intent to the Weibo activity found by the scan. The share path copies it before
     * adding extras, so the cached intent stays bare.
     */
    private Intent mShareToSinaWeiboIntent;

    /**
     * Time of the last completed scan; 0 forces a scan on the first call. It is updated only when
     * the query returns a list, so a null result means the next call scans again.
     */
    private long mLastTime = 0;
    /**
     * Created on the first registerToWeChat call and reused. mRegistered turns true after register
     * succeeds and is not retried after that.
     */
    private WeChatApi mApi;
    private boolean mRegistered;

    public ShareToSnsUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    private void initShareToSns() {
        // Locks the instance because a scan resets and rewrites several fields that other calls
        // read together.
        synchronized (this) {
            if (System.currentTimeMillis() - mLastTime < REFRESH_TIME) {
                return;
            }

            // The flags are cleared before scanning so an app that was uninstalled since the last
            // scan reports as unsupported.
            mIsSupportSinaWeibo = false;
            mIsSupportWeChat = false;
            mIsSupportQQ = false;
            mSinaWeiboPkg = null;
            mShareToSinaWeiboIntent = null;

            // Only activities that accept ACTION_SEND with text/plain count, so an app with no
            // such handler is treated as unsupported even if it is installed.
            Intent intent  = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            List<ResolveInfo> resInfo = PackageUtils.queryIntentActivities(mContext, intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfo != null) {
                String[] sinaPkgs = ShareConstants.SHARE_PKG_SINA_WEIBO;
                String[] qqPkgs = ShareConstants.SHARE_PKG_TECENT_QQ;
                for (ResolveInfo resolveInfo : resInfo) {
                    String pkg = resolveInfo.activityInfo.packageName;
                    // The first matching activity wins; once the flag is set, later activities
                    // from the same app skip this search.
                    if (!mIsSupportSinaWeibo) {
                        for (String sinaPkg : sinaPkgs) {
                            if (sinaPkg.equals(pkg)) {
                                mSinaWeiboPkg = pkg;
                                mShareToSinaWeiboIntent = initWeiboShareIntent(resolveInfo);
                                mIsSupportSinaWeibo = true;
                                break;
                            }
                        }
                    }

                    if (!mIsSupportQQ) {
                        for (String qqPkg : qqPkgs) {
                            if (qqPkg.equals(pkg)) {
                                mTencentQQPkg = pkg;
                                mIsSupportQQ = true;
                                break;
                            }
                        }
                    }

                    // WeChat counts as supported only if registering with its API also succeeds,
                    // not just because its package handles the intent.
                    if (!mIsSupportWeChat && "com.tencent.mm".equals(pkg)) {
                        mIsSupportWeChat = registerToWeChat(mContext);
                    }
                }
                mLastTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Targets the exact resolved activity. The MIME type and extras are set later on a copy, when
     * sharing.
     */
    private Intent initWeiboShareIntent(ResolveInfo resolveInfo) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        return intent;
    }

    @Override
    public boolean isSupport(int appStats, boolean checkApiSupport) {
        initShareToSns();
        boolean ret = false;
        // There is no default branch, so any code outside 1 to 5 returns false. With
        // checkApiSupport set, WeChat must also report isWeChatApiSupported, the same check the
        // WeChat share methods use to choose the timeline scene.
        switch (appStats) {
            // WeChat session / timeline
            case 1:
            case 2:
                if (checkApiSupport && mIsSupportWeChat) {
                    ret = registerToWeChat(mContext) && mApi.isWeChatApiSupported();
                } else {
                    ret = mIsSupportWeChat;
                }
                break;
            // QQ friend / QZone
            case 3:
            case 4:
                ret = mIsSupportQQ;
                break;
            // Sina weibo
            case 5:
                ret = mIsSupportSinaWeibo;
                break;
        }
        return ret;
    }

    @Override
    public void shareToWeibo(int appStats, Activity activity, String path, String text) {
        initShareToSns();
        Intent intent = null;
        if (appStats == 5 && mIsSupportSinaWeibo) {
            // Works on a copy so that extras and the MIME type from this share do not build up on
            // the cached intent.
            intent = new Intent(mShareToSinaWeiboIntent);
        }

        if (intent != null) {
            // A null or empty path shares text only; otherwise the path is parsed as a Uri and
            // attached as the image stream.
            if (TextUtils.isEmpty(path)) {
                shareWeiBoWithMessage(activity, text, intent);
            } else {
                shareWeiBoWithImage(activity, Uri.parse(path), text, intent);
            }
        }
    }

    @Override
    public boolean shareToWechat(int appStats, String url, String title, String text, Bitmap bmp, boolean timeline) {
        initShareToSns();
        // Returns false without a toast when the code is not a WeChat code or WeChat was not
        // detected.
        if ((appStats != 1 && appStats != 2) || !mIsSupportWeChat) {
            return false;
        }

        // A url always gives a webpage share, with bmp as an optional thumbnail. With no url, a
        // bitmap gives an image share and no bitmap gives a text share; for example, a null url
        // with a non-null bmp goes to shareToWeChatImg.
        if (TextUtils.isEmpty(url)) {
            if (bmp == null) {
                return shareToWeChatText(mContext, text, timeline);
            } else {
                return shareToWeChatImg(mContext, bmp, text, timeline);
            }
        } else {
            return shareToWeChatWebpage(mContext, url, title, text, bmp, timeline);
        }
    }

    @Override
    public boolean shareToTencentQQ(int appStats, int type, Activity activity, String linkUrl, String title, String appName,
            String summary, String imageLocalUrl) {
        initShareToSns();
        if (activity == null) {
            return false;
        }

        // The callbacks are empty, so the result of the QQ share is never reported back, and the
        // true this method returns only means the request was handed over.
        QQShareListener listener = new QQShareListener() {
            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(QQShareError e) {
            }

            @Override
            public void onCancel() {
            }
        };

        Bundle bundle = new Bundle();
        QQShareApi tencent = QQShareApi.create("YOUR_QQ_APP_ID", mContext);
        // A QQ friend share sends a web page (type 31, req_type 1, with title and summary) or an
        // image (type 32, req_type 5, taken from imageLocalUrl).
        if (appStats == 3) {
            bundle.putString("targetUrl", linkUrl);
            bundle.putString("imageLocalUrl", imageLocalUrl);
            bundle.putString("appName", appName);
            switch (type) {
                // Web page
                case 31:
                    bundle.putString("title", title);
                    bundle.putString("summary", summary);
                    bundle.putInt("req_type", 1);
                    break;
                // Image
                case 32:
                    bundle.putInt("req_type", 5);
                    break;
                default:
                    // Other share types are not supported, and nothing is shared.
                    return false;
            }
            tencent.shareToQQ(activity, bundle, listener);
        } else if (appStats == 4) {
            // The QZone path ignores type and appName and passes imageLocalUrl as a one-element
            // imageUrl list.
            bundle.putInt("req_type", 1);
            bundle.putString("title", title);
            bundle.putString("summary", summary);
            bundle.putString("targetUrl", linkUrl);
            bundle.putStringArrayList("imageUrl", new ArrayList<String>() {
                {
                    add(imageLocalUrl);
                }
            });
            tencent.shareToQzone(activity, bundle, listener);
        }
        return true;
    }

    @Override
    public Drawable getShareAppIcon(int appStats) {
        initShareToSns();
        Drawable drawable = null;
        // An unknown code returns null.
        switch (appStats) {
            case 1:
                drawable = mContext.getResources().getDrawable(R.drawable.share_icon_wechat);
                break;
            case 2:
                drawable = mContext.getResources().getDrawable(R.drawable.share_icon_wechattimeline);
                break;
            case 3:
                drawable = mContext.getResources().getDrawable(R.drawable.share_icon_qq);
                break;
            case 4:
                drawable = mContext.getResources().getDrawable(R.drawable.share_icon_qzone);
                break;
            case 5:
                drawable = mContext.getResources().getDrawable(R.drawable.share_icon_sina);
                break;
        }
        return drawable;
    }

    // /////////////////////////////////////////////////////////////////////////
    // // Sina weibo methods.
    // /////////////////////////////////////////////////////////////////////////
    /**
     * Do share to sina weibo.
     */
    private void shareWeiBoWithImage(Activity activiy, Uri path, String text, Intent intent) {
        if (intent == null) {
            Toast.makeText(mContext, R.string.sharetosns_weibo_not_found, Toast.LENGTH_SHORT).show();
        } else {
            // A null path falls back to a text share; in both cases the text goes in EXTRA_TEXT.
            if (path != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, path);
            } else {
                intent.setType("text/*");
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);
            sendWeiboMessage(activiy, intent);
        }
    }

    private void shareWeiBoWithMessage(Activity activiy, String text, Intent intent) {
        if (intent == null) {
            Toast.makeText(mContext, R.string.sharetosns_weibo_not_found, Toast.LENGTH_SHORT).show();
        } else {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            sendWeiboMessage(activiy, intent);
        }
    }

    private void sendWeiboMessage(Activity activiy, Intent intent) {
        try {
            // Launches only if some activity resolves the intent. An exception from the check or
            // the launch falls through to the same not-found toast as an intent that does not
            // resolve.
            if (intent != null && IntentUtils.isIntentAvailable(activiy, intent)) {
                activiy.startActivity(intent);
                return;
            }
        } catch (Exception e) {
        }
        Toast.makeText(mContext, R.string.sharetosns_weibo_not_found, Toast.LENGTH_SHORT).show();
    }

    // /////////////////////////////////////////////////////////////////////////
    // // Wechat methods.
    // /////////////////////////////////////////////////////////////////////////
    private boolean registerToWeChat(Context context) {
        // Registration is tried only while WeChat is installed. If it is not installed, the
        // earlier result is returned, which is false until a registration succeeds; once true, it
        // stays true.
        if (mApi == null) {
            mApi = WeChatApiFactory.createApi(context.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        }
        if (mApi.isWeChatInstalled() && !mRegistered) {
            mRegistered = mApi.register("YOUR_WECHAT_APP_ID");
        }
        return mRegistered;
    }

    private boolean shareToWeChatText(Context context, String text, boolean timeline) {
        boolean handled = false;

        if (registerToWeChat(context)) {
            WXTextObject textObj = new WXTextObject(text);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            // The description is the text with HTML markup removed through Html.fromHtml, while
            // the text object keeps the raw string.
            msg.description = Html.fromHtml(textObj.text).toString();

            WxRequest.Req req = new WxRequest.Req();
            req.transaction = buildTransaction("text");
            req.message = msg;
            // 1 shares to the timeline, 0 to a chat session
            req.scene = timeline && mApi.isWeChatApiSupported() ? 1 : 0;
            // A false result from sendRequest counts as a failure and triggers the failure toast
            // below.
            handled = mApi.sendRequest(req);
        }
        if (!handled) {
            handleShareToWeChatFailed(context);
        }
        return handled;
    }

    private boolean shareToWeChatImg(Context context, Bitmap bmp, String text, boolean timeline) {
        boolean handled = false;
        if (registerToWeChat(context)) {
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // The thumbnail is shrunk to about 30 KB, and a scaled copy is recycled after it is
            // encoded; the caller's bitmap is kept.
            Bitmap thumb = compressImage(bmp, 30);
            msg.thumbData = bmpToByteArray(thumb, thumb != bmp);
            msg.description = Html.fromHtml(text).toString();
            msg.title = Html.fromHtml(text).toString();

            WxRequest.Req req = new WxRequest.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = timeline && mApi.isWeChatApiSupported() ? 1 : 0;
            handled = mApi.sendRequest(req);
        }
        if (!handled) {
            handleShareToWeChatFailed(context);
        }
        return handled;
    }

    private boolean shareToWeChatWebpage(Context context, String url, String title, String text, Bitmap bmp, boolean timeline) {
        boolean handled = false;
        if (registerToWeChat(context)) {
            WXWebpageObject webObj = new WXWebpageObject(url);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = webObj;
            msg.description = Html.fromHtml(text).toString();
            if (bmp != null) {
                // A thumbnail is attached only when a bitmap is given.
                Bitmap thumb = compressImage(bmp, 30);
                msg.thumbData = bmpToByteArray(thumb, thumb != bmp);
            }
            // An empty title falls back to the app's name string.
            msg.title = TextUtils.isEmpty(title) ? context.getResources().getText(R.string.app_name).toString() : Html
                    .fromHtml(title).toString();

            WxRequest.Req req = new WxRequest.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = timeline && mApi.isWeChatApiSupported() ? 1 : 0;
            handled = mApi.sendRequest(req);
        }
        if (!handled) {
            handleShareToWeChatFailed(context);
        }
        return handled;
    }

    // Builds a unique transaction id for each WeChat request.
    private String buildTransaction(final String type) {
        // The id is the type followed by the current milliseconds, so "text" at time 1000 gives
        // "text1000"; a null type gives only the milliseconds.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private Bitmap compressImage(Bitmap image, double kb) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The byte count is divided as an int before it becomes a double, so sizes are whole
        // kilobytes rounded down; for example, 30 KB plus 900 bytes counts as 30 and needs no
        // scaling for a 30 KB target.
        double size = baos.toByteArray().length / 1024;

        // Adjust image-size for samsung s6 (zeroltezc).
        if (isSamS6()) {
            // On this one device the target drops to 3 KB, whatever the caller asked for.
            kb = 3;
        }

        // Each pass scales both sides by the square root of size over target, so the pixel area
        // shrinks in proportion. Example: at 100 KB with a 30 KB target, the factor is about 1.83,
        // so 1000×800 becomes about 548×438; the size is then measured again as PNG, and the loop
        // runs until it is at or below the target.
        while (size > kb) {
            image = scalImage(image, image.getWidth() / Math.sqrt(size / kb), image.getHeight() / Math.sqrt(size / kb));
            size = bmpToByteArray(image, false).length / 1024;
        }
        return image;
    }

    private boolean isSamS6() {
        return "samsung".equals(Build.MANUFACTURER) && "zeroltezc".equals(Build.PRODUCT);
    }
    
    private Bitmap scalImage(Bitmap image, double w, double h) {
        float f_w = image.getWidth();
        float f_h = image.getHeight();
        Matrix m = new Matrix();
        // Each axis is scaled by target length over current length, and createBitmap with
        // filtering applies this to the whole source.
        m.postScale((float) w / f_w, (float) h / f_h);
        return Bitmap.createBitmap(image, 0, 0, (int) f_w, (int) f_h, m, true);
    }

    private byte[] bmpToByteArray(Bitmap bitmap, boolean checkRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens after the bytes are written to the stream, so the returned array stays
        // valid.
        if (checkRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void handleShareToWeChatFailed(Context context) {
        // mApi is always set here, because every caller runs registerToWeChat first. An installed
        // WeChat gets the generic failure message; otherwise the user is told WeChat was not
        // found.
        if (mApi.isWeChatInstalled()) {
            Toast.makeText(mContext, R.string.sharetosns_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, R.string.sharetosns_wechat_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
