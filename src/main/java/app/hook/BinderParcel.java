/*
 * Wraps a single IBinder so it can travel as a Parcelable: writeToParcel writes it as a strong
 * binder and CREATOR reads it back, so the receiving side gets a binder usable in its own process.
 */
package app.hook;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a binder in a Bundle across processes.
 */
public class BinderParcel implements Parcelable {
    public final IBinder binder;

    public BinderParcel(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(binder);
    }

    public static final Creator<BinderParcel> CREATOR = new Creator<BinderParcel>() {
        @Override
        public BinderParcel createFromParcel(Parcel source) {
            return new BinderParcel(source.readStrongBinder());
        }

        @Override
        public BinderParcel[] newArray(int size) {
            return new BinderParcel[size];
        }
    };
}
