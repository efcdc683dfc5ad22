/*
 * Proxies the wallpaper manager's interface in clone processes. WallpaperManagerStub resolves the
 * Stub class by name and binds its static asInterface, which createInterface uses to wrap the
 * system binder. The handler's five methods then rewrite arguments before the call moves on. Four
 * of them use replaceStringArg; setWallpaper names position 1 through replaceStringArgAt.
 */
package app.hook;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Wraps the wallpaper service binder: the calling package becomes the host's.
 */
public class WallpaperServiceHook extends ServiceBinderProxy {

    @Override
    protected HookInvocationHandler createHandler() {
        return new WallpaperServiceHandler();
    }

    @Override
    protected IInterface createInterface(IBinder baseBinder) {
        // Yields null if the reflective asInterface call fails, since StaticMethodRef.call
        // swallows the error.
        return WallpaperManagerStub.asInterface.call(baseBinder);
    }

    class WallpaperServiceHandler extends HookInvocationHandler {

        private WallpaperServiceHandler() {}

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return WallpaperServiceHook.this;
        }

        public Object getWallpaper(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object getWallpaperWithFeature(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object setWallpaper(Method method, Object... args) {
            // setWallpaper is the only method here that fixes the position; the others leave it to
            // replaceStringArg.
            return replaceStringArgAt(method, 1, args);
        }

        public Object clearWallpaper(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object setDimensionHints(Method method, Object... args) {
            return replaceStringArg(method, args);
        }
    }

    static class WallpaperManagerStub {
        static final Class<?> TYPE = ClassLookup.resolve(WallpaperManagerStub.class, "android.app.IWallpaperManager$Stub");

        @ParamTypes(IBinder.class)
        static StaticMethodRef<IInterface> asInterface;
    }
}
