package ma.engine;

import android.os.Bundle;

import app.net.RuntimeConfig;

public class ProcessHelper {

    /**
     * In a slot process the name of the clone process it runs, else the real process name.
     */
    public static String getCurrentProcessName() {
        Bundle config = EngineEnvironment.getInstance().getStartupConfig();
        return config != null ? config.getString("_MA_e_pname_") : RuntimeConfig.getProcessName();
    }
}
