package ma.common;

/**
 * An installed app: package name and display label.
 */
public class AppInfo {
    private final String mPackageName;
    private final String mLabel;

    AppInfo(String packageName, String label) {
        mPackageName = packageName;
        mLabel = label;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getLabel() {
        return mLabel;
    }
}
