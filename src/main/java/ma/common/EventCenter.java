package ma.common;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide event bus: posted events reach every registered listener on the poster's thread.
 */
public class EventCenter {

    public interface Listener {
        void onChanged(Event event);
    }

    public static class Event {
    }

    /**
     * A change of an installed package; type 3 is a removal.
     */
    public static class PackageEvent extends Event {
        public final int type;
        public final String pkgName;

        public PackageEvent(int type, String pkgName) {
            this.type = type;
            this.pkgName = pkgName;
        }
    }

    private static final EventCenter sInstance = new EventCenter();

    private final CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<Listener>();

    public static EventCenter getInstance() {
        return sInstance;
    }

    public void register(Listener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void post(Event event) {
        for (Listener listener : mListeners) {
            listener.onChanged(event);
        }
    }
}
