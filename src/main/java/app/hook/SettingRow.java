/*
 * A settings row as a Parcelable. writeToParcel writes id, name and value as int, string, string,
 * and CREATOR reads them back in that same order into the constructor, so changing one side means
 * changing the other.
 */
package app.hook;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a settings table (_id, name, value).
 */
public class SettingRow implements Parcelable {
    public int id;
    public String name;
    public String value;

    public SettingRow(int id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Creator<SettingRow> CREATOR = new Creator<SettingRow>() {
        @Override
        public SettingRow createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads happen in the order they were
            // written: id, then name, then value.
            return new SettingRow(source.readInt(), source.readString(), source.readString());
        }

        @Override
        public SettingRow[] newArray(int size) {
            return new SettingRow[size];
        }
    };
}
