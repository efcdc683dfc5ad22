package app.hook;

import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The virtual package manager's record of one clone. The components are those of the real
 * package when the clone was installed; uids of the clone are userId * 100000 + appId.
 */
public class LoadedPackage {
    public final String packageName;
    public final PackageInfo packageInfo;
    public int appId;
    public boolean hidden;
    /**
     * Class name of the activity the launcher starts, or null.
     */
    public String launchActivity;
    public final ArrayList<Integer> userIds = new ArrayList<>();
    /**
     * The intent filters of the activities, services and receivers, by class name.
     */
    public final HashMap<String, ArrayList<IntentFilter>> intentFilters = new HashMap<>();

    LoadedPackage(PackageInfo packageInfo) {
        this.packageName = packageInfo.packageName;
        this.packageInfo = packageInfo;
    }

    /**
     * Reads what writeToParcel wrote.
     */
    LoadedPackage(Parcel in) {
        this(PackageInfo.CREATOR.createFromParcel(in));
        appId = in.readInt();
        hidden = in.readInt() != 0;
        launchActivity = in.readString();
        int users = in.readInt();
        for (int i = 0; i < users; i++) {
            userIds.add(in.readInt());
        }
        int filtered = in.readInt();
        for (int i = 0; i < filtered; i++) {
            String className = in.readString();
            intentFilters.put(className, in.createTypedArrayList(IntentFilter.CREATOR));
        }
    }

    void writeToParcel(Parcel out) {
        packageInfo.writeToParcel(out, 0);
        out.writeInt(appId);
        out.writeInt(hidden ? 1 : 0);
        out.writeString(launchActivity);
        out.writeInt(userIds.size());
        for (int userId : userIds) {
            out.writeInt(userId);
        }
        out.writeInt(intentFilters.size());
        for (Map.Entry<String, ArrayList<IntentFilter>> entry : intentFilters.entrySet()) {
            out.writeString(entry.getKey());
            out.writeTypedList(entry.getValue());
        }
    }
}
