/*
 * Stores state in an AtomicFile as a marshalled Parcel laid out as magic, then an int version,
 * then the subclass's data. save writes these three in that order and load reads them in the same
 * order, so writeMagic and checkMagic, and writeData and readData, must mirror each other.
 */
package app.hook;

import android.os.Parcel;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A file holding magic, version and data written into a Parcel. A file that is missing, has
 * another magic, or a version onVersionChanged does not accept, is reported to onReadFailed.
 */
public abstract class BackupHandler {
    private final AtomicFile file;

    public BackupHandler(File file) {
        this.file = new AtomicFile(file);
    }

    public abstract int getVersion();

    public abstract void writeMagic(Parcel parcel);

    public abstract boolean checkMagic(Parcel parcel);

    public abstract boolean onVersionChanged(int oldVersion, int newVersion);

    public abstract void writeData(Parcel parcel);

    public abstract void readData(Parcel parcel);

    public abstract void onReadFailed();

    public void load() {
        Parcel parcel = Parcel.obtain();
        try {
            // A missing or unreadable file throws here and is caught below, which reports it
            // through onReadFailed.
            byte[] data = file.readFully();
            parcel.unmarshall(data, 0, data.length);
            parcel.setDataPosition(0);
            if (!checkMagic(parcel)) {
                onReadFailed();
                return;
            }
            int version = parcel.readInt();
            // A differing version reaches readData only when onVersionChanged accepts it. For
            // example, a stored 2 with getVersion 3 calls onVersionChanged(2, 3), and readData
            // then gets the older layout.
            if (version != getVersion() && !onVersionChanged(version, getVersion())) {
                onReadFailed();
                return;
            }
            readData(parcel);
        } catch (Exception e) {
            onReadFailed();
        } finally {
            parcel.recycle();
        }
    }

    public void save() {
        Parcel parcel = Parcel.obtain();
        FileOutputStream out = null;
        try {
            writeMagic(parcel);
            parcel.writeInt(getVersion());
            writeData(parcel);
            out = file.startWrite();
            out.write(parcel.marshall());
            file.finishWrite(out);
        } catch (Exception e) {
            // Any failure, including one before startWrite, abandons the write so the earlier file
            // is kept.
            file.failWrite(out);
        } finally {
            parcel.recycle();
        }
    }
}
