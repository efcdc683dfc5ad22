/*
 * Parcelable record of one user's id, name, flags and profile details, with CREATOR rebuilding it
 * from a Parcel. writeToParcel and the private Parcel constructor must list fields in the same
 * order, and each boolean is carried as an int.
 */
package app.hook;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    /**
     * CREATOR uses the raw Creator type; createFromParcel and newArray delegate to typed helpers
     * that build a UserInfo and a UserInfo array.
     */
    public static final Creator<UserInfo> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newArrayOf(size);
        }

        public UserInfo create(Parcel source) {
            return new UserInfo(source);
        }

        public UserInfo[] newArrayOf(int size) {
            return new UserInfo[size];
        }
    };

    public int id;
    public String name;
    public int flags;
    public String iconPath;
    public long creationTime;
    public long lastLoggedInTime;
    public boolean partial;
    public int profileGroupId;
    public boolean ephemeral;
    public int serialNumber;

    public UserInfo(int id, String name, String iconPath, int flags) {
        this.id = id;
        // Only this constructor maps a null name to an empty string; the Parcel constructor keeps
        // whatever readString returns.
        this.name = name == null ? "" : name;
        this.flags = flags;
        this.iconPath = iconPath;
        // -1 here, while the no-argument constructor leaves profileGroupId at 0.
        profileGroupId = -1;
    }

    public boolean isAdmin() {
        // True whenever the admin bit 0x2 is set, whatever the other bits are. For example, flags
        // 0x13 (the default user) gives true and 0x4 (a guest) gives false.
        return (flags & 2) == 2;
    }

    @Override
    public String toString() {
        // Flags print in hex, so flags 19 shows as 13.
        return "UserInfo{" + id + ":" + name + ":" + Integer.toHexString(flags) + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(iconPath);
        parcel.writeInt(this.flags);
        parcel.writeInt(serialNumber);
        parcel.writeLong(creationTime);
        parcel.writeLong(lastLoggedInTime);
        parcel.writeInt(partial ? 1 : 0);
        parcel.writeInt(profileGroupId);
        parcel.writeInt(ephemeral ? 1 : 0);
    }

    private UserInfo(Parcel parcel) {
        id = parcel.readInt();
        // Reads in writeToParcel's order; a new field must go at the same position in both
        // methods.
        name = parcel.readString();
        iconPath = parcel.readString();
        flags = parcel.readInt();
        serialNumber = parcel.readInt();
        creationTime = parcel.readLong();
        lastLoggedInTime = parcel.readLong();
        partial = parcel.readInt() != 0;
        profileGroupId = parcel.readInt();
        ephemeral = parcel.readInt() != 0;
    }

    public UserInfo() {
    }
}
