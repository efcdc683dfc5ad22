package app.hook;

import android.content.pm.ApplicationInfo;
import android.os.IInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * A clone process running in a stub slot. pid is the real pid once the slot process
 * has attached (0 before).
 */
public class ProcessRecord {
    public final ApplicationInfo appInfo;
    public final String processName;
    public final int slot;
    public final int uid;
    public final int userId;
    public int pid;
    /**
     * The slot process's client, and its application thread, once it has attached.
     */
    public SlotClient client;
    public IInterface appThread;
    /**
     * The packages whose components run in the process.
     */
    public final Set<String> packages = new HashSet<String>();

    public ProcessRecord(ApplicationInfo appInfo, String processName, int slot) {
        this.appInfo = appInfo;
        this.processName = processName;
        this.slot = slot;
        this.uid = appInfo.uid;
        this.userId = VirtualUids.toUserId(appInfo.uid);
        packages.add(appInfo.packageName);
    }
}
