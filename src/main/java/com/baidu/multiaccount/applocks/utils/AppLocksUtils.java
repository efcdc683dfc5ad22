/*
 * Helpers shared by the app-lock screens: prefixed MD5 encoding of passwords, checking an entered
 * gesture against the stored encoded value, finding the package of the foreground app, building
 * the error shake animation and formatting a timestamp. checkGesturePassword reads the stored
 * value through AppLocksConfig and encodes the input with encodeMD5Data, so whatever stores the
 * password must encode it with the same prefix. getTopApplication gets the ActivityManager and the
 * process list from RunningProcessUtils.
 */
package com.baidu.multiaccount.applocks.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.engine.helper.MASDKHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.net.Md5Util;
import ma.net.RunningProcessUtils;

public class AppLocksUtils {
    
    private static final boolean DEBUG = false;
    
    private static final String TAG = AppLocksUtils.class.getSimpleName();

    private static final String MD5_RAW_PREFIX = "baiduma-";

    /**
     * 加密string
     * 
     * @param data
     */
    public static String encodeMD5Data(String data) {
        // The fixed prefix is added before hashing, so equal inputs always give equal digests, but
        // they differ from a plain MD5 of the input; changing the prefix makes every stored
        // password stop matching.
        return Md5Util.encode(MD5_RAW_PREFIX + data);
    }

    /**
     * 获取前台应用程序的包名
     * 
     * @param context 上下文对象
     * @return 返回包名，无法获取activity管理对象时返回null
     */
    public static String getTopApplication(Context context) {
        // 获取activity管理对象
        ActivityManager am = RunningProcessUtils.getActivityManager(context);
        // Returns null only when no ActivityManager is available; otherwise it returns a string,
        // which is empty when no process is in the foreground.
        if (am != null){
            // 获得当前正在运行的进程列表
            List<ActivityManager.RunningAppProcessInfo> appProcesses = RunningProcessUtils.getRunningAppProcesses(am);
            
            String currentPkgName = "";
            String matchedPkgName = "";
            String topPkgName = "";
            
            // 依次遍历前台进程，跳过以真实包名开头的包
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appProcesses) {
                // Only foreground processes are considered, taken in the order the list returns
                // them.
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    
                    currentPkgName = runningAppProcessInfo.processName;
                    matchedPkgName = "";
                    
                    // A process name such as "com.foo:remote" matches none of its packages, so
                    // pkgList[0] (for example "com.foo") is used; a name equal to one of its
                    // packages is kept, and with no pkgList the process name itself is used.
                    if (runningAppProcessInfo.pkgList != null && runningAppProcessInfo.pkgList.length > 0) {
                    
                        for (String pkgName : runningAppProcessInfo.pkgList) {
                            
                            if (currentPkgName.equals(pkgName)) {
                                matchedPkgName = pkgName;
                                break;
                            }
                        }
                        
                        if (TextUtils.isEmpty(matchedPkgName)) {
                            currentPkgName = runningAppProcessInfo.pkgList[0];
                        } else {
                            currentPkgName = matchedPkgName;
                        }
                        
                    }
                    
                    // Processes whose name starts with this app's REAL_PACKAGE_NAME are skipped,
                    // so the first other foreground app wins.
                    if (!currentPkgName.startsWith(MASDKHelper.REAL_PACKAGE_NAME)) {
                        topPkgName = currentPkgName;
                        break;
                    }
                }
            }
            
            // 没有找到其他前台应用时，使用最后一个前台进程的包名
            if (TextUtils.isEmpty(topPkgName)) {
                // If every foreground entry belonged to this app, the last one examined is
                // returned; if none was in the foreground, this stays empty.
                topPkgName = currentPkgName;
            }
            return topPkgName;
        }
        
        return null;
    }

    /**
     * 校验手势密码
     * 
     * @param context
     * @param gesturePwd
     * @return
     */
    public static boolean checkGesturePassword(Context context, String gesturePwd) {
        String originPwd = AppLocksConfig.getLockPassword(context);

        // An empty stored value always fails, so no gesture unlocks before a password has been
        // set.
        if ((!TextUtils.isEmpty(originPwd)) && (originPwd.equals(encodeMD5Data(gesturePwd)))) {
            return true;
        }

        return false;
    }
    
    /**
     * 获取密码输入错误时的抖动动画序列
     * 
     * @param context
     * @param target
     * @return
     */
    public static AnimatorSet getErrorWordShakeAnim(Context context, View target){
        // dx comes from a dimension resource, so the width of the shake scales with screen
        // density.
        int dx = context.getResources().getDimensionPixelOffset(R.dimen.applocks_label_anim_translation_x);
        
        AnimatorSet set = new AnimatorSet();
        
        ObjectAnimator txanim0 = ObjectAnimator.ofFloat(target, "translationX", 0, -dx).setDuration(114);
        ObjectAnimator txanim1 = ObjectAnimator.ofFloat(target, "translationX", -dx, dx).setDuration(114);
        // A repeat count of 4 plays txanim1 five times in alternating directions (-dx→dx, dx→-dx,
        // ... -dx→dx), ending at +dx where txanim2 starts. The total time is 114 + 5×114 + 116 =
        // 800 ms.
        txanim1.setRepeatCount(4);
        txanim1.setRepeatMode(ObjectAnimator.REVERSE);
        ObjectAnimator txanim2 = ObjectAnimator.ofFloat(target, "translationX", dx, 0).setDuration(116);

        set.playSequentially(txanim0, txanim1, txanim2);
        
        return set;
    }

    public static String getSimpleDate() {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is; the pattern has
        // millisecond resolution, with a colon before the milliseconds.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.ENGLISH);
        return df.format(new Date());
    }
}
