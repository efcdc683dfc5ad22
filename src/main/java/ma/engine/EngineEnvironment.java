package ma.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.net.AppContextHolder;
import app.net.RuntimeConfig;

/**
 * The engine's state in this process: the host context, and in a slot process the clone process
 * it runs, as the activity manager named it when the slot attached (the startup config).
 */
public class EngineEnvironment {
    private static final EngineEnvironment sInstance = new EngineEnvironment();

    private Bundle startupConfig;
    private String startupProcessName;

    public static EngineEnvironment getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return AppContextHolder.getContext();
    }

    /**
     * _MA_e_vuid_, _MA_e_pname_ and _MA_e_pkgname_ of the clone process; null before the slot
     * attached and in any other process.
     */
    public synchronized Bundle getStartupConfig() {
        return TextUtils.equals(startupProcessName, RuntimeConfig.getProcessName()) ? startupConfig : null;
    }

    synchronized void setStartupConfig(Bundle config) {
        startupConfig = config;
        startupProcessName = RuntimeConfig.getProcessName();
    }
}
