/*
 * Carries a task's top activity, base activity and base intent across a Parcel. writeToParcel and
 * CREATOR.createFromParcel must keep the same order (top activity, base activity, then intent),
 * because the fields are read back by position.
 */
package app.hook;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A task of clone activities as the tasks lists show it: its first and top activities and the
 * intent that started it.
 */
public class TaskInfo implements Parcelable {
    public ComponentName topActivity;
    public ComponentName baseActivity;
    public Intent baseIntent;

    public TaskInfo(ComponentName topActivity, ComponentName baseActivity, Intent baseIntent) {
        this.topActivity = topActivity;
        this.baseActivity = baseActivity;
        this.baseIntent = baseIntent;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no CONTENTS_FILE_DESCRIPTOR flag is set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedObject writes a presence marker first, so a null field comes back as null.
        dest.writeTypedObject(topActivity, flags);
        dest.writeTypedObject(baseActivity, flags);
        dest.writeTypedObject(baseIntent, flags);
    }

    public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel source) {
            return new TaskInfo(source.readTypedObject(ComponentName.CREATOR), source.readTypedObject(ComponentName.CREATOR),
                    source.readTypedObject(Intent.CREATOR));
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };
}
