package app.hook;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * A clone activity running in this process: the activity (null once it is gone) and its real
 * ActivityInfo.
 */
public class ActivityRecord {
    public Activity activity;
    public ActivityInfo info;
}
