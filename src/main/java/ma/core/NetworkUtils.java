package ma.core;

import android.content.Context;
import android.net.NetworkInfo;

import app.net.NetUtil;

/**
 * Other names of NetUtil's connectivity checks.
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        return NetUtil.isNetworkAvailable(context);
    }

    /**
     * ConnectivityManager.TYPE_* of the connected network, -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = NetUtil.getNetworkInfo(context);
        return info != null ? info.getType() : -1;
    }
}
