// Stand-in for the Baidu Techain SDK: keeps which plugins the app initialised and the settings
// invoked on them. A call on a plugin that was not initialised in this process ends in onError.
package com.baidu.techain.ac;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TH {
    private static final Map<Integer, Map<String, Object[]>> sPlugins = new HashMap<>();

    public static synchronized void init(Context context, String appKey, String secKey, int... pluginIds) {
        for (int id : pluginIds) {
            if (!sPlugins.containsKey(id)) {
                sPlugins.put(id, new HashMap<String, Object[]>());
            }
        }
    }

    public static synchronized void tinvoke(int pluginId, String method, Callback callback,
                                            Class<?>[] types, Object... args) {
        Map<String, Object[]> plugin = sPlugins.get(pluginId);
        if (plugin == null) {
            callback.onError("plugin " + pluginId + " not initialised");
        } else {
            plugin.put(method, args);
            callback.onEnd(true);
        }
    }
}
