package app.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An update offered by the server (the check answer's keys in brackets). localPath is where the
 * archive of this update is downloaded to ("fp").
 */
public class UpdateInfo2 {
    /** "ava" */
    public boolean available;
    /** "url" */
    public String downloadUrl;
    /** "vc" */
    public int versionCode;
    /** "vn" */
    public String versionName;
    /** "prt", 0 to 3 */
    public int priority;
    /** "dspt" */
    public String description;
    /** "extras", e.g. update-file-size and udpate-no-check-delay */
    public HashMap<String, String> extras = new HashMap<String, String>();
    /** "ts" */
    public long timestamp;
    /** "md5" */
    public String md5;
    /** "markets" */
    public List<String> markets = new ArrayList<String>();
    /** "pkg" */
    public String packageName;
    /** "fp" */
    public String localPath;
    /** "install" */
    public int installType;
}
