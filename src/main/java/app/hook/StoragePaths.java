package app.hook;

import java.io.File;

import app.net.AppContextHolder;

/**
 * Files of the engine, all under "ma" in the host's data directory. Each getter creates the
 * directories the file goes in.
 */
public class StoragePaths {

    public static File getDataDir() {
        return ensureDir(new File(AppContextHolder.getContext().getApplicationInfo().dataDir, "ma"));
    }

    static File getPackagesFile() {
        return new File(ensureDir(new File(getDataDir(), "system")), "packages.dat");
    }

    /**
     * The data directory a clone gets for a virtual user.
     */
    static File getPackageDataDir(int userId, String packageName) {
        return new File(getUserDataDir(userId), packageName);
    }

    static File getUserDataDir(int userId) {
        return new File(getDataDir(), "data" + File.separator + "user" + File.separator + userId);
    }

    public static File getSettingsFile(int userId, String table) {
        return new File(ensureDir(new File(getDataDir(), "system" + File.separator + "settings" + File.separator + userId)), table);
    }

    public static File getStorageFile() {
        return new File(ensureDir(new File(getDataDir(), "system")), "storage.dat");
    }

    private static File ensureDir(File dir) {
        dir.mkdirs();
        return dir;
    }
}
