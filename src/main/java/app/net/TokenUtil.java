package app.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The install token: made once at random and kept in the app's private prefs.
 */
public class TokenUtil {
    private static final String PREFS = "app_net_token";

    public static synchronized String getToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).commit();
        }
        return token;
    }
}
