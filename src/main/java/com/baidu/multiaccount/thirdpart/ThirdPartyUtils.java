/*
 * Starts or stops each push SDK (Baidu push, Techain, Umeng, Tencent XG) according to the flags in
 * ThirdPartConfig. It reports every start through TechainReportUtils, and also each successful
 * registration where there is a callback. forceOpenPush rewrites two of those flags, so it has to
 * run before startBaiduPush and startTechain for its change to apply in the same launch.
 * Registration results arrive later in callbacks, and failures are ignored.
 */
package com.baidu.multiaccount.thirdpart;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;
import com.baidu.multiaccount.utils.Constants;
import com.baidu.multiaccount.utils.GlobalStateReader;
import com.baidu.techain.ac.Callback;
import com.baidu.techain.ac.TH;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import app.net.AppContextHolder;

/**
 * @Description: 三方推送SDK统一初始化类
 */
public class ThirdPartyUtils {
    
    private static final String TAG = "ThirdPartyUtils";
    private static final boolean DEBUG = false;
    
    //百度apikey
    public static void startBaiduPush(Context context) {
        // The flag is read on every call, and when it is false the service is stopped, so clearing
        // the flag takes effect on the next call.
        if (ThirdPartConfig.isBaiduPushShouldInit(context)) {
            PushManager.startWork(context.getApplicationContext(),
                    0, "YOUR_BAIDU_PUSH_API_KEY");
            TechainReportUtils.reportPushInit(context, TechainReportUtils.KEY_BAIDU_PUSH_INIT);
        } else {
            PushManager.stopWork(context);
        }
    }
    
    //techain
    public static void startTechain(Context context) {
        if (ThirdPartConfig.isTechainShouldInit(context)) {
            TH.init(context.getApplicationContext(), Constants.TECHAIN_APPKEY, Constants.TECHAIN_SECKEY, 100028);
            TechainReportUtils.reportPushInit(context, TechainReportUtils.KEY_TECHAIN_INIT);
        } else {
            // When disabled, Techain is not initialized. Instead setPushActive is invoked with the
            // single argument false, whose parameter type is given by the Class array.
            TH.tinvoke(100028, "setPushActive", new Callback() {
                @Override
                public Object onEnd(Object... args) {
                    System.out.println("setPushActive onEnd:" + args[0]);
                    return super.onEnd(args);
                }
                
                @Override
                public Object onError(Object... args) {
                    return super.onError(args);
                }
            }, new Class[]{boolean.class}, false);
        }
    }
    
    // 1.7.4 强行开启百度推送和techain的开关
    public static void forceOpenPush(Context context) {
        
        // Any other version name, including the fallback, skips the forced step.
        String curVersion = GlobalStateReader.getVersionName(context, "");
        boolean isPushForceOpen = ThirdPartConfig.isPushForceOpen(context);
        
        // 只有1.7.4会强行开启一次
        if (curVersion.equals("1.7.4") && isPushForceOpen) {
            // The pending marker is cleared first, which makes this a one-time change. Later calls
            // find isPushForceOpen false and leave the stored channel choices alone.
            ThirdPartConfig.setPushForceOpen(context, false);
            ThirdPartConfig.setBaiduPushConfig(context, true);
            ThirdPartConfig.setTechainConfig(context,true);
        }
    }
    
    // umeng
    public static void startUmeng(Context context, final boolean reportInfo) {
        // Umeng is configured with encryption on and logging off before registration. When the
        // flag is false nothing is stopped, unlike the Baidu and XG paths.
        if (ThirdPartConfig.isUmengShouldInit(context)) {
            UMConfigure.init(context.getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE,
                    "YOUR_UMENG_PUSH_SECRET");
            
            // 对传输数据进行加密
            UMConfigure.setEncryptEnabled(true);
            
            // 关闭日志
            UMConfigure.setLogEnabled(false);
            
            registerUmengPush(context.getApplicationContext(), reportInfo);
        }
    }
    
    // umeng init
    public static void registerUmengPush(final Context context, final boolean reportInfo) {
        // The flag is checked again because this public method can also be called directly, not
        // only through startUmeng.
        if (ThirdPartConfig.isUmengShouldInit(context)) {
            PushAgent mPushAgent = PushAgent.getInstance(context);
            // With reportInfo set, the init report goes out before registration and the bound
            // report only after a successful register. With it clear, neither is sent.
            if (reportInfo) {
                TechainReportUtils.reportPushInit(context, TechainReportUtils.KEY_UMENG_INIT);
            }
            mPushAgent.register(new IUmengRegisterCallback() {
                
                @Override
                public void onSuccess(String deviceToken) {
                    //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                    if (reportInfo) {
                        TechainReportUtils.reportPushInit(context, TechainReportUtils.KEY_UMENG_BINDED);
                    }
                }
                
                @Override
                public void onFailure(String s, String s1) {
                }
                
            });
        }
    }

    public static void startTpush(Context context) {

        if (ThirdPartConfig.isTpushShouldInit(context)) {
            XGPushConfig.enableDebug(context, false);
            // The init report is sent before registering and the bound report only from onSuccess,
            // so a failed registration leaves just the init event.
            TechainReportUtils.reportPushInit(context, TechainReportUtils.KEY_XINGE_INIT);
            final Context ctx = context;
            XGPushManager.registerPush(context, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    TechainReportUtils.reportPushInit(ctx, TechainReportUtils.KEY_XINGE_BINDED);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                }
            });
            //获取token
            XGPushConfig.getToken(context.getApplicationContext());
        } else {
            // When disabled, it registers again on the AppContextHolder context with the account
            // argument "*".
            XGPushManager.registerPush(AppContextHolder.getAppContext(), "*");
        }
    }
}
