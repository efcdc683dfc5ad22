package com.baidu.multiaccount;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.baidu.multiaccount.applocks.service.AppLockService;
import com.baidu.multiaccount.delegate.MyCustomerDelegate;
import com.baidu.multiaccount.delegate.MyCustomerService;
import com.baidu.multiaccount.engine.MACoreService;
import com.baidu.multiaccount.engine.config.MASDKConfig;
import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.home.UnreadMsgReceiver;
import com.baidu.multiaccount.keeplive.KeepLiveService;
import com.baidu.multiaccount.server.NetSwitchMgr;
import com.baidu.multiaccount.share.ShareConstants;
import com.baidu.multiaccount.share.ShareToSnsHelper;
import com.baidu.multiaccount.share.ShareToSnsUtils;
import com.baidu.multiaccount.statistics.StatisticsToolsConfig;
import com.baidu.multiaccount.thirdpart.LocalUmengMessageHandler;
import com.baidu.multiaccount.thirdpart.ThirdPartyUtils;
import com.baidu.multiaccount.update.NetworkChangeReceiver;
import com.baidu.multiaccount.utils.CommonIntentService;
import com.baidu.multiaccount.utils.CommonToolsConfig;
import com.baidu.multiaccount.utils.MyCrashHandler;
import com.baidu.ufosdk.UfoSDK;
import com.umeng.message.PushAgent;

import app.net.LibFacade;
import app.net.RuntimeConfig;
import ma.net.ServiceRegistry;
import app.net.ServiceStarter;
import app.net.EventReporter2;
import ma.net.StatisticsLib;
import ma.net.TaskScheduler;

public class MainApplication extends Application {

    private static final String TAG = "MainApplication";
    private static final boolean DEBUG = false;

    static {
        // Runs when the class is loaded, before attachBaseContext and onCreate, so the SDK config
        // is in place before any SDK call below.
        MASDKConfig.init();
    }

    /**
     * Static entry point that only forwards to NetSwitchMgr; it needs a Context and no application
     * instance.
     */
    public static void onBackgroundAppStart(Context context) {
        NetSwitchMgr.onAppStart(context);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // attachBaseContext runs before any ContentProvider is created and before onCreate, so
        // these libraries are ready that early.
        LibFacade.init(this, new CommonToolsConfig(this));
        StatisticsLib.init(new StatisticsToolsConfig(this));

        // 启动MACoreService
        Intent intent = new Intent(MainApplication.this, MACoreService.class);
        startService(intent);

        // 初始化MASDK
        MASDKHelper.init(this, base);

        // In mode 1 the "CustInfo" service has to be registered before startAll, or it is not
        // among the services started.
        if (RuntimeConfig.getMode() == 1) {
            RuntimeConfig.register(1, MyCustomerService.SERVICE_NAME, MyCustomerService.class);
            ServiceRegistry.getInstance().startAll();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The mode is read once and drives the switch below. Modes -1 and 2 share the receivers,
        // sharing and feedback setup, and only 2 also starts push. Mode 3 only sets the customer
        // delegate. Any unlisted value skips all mode setup.
        final int mode = RuntimeConfig.getMode();

        if (mode == 1) {
            // huawei fucking verify.
            MASDKHelper.fuckHuaWeiVerifier();
        }
        EventReporter2.report();
        ThirdPartyUtils.forceOpenPush(this);
        switch (mode) {
            case -1:
            case 2: {
                registerNetworkReceivers(this);
                registerUnreadMsgReceiver(this);

                // Share to sns settings.
                ShareToSnsUtils shareToSnsUtils = new ShareToSnsUtils(this);
                ShareToSnsHelper.init(shareToSnsUtils, ShareConstants.DDS_PATH);

                UfoSDK.init(this);
                // UFO frame open robot answer
                UfoSDK.openRobotAnswer();
                // UFO frame open add Contact button
                UfoSDK.openInputContactSwitch();
                // 意见反馈顶部显示内容
                String firstServerText = getResources().getString(R.string.feedback_guide);
                UfoSDK.setFirstServerText(firstServerText);

                if (mode == 2) {
                    ThirdPartyUtils.startTechain(this);

                    // 第三方推送服务
                    ThirdPartyUtils.startUmeng(this, true);
                    ThirdPartyUtils.startTpush(this);

                    // 设置自定义推送消息处理
                    PushAgent.getInstance(getApplicationContext()).setMessageHandler(new LocalUmengMessageHandler());
                }
                break;
            }
            case 3: {
                MASDKHelper.setCustomerDelegate(new MyCustomerDelegate());
                break;
            }
            case 1: {
                AppLockService.startLockServiceIfNeeded(this);
                // KeepLiveService is started only on API 21 (Lollipop) and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    KeepLiveService.onAppStart(this);
                }
                Intent intent = new Intent(getApplicationContext(), CommonIntentService.class);
                intent.setAction("com.baidu.multiaccount.action.APP_START");
                ServiceStarter.startService(getApplicationContext(), intent);
                break;
            }
            case 4: {
                ThirdPartyUtils.startUmeng(this, false);
                break;
            }
           default:
                break;
        }

        // Runs for every mode, after the mode-specific setup.
        TaskScheduler.getInstance().start();
        MyCrashHandler.setupDefaultHandler(this);
    }

    private void registerNetworkReceivers(Context context) {
        // Registered on the given context and kept for as long as that context lives.
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void registerUnreadMsgReceiver(Context context) {
        UnreadMsgReceiver receiver = new UnreadMsgReceiver();
        // Only these four actions are delivered; each must match the sender's action string
        // exactly.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("_MA_action_com.tencent.msg.newmessage");
        intentFilter.addAction("_MA_action_com.tencent.process.starting");
        intentFilter.addAction("_MA_com.tencent.mm_com.tencent.mm.booter.NotifyReceiver");
        intentFilter.addAction("_MA_action_com.tencent.mm.ui.ACTION_ACTIVE");
        context.registerReceiver(receiver, intentFilter);
    }
}
