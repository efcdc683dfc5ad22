package ma.net;

import java.io.Closeable;

/**
 * Other name of app.net.IoUtils.
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        app.net.IoUtils.closeQuietly(closeable);
    }
}
