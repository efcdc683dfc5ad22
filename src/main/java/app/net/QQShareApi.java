/*
 * create keeps only the application context, which is used later to resolve the link. shareToQQ
 * and shareToQzone differ in path target and image source: one local path for friends, the joined
 * URL list for Qzone. Both go through share, which builds the link and starts it from the given
 * activity; only onError is called here.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;

/**
 * Shares to QQ friends and Qzone by handing the share bundle ("req_type", "title", "summary",
 * "targetUrl", "imageLocalUrl" or the "imageUrl" list, "appName") to the QQ app as an mqqapi://
 * link, each value Base64-encoded. When no app takes the link the listener gets an error.
 */
public class QQShareApi {

    private final String mAppId;
    private final Context mContext;

    private QQShareApi(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    public static QQShareApi create(String appId, Context context) {
        return new QQShareApi(appId, context.getApplicationContext());
    }

    public void shareToQQ(Activity activity, Bundle params, QQShareListener listener) {
        share(activity, "to_fri", params, params.getString("imageLocalUrl"), listener);
    }

    public void shareToQzone(Activity activity, Bundle params, QQShareListener listener) {
        ArrayList<String> images = params.getStringArrayList("imageUrl");
        // Example: images ["a", "b"] become "a;b" before Base64; a missing list leaves file_data
        // out.
        share(activity, "to_qzone", params, images == null ? null : TextUtils.join(";", images),
                listener);
    }

    private void share(Activity activity, String target, Bundle params, String images,
            QQShareListener listener) {
        Uri.Builder builder = new Uri.Builder().scheme("mqqapi").authority("share")
                .appendPath(target)
                .appendQueryParameter("src_type", "app")
                .appendQueryParameter("version", "1")
                .appendQueryParameter("share_id", mAppId);
        // getInt yields 0 when req_type is missing.
        appendEncoded(builder, "req_type", String.valueOf(params.getInt("req_type")));
        appendEncoded(builder, "title", params.getString("title"));
        // Bundle keys are renamed on the link: summary is sent as description, targetUrl as url,
        // appName as app_name.
        appendEncoded(builder, "description", params.getString("summary"));
        appendEncoded(builder, "url", params.getString("targetUrl"));
        appendEncoded(builder, "file_data", images);
        appendEncoded(builder, "app_name", params.getString("appName"));
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        // The link is resolved against the application context's package manager. When nothing
        // handles the scheme, the listener gets code -1 and no activity starts.
        if (intent.resolveActivity(mContext.getPackageManager()) == null) {
            listener.onError(new QQShareError(-1, "QQ not installed", null));
            return;
        }
        activity.startActivity(intent);
    }

    private static void appendEncoded(Uri.Builder builder, String key, String value) {
        if (value != null) {
            // getBytes uses the platform default charset (UTF-8 on Android). NO_WRAP keeps line
            // breaks out of the Base64 value inside the query. Null values are skipped.
            builder.appendQueryParameter(key,
                    Base64.encodeToString(value.getBytes(), Base64.NO_WRAP));
        }
    }
}
