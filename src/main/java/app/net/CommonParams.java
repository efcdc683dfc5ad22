/*
 * Builds the common query string for server requests. A LinkedHashMap keeps insertion order, so
 * NetUtil.encodeParams writes pkg, vn, vc, tk, model, sdk and lc in that order. When the package
 * lookup fails, vn and vc are left out and the other pairs are still sent.
 */
package app.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Query parameters sent with every server request: package, version, token, device and locale.
 */
public class CommonParams {

    public static String buildParams(Context context) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("pkg", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null; encodeParams then writes "vn=" with an empty value.
            params.put("vn", info.versionName);
            params.put("vc", String.valueOf(info.versionCode));
        } catch (Exception e) {
            if (ServerConfig.debug) {
                e.printStackTrace();
            }
        }
        params.put("tk", TokenUtil.getToken(context));
        params.put("model", Build.MODEL);
        params.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        params.put("lc", Locale.getDefault().toString());
        return NetUtil.encodeParams(params, "UTF-8");
    }
}
