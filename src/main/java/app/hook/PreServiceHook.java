package app.hook;

import com.baidu.multiaccount.engine.client.NativeEngine;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Sits in front of libcore's Os, which the process's file calls go through: a path in the clone's
 * data directory of the real app becomes the path of its data directory in the engine
 * (NativeEngine.getRedirectedPath).
 */
public class PreServiceHook implements InvocationHandler {
    private final Object os;

    private PreServiceHook(Object os) {
        this.os = os;
    }

    /**
     * Once per process; a later call finds the hook in place.
     */
    public static void install() {
        Object os = LibcoreRef.os != null ? LibcoreRef.os.access() : null;
        if (os == null || Proxy.isProxyClass(os.getClass()) && Proxy.getInvocationHandler(os) instanceof PreServiceHook) {
            return;
        }
        LibcoreRef.os.access(Proxy.newProxyInstance(PreServiceHook.class.getClassLoader(),
                InterfaceUtils.getInterfaces(os.getClass()), new PreServiceHook(os)));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] instanceof String && ((String) args[i]).startsWith("/data/")) {
                    String redirected = NativeEngine.getRedirectedPath((String) args[i]);
                    if (redirected != null) {
                        args[i] = redirected;
                    }
                }
            }
        }
        try {
            return method.invoke(os, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
