package app.hook;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of parcelables that travels as one.
 */
public class ProcessConfig<T extends Parcelable> implements Parcelable {
    private final List<T> list;

    public ProcessConfig(List<T> list) {
        this.list = list;
    }

    public List<T> getList() {
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(list.size());
        for (T item : list) {
            dest.writeParcelable(item, flags);
        }
    }

    @SuppressWarnings("rawtypes")
    public static final Creator<ProcessConfig> CREATOR = new Creator<ProcessConfig>() {
        @Override
        public ProcessConfig createFromParcel(Parcel source) {
            int size = source.readInt();
            ArrayList<Parcelable> list = new ArrayList<Parcelable>(size);
            for (int i = 0; i < size; i++) {
                list.add(source.readParcelable(ProcessConfig.class.getClassLoader()));
            }
            return new ProcessConfig<Parcelable>(list);
        }

        @Override
        public ProcessConfig[] newArray(int size) {
            return new ProcessConfig[size];
        }
    };
}
