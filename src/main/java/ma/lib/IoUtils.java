package ma.lib;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * File helpers; closing is app.net.IoUtils's.
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        app.net.IoUtils.closeQuietly(closeable);
    }

    /**
     * The file name in dir, made with its missing directories if it does not exist yet; an
     * existing file is kept as it is.
     */
    public static File createFile(String dir, String name) {
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, name);
        try {
            file.createNewFile();
        } catch (IOException e) {
            // the caller's write reports the failure
        }
        return file;
    }
}
