/*
 * Reads the connected network and checks it against a request's allowed-network mask.
 * getNetworkInfo feeds isNetworkAvailable, isWifi and isNetworkTypeAllowed, and isNetworkAllowed
 * chains them for RequestTask; encodeParams builds query strings.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Connectivity and query helpers. A network-type mask holds 1 for mobile, 2 for other networks
 * and 4 for Wi-Fi; -1 allows any network. NetworkUtil names the same helpers otherwise.
 */
public class NetUtil {

    /**
     * The active network when it is connected, else null.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        // Any exception, including a missing connectivity service, reads as no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected() ? info : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkInfo(context) != null;
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(NetworkInfo info) {
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkTypeAllowed(int networkTypes, NetworkInfo info) {
        // This is checked before the -1 test, so without a connection even "any network" is
        // refused.
        if (info == null) {
            return false;
        }
        if (networkTypes == -1) {
            return true;
        }
        // Example: mask 5 (1|4) allows mobile and Wi-Fi; an Ethernet link gets flag 2, and 5 & 2
        // is 0, so it is refused.
        int flag;
        if (isWifi(info)) {
            flag = 4;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            flag = 1;
        } else {
            flag = 2;
        }
        return (networkTypes & flag) != 0;
    }

    public static boolean isNetworkAllowed(Context context, int networkTypes) {
        return isNetworkTypeAllowed(networkTypes, getNetworkInfo(context));
    }

    /**
     * "k=v&k=v" with keys and values URL-encoded in the charset, in the map's order.
     */
    public static String encodeParams(HashMap<String, String> params, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is written as "key=" rather than dropped.
                String value = entry.getValue() == null ? "" : entry.getValue();
                // URLEncoder turns a space into '+': {"q": "a b", "n": "1"} gives "q=a+b&n=1" when
                // the map iterates in that order.
                sb.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(value, charset));
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name is turned into an unchecked exception.
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }
}
