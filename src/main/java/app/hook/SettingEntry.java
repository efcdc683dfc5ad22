/*
 * Holds one named value's boolean flag and text, written and read in the same order: a flag byte,
 * then the string.
 */
package app.hook;

import android.os.Parcel;

class SettingEntry {
    boolean enabled;
    String text;

    public void writeTo(Parcel parcel) {
        parcel.writeByte(enabled ? (byte)1 : (byte)0);
        parcel.writeString(text);
    }

    public SettingEntry() {
    }

    public SettingEntry(Parcel parcel) {
        enabled = parcel.readByte() != 0;
        text = parcel.readString();
    }
}
