package app.net;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

public class AppOpsChecker {

    /**
     * The AppOpsManager mode of op for this app (API 19+). When the query fails the op counts as
     * allowed, as it was before app ops existed.
     */
    public static int checkOp(Context context, int op) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            return manager.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
        } catch (Throwable e) {
            Logger.error("checkOp failed", e);
            return AppOpsManager.MODE_ALLOWED;
        }
    }
}
