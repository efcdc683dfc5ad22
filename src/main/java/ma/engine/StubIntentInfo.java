package ma.engine;

import android.content.Intent;
import android.content.pm.ActivityInfo;

/**
 * What a stub slot activity is started with: the clone activity's intent, its ActivityInfo and
 * the virtual user, packed by the activity manager into the stub's intent.
 */
public class StubIntentInfo {
    private static final String EXTRA_INTENT = "_MA_e_intent_";
    private static final String EXTRA_INFO = "_MA_e_info_";
    private static final String EXTRA_USER = "_MA_e_vuserid_";

    /**
     * Null when the stub intent carries none.
     */
    public final Intent intent;
    public final ActivityInfo activityInfo;
    public final int userId;

    public StubIntentInfo(Intent stubIntent) {
        Intent target = null;
        ActivityInfo info = null;
        try {
            target = stubIntent.getParcelableExtra(EXTRA_INTENT);
            info = stubIntent.getParcelableExtra(EXTRA_INFO);
        } catch (RuntimeException ignored) {
        }
        intent = info != null ? target : null;
        activityInfo = info;
        userId = stubIntent.getIntExtra(EXTRA_USER, 0);
    }

    public static void putTo(Intent stubIntent, Intent intent, ActivityInfo info, int userId) {
        stubIntent.putExtra(EXTRA_INTENT, intent);
        stubIntent.putExtra(EXTRA_INFO, info);
        stubIntent.putExtra(EXTRA_USER, userId);
    }
}
