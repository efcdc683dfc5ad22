/*
 * Parcelable holder of one package name: writeToParcel writes the string and CREATOR reads it back
 * in the same order, so a record survives a trip across processes.
 */
package app.hook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the activity manager keeps of an intent sender a clone created: its creator's package.
 */
public class BinderRecord implements Parcelable {
    public final String name;

    public BinderRecord(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with createFromParcel, which reads exactly one string.
        dest.writeString(name);
    }

    public static final Creator<BinderRecord> CREATOR = new Creator<BinderRecord>() {
        @Override
        public BinderRecord createFromParcel(Parcel source) {
            return new BinderRecord(source.readString());
        }

        @Override
        public BinderRecord[] newArray(int size) {
            return new BinderRecord[size];
        }
    };
}
