/*
 * A Parcelable pair of a clone's vuid and its scheduled JobInfo. writeToParcel writes the int and
 * then the job, and CREATOR reads them back in that same order.
 */
package app.hook;

import android.app.job.JobInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A job a clone scheduled, with the vuid of the clone.
 */
public class JobRecord implements Parcelable {
    public final int uid;
    public final JobInfo job;

    public JobRecord(int uid, JobInfo job) {
        this.uid = uid;
        this.job = job;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        // writeTypedObject writes a presence marker before the job, so a null job crosses the
        // parcel and comes back as null.
        dest.writeTypedObject(job, flags);
    }

    public static final Creator<JobRecord> CREATOR = new Creator<JobRecord>() {
        @Override
        public JobRecord createFromParcel(Parcel source) {
            // Reads in write order, the int first; swapping the two reads would misread the
            // parcel.
            return new JobRecord(source.readInt(), source.readTypedObject(JobInfo.CREATOR));
        }

        @Override
        public JobRecord[] newArray(int size) {
            return new JobRecord[size];
        }
    };
}
