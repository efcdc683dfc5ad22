/*
 * Intercepts calls made through this process's activity manager interface and either rewrites them
 * before they reach the real service or answers them locally, so that apps running inside the
 * virtual environment see their own packages, processes, tasks, services and users.
 * ActivityManagerHook puts its proxy in place of the default activity manager interface.
 * ActivityManagerHandler then supplies one method per intercepted call, each named after that call
 * and taking the raw argument array. Each one forwards through invokeOriginal, often after putting
 * the host package name or a redirected value into an argument, or serves the call through
 * ActivityManagerFacade. BaseActivityManagerHandler holds the activity-start, content-provider and
 * intent-sender logic that several handler methods share.
 */
package app.hook;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.app.IServiceConnection;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;

import com.baidu.multiaccount.engine.MACoreProvider;
import com.baidu.multiaccount.engine.client.NativeEngine;
import com.baidu.multiaccount.engine.helper.MASDKHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.net.BitmapUtils;
import app.net.RuntimeConfig;

public class ActivityManagerHook extends ServiceBinderProxy {
    @Override
    protected IInterface createInterface(IBinder baseInterface) {
        // The passed binder is ignored: the proxy always wraps whatever default activity manager
        // interface the framework holds at the moment it is created.
        return ActivityManagerRefs.getDefault();
    }

    @Override
    protected HookInvocationHandler createHandler() {
        return new ActivityManagerHandler();
    }

    @Override
    protected boolean installHook() {
        IInterface oldInterface = ActivityManagerRefs.getDefault();
        IInterface newInterface = this.getHookProxy();
        return oldInterface == newInterface
                || ActivityManagerRefs.setDefault(newInterface);
    }

    /**
     * Shared routines used by the concrete handler; each one takes the intercepted Method plus its
     * argument array and mutates that array in place before any forwarded call.
     */
    abstract class BaseActivityManagerHandler extends HookInvocationHandler {
        /**
         * Filled lazily by getChooserAction and reused afterwards; null until the first activity
         * start reaches the chooser check.
         */
        public String chooserAction;

        private BaseActivityManagerHandler() {}

        @Override
        protected HashSet<String> getAllowedMethods() {
            if (RuntimeConfig.isHostProcess()) {
                HashSet<String> allowMethods = new HashSet<String>();
                allowMethods.add("asBinder");
                allowMethods.add("getPackageForToken");
                allowMethods.add("unbindService");
                allowMethods.add("startVoiceActivity");
                allowMethods.add("unstableProviderDied");
                allowMethods.add("startActivity");
                allowMethods.add("getIntentForIntentSender");
                allowMethods.add("bindService");
                allowMethods.add("startService");
                allowMethods.add("startActivityAndWait");
                allowMethods.add("getRunningAppProcesses");
                allowMethods.add("getCurrentUser");
                allowMethods.add("startActivityAsUser");
                allowMethods.add("startActivityAsCaller");
                allowMethods.add("stopService");
                allowMethods.add("stopServiceToken");
                allowMethods.add("startActivityWithConfig");
                allowMethods.add("startNextMatchingActivity");
                return allowMethods;
            }
            return super.getAllowedMethods();
        }

        /**
         * authorityIndex is where the authority sits in this call's argument layout: 0 for the
         * external variant, 1 or 2 for getContentProvider depending on the platform level. The
         * engine's own authority goes through untouched, and the badge authority is swapped for
         * the stub one when one is configured. Any other authority is resolved within the current
         * virtual user and takes one of two routes below.
         */
        protected Object hookContentProvider(Method method, int authorityIndex, Object... args) {
            String authority = (String) args[authorityIndex];
            int userId = VirtualUids.getCurrentUserId();
            if (MACoreProvider.AUTHORITY.equals(authority)) {
                return invokeOriginal(method, args);
            }
            if ("com.android.badge".equals(authority) && !TextUtils.isEmpty(MASDKHelper.STUB_BADGE_PROVIDER_AUTH)) {
                args[authorityIndex] = MASDKHelper.STUB_BADGE_PROVIDER_AUTH;
                return invokeOriginal(method, args);
            }
            ProviderInfo providerInfo = PackageHelper.resolveContentProvider(authority, 0, userId);
            // Not a virtual package, or unknown or disabled: the system answers. Its provider
            // binder is then wrapped by ProviderProxyFactory using the authority from the returned
            // holder. The holder's provider is written back even when it is null.
            if (providerInfo == null || !providerInfo.enabled || !PackageHelper.isVirtualPackage(providerInfo.packageName)) {
                Object result = invokeOriginal(method, args);
                if (result != null) {
                    IInterface provider = ActivityManagerRefs.getProvider(result);
                    ProviderInfo info = ActivityManagerRefs.getProviderInfo(result);
                    if (provider != null) {
                        provider = ProviderProxyFactory.createProviderProxy(true, info.authority, provider);
                    }
                    ActivityManagerRefs.setProvider(result, provider);
                    return result;
                } else {
                    return null;
                }
            } else {
                // A virtual package's provider needs a host process slot; -1 means none could be
                // obtained, and the caller then sees no provider, as if the authority did not
                // exist.
                int slot = ActivityManagerFacade.obtainProcessSlot(providerInfo.packageName, providerInfo.processName, userId);
                if (slot == -1) {
                    return null;
                }
                // The real service is asked for an authority built from the slot rather than the
                // app's own authority, so the system resolves something it can actually find.
                args[authorityIndex] = PackageEnv.buildAuthority(slot);
                Object result = invokeOriginal(method, args);
                if (result == null) {
                    return null;
                }
                // The system's provider binder only shows that a connection exists. It is replaced
                // by the facade's provider for this user and ProviderInfo, and the holder's info
                // is overwritten with the virtual package's ProviderInfo. If the facade has none,
                // null is returned even though the system answered.
                IInterface provider = ActivityManagerRefs.getProvider(result);
                if (provider != null) {
                    provider = ActivityManagerFacade.getContentProvider(userId, providerInfo);
                    if (provider == null) {
                        return null;
                    }
                }
                ActivityManagerRefs.setProvider(result, provider);
                ActivityManagerRefs.setProviderInfo(result, providerInfo);
                return result;
            }
        }

        /**
         * The action is taken from what Intent.createChooser actually sets instead of a literal,
         * and cached; the literal CHOOSER action is still checked as well when activities start.
         */
        private String getChooserAction() {
            if (chooserAction == null) {
                chooserAction = Intent.createChooser(new Intent(), "").getAction();
            }
            return chooserAction;
        }

        /**
         * Shared by every start-activity variant. The Intent is located by type, and its resolved
         * type is assumed to sit in the very next slot. When there is no Intent, -1 is returned
         * without calling the system.
         */
        protected Object hookStartActivity(Method method, Object... args) {
            int intentIndex = ArgIndexUtils.indexOf(args, Intent.class, 1);
            if (intentIndex < 0) {
                return -1;
            }
            int resultToIndex = ArgIndexUtils.indexOf(args, IBinder.class, 2);
            String resolvedType = (String) args[intentIndex + 1];
            Intent intent = (Intent) args[intentIndex];
            // Folding the resolved type into the intent lets the virtual resolution below match on
            // the same MIME type the system would have used.
            intent.setDataAndType(intent.getData(), resolvedType);
            IBinder mResultTo;
            if (resultToIndex >= 0) {
                mResultTo = (IBinder) args[resultToIndex];
            } else {
                mResultTo = null;
            }

            // Pass-through intents reach the real service before any rewriting below, with the
            // arguments exactly as received apart from the resolved type.
            if (ActivityInfoUtils.shouldPassThrough(intent)) {
                return invokeOriginal(method, args);
            }
            if (RuntimeConfig.isVirtualProcess()) {
                HandlerCallbackHook.install();
            }
            String action = intent.getAction();
            // By operator precedence, INSTALL_PACKAGE matches with any type, while VIEW matches
            // only with the package-archive type. A file: path is replaced by the engine's
            // redirected path when one exists. A content: Uri is rebuilt through the provider for
            // the current slot.
            if ("android.intent.action.INSTALL_PACKAGE".equals(action) ||
                    ("android.intent.action.VIEW".equals(action)) && "application/vnd.android.package-archive".equals(intent.getType())) {
                Uri data = intent.getData();
                if (data != null) {
                    String scheme = data.getScheme();
                    if ("file".equals(scheme)) {
                        String path = data.getPath();
                        if (!TextUtils.isEmpty(path)) {
                            String newPath = NativeEngine.getRedirectedPath(path);
                            if (!TextUtils.isEmpty(newPath)) {
                                Uri newData = Uri.fromFile(new File(newPath));
                                intent.setDataAndType(newData, intent.getType());
                            }
                        }
                    } else if ("content".equals(scheme)) {
                        Uri newData = PackageEnv.buildProviderUri(ActivityManagerFacade.getSlot(), data);
                        intent.setData(newData);
                    }
                }
            }
            Bundle options = (Bundle) ArgIndexUtils.findFirst(args, Bundle.class);
            int requestCode = 0;
            String resultWho = null;

            // resultWho and requestCode are assumed to follow the result-to binder directly. With
            // no result binder they stay null and 0, so no result is delivered later.
            if (mResultTo != null) {
                resultWho = (String) args[resultToIndex + 1];
                requestCode = (int) args[resultToIndex + 2];
            }
            int vuid = VirtualUids.getCurrentVuid();

            // Choosers are not resolved in the virtual package space. The intent is pointed at the
            // host's stub chooser activity, with the virtual uid, options, result who and request
            // code carried in extras for it to use.
            if (TextUtils.equals(getChooserAction(), action) || TextUtils.equals("android.intent.action.CHOOSER", action)) {
                intent.setClassName(MASDKHelper.REAL_PACKAGE_NAME, MASDKHelper.STUB_CHOOSER_ACTIVITY);
                intent.putExtra("_MA_chooser_vuid", vuid);
                intent.putExtra("_MA_chooser_data", options);
                intent.putExtra("_MA_chooser_who", resultWho);
                intent.putExtra("_MA_chooser_rc", requestCode);
                return invokeOriginal(method, args);
            }
            // From API 18 the slot just before the intent is treated as the calling package and
            // set to the host's package name before anything is forwarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                args[intentIndex - 1] = this.getHostPackageName();
            }
            // Resolution uses the user derived from the current virtual uid. If nothing resolves
            // but the intent names a virtual package, -1 is returned instead of letting the system
            // look for an app it does not have.
            ActivityInfo info = PackageHelper.resolveActivityInfo(intent, VirtualUids.getUserId(vuid));
            if (info == null) {
                if (intent.getPackage() != null && PackageHelper.isVirtualPackage(intent.getPackage())) {
                    return -1;
                }
                return invokeOriginal(method, args);
            }
            // A nonzero result with a result binder and a positive request code makes the facade
            // deliver a result to the caller. For example requestCode 7 gets one, while
            // requestCode -1 or 0 does not.
            int result = ActivityManagerFacade.startActivity(intent, info, mResultTo, options, resultWho, requestCode, vuid);
            if (result != 0 && mResultTo != null && requestCode > 0) {
                ActivityManagerFacade.deliverActivityResult(mResultTo, resultWho, requestCode);
            }
            // Plays the target's open animations on the calling activity. A new theme from the
            // caller's resources takes the target's theme, its windowAnimationStyle supplies the
            // enter and exit animation ids (0 when absent), and any failure is swallowed.
            if (mResultTo != null) {
                ActivityRecord record = ActivityManagerFacade.getActivityRecord(mResultTo);
                if (record != null && record.activity != null) {
                    try {
                        TypedValue typedValue = new TypedValue();
                        Resources.Theme theme = record.activity.getResources().newTheme();
                        theme.applyStyle(info.getThemeResource(), true);
                        if (theme.resolveAttribute(android.R.attr.windowAnimationStyle, typedValue, true)) {
                            TypedArray array = theme.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.activityOpenEnterAnimation, android.R.attr.activityOpenExitAnimation});
                            record.activity.overridePendingTransition(array.getResourceId(0, 0), array.getResourceId(1, 0));
                            array.recycle();
                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }
            return result;
        }

        /**
         * Argument positions are fixed here: 0 is the sender type, 1 the creator package, 5 the
         * intents and 6 the resolved types. Only the last intent is redirected, and it takes the
         * last resolved type; a non-null redirect replaces the whole array with a single-element
         * array. proxyIntent stays null when args[5] is not a non-empty array.
         */
        protected Object hookGetIntentSender(Method method, Object... args) {
            String creator = (String) args[1];
            String[] resolveType = (String[]) args[6];
            int type = (int) args[0];
            int vuid = VirtualUids.getCurrentVuid();
            Intent proxyIntent = null;
            Intent newIntent;
            if (args[5] instanceof Intent[]) {
                Intent[] intents = (Intent[]) args[5];
                if (intents.length > 0) {
                    proxyIntent = intents[intents.length - 1];
                    if (resolveType != null && resolveType.length > 0) {
                        proxyIntent.setDataAndType(proxyIntent.getData(), resolveType[resolveType.length - 1]);
                    }
                    newIntent = IntentRedirector.redirectIntent(this.context, type, creator, proxyIntent, vuid);
                    if (newIntent != null) {
                        args[5] = new Intent[]{newIntent};
                    }
                }
            }

            // The system records the host as creator; the virtual creator is kept on our side
            // after the call.
            args[1] = this.getHostPackageName();
            {
                int count = args.length;
                if (args[count - 1] instanceof Integer) {
                    args[count - 1] = 0;
                }
            }
            IInterface intentSender = (IInterface) invokeOriginal(method, args);
            // The sender's binder is mapped to the original creator and to proxyIntent, which may
            // be null. getPackageForIntentSender and getIntentForIntentSender consult these
            // mappings first. If the facade rejects the package mapping, null is returned although
            // the system already created a sender.
            if (intentSender != null && creator != null) {
                if (!ActivityManagerFacade.setPackageForIntentSender(intentSender.asBinder(), creator)) {
                    return null;
                }
                ActivityManagerFacade.setIntentForIntentSender(intentSender.asBinder(), proxyIntent);
            }
            return intentSender;
        }

    }

    /**
     * Each public method stands in for the activity manager call of the same name. Whatever it
     * returns replaces the system's answer, and calls never passed to invokeOriginal do not reach
     * the real service at all.
     */
    class ActivityManagerHandler extends BaseActivityManagerHandler {

        private ActivityManagerHandler() {
            super();
        }

        public void forceStopPackage(Method method, Object... args) {
            // Never forwarded: only the package's virtual instance in the current user is stopped.
            ActivityManagerFacade.forceStopPackage((String) args[0], VirtualUids.getCurrentUserId());
        }

        public Object unstableProviderDied(Method method, Object... args) {
            // A null connection is answered with 0 without reaching the system.
            if (args[0] == null) {
                return 0;
            }
            return invokeOriginal(method, args);
        }

        /**
         * Outside the host process the current virtual user is used. In the host process the user
         * comes only from an intent extra, and the -10000 default marks a host-originated bind
         * that goes to the system unchanged.
         */
        public Object bindService(Method method, Object... args) {
            IInterface caller = (IInterface) args[0];
            IBinder token = (IBinder) args[1];
            Intent service = (Intent) args[2];
            String resolvedType = (String) args[3];
            IServiceConnection conn = (IServiceConnection) args[4];
            int flags = (int) args[5];
            int userId;
            userId = VirtualUids.getCurrentUserId();
            if (RuntimeConfig.isHostProcess()) {
                userId = service.getIntExtra("_MA_e_vuserid_", -10000);
            }
            if (userId == -10000) {
                return invokeOriginal(method, args);
            }
            ServiceInfo info = PackageHelper.resolveServiceInfo(service, userId);
            if (info != null) {
                // From Lollipop the intent is made explicit with the resolved component before
                // binding. The connection is wrapped so that unbindService can later find the
                // wrapper from the same connection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    service.setComponent(new ComponentName(info.packageName, info.name));
                }
                ServiceConnectionWrapper wrapper = ServiceConnectionWrapper.wrap(conn);
                return ActivityManagerFacade.bindService(caller.asBinder(), token, service, resolvedType, wrapper, flags, userId);
            }

            return invokeOriginal(method, args);

        }

        /**
         * An intent flagged as inner carries the real intent and user in extras: the real intent
         * is unwrapped, and the user defaults to the current one. In the host process, explicit
         * intents for the host's own package go straight to the system, and other intents read the
         * user from the extra with -10000 as the default. If resolution fails, the forwarded call
         * carries the original args and not the unwrapped intent.
         */
        public Object startService(Method method, Object... args) {
            IInterface caller = (IInterface) args[0];
            Intent service = (Intent) args[1];
            String resolvedType = (String) args[2];
            {
                int userId = VirtualUids.getCurrentUserId();
                if (service.getBooleanExtra("_MA_e_isinner_", false)) {
                    userId = service.getIntExtra("_MA_e_vuserid_", userId);
                    service = service.getParcelableExtra("_MA_e_intent_");
                } else if (RuntimeConfig.isHostProcess()) {
                    if (service.getComponent() != null && this.getHostPackageName().equals(service.getComponent().getPackageName())) {
                        return invokeOriginal(method, args);
                    }
                    userId = service.getIntExtra("_MA_e_vuserid_", -10000);
                }
                service.setDataAndType(service.getData(), resolvedType);
                if (PackageHelper.resolveServiceInfo(service, userId) != null) {
                    return ActivityManagerFacade.startService(caller, service, resolvedType, userId);
                } else {
                    return invokeOriginal(method, args);
                }
            }
        }

        public Object unbindService(Method method, Object... args) {
            IServiceConnection conn = (IServiceConnection) args[0];
            // Only connections wrapped earlier by bindService are found; any other unbind is the
            // system's.
            ServiceConnectionWrapper wrapper = ServiceConnectionWrapper.find(conn);
            if (wrapper != null) {
                return ActivityManagerFacade.unbindService(wrapper);
            }
            return invokeOriginal(method, args);
        }

        public Object publishService(Method method, Object... args) {
            IBinder token = (IBinder) args[0];
            // Tokens the facade issued are handled entirely there and answered with 0, while
            // others go to the system. stopServiceToken and serviceDoneExecuting follow the same
            // split.
            if (!ActivityManagerFacade.isServiceToken(token)) {
                return invokeOriginal(method, args);
            }
            ActivityManagerFacade.publishService(token, (Intent) args[1], (IBinder) args[2]);
            return 0;
        }

        public void unbindFinished(Method method, Object... args) {
            // Always handled by the facade and never forwarded, whichever token it gets.
            ActivityManagerFacade.unbindFinished((IBinder) args[0], (Intent) args[1], (boolean) args[2]);
        }

        /**
         * Synchronized on the handler. Every real process with facade extras gets its name (when
         * one is stored), package list and uid rewritten in place, the uid being the app id of the
         * stored virtual uid, or -1 when none is stored. A virtual process receives a new list
         * holding only those rewritten entries, while the host receives the full system list.
         */
        synchronized public Object getRunningAppProcesses(Method method, Object... args) {
            ArrayList<ActivityManager.RunningAppProcessInfo> cloneProcesses = null;
            List<ActivityManager.RunningAppProcessInfo> initialList = (List<ActivityManager.RunningAppProcessInfo>) invokeOriginal(method, args);
            if (RuntimeConfig.isVirtualProcess()) {
                cloneProcesses = new ArrayList<>();
            }
            if (initialList != null) {
                for (ActivityManager.RunningAppProcessInfo process : initialList) {
                    Bundle extras = ActivityManagerFacade.getProcessExtras(process.pid);
                    if (extras != null) {
                        String pname = extras.getString("_MA_e_pname_", null);
                        if (pname != null) {
                            process.processName = pname;
                        }
                        process.pkgList = extras.getStringArray("_MA_e_pkglist_");
                        process.uid = VirtualUids.getAppId(extras.getInt("_MA_e_vuid_", -1));
                        if (cloneProcesses != null) {
                            cloneProcesses.add(process);
                        }
                    }
                }
            }
            if (cloneProcesses != null) {
                return cloneProcesses;
            }
            return initialList;
        }

        public Object getServices(Method method, Object... args) {
            // Answered entirely from the facade with the first two arguments as ints; the system's
            // service list is never consulted.
            return ActivityManagerFacade.getServices((int) args[0], (int) args[1]).getList();
        }

        public Object startActivity(Method method, Object... args) {
            // startActivity, startVoiceActivity, startActivityAndWait, startActivityWithConfig,
            // startActivityAsUser and startActivityAsCaller all share hookStartActivity, which
            // finds its arguments by type and so copes with their differing layouts.
            return hookStartActivity(method, args);
        }

        public Object startVoiceActivity(Method method, Object... args) {
            return hookStartActivity(method, args);
        }

        public Object startActivityAndWait(Method method, Object... args) {
            return hookStartActivity(method, args);
        }

        public Object startActivityWithConfig(Method method, Object... args) {
            return hookStartActivity(method, args);
        }

        /**
         * The first Intent array, String array and Bundle are picked by type, and the batch goes
         * to the facade under the current virtual uid without reaching the system.
         */
        public Object startActivities(Method method, Object... args) {
            Intent[] intents = (Intent[]) ArgIndexUtils.findFirst(args, Intent[].class);
            String[] resolvedTypes = (String[]) ArgIndexUtils.findFirst(args, String[].class);
            int resultToIndex = ArgIndexUtils.indexOf(args, IBinder.class, 2);
            return ActivityManagerFacade.startActivities(intents, resolvedTypes,
                    resultToIndex != -1 ? (IBinder) args[resultToIndex] : null,
                    (Bundle) ArgIndexUtils.findFirst(args, Bundle.class), VirtualUids.getCurrentVuid());
        }

        public Object setPackageAskScreenCompat(Method method, Object... args) {
            // From API 15 a leading String argument becomes the host package; anything else is
            // forwarded as received.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && args.length > 0 && args[0] instanceof String) {
                args[0] = this.getHostPackageName();
            }
            return this.invokeOriginal(method, args);
        }

        public Object getPackageForToken(Method method, Object... args) {
            // The facade answers for tokens it knows. Other tokens fall back to replaceStringArg,
            // which takes the forwarding route.
            Object ret = ActivityManagerFacade.getPackageForToken((IBinder) args[0]);
            if (ret == null) {
                ret = replaceStringArg(method, args);
            }
            return ret;
        }

        public Object getIntentSender(Method method, Object... args) {
            return hookGetIntentSender(method, args);
        }


        public Object getContentProvider(Method method, Object... args) {
            // From Android 10 index 1 is set to the host package and the authority is read from
            // index 2. On earlier versions the authority is read from index 1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                args[1] = getHostPackageName();
                return hookContentProvider(method, 2, args);
            }
            return hookContentProvider(method, 1, args);
        }


        public Object getContentProviderExternal(Method method, Object... args) {
            return hookContentProvider(method, 0, args);
        }

        public Object killApplicationProcess(Method method, Object... args) {
            // Only the (String, Integer) form is killed through the facade with result 0; other
            // layouts are forwarded unchanged.
            if (args.length > 1 && args[0] instanceof String && args[1] instanceof Integer) {
                ActivityManagerFacade.killApplicationProcess((String) args[0], (int) args[1]);
                return 0;
            }
            return invokeOriginal(method, args);
        }

        public Object checkPermissionWithToken(Method method, Object... args) {
            return replaceUidArg(method, args);
        }

        public Object getCurrentUser(Method method, Object... args) {
            try {
                // Reports a user built from fixed values through the reflected constructor, never
                // the device's real current user; null if reflection fails.
                return UserInfoHolder.userInfoConstructor.newInstance(0, "user", 1);
            } catch (Throwable e) {
                return null;
            }
        }

        public Object getPackageAskScreenCompat(Method method, Object... args) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && args.length > 0 && args[0] instanceof String) {
                args[0] = this.getHostPackageName();
            }
            return invokeOriginal(method, args);
        }

        public Object startActivityAsUser(Method method, Object... args) {
            return hookStartActivity(method, args);
        }

        public Object startActivityAsCaller(Method method, Object... args) {
            return hookStartActivity(method, args);
        }

        public Object addPackageDependency(Method method, Object... args) {
            return replaceStringArg(method, args);
        }


        public Object getPackageScreenCompatMode(Method method, Object... args) {
            // Unlike the ask-compat pair, the first argument is overwritten with no version or
            // type check.
            args[0] = this.getHostPackageName();
            return invokeOriginal(method, args);
        }

        public Object setPackageScreenCompatMode(Method method, Object... args) {
            args[0] = this.getHostPackageName();
            return invokeOriginal(method, args);
        }

        public Object isAllowActiveInBackGround(Method method, Object... args) {
            // An ApplicationInfo argument is replaced by the host's own, so the system judges the
            // host app.
            if (args.length > 0 && args[0] instanceof ApplicationInfo) {
                args[0] = PackageEnv.getOwnApplicationInfo();
            }
            return invokeOriginal(method, args);
        }

        public Object getActivityClassForToken(Method method, Object... args) {
            // getActivityClassForToken, getCallingPackage and getCallingActivity are answered only
            // from the facade's records, without falling back to the system.
            return ActivityManagerFacade.getActivityClassForToken((IBinder) args[0]);
        }

        public Object getCallingPackage(Method method, Object... args) {
            IBinder binder = (IBinder) args[0];
            return ActivityManagerFacade.getCallingPackage(binder);
        }

        public Object getCallingActivity(Method method, Object... args) {
            IBinder binder = (IBinder) args[0];
            ComponentName component = ActivityManagerFacade.getCallingActivity(binder);
            return component;
        }

        public Object getTasks(Method method, Object... args) {
            // Tasks the facade tracks get their top and base activities replaced with the virtual
            // ones; others keep the system's values.
            List<ActivityManager.RunningTaskInfo> initialTasks = (List<ActivityManager.RunningTaskInfo>) invokeOriginal(method, args);
            for (ActivityManager.RunningTaskInfo task : initialTasks) {
                TaskInfo info = ActivityManagerFacade.getTaskInfo(task.id);
                if (info != null) {
                    task.topActivity = info.topActivity;
                    task.baseActivity = info.baseActivity;
                }
            }
            return initialTasks;
        }

        public Object checkGrantUriPermission(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object grantUriPermissionFromOwner(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object handleIncomingUser(Method method, Object... args) {
            // Only a String in the last position is replaced; any other layout is forwarded
            // untouched.
            int lastIndex = args.length - 1;
            if (args[lastIndex] instanceof String) {
                args[lastIndex] = this.getHostPackageName();
            }
            return invokeOriginal(method, args);
        }

        public Object updateConfiguration(Method method, Object... args)  {
            // Configuration updates never reach the system; 0 is returned.
            return 0;
        }

        public Object setAppLockedVerifying(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object startNextMatchingActivity(Method method, Object... args) {
            return false;
        }

        public Object registerReceiver(Method method, Object... args) {
            // A null receiver registers nothing and is only a lookup, so it is forwarded with the
            // String at index 1 replaced. Real receivers are registered with the facade under the
            // current virtual user.
            if (args[2] == null) {
                return replaceStringArgAt(method, 1, args);
            }
            return ActivityManagerFacade.registerReceiver(
                    RuntimeConfig.getContext(), (IIntentReceiver) args[2],
                    (IntentFilter) args[3], (String) args[4], VirtualUids.getCurrentUserId());
        }

        public Object unregisterReceiver(Method method, Object... args) {
            // Receivers are unregistered only in the facade, which must have registered them.
            ActivityManagerFacade.unregisterReceiver((IIntentReceiver) args[0]);
            return 0;
        }

        public Object killBackgroundProcesses(Method method, Object... args) {
            return checkAndInvoke(method, android.Manifest.permission.KILL_BACKGROUND_PROCESSES, args);
        }

        public Object broadcastIntent(Method method, Object... args) {
            // checkBroadcastAllowed runs before anything else. Blocked actions are dropped with
            // result 0, and every other broadcast is sent through the facade, never the system.
            // The boolean is read at args.length - 3, counting from the end instead of from a
            // fixed index.
            Intent intent = (Intent) args[1];
            String action = intent.getAction();
            PermissionEnforcer.checkBroadcastAllowed(action);
            if (IntentRedirector.isBlockedAction(action)) {
                return 0;
            }
            String resolvedType = (String) args[2];
            intent.setDataAndType(intent.getData(), resolvedType);
            ActivityManagerFacade.broadcastIntent(RuntimeConfig.getContext(), intent, (String) args[2], (IIntentReceiver) args[3], (int) args[4], (String) args[5], (Bundle) args[6], null, (boolean) args[args.length - 3], VirtualUids.getCurrentUserId());
            return 0;
        }

        public Object unbroadcastIntent(Method method, Object... args) {
            Intent intent = (Intent) args[1];
            String action = intent.getAction();
            // Same allow check as broadcastIntent, but the call itself is forwarded unchanged.
            PermissionEnforcer.checkBroadcastAllowed(action);
            return invokeOriginal(method, args);
        }

        @TargetApi(21)
        public Object setTaskDescription(Method method, Object... args) {
            // A missing label or icon is filled from the virtual app's Application, and the
            // primary colour is kept. Any failure leaves the description as passed. A customer
            // delegate, when present, gets the final say over what is forwarded.
            ActivityManager.TaskDescription descriptionInit = (ActivityManager.TaskDescription) args[1];
            String label = descriptionInit.getLabel();
            Bitmap icon = descriptionInit.getIcon();
            if (label == null || icon == null) {
                Application application = CloneProcessInfo.getInstance().getApplication();
                if (application != null) {
                    try {
                        if (label == null) {
                            label = application.getApplicationInfo().loadLabel(application.getPackageManager()).toString();
                        }
                        if (icon == null) {
                            Drawable drawable = application.getApplicationInfo().loadIcon(application.getPackageManager());
                            icon = drawable != null ? BitmapUtils.toBitmap(drawable) : icon;
                        }
                        descriptionInit = new ActivityManager.TaskDescription(label, icon, descriptionInit.getPrimaryColor());
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }
            args[1] = descriptionInit;
            MASDKHelper.CustomerDelegate customerDelegate = MASDKHelper.getCustomerDelegate();
            if (customerDelegate != null) {
                args[1] = customerDelegate.getDelegateInfo(4, descriptionInit, getTargetUid());
            }
            return invokeOriginal(method, args);
        }

        public Object getRecentTasks(Method method, Object... args) {
            // Only tasks the facade knows are kept, with base intent and original activity
            // replaced; from M base and top activity too. Host tasks are dropped, and a null
            // system list becomes an empty slice.
            List<ActivityManager.RecentTaskInfo> tasks = ParceledListSliceHelper.unwrapSlice(method, invokeOriginal(method, args));
            List<ActivityManager.RecentTaskInfo> tasksNew = new ArrayList<>();
            if (tasks == null) {
                return ParceledListSliceHelper.wrapAsSlice(method, tasksNew);
            }
            for (ActivityManager.RecentTaskInfo task : tasks) {
                TaskInfo info = ActivityManagerFacade.getTaskInfo(task.id);
                if (info != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        task.baseActivity = info.baseActivity;
                        task.topActivity = info.topActivity;
                    }
                    task.origActivity = info.baseActivity;
                    task.baseIntent = info.baseIntent;
                    tasksNew.add(task);
                }
            }
            return ParceledListSliceHelper.wrapAsSlice(method, tasksNew);
        }

        public Object stopServiceToken(Method method, Object... args) {
            ComponentName className = (ComponentName) args[0];
            IBinder token = (IBinder) args[1];
            if (!ActivityManagerFacade.isServiceToken(token)) {
                return invokeOriginal(method, args);
            }
            int startId = (int) args[2];
            // Only tokens issued by the facade and a non-null class name are stopped by the
            // facade; anything else goes to the system.
            if (className != null) {
                return ActivityManagerFacade.stopServiceToken(className, token, startId);
            }
            return invokeOriginal(method, args);
        }

        public Object stopService(Method method, Object... args) {
            IInterface caller = (IInterface) args[0];
            Intent service = (Intent) args[1];
            String resolvedType = (String) args[2];
            //just like in startService.
            service.setDataAndType(service.getData(), resolvedType);
            // An implicit intent is resolved through the host's package manager first. A component
            // from any package other than the host is stopped through the facade, while host
            // services and unresolved intents are forwarded.
            ComponentName component = service.getComponent();
            if (component == null) {
                PackageManager packageManager = this.context.getPackageManager();
                ResolveInfo resolveInfo = packageManager.resolveService(service, 0);
                if (resolveInfo != null && resolveInfo.serviceInfo != null) {
                    component = new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
                }
            }
            if (component != null && !getHostPackageName().equals(component.getPackageName())) {
                return ActivityManagerFacade.stopService(caller, service, resolvedType);
            }
            return invokeOriginal(method, args);
        }

        public Object overridePendingTransition(Method method, Object... args) {
            return invokeOriginal(method, args);
        }

        public Object getIntentForIntentSender(Method method, Object... args) {
            // The intent recorded by hookGetIntentSender wins. Otherwise the system's intent is
            // used, unwrapped when it carries an inner intent extra.
            IBinder token = ((IInterface) args[0]).asBinder();
            Parcelable parcelable = ActivityManagerFacade.getIntentForIntentSender(token);
            if (parcelable == null) {
                Intent intent = (Intent) invokeOriginal(method, args);
                parcelable = intent;
                if (intent != null && intent.hasExtra("_MA_e_intent_")) {
                    parcelable = intent.getParcelableExtra("_MA_e_intent_");
                }
            }
            return parcelable;
        }

        public Object getPackageForIntentSender(Method method, Object... args) {
            // The recorded creator is preferred; a null sender or unmapped token falls back to the
            // system.
            IInterface sender = (IInterface) args[0];
            if (sender != null) {
                IBinder token = sender.asBinder();
                String packageName = ActivityManagerFacade.getPackageForIntentSender(token);
                if (packageName != null) {
                    return packageName;
                }
            }
            return invokeOriginal(method, args);
        }

        public Object finishReceiver(Method method, Object... args) {
            // Receiver completion is reported only to the facade, with 0 returned.
            ActivityManagerFacade.finishReceiver((IBinder) args[0], (int) args[1], (String) args[2], (Bundle) args[3], (boolean) args[4]);
            return 0;
        }

        public Object finishActivity(Method method, Object... args) {
            // The system finishes first, and the record is read before the facade drops it. When
            // the facade reports false and the record has a theme, that theme's close animations
            // are applied the same way as the open ones in hookStartActivity.
            Object result = invokeOriginal(method, args);
            IBinder binder = (IBinder) args[0];
            ActivityRecord record = ActivityManagerFacade.getActivityRecord(binder);
            if (!ActivityManagerFacade.finishActivity(binder) && record != null && record.activity != null && record.info.getThemeResource() != 0) {
                try {
                    {
                        TypedValue typedValue = new TypedValue();
                        Resources.Theme theme = record.activity.getResources().newTheme();
                        theme.applyStyle(record.info.getThemeResource(), true);
                        if (theme.resolveAttribute(android.R.attr.windowAnimationStyle, typedValue, true)) {
                            TypedArray array = theme.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
                            record.activity.overridePendingTransition(array.getResourceId(0, 0), array.getResourceId(1, 0));
                            array.recycle();
                        }
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
            return result;
        }

        public Object cancelIntentSender(Method method, Object... args) {
            IInterface sender = (IInterface) args[0];
            // The facade forgets the sender's mappings before the system cancels it.
            ActivityManagerFacade.cancelIntentSender(sender.asBinder());
            return invokeOriginal(method, args);
        }

        public Object isUserRunning(Method method, Object... args) {
            // True only for user 0, without asking the system.
            return (int) args[0] == 0;
        }

        public void setServiceForeground(Method method, Object... args) {
            ComponentName className = (ComponentName) args[0];
            IBinder token = (IBinder) args[1];
            int id = (int) args[2];
            Notification notification = (Notification) args[3];
            // args[4] is either int flags or a boolean: true maps to STOP_FOREGROUND_REMOVE and
            // false to 0. The facade handles the call, which is never forwarded.
            int flags = 0;
            if (args[4] instanceof Integer) {
                flags = (int) args[4];
            } else if (args[4] instanceof Boolean) {
                boolean removable = (boolean) args[4];
                if (removable) {
                    flags = Service.STOP_FOREGROUND_REMOVE;
                }
            }
            ActivityManagerFacade.setServiceForeground(className, token, id, notification, flags);
        }

        public Object peekService(Method method, Object... args) {
            Intent service = (Intent) args[0];
            String resolvedType = (String) args[1];
            // Peeking is answered by the facade from its own bound services.
            return ActivityManagerFacade.peekService(service, resolvedType);
        }

        public Object getPersistedUriPermissions(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object updateDeviceOwner(Method method, Object... args) {
            return replaceStringArg(method, args);
        }

        public Object serviceDoneExecuting(Method method, Object... args) {
            IBinder token = (IBinder) args[0];
            if (!ActivityManagerFacade.isServiceToken(token)) {
                return invokeOriginal(method, args);
            }
            ActivityManagerFacade.serviceDoneExecuting(token, (int) args[1], (int) args[2], (int) args[3]);
            return 0;
        }

        public Object checkUriPermission(Method method, Object... args) {
            // The system is still asked, but its answer is discarded; the result is always
            // PERMISSION_GRANTED.
            invokeOriginal(method, args);
            return PackageManager.PERMISSION_GRANTED;
        }

        public Object checkPermission(Method method, Object... args) {
            // Permissions in the redirector's grant list and any name starting with "com.google"
            // are granted outright. Otherwise the last argument is replaced by getUid() before
            // forwarding.
            String permission = (String) args[0];
            if (IntentRedirector.isGrantedPermission(permission)) {
                return PackageManager.PERMISSION_GRANTED;
            }
            if (permission.startsWith("com.google")) {
                return PackageManager.PERMISSION_GRANTED;
            }
            args[args.length - 1] = getUid();
            return invokeOriginal(method, args);
        }

        @Override
        public IBinder asBinder(Method method, Object... args) {
            return ActivityManagerHook.this;
        }
    }

}
