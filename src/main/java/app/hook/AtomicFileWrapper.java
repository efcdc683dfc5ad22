package app.hook;

import android.util.AtomicFile;

import java.io.File;

/**
 * The framework's AtomicFile: writes go to the file while a backup of the last good copy is kept,
 * and a read after a failed write returns that copy.
 */
class AtomicFileWrapper extends AtomicFile {
    AtomicFileWrapper(File file) {
        super(file);
    }
}
