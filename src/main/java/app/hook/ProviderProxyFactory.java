/*
 * Wraps a content provider interface in a dynamic proxy, but only on Android 12 (S) and later and
 * only when the IContentProvider type resolves; otherwise the provider comes back unwrapped. Each
 * proxied call whose first argument is an AttributionSource has it rebuilt with this process's uid
 * and the host package, keeping the original attribution tag, and the call is then forwarded to
 * the real provider.
 */
package app.hook;

import android.content.AttributionSource;
import android.os.Build;
import android.os.IInterface;
import android.os.Process;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import app.net.AppContextHolder;

/**
 * A real content provider as a clone gets it: each call reaches it as the host's, since the clone
 * runs with the host's uid.
 */
public class ProviderProxyFactory {

    public static IInterface createProviderProxy(boolean external, String authority, final IInterface provider) {
        if (IContentProviderHolder.TYPE == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return provider;
        }
        // Read once, when the proxy is made, so every call through this proxy uses the same host
        // package.
        final String hostPackage = AppContextHolder.getContext().getPackageName();
        return (IInterface) Proxy.newProxyInstance(ProviderProxyFactory.class.getClassLoader(),
                new Class<?>[]{IContentProviderHolder.TYPE}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (args != null && args.length > 0 && args[0] instanceof AttributionSource) {
                            // AttributionSource exists only from S onward, and the version check
                            // above ensures this line never runs earlier.
                            args[0] = new AttributionSource.Builder(Process.myUid()).setPackageName(hostPackage)
                                    .setAttributionTag(((AttributionSource) args[0]).getAttributionTag()).build();
                        }
                        try {
                            return method.invoke(provider, args);
                        } catch (InvocationTargetException e) {
                            // Unwrapping means the caller sees the provider's own exception, for
                            // example a RemoteException, rather than InvocationTargetException.
                            throw e.getCause();
                        }
                    }
                });
    }
}
