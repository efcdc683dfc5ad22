/*
 * Dispatches each call on a service proxy either to a same-named method of the concrete handler
 * subclass or straight to the real service object. init must run before any call, because it
 * stores the host context, package name, uid and target, and builds the name-to-method table.
 * Subclass methods can call invokeOriginal or the argument-rewriting helpers, which forward to the
 * target. Failures from those calls travel as HookInvocationException, and invoke unwraps them so
 * the caller sees the service's own exception.
 */
package app.hook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.text.TextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;

public abstract class HookInvocationHandler implements InvocationHandler {

    /**
     * Keyed by name only, so overloads of one name keep whichever method was put last.
     */
    private HashMap<String, Method> methodMap = new HashMap<>();

    private IInterface target;

    private int uid;
    private String packageName;
    protected Context context;

    void init(Context context, IInterface target, Class<?> proxyClass) {
        this.context = context;
        this.packageName = this.context.getPackageName();
        this.uid = PackageEnv.getUid();
        this.target = target;
        // getDeclaredMethods lists only methods declared on proxyClass itself, so the helpers
        // inherited from this class are not registered unless a subclass redeclares them.
        Method methods[] = proxyClass.getDeclaredMethods();
        HashSet<String> allowedMethods = getAllowedMethods();
        for (Method method : methods) {
            if (!Modifier.isStatic(method.getModifiers())) {
                String name = method.getName();
                // A null allowed set means every non-static declared method is registered.
                if (allowedMethods != null && !allowedMethods.contains(name)) {
                    continue;
                }
                methodMap.put(method.getName(), method);
            }
        }
    }

    public abstract IBinder asBinder(Method method, Object... args);

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            Method hookMethod = methodMap.get(method.getName());
            if (hookMethod != null) {
                // The hook receives the interface Method and the raw args array, which may be null
                // for a call with no arguments.
                return hookMethod.invoke(this, method, args);
            }
            return method.invoke(target, args);
        } catch (Throwable e) {
            // Reflection wraps a thrown exception in InvocationTargetException. If its cause is a
            // HookInvocationException, one more unwrap reaches the service's exception. Example:
            // the target throws RemoteException, invokeOriginal wraps it, and the hook call is
            // wrapped again; both layers are removed here and RemoteException is rethrown.
            Throwable epx = e.getCause();
            if (epx != null) {
                if (epx instanceof HookInvocationException) {
                    epx = epx.getCause();
                }
                throw epx;
            }
            throw e;
        }
    }

    protected Object invokeOriginal(Method method, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (Throwable e) {
            // Takes the cause of an InvocationTargetException; for an exception with no cause,
            // such as an access error, the exception itself is wrapped.
            Throwable epx = e.getCause();
            if (epx == null) {
                epx = e;
            }
            throw new HookInvocationException(epx);
        }
    }

    protected int getTargetUid() {
        return VirtualUids.getTargetUid();
    }

    protected int getUid() {
        return uid;
    }

    protected String getHostPackageName() {
        return packageName;
    }

    protected HashSet<String> getAllowedMethods() {
        return null;
    }

    /**
     * Only the last Integer argument is checked. It is replaced by the uid captured in init, and
     * only when it equals Process.myUid().
     */
    protected Object replaceUidArg(Method method, Object... args) {
        int index = ArgIndexUtils.indexOfLast(args, Integer.class);
        if (index != -1) {
            int curUid = (Integer) args[index];
            int myUid = Process.myUid();
            if (curUid == myUid) {
                args[index] = uid;
            }
        }
        return invokeOriginal(method, args);
    }

    /**
     * The first String argument is overwritten with the host package name whatever it held.
     */
    protected Object replaceStringArg(Method method, Object... args) {
        int index = ArgIndexUtils.indexOfFirst(args, String.class);
        if (index != -1) {
            args[index] = packageName;
        }
        return invokeOriginal(method, args);
    }

    protected Object replaceLastStringArg(Method method, Object... args) {
        int index = ArgIndexUtils.indexOfLast(args, String.class);
        if (index != -1) {
            args[index] = packageName;
        }
        return invokeOriginal(method, args);
    }

    /**
     * A negative idx counts from the end: idx -1 with three arguments becomes 2. An out-of-range
     * slot or a slot that is not a String is left unchanged.
     */
    protected Object replaceStringArgAt(Method method, int idx, Object... args) {
        if (args != null) {
            if (idx < 0) {
                idx += args.length;
            }
            if (idx >= 0 && idx < args.length && args[idx] instanceof String) {
                args[idx] = packageName;
            }
        }
        return invokeOriginal(method, args);
    }

    /**
     * PermissionEnforcer.check runs first; the target is called only if it returns normally.
     */
    protected Object checkAndInvoke(Method method, String permCode, Object... args) {
        PermissionEnforcer.check(new String[]{permCode});
        return invokeOriginal(method, args);
    }

    /**
     * A package counts as not visible when PackageFilter reports it hidden or its name equals the
     * fixed literal.
     */
    public boolean isNotVisiblePackage(ApplicationInfo applicationInfo) {
        return (PackageFilter.isHidden(applicationInfo.packageName) ||
                TextUtils.equals("com.sina.weibo", applicationInfo.packageName));
    }
}
