/*
 * Robolectric tests of which host system services the engine wraps in each kind of process, of how
 * a clone's calls are rewritten before they reach the host, of the account store the engine keeps
 * and of the clone's root thread group. record builds recording fakes of host services, and
 * resetProcess undoes what a process kept so each test begins as a new process;
 * ActivityManagerHookTest uses both. Tests set a process name, register fakes with
 * ShadowServiceManager, run MASDKHelper.init or HookInstaller.install, then read services back
 * through ServiceCache and check what reached calls.
 */
package app.hook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.IAccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IActivityManager;
import android.content.IClipboard;
import android.content.pm.IPackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IInterface;
import android.os.IPowerManager;
import android.os.Process;
import android.os.ServiceManager;
import android.os.WorkSource;
import android.os.storage.IStorageManager;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ma.engine.EngineEnvironment;
import ma.engine.HookInstaller;

@RunWith(RobolectricTestRunner.class)
public class ServiceHooksTest {
    private static final String HOST = "com.baidu.multiaccount";
    private static final String PKG = "com.example.chat";
    /**
     * Every service expected behind a ServiceBinderProxy in a clone slot process, compared in this
     * order before and after a second install.
     */
    private static final String[] SERVICES = {"activity", "package", "account", "clipboard", "notification", "power",
            "phone", "window", "input_method", "user", "alarm", "appops", "jobscheduler", "wifi", "location", "mount",
            "shortcut", "bluetooth_manager"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by record's fakes: the method name, then the arguments.
     */
    private final List<Object[]> calls = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Undoes the hooks and restores the main process name for the next test.
        resetProcess();
        ShadowApplication.setProcessName(HOST);
    }

    /**
     * What a process keeps (its hooks, the engine binders it fetched): the next test starts as a
     * new process.
     */
    public static void resetProcess() throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(RemoteServiceBridge.class, "serviceCache")).clear();
        // Drops the engine's startup config so the next startup runs as it would in a new process.
        ReflectionHelpers.setField(EngineEnvironment.getInstance(), "startupConfig", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ServiceManager.class, "sCache")).clear();
        // Clears the cached activity manager so the next lookup fetches the service registered by
        // that test.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(ActivityManager.class, "IActivityManagerSingleton"),
                "mInstance", null);
        Class<?> libcore = Class.forName("libcore.io.Libcore");
        Object os = ReflectionHelpers.getStaticField(libcore, "os");
        // When Libcore's os has been replaced by a proxy, puts back the object kept in the proxy
        // handler's os field.
        if (os != null && Proxy.isProxyClass(os.getClass())) {
            ReflectionHelpers.setStaticField(libcore, "os", ReflectionHelpers.getField(Proxy.getInvocationHandler(os), "os"));
        }
        // Removes any callback set on the main handler, so a later install starts from the plain
        // handler.
        ReflectionHelpers.setField(mainHandler(), "mCallback", null);
    }

    public static Handler mainHandler() {
        // The ActivityThread's mH handler, where the engine sets its callback hook.
        return ReflectionHelpers.getField(RuntimeEnvironment.getActivityThread(), "mH");
    }

    /**
     * A service of the host: it keeps each call (method name, then the arguments) and answers with
     * the first answer of the method's type, else the default value.
     */
    static <T extends IInterface> T record(Class<T> type, final List<Object[]> calls, final Object... answers) {
        // A dynamic proxy of the service interface that answers every method through the handler
        // below.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // asBinder is answered with a fresh Binder and not recorded, so calls holds only
                // service methods.
                if (method.getName().equals("asBinder")) {
                    return new Binder();
                }
                List<Object> call = new ArrayList<>();
                call.add(method.getName());
                // A method with no arguments gets null args, hence the empty array.
                call.addAll(Arrays.asList(args != null ? args : new Object[0]));
                calls.add(call.toArray());
                Class<?> returnType = method.getReturnType();
                // Primitive returns get false, 0 or 0L before the answers are looked at, so
                // answers only serve object returns.
                if (returnType == boolean.class) {
                    return false;
                }
                if (returnType == int.class || returnType == long.class) {
                    return returnType == int.class ? (Object) 0 : (Object) 0L;
                }
                // The first answer that fits wins: given a list and a sender, a List return gets
                // the list and an IIntentSender return gets the sender.
                for (Object answer : answers) {
                    if (returnType.isInstance(answer)) {
                        return answer;
                    }
                }
                // Any other object return is null, which is what a hook result is checked against.
                return null;
            }
        }));
    }

    /**
     * MASDKHelper.init in a clone slot process puts every service of the process behind its hook,
     * the ActivityThread handler too; installing again leaves each hook as it is.
     */
    @Test
    public void cloneProcessWrapsEachServiceOnceAndMainAndCoreProcessesKeepTheirs() {
        // Only activity and package get recording fakes; the other services come from the
        // environment.
        ShadowServiceManager.addBinderService("activity", IActivityManager.class, record(IActivityManager.class, calls));
        ShadowServiceManager.addBinderService("package", IPackageManager.class, record(IPackageManager.class, calls));
        ShadowApplication.setProcessName(HOST + ":p0");
        // Init in a :p0 slot process installs the hooks.
        MASDKHelper.init(app, app);
        List<Object> hooks = new ArrayList<>();
        for (String name : SERVICES) {
            // The hook objects are kept to compare by identity after the second install.
            assertTrue(name, ServiceCache.getService(name) instanceof ServiceBinderProxy);
            hooks.add(ServiceCache.getService(name));
        }
        assertTrue(ServiceCache.getService("activity") instanceof ActivityManagerHook);
        assertTrue(ServiceCache.getService("clipboard") instanceof ClipboardServiceHook);
        // The ActivityThread handler's callback is now the engine's hook.
        Handler.Callback callback = ReflectionHelpers.getField(mainHandler(), "mCallback");
        assertTrue(callback instanceof HandlerCallbackHook);

        // A second install must keep every hook object and the same callback, and must not chain a
        // second hook behind the first, whose next is no hook.
        HookInstaller.install();
        for (int i = 0; i < SERVICES.length; i++) {
            assertSame(SERVICES[i], hooks.get(i), ServiceCache.getService(SERVICES[i]));
        }
        assertSame(callback, ReflectionHelpers.getField(mainHandler(), "mCallback"));
        assertFalse(ReflectionHelpers.getField(callback, "next") instanceof HandlerCallbackHook);

        for (String process : new String[]{HOST, HOST + ":core"}) {
            ((Map<?, ?>) ReflectionHelpers.getStaticField(ServiceManager.class, "sCache")).clear();
            ShadowApplication.setProcessName(process);
            HookInstaller.install();
            // Only the main process hooks activity and package, while the core process hooks
            // neither; neither wraps clipboard.
            assertEquals(process.equals(HOST), ServiceCache.getService("activity") instanceof ActivityManagerHook);
            assertEquals(process.equals(HOST), ServiceCache.getService("package") instanceof PackageManagerHook);
            assertFalse(ServiceCache.getService("clipboard") instanceof ServiceBinderProxy);
        }
    }

    /**
     * One call per kind of rewrite: the calling package as the first String (with an attribution
     * tag after it), the package beside the uid, and the package at its place with the work source
     * only the system may give dropped.
     */
    @Test
    public void cloneCallsReachTheHostServicesWithTheHostsPackageAndUid() throws Exception {
        ShadowServiceManager.addBinderService("clipboard", IClipboard.class, record(IClipboard.class, calls));
        ShadowServiceManager.addBinderService("mount", IStorageManager.class, record(IStorageManager.class, calls));
        ShadowServiceManager.addBinderService("power", IPowerManager.class, record(IPowerManager.class, calls));
        ShadowApplication.setProcessName(HOST + ":p0");
        MASDKHelper.init(app, app);

        // The clone package is the first String here, with the attribution tag "chats" after it.
        IClipboard.Stub.asInterface(ServiceCache.getService("clipboard")).getPrimaryClip(PKG, "chats", 0, 0);
        // Here the package sits beside the uid.
        IStorageManager.Stub.asInterface(ServiceCache.getService("mount")).getVolumeList(Process.myUid(), PKG, 0);
        Binder lock = new Binder();
        // The clone passes an empty WorkSource, which only the system may give.
        IPowerManager.Stub.asInterface(ServiceCache.getService("power"))
                .acquireWakeLock(lock, 1, "sync", PKG, new WorkSource(), null, 0, null);

        // Every call reaches the host with HOST in place of PKG, the tag and uid kept.
        assertArrayEquals(new Object[]{"getPrimaryClip", HOST, "chats", 0, 0}, calls.get(0));
        assertArrayEquals(new Object[]{"getVolumeList", Process.myUid(), HOST, 0}, calls.get(1));
        // The wake lock call also has its WorkSource replaced by null.
        assertArrayEquals(new Object[]{"acquireWakeLock", lock, 1, "sync", HOST, null, null, 0, null}, calls.get(2));
    }

    /**
     * The account service of the host never sees a clone's accounts: the engine keeps them.
     */
    @Test
    public void cloneAccountsAreKeptByTheEngineNotTheHostService() throws Exception {
        ShadowServiceManager.addBinderService("account", IAccountManager.class, record(IAccountManager.class, calls));
        ShadowApplication.setProcessName(HOST + ":p0");
        MASDKHelper.init(app, app);
        IAccountManager accounts = IAccountManager.Stub.asInterface(ServiceCache.getService("account"));
        Account account = new Account("me@example.com", "com.example.chat.account");

        // Adding the same account a second time fails.
        assertTrue(accounts.addAccountExplicitly(account, "secret", null, PKG));
        assertFalse(accounts.addAccountExplicitly(account, "other", null, PKG));
        accounts.setAuthToken(account, "full", "token-1");
        // Listing by type returns only accounts of that type, so another type gives none.
        assertArrayEquals(new Account[]{account}, accounts.getAccountsAsUser("com.example.chat.account", 0, PKG));
        assertEquals(0, accounts.getAccountsAsUser("com.example.other", 0, PKG).length);
        assertEquals("secret", accounts.getPassword(account));
        assertEquals("token-1", accounts.peekAuthToken(account, "full"));
        // Setting a new password clears the stored auth token.
        accounts.setPassword(account, "new");
        assertNull(accounts.peekAuthToken(account, "full"));

        assertTrue(accounts.removeAccountExplicitly(account));
        // A null type lists all accounts, and none remain after removal.
        assertEquals(0, accounts.getAccountsAsUser(null, 0, PKG).length);
        // Not one of these calls reached the host's account service.
        assertTrue(calls.isEmpty());
    }

    /**
     * The clone process's root thread group goes between the top group and its children, which
     * it lists as its own.
     */
    @Test
    public void rootThreadGroupTakesOverTheTopGroupsChildren() throws Exception {
        // The private no-arg constructor builds a group with no parent to serve as the top group,
        // with main as its child.
        Constructor<ThreadGroup> system = ThreadGroup.class.getDeclaredConstructor();
        system.setAccessible(true);
        ThreadGroup top = system.newInstance();
        ThreadGroup main = new ThreadGroup(top, "main");
        // The helper runs on a thread inside main, so it works from that thread's group.
        Thread thread = new Thread(main, new Runnable() {
            @Override
            public void run() {
                RootThreadGroupHelper.reparentThreadGroups();
            }
        });
        thread.start();
        // join makes the reparenting complete before the checks run.
        thread.join();

        // The root now sits between top and main.
        ThreadGroup root = main.getParent();
        assertTrue(root instanceof RootThreadGroupHelper.MaRootThreadGroup);
        assertSame(top, root.getParent());
        ThreadGroup[] children = new ThreadGroup[2];
        // A non-recursive enumerate finds exactly one child, main.
        assertEquals(1, root.enumerate(children, false));
        assertSame(main, children[0]);
    }
}
