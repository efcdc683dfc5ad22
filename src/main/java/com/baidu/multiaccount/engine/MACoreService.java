package com.baidu.multiaccount.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ma.net.ServiceRegistry;

/**
 * Started from every process, it keeps the engine core process running and starts the services
 * that process hosts.
 */
public class MACoreService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceRegistry.getInstance().startAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
