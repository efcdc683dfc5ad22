/*
 * Registers, looks up and removes binder services per user id. Requests for the current user, as
 * reported by RuntimeConfig.currentUserId, go to LocalServiceRegistry. Lookups for any other user
 * call the "get_service" method on MACoreProvider's authority through the ContentResolver, and
 * cache the returned binder by name in a static map. Each cached binder gets a death recipient
 * that clears it when its process dies, so the next lookup fetches it again.
 */
package app.hook;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.multiaccount.engine.MACoreProvider;

import java.util.HashMap;

import app.net.RuntimeConfig;
import ma.net.ServiceBridge;

public class RemoteServiceBridge implements ServiceBridge {

    final private Application application;

    /**
     * The cache is static, so every instance shares it, and access is guarded by synchronizing on
     * the map itself; it is keyed by service name alone.
     */
    private static final HashMap<String, CachedBinder> serviceCache = new HashMap<>();

    public RemoteServiceBridge(Application application) {
        this.application = application;
    }

    @Override
    public void registerService(int userId, String name, Class<? extends Binder> creator) {
        if (RuntimeConfig.currentUserId() == userId) {
            LocalServiceRegistry.register(name, creator);
        }
    }

    @Override
    public IBinder getService(int userId, String name) {
        IBinder binder = null;
        if (RuntimeConfig.currentUserId() == userId) {
            binder = LocalServiceRegistry.get(name);
        } else {
            synchronized (serviceCache) {
                CachedBinder cachedBinder = serviceCache.get(name);
                // A cached entry whose binder was set to null by binderDied counts as a miss, and
                // the binder is fetched again.
                if (cachedBinder != null && cachedBinder.binder != null) {
                    binder = cachedBinder.binder;
                } else {
                    try {
                        Uri uri = MACoreProvider.AUTHORITY_URI;
                        ContentResolver resolver = application.getContentResolver();
                        Bundle bundle = resolver.call(uri, "get_service", name, null);
                        if (bundle != null) {
                            // The class loader must be set before getParcelable, so the bundle can
                            // rebuild the BinderParcel type.
                            bundle.setClassLoader(RemoteServiceBridge.class.getClassLoader());
                            BinderParcel binderParcel = bundle.getParcelable("key_binder");
                            if (binderParcel != null) {
                                CachedBinder newBinder = new CachedBinder(binderParcel.binder);
                                // linkToDeath throws RemoteException when the binder is already
                                // dead; the catch below then skips the cache put, and null is
                                // returned.
                                newBinder.linkDeathRecipient();
                                serviceCache.put(name, newBinder);
                                binder = binderParcel.binder;
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return binder;
    }

    /**
     * Only local registrations are removed; the remote-binder cache is left as it is.
     */
    public void removeService(int userId, String name) {
        if (RuntimeConfig.currentUserId() == userId) {
            LocalServiceRegistry.remove(name);
        }
    }

    class CachedBinder {
        public IBinder binder;
        private DeathRecipientLink deathRecipient;

        public CachedBinder(IBinder binder) {
            this.binder = binder;
        }

        public void linkDeathRecipient() throws RemoteException {
            synchronized (this) {
                // Links at most once per entry, and never for a null binder.
                if (binder != null && deathRecipient == null) {
                    deathRecipient = new DeathRecipientLink(this);
                    binder.linkToDeath(deathRecipient, 0);
                }
            }
        }

        class DeathRecipientLink implements IBinder.DeathRecipient {
            private final CachedBinder owner;

            DeathRecipientLink(CachedBinder binder) {
                this.owner = binder;
            }

            @Override
            public void binderDied() {
                // Locks the same entry as linkDeathRecipient and unlinks before nulling, so a
                // later second call does nothing.
                synchronized (owner) {
                    if (owner.binder != null) {
                        owner.binder.unlinkToDeath(this, 0);
                        owner.binder = null;
                    }
                }
            }
        }
    }

}
