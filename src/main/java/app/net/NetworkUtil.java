/*
 * Thin pass-throughs to NetUtil under other names, with buildQuery being encodeParams; each
 * returns exactly what its NetUtil counterpart returns.
 */
package app.net;

import android.content.Context;
import android.net.NetworkInfo;

import java.util.HashMap;

/**
 * The update client's names for NetUtil's helpers.
 */
public class NetworkUtil {

    public static NetworkInfo getNetworkInfo(Context context) {
        return NetUtil.getNetworkInfo(context);
    }

    public static boolean isWifi(NetworkInfo info) {
        return NetUtil.isWifi(info);
    }

    public static String buildQuery(HashMap<String, String> params, String charset) {
        // Pair order follows the map's iteration, so a plain HashMap gives no fixed order.
        return NetUtil.encodeParams(params, charset);
    }

    public static boolean isNetworkTypeAllowed(int networkTypes, NetworkInfo info) {
        return NetUtil.isNetworkTypeAllowed(networkTypes, info);
    }
}
