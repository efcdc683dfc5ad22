/*
 * Keeps the clone records in a map keyed by package name, each with its virtual app id, its users,
 * its component lists and its intent filters. installPackage copies the real app's PackageInfo and
 * parsed filters into a record, and every change to the records is written at once through
 * PackagesFile. Queries hand out per-user copies whose uid and data directory follow from the user
 * id and the app id. One lock object guards the map and the started set, and it is passed to the
 * UserManager built here.
 */
package app.hook;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Parcel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import app.net.AppContextHolder;

/**
 * The virtual package manager of the engine core: the clones of installed apps, their virtual
 * uids and data directories, kept in StoragePaths.getPackagesFile(). It creates the UserManager
 * of the virtual users.
 */
public class PackageManagerService extends IPackageManagerService.Stub {
    /**
     * The name under which PackageHelper asks RuntimeConfig.getServiceBinder for this service.
     */
    public static final String SERVICE_NAME = "VPackage";

    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_ALREADY_EXISTS = -1;
    /**
     * The real package is not installed.
     */
    public static final int INSTALL_FAILED_INVALID_URI = -3;
    public static final int INSTALL_FAILED_INTERNAL_ERROR = -110;
    /**
     * Install flag: replace the clone when there is one.
     */
    public static final int INSTALL_REPLACE_EXISTING = 2;

    /**
     * uid = userId * PER_USER_RANGE + appId, with app ids starting at FIRST_APP_ID: user 2 with
     * app id 10003 gets uid 210003.
     */
    private static final int FIRST_APP_ID = 10000;
    private static final int PER_USER_RANGE = 100000;
    private static final int TYPE_ACTIVITY = 0;
    private static final int TYPE_SERVICE = 1;
    private static final int TYPE_RECEIVER = 2;

    private final Object lock = new Object();
    /**
     * Insertion order is kept, and putting a replaced clone again keeps its place, so queries and
     * the packages file go in first-install order.
     */
    private final LinkedHashMap<String, LoadedPackage> packages = new LinkedHashMap<>();
    /**
     * "userId/package" of the clones started since they were installed or stopped.
     */
    private final HashSet<String> startedPackages = new HashSet<>();
    private final UserManager userManager;

    public PackageManagerService() {
        // The map is filled from the file before the UserManager is built with this service and
        // the shared lock.
        new PackagesFile().load();
        userManager = new UserManager(this, lock);
    }

    /**
     * A clone of an installed app, or a fresh copy of it when the clone exists and flags hold
     * INSTALL_REPLACE_EXISTING. The clone keeps its virtual uid across replacements.
     */
    @Override
    public int installPackage(String packageName, int flags) {
        PackageManager pm = AppContextHolder.getContext().getPackageManager();
        PackageInfo real;
        try {
            // The real app's info is read without the lock; only the record update and the save
            // hold it.
            real = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES
                    | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA
                    | PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return INSTALL_FAILED_INVALID_URI;
        }
        LoadedPackage pkg = new LoadedPackage(real);
        Intent launch = pm.getLaunchIntentForPackage(packageName);
        if (launch != null && launch.getComponent() != null) {
            pkg.launchActivity = launch.getComponent().getClassName();
        }
        // The APK is parsed before taking the lock, so the parse does not hold up queries.
        readIntentFilters(pkg);
        synchronized (lock) {
            LoadedPackage old = packages.get(packageName);
            // Without INSTALL_REPLACE_EXISTING an existing clone is left untouched.
            if (old != null && (flags & INSTALL_REPLACE_EXISTING) == 0) {
                return INSTALL_FAILED_ALREADY_EXISTS;
            }
            long now = System.currentTimeMillis();
            // A replacement keeps the first install time, the app id and the hidden flag; a new
            // clone gets nextAppId() and starts visible.
            pkg.packageInfo.firstInstallTime = old != null ? old.packageInfo.firstInstallTime : now;
            pkg.packageInfo.lastUpdateTime = now;
            pkg.appId = old != null ? old.appId : nextAppId();
            pkg.hidden = old != null && old.hidden;
            // The clone is installed for every current user, also on replacement, whatever users
            // the old record had.
            pkg.userIds.addAll(userManager.getUserIds());
            for (int userId : pkg.userIds) {
                StoragePaths.getPackageDataDir(userId, packageName).mkdirs();
            }
            packages.put(packageName, pkg);
            new PackagesFile().save();
        }
        return INSTALL_SUCCEEDED;
    }

    /**
     * Removes the clone's data of that user; the record goes with its last user.
     */
    @Override
    public boolean uninstallPackage(String packageName, int userId) {
        synchronized (lock) {
            LoadedPackage pkg = packages.get(packageName);
            // Integer.valueOf selects remove(Object), so the user id is removed by value. False
            // when there is no clone or it is not installed for that user.
            if (pkg == null || !pkg.userIds.remove(Integer.valueOf(userId))) {
                return false;
            }
            deleteRecursively(StoragePaths.getPackageDataDir(userId, packageName));
            startedPackages.remove(userId + "/" + packageName);
            // The record and its app id go only with the last user; if that id was the highest,
            // nextAppId hands it out again.
            if (pkg.userIds.isEmpty()) {
                packages.remove(packageName);
            }
            new PackagesFile().save();
            return true;
        }
    }

    @Override
    public List<String> getInstalledPackageNames(int flags, int userId) {
        ArrayList<String> names = new ArrayList<>();
        synchronized (lock) {
            for (LoadedPackage pkg : packages.values()) {
                if (pkg.userIds.contains(userId)) {
                    names.add(pkg.packageName);
                }
            }
        }
        return names;
    }

    /**
     * The components are included as flags ask (PackageManager.GET_ACTIVITIES and the others).
     */
    @Override
    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        synchronized (lock) {
            LoadedPackage pkg = getInstalled(packageName, userId);
            if (pkg == null) {
                return null;
            }
            // The round trip through a Parcel gives a copy, so dropping arrays or setting
            // applicationInfo below leaves the stored record as it was.
            Parcel parcel = Parcel.obtain();
            PackageInfo info;
            try {
                pkg.packageInfo.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                info = PackageInfo.CREATOR.createFromParcel(parcel);
            } finally {
                parcel.recycle();
            }
            info.applicationInfo = generateApplicationInfo(pkg, userId);
            // The stored record holds all four kinds of components; those not asked for are
            // dropped. With flags GET_SERVICES only services remain.
            info.activities = (flags & PackageManager.GET_ACTIVITIES) != 0 ? info.activities : null;
            info.receivers = (flags & PackageManager.GET_RECEIVERS) != 0 ? info.receivers : null;
            info.services = (flags & PackageManager.GET_SERVICES) != 0 ? info.services : null;
            info.providers = (flags & PackageManager.GET_PROVIDERS) != 0 ? info.providers : null;
            // Each remaining component points to the per-user ApplicationInfo, so its uid and
            // dataDir match the result.
            for (ComponentInfo[] components : new ComponentInfo[][]{info.activities, info.receivers, info.services, info.providers}) {
                if (components != null) {
                    for (ComponentInfo component : components) {
                        component.applicationInfo = info.applicationInfo;
                    }
                }
            }
            return info;
        }
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        synchronized (lock) {
            LoadedPackage pkg = getInstalled(packageName, userId);
            return pkg != null ? generateApplicationInfo(pkg, userId) : null;
        }
    }

    /**
     * As PackageManager.getLaunchIntentForPackage gives it for the real app.
     */
    @Override
    public Intent getLaunchIntent(String packageName, int userId) {
        synchronized (lock) {
            LoadedPackage pkg = getInstalled(packageName, userId);
            if (pkg == null || pkg.launchActivity == null) {
                return null;
            }
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName)
                    .setClassName(packageName, pkg.launchActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    LoadedPackage getLoadedPackage(String packageName) {
        synchronized (lock) {
            return packages.get(packageName);
        }
    }

    /**
     * Installs the clone again from the real package with flags and sets its hidden state.
     */
    void updatePackageState(String packageName, int flags, boolean hidden) {
        // installPackage runs outside the lock and its result is not checked: when it does not
        // install, as for an existing clone without INSTALL_REPLACE_EXISTING, the hidden state is
        // still set on the existing record.
        installPackage(packageName, flags);
        synchronized (lock) {
            LoadedPackage pkg = packages.get(packageName);
            if (pkg != null) {
                pkg.hidden = hidden;
                new PackagesFile().save();
            }
        }
    }

    ActivityInfo getActivityInfo(Intent intent, int userId) {
        List<ResolveInfo> infos = queryComponents(intent, resolveType(intent), userId, TYPE_ACTIVITY);
        // Results come sorted by priority, so the first is the match with the highest priority.
        return infos.isEmpty() ? null : infos.get(0).activityInfo;
    }

    @Override
    public ActivityInfo resolveActivity(Intent intent, int userId) {
        return getActivityInfo(intent, userId);
    }

    /**
     * The provider of a clone installed for the user that serves the authority.
     */
    @Override
    public ProviderInfo resolveContentProvider(String authority, int userId) {
        synchronized (lock) {
            for (LoadedPackage pkg : packages.values()) {
                if (!pkg.userIds.contains(userId) || pkg.packageInfo.providers == null) {
                    continue;
                }
                for (ProviderInfo info : pkg.packageInfo.providers) {
                    // The authority attribute may list several authorities split by ';', so
                    // "a.files;a.data" serves "a.data". The first match in install order wins and
                    // is returned as a copy with per-user application info.
                    if (info.authority != null && Arrays.asList(info.authority.split(";")).contains(authority)) {
                        ProviderInfo result = new ProviderInfo(info);
                        result.applicationInfo = generateApplicationInfo(pkg, userId);
                        return result;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public ServiceInfo resolveService(Intent intent, int userId) {
        List<ResolveInfo> infos = queryComponents(intent, resolveType(intent), userId, TYPE_SERVICE);
        return infos.isEmpty() ? null : infos.get(0).serviceInfo;
    }

    List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int userId) {
        return queryComponents(intent, resolvedType, userId, TYPE_RECEIVER);
    }

    /**
     * A clone is stopped until a process of it starts; stopped clones get no broadcasts.
     */
    void setPackageSuspended(String packageName, boolean suspended, int userId) {
        synchronized (lock) {
            // Suspending removes the key even for a clone that is not installed; resuming adds it
            // only for an installed one.
            if (suspended) {
                startedPackages.remove(userId + "/" + packageName);
            } else if (getInstalled(packageName, userId) != null) {
                startedPackages.add(userId + "/" + packageName);
            }
        }
    }

    boolean isAccessible(String packageName, int userId) {
        synchronized (lock) {
            return startedPackages.contains(userId + "/" + packageName);
        }
    }

    /**
     * Removes the data of a user who is removed.
     */
    void cleanUp(int userId) {
        // Only the files go here; clearState drops the records.
        deleteRecursively(StoragePaths.getUserDataDir(userId));
    }

    /**
     * Forgets a user who is removed: the clones are no longer installed for it.
     */
    void clearState(int userId) {
        synchronized (lock) {
            // Iterates a copy because records are removed from packages inside the loop, which
            // would break an iterator over the live values.
            for (LoadedPackage pkg : new ArrayList<>(packages.values())) {
                pkg.userIds.remove(Integer.valueOf(userId));
                startedPackages.remove(userId + "/" + pkg.packageName);
                if (pkg.userIds.isEmpty()) {
                    packages.remove(pkg.packageName);
                }
            }
            new PackagesFile().save();
        }
    }

    private LoadedPackage getInstalled(String packageName, int userId) {
        LoadedPackage pkg = packages.get(packageName);
        return pkg != null && pkg.userIds.contains(userId) ? pkg : null;
    }

    private ApplicationInfo generateApplicationInfo(LoadedPackage pkg, int userId) {
        // A copy of the stored info with the per-user uid and dataDir: user 0 with app id 10002
        // gets uid 10002.
        ApplicationInfo info = new ApplicationInfo(pkg.packageInfo.applicationInfo);
        info.uid = userId * PER_USER_RANGE + pkg.appId;
        info.dataDir = StoragePaths.getPackageDataDir(userId, pkg.packageName).getPath();
        return info;
    }

    private int nextAppId() {
        // One above the highest app id in use, and at least FIRST_APP_ID: with ids 10000 and 10004
        // it returns 10005, and gaps are not filled. Callers hold the lock.
        int appId = FIRST_APP_ID;
        for (LoadedPackage pkg : packages.values()) {
            appId = Math.max(appId, pkg.appId + 1);
        }
        return appId;
    }

    private static String resolveType(Intent intent) {
        // The intent's own type, or for content: data the type the content resolver reports.
        return intent.resolveTypeIfNeeded(AppContextHolder.getContext().getContentResolver());
    }

    /**
     * The components of the clones installed for userId that the intent names, or whose filters
     * match it, the highest priority first.
     */
    private List<ResolveInfo> queryComponents(Intent intent, String resolvedType, int userId, int type) {
        ArrayList<ResolveInfo> results = new ArrayList<>();
        ComponentName component = intent.getComponent();
        // An explicit component or package limits the search to that clone.
        String packageName = component != null ? component.getPackageName() : intent.getPackage();
        synchronized (lock) {
            for (LoadedPackage pkg : packages.values()) {
                if (!pkg.userIds.contains(userId) || (packageName != null && !packageName.equals(pkg.packageName))) {
                    continue;
                }
                ComponentInfo[] components = type == TYPE_ACTIVITY ? pkg.packageInfo.activities
                        : type == TYPE_SERVICE ? pkg.packageInfo.services : pkg.packageInfo.receivers;
                if (components == null) {
                    continue;
                }
                ApplicationInfo appInfo = generateApplicationInfo(pkg, userId);
                for (ComponentInfo info : components) {
                    IntentFilter matched = null;
                    if (component != null) {
                        // An explicit component matches by class name alone, without filters; it
                        // then gets no filter and priority 0.
                        if (!component.getClassName().equals(info.name)) {
                            continue;
                        }
                    } else {
                        List<IntentFilter> filters = pkg.intentFilters.get(info.name);
                        if (filters != null) {
                            for (IntentFilter filter : filters) {
                                // IntentFilter.match returns a negative code when it does not
                                // match; the first matching filter of a component is used. "VPMS"
                                // is only the log tag.
                                if (filter.match(intent.getAction(), resolvedType, intent.getScheme(), intent.getData(),
                                        intent.getCategories(), "VPMS") >= 0) {
                                    matched = filter;
                                    break;
                                }
                            }
                        }
                        // Components with no matching filter, including those with none at all,
                        // are found only when named explicitly.
                        if (matched == null) {
                            continue;
                        }
                    }
                    ResolveInfo resolveInfo = new ResolveInfo();
                    resolveInfo.filter = matched;
                    resolveInfo.priority = matched != null ? matched.getPriority() : 0;
                    // Activities and receivers are both ActivityInfo, so both go into
                    // activityInfo.
                    if (type == TYPE_SERVICE) {
                        resolveInfo.serviceInfo = new ServiceInfo((ServiceInfo) info);
                        resolveInfo.serviceInfo.applicationInfo = appInfo;
                    } else {
                        resolveInfo.activityInfo = new ActivityInfo((ActivityInfo) info);
                        resolveInfo.activityInfo.applicationInfo = appInfo;
                    }
                    results.add(resolveInfo);
                }
            }
        }
        // Collections.sort is stable, so equal priorities keep install order and declaration
        // order.
        Collections.sort(results, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                return b.priority - a.priority;
            }
        });
        return results;
    }

    /**
     * The filters come from the parsed APK. Where the host cannot parse it, only the launch
     * activity's launcher filter is known.
     */
    private static void readIntentFilters(LoadedPackage pkg) {
        try {
            File apk = new File(pkg.packageInfo.applicationInfo.sourceDir);
            PackageParser.Package parsed = PackageParserHelper.parsePackage(PackageParserHelper.createParser(apk), apk, 0);
            addIntentFilters(pkg, parsed.activities);
            addIntentFilters(pkg, parsed.services);
            addIntentFilters(pkg, parsed.receivers);
        } catch (Throwable e) {
            // Any parse failure lands here; with no launch activity the clone has no filters and
            // resolves only explicitly.
            if (pkg.launchActivity != null) {
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                pkg.intentFilters.put(pkg.launchActivity, new ArrayList<>(Collections.singletonList(filter)));
            }
        }
    }

    private static void addIntentFilters(LoadedPackage pkg, List<? extends PackageParser.Component<?>> components) {
        for (PackageParser.Component<?> component : components) {
            ArrayList<IntentFilter> filters = new ArrayList<>();
            for (IntentFilter filter : component.intents) {
                // Each parsed filter is copied into a plain IntentFilter.
                filters.add(new IntentFilter(filter));
            }
            // Components without filters get no map entry.
            if (!filters.isEmpty()) {
                pkg.intentFilters.put(component.className, filters);
            }
        }
    }

    /**
     * The records of all clones. No file, or one that cannot be read, means no clones.
     */
    private class PackagesFile extends BackupHandler {
        PackagesFile() {
            super(StoragePaths.getPackagesFile());
        }

        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public void writeMagic(Parcel parcel) {
            // The file starts with the string "MAPK", checked by checkMagic on read.
            parcel.writeString("MAPK");
        }

        @Override
        public boolean checkMagic(Parcel parcel) {
            return "MAPK".equals(parcel.readString());
        }

        @Override
        public boolean onVersionChanged(int oldVersion, int newVersion) {
            return false;
        }

        @Override
        public void writeData(Parcel parcel) {
            // A count followed by each record as LoadedPackage writes it; readData reads it back
            // in the same order.
            parcel.writeInt(packages.size());
            for (LoadedPackage pkg : packages.values()) {
                pkg.writeToParcel(parcel);
            }
        }

        @Override
        public void readData(Parcel parcel) {
            int count = parcel.readInt();
            for (int i = 0; i < count; i++) {
                LoadedPackage pkg = new LoadedPackage(parcel);
                // A record whose package name is already in the map replaces the earlier one.
                packages.put(pkg.packageName, pkg);
            }
        }

        @Override
        public void onReadFailed() {
        }
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file or an unreadable directory, so then only the
        // file itself is deleted; children go first because File.delete does not remove a
        // directory that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
