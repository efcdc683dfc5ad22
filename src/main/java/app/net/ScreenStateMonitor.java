/*
 * Fans screen-on, screen-off and user-present broadcasts out to a process-wide list of listeners.
 * The single instance registers one receiver on the application context the first time register is
 * called and never unregisters it, so unregister only drops a listener while broadcasts keep
 * arriving. The list is copy-on-write, so listeners can be added or removed while a broadcast is
 * being delivered without disturbing that delivery.
 */
package app.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners of screen on/off and user present. The receiver is registered on the
 * application context with the first listener and stays.
 */
public class ScreenStateMonitor {
    private static final ScreenStateMonitor sInstance = new ScreenStateMonitor();

    private final CopyOnWriteArrayList<ScreenStateListener> mListeners =
            new CopyOnWriteArrayList<ScreenStateListener>();
    /**
     * Read and set only inside the synchronized register, so two first calls cannot both register
     * the receiver; it is never cleared.
     */
    private boolean mRegistered;

    public interface ScreenStateListener {
        void onInteractiveChanged(boolean interactive);

        void onUserPresent();
    }

    public static ScreenStateMonitor getInstance() {
        return sInstance;
    }

    /**
     * A listener already registered is not added twice.
     */
    public synchronized void register(ScreenStateListener listener) {
        mListeners.addIfAbsent(listener);
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // Happens only on the first call; later calls only add their listener to the list.
            AppContextHolder.getContext().registerReceiver(mReceiver, filter);
            mRegistered = true;
        }
    }

    public void unregister(ScreenStateListener listener) {
        mListeners.remove(listener);
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Iterates a snapshot of the list, so a listener that unregisters inside its callback
            // does not make the loop skip the others.
            for (ScreenStateListener listener : mListeners) {
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onInteractiveChanged(true);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onInteractiveChanged(false);
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    listener.onUserPresent();
                }
            }
        }
    };
}
