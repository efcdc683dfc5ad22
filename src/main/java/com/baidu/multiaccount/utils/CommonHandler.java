package com.baidu.multiaccount.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that hands its messages to a MessageHandler held weakly, so a pending
 * message does not keep an Activity or Fragment alive.
 */
public class CommonHandler extends Handler {

    public interface MessageHandler {
        void handleMessage(Message msg);
    }

    private final WeakReference<MessageHandler> mTarget;

    public CommonHandler(MessageHandler target) {
        super(Looper.getMainLooper());
        mTarget = new WeakReference<MessageHandler>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageHandler target = mTarget.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
