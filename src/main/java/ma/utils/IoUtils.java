/*
 * Forwards to ma.lib.IoUtils.createFile, named fully to avoid this class's own name.
 */
package ma.utils;

import java.io.File;

/**
 * Other name of ma.lib.IoUtils.createFile.
 */
public class IoUtils {

    public static File getFile(String dir, String name) {
        return ma.lib.IoUtils.createFile(dir, name);
    }
}
