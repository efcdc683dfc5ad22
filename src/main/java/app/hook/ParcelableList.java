/*
 * Carries a list of Parcelables across a parcel as one object: writeToParcel writes the item count
 * and then each item with writeParcelable, and CREATOR reads the count and then that many items in
 * the same order, so both sides must keep this layout.
 */
package app.hook;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of parcelables that travels as one.
 */
public class ParcelableList<T extends Parcelable> implements Parcelable {
    private final List<T> list;

    public ParcelableList(List<T> list) {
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
        // The count goes first so the reader knows how many items follow; an empty list writes
        // only a 0.
        dest.writeInt(list.size());
        for (T item : list) {
            dest.writeParcelable(item, flags);
        }
    }

    @SuppressWarnings("rawtypes")
    public static final Creator<ParcelableList> CREATOR = new Creator<ParcelableList>() {
        @Override
        public ParcelableList createFromParcel(Parcel source) {
            int size = source.readInt();
            ArrayList<Parcelable> list = new ArrayList<Parcelable>(size);
            for (int i = 0; i < size; i++) {
                // Each item is read with this class's loader, so every item's class must be
                // visible to that loader.
                list.add(source.readParcelable(ParcelableList.class.getClassLoader()));
            }
            return new ParcelableList<Parcelable>(list);
        }

        @Override
        public ParcelableList[] newArray(int size) {
            return new ParcelableList[size];
        }
    };
}
