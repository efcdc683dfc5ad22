package app.hook;

import android.content.pm.ApplicationInfo;
import android.os.IInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * A clone process running in a stub slot. As the activity manager names them: pid is the slot,
 * uid the virtual uid, appId the virtual user, and userId the real pid once the slot process has
 * attached (0 before).
 */
public class ProcessRecord {
    public final ApplicationInfo appInfo;
    public final String processName;
    public final int pid;
    public final int uid;
    public final int appId;
    public int userId;
    /**
     * The slot process's client, and its application thread, once it has attached.
     */
    public ProviderHolder activity;
    public IInterface appThread;
    /**
     * The packages whose components run in the process.
     */
    public final Set<String> packages = new HashSet<String>();

    public ProcessRecord(ApplicationInfo appInfo, String processName, int slot) {
        this.appInfo = appInfo;
        this.processName = processName;
        this.pid = slot;
        this.uid = appInfo.uid;
        this.appId = FlagConverter.toUserId(appInfo.uid);
        packages.add(appInfo.packageName);
    }
}
