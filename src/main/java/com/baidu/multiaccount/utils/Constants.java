package com.baidu.multiaccount.utils;

import android.os.Environment;

public class Constants {

    /**
     * The app's folder on external storage, ending in "/".
     */
    public static final String APP_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/multiaccount/";
}
