package ma.engine;

import app.hook.FlagConverter;

/**
 * Other name of FlagConverter's user calls.
 */
public class VUserHelper {

    public static int getCurrentUserId() {
        return FlagConverter.getCurrentUserId();
    }

    public static int getUserId(int vuid) {
        return FlagConverter.getUserId(vuid);
    }
}
