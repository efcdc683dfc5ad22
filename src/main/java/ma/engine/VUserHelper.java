package ma.engine;

import app.hook.VirtualUids;

/**
 * Other name of VirtualUids's user calls.
 */
public class VUserHelper {

    public static int getCurrentUserId() {
        return VirtualUids.getCurrentUserId();
    }

    public static int getUserId(int vuid) {
        return VirtualUids.getUserId(vuid);
    }
}
