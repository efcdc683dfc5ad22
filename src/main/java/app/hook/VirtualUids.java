package app.hook;

import android.os.Bundle;

import ma.engine.EngineEnvironment;

/**
 * Virtual uids and users: a clone's uid is userId * 100000 + its app id, as the virtual package
 * manager gives them. A slot process knows its vuid once it has attached to the activity manager.
 */
public class VirtualUids {
    private static final int PER_USER_RANGE = 100000;

    public static int toUserId(int uid) {
        return uid / PER_USER_RANGE;
    }

    public static int getUserId(int vuid) {
        return toUserId(vuid);
    }

    /**
     * The app id of a vuid: its uid for user 0.
     */
    public static int getAppId(int vuid) {
        return vuid % PER_USER_RANGE;
    }

    /**
     * The vuid of the clone this process runs, -1 outside a clone process.
     */
    public static int getCurrentVuid() {
        Bundle config = EngineEnvironment.getInstance().getStartupConfig();
        return config != null ? config.getInt("_MA_e_vuid_", -1) : -1;
    }

    /**
     * The virtual user of this process, 0 outside a clone process.
     */
    public static int getCurrentUserId() {
        int vuid = getCurrentVuid();
        return vuid < 0 ? 0 : toUserId(vuid);
    }

    public static int getTargetUid() {
        return getCurrentVuid();
    }
}
