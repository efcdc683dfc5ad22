package com.baidu.multiaccount.delegate;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.transfiguration.TransAppInfo;
import com.baidu.multiaccount.transfiguration.TransfigurationHelper;

import app.net.AppContextHolder;

/**
 * Set in each clone process: a clone sees its own Bluetooth address (type 2), and its recent-task
 * entry shows the disguised name and icon when the user gave it some (type 4). Anything else is
 * passed through as it came.
 */
public class MyCustomerDelegate implements MASDKHelper.CustomerDelegate {
    private static final int TYPE_BLUETOOTH_ADDRESS = 2;
    private static final int TYPE_TASK_DESCRIPTION = 4;

    @Override
    public Object getDelegateInfo(int type, Object value, int uid) {
        if (type == TYPE_BLUETOOTH_ADDRESS && value != null) {
            String address = MyCustomerService.getBluetoothAddress(uid);
            return address != null ? address : value;
        }
        if (type == TYPE_TASK_DESCRIPTION && value != null) {
            return getTaskDescription((ActivityManager.TaskDescription) value, uid);
        }
        return value;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ActivityManager.TaskDescription getTaskDescription(ActivityManager.TaskDescription description, int uid) {
        String packageName = MyCustomerService.getPackageName(uid);
        Context context = AppContextHolder.get();
        String jsonString = packageName != null ? TransfigurationHelper.getAppInfo(context, packageName) : null;
        TransAppInfo transAppInfo = jsonString != null ? TransfigurationHelper.jsonStringToTransInfo(jsonString) : null;
        if (transAppInfo == null) {
            return description;
        }
        String label = transAppInfo.getNewName();
        Bitmap icon = transAppInfo.optIcon(context);
        if (TextUtils.isEmpty(label) && icon == null) {
            return description;
        }
        return new ActivityManager.TaskDescription(TextUtils.isEmpty(label) ? description.getLabel() : label,
                icon != null ? icon : description.getIcon(), description.getPrimaryColor());
    }
}
