/*
 * Keeps a persistent registry of users under the data directory's system/users folder.
 * userlist.xml stores the next serial number, a format version and the id of each user, while each
 * user's details live in its own "<id>.xml" file; all writes go through AtomicFile. The
 * constructor creates the folders, loads the list and publishes itself as the singleton, then
 * removes partial and ephemeral users. A missing or unreadable list falls back to a single default
 * user 0. mUsers holds every loaded record under mUsersLock, and userIds is a snapshot of the
 * non-partial ids that updateUserIds rebuilds after each change.
 */
package app.hook;

import android.content.Context;
import android.util.AtomicFile;
import android.util.SparseArray;
import android.util.Xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.net.AppContextHolder;
import app.net.IoUtils;

import com.android.internal.util.FastXmlSerializer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class UserManager {


    /**
     * Resolved against the data directory passed to the constructor.
     */
    private static final String USERS_SUBPATH = "system" + File.separator + "users";

    /**
     * Assigned inside the constructor's locked block; getInstance returns null until one manager
     * has been built.
     */
    private static UserManager sInstance;

    private final Context mContext;

    private final File mUserDir;

    private final File mUserListFile;

    private final Object mUsersLock = new Object();
    /**
     * Keyed by user id and holds partial users too; userIds is derived from it.
     */
    private SparseArray<UserInfo> mUsers = new SparseArray<>();
    /**
     * User IDs of users that are currently being removed. Their data are not deleted from the disk
     * yet.
     */
    private HashSet<Integer> mRemovingUserIds = new HashSet<>();
    /**
     * IDs of the users that are not partial.
     * Note that all the querying and modifying operations should be performed using the
     * {@link #mUsersLock}.
     */
    private ArrayList<Integer> userIds;


    /**
     * Lock object supplied by the caller; held while the constructor loads users and while
     * removeUser rewrites the list.
     */
    private final Object mPackagesLock;

    /**
     * Written to userlist.xml; readUserList raises it to one past the highest loaded id when the
     * stored value is lower.
     */
    private int nextSerialNumber;
    /**
     * Format version of userlist.xml; ensureVersion raises anything below 1 to 1 and rewrites the
     * file.
     */
    private int mVersion = 0;

    /**
     * Gets cleanUp and then clearState for every user that removeUser deletes.
     */
    private final PackageManagerService mUserDataCleaner;

    /**
     * Set while loading when any stored user record is marked partial.
     */
    private boolean hasPartialUser;


    /**
     * The order matters: folders exist before reading, and sInstance is set before
     * removePartialUsers runs. getInstance can therefore return this manager while partial users
     * are still being removed.
     */
    private UserManager(PackageManagerService cleaner, Object lock, File dataDir) {
        mContext = AppContextHolder.getContext();
        mUserDataCleaner = cleaner;
        mPackagesLock = lock;
        synchronized (mPackagesLock) {
            mUserDir = new File(dataDir, USERS_SUBPATH);
            mUserDir.mkdirs();

            // User 0's folder is created whether or not user 0 appears in the list.
            final File userZeroDir = new File(mUserDir, "0");
            userZeroDir.mkdirs();
            mUserListFile = new File(mUserDir, "userlist.xml");
            readUserList();
            sInstance = this;
        }
        removePartialUsers();
    }

    UserManager(PackageManagerService cleaner, Object lock) {
        this(cleaner, lock, StoragePaths.getDataDir());
    }

    public static UserManager getInstance() {
        synchronized (UserManager.class) {
            return sInstance;
        }
    }

    /**
     * Checks only non-partial users, because userIds leaves partial ones out.
     */
    public boolean isUserInList(int user) {
        synchronized (mUsersLock) {
            return userIds.contains(user);
        }
    }

    /**
     * Returns the snapshot itself; updateUserIds swaps in a new list instead of editing this one,
     * so a caller's reference stays the same after later changes.
     */
    public List<Integer> getUserIds() {
        synchronized (mUsersLock) {
            return userIds;
        }
    }

    /**
     * Loads userlist.xml and then each listed user's own file. Users whose file cannot be read are
     * dropped without error. A missing file, a document with no element, or any IO or parse error
     * falls back to a single default user.
     */
    private void readUserList() {
        hasPartialUser = false;
        if (!mUserListFile.exists()) {
            removeAllAndInitDefault();
            return;
        }
        FileInputStream fis = null;
        AtomicFile atomicFile = new AtomicFile(mUserListFile);
        try {
            fis = atomicFile.openRead();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, null);
            int type;
            // Skips the prolog, whitespace and comments to reach the root element.
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                ;
            }

            if (type != XmlPullParser.START_TAG) {
                removeAllAndInitDefault();
                return;
            }

            // -1 marks the value as not yet known, so the first loaded user sets it.
            nextSerialNumber = -1;

            if (parser.getName().equals("users")) {
                String lastSerialNumber = parser.getAttributeValue(null, "nextSerialNumber");
                if (lastSerialNumber != null) {
                    nextSerialNumber = Integer.parseInt(lastSerialNumber);
                }
                String versionNumber = parser.getAttributeValue(null, "version");
                if (versionNumber != null) {
                    mVersion = Integer.parseInt(versionNumber);
                }
            }

            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && parser.getName().equals("user")) {
                    int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                    UserInfo user = readUserFile(id);
                    if (user != null) {
                        synchronized (mUsersLock) {
                            mUsers.put(user.id, user);
                            if (user.partial) {
                                hasPartialUser = true;
                            }
                            // Example: the file holds nextSerialNumber 3 and users 0 and 5 load;
                            // user 0 leaves it at 3, and user 5 raises it to 6. With no attribute,
                            // user 0 alone gives 1.
                            if (nextSerialNumber < 0 || nextSerialNumber <= user.id) {
                                nextSerialNumber = user.id + 1;
                            }
                        }
                    }
                }
            }
            // Rebuilds the non-partial snapshot from the loaded users; ensureVersion may then
            // rewrite userlist.xml with version 1.
            updateUserIds();
            ensureVersion();

        } catch (IOException | XmlPullParserException e) {
            // Falls back to the default user, which is added to mUsers and written to both files.
            removeAllAndInitDefault();
        } finally {
            IoUtils.closeQuietly(fis);
        }
    }

    /**
     * Collects candidates under mUsersLock but removes them outside it. Each removeUser runs the
     * cleaner callbacks, takes mPackagesLock and rewrites files.
     */
    private void removePartialUsers() {
        ArrayList<UserInfo> partials = new ArrayList<>();
        synchronized (mUsersLock) {
            final int userSize = mUsers.size();
            for (int i = 0; i < userSize; i++) {
                UserInfo ui = mUsers.valueAt(i);
                // i is an index, not an id. A SparseArray keeps keys in ascending order, so index
                // 0 is the lowest id, which is user 0 whenever it exists.
                if ((ui.partial || ui.ephemeral) && i != 0) {
                    partials.add(ui);
                    mRemovingUserIds.add(ui.id);
                    // Ephemeral users are also marked partial, which keeps them out of any userIds
                    // snapshot rebuilt while earlier candidates are removed.
                    ui.partial = true;
                }
            }
        }
        final int partialsSize = partials.size();
        for (int i = 0; i < partialsSize; i++) {
            UserInfo ui = partials.get(i);
            removeUser(ui.id);
        }
    }


    /**
     * Example: a list written without a version attribute loads as 0, so it is rewritten once with
     * version 1.
     */
    private void ensureVersion() {
        if (mVersion < 1) {
            mVersion = 1;
            writeUserList();
        }
    }

    /**
     * nextSerialNumber becomes 1 because id 0 is taken by the default user. The user file is
     * written before the list that refers to it.
     */
    private void removeAllAndInitDefault() {
        UserInfo defaultUser = new UserInfo(0, null, null, 19);
        synchronized (mUsersLock) {
            mUsers.put(defaultUser.id, defaultUser);
        }
        nextSerialNumber = 1;
        mVersion = 1;
        updateUserIds();
        writeUserFile(defaultUser);
        writeUserList();
    }

    /**
     * AtomicFile replaces the target only when finishWrite succeeds; any exception calls
     * failWrite, and the previous file stays in place.
     */
    private void writeUserFile(UserInfo userInfo) {
        final File userFile = new File(mUserDir, userInfo.id + ".xml");
        AtomicFile userFileWrapper = new AtomicFile(userFile);
        FileOutputStream fos = null;
        try {
            fos = userFileWrapper.startWrite();
            final BufferedOutputStream bos = new BufferedOutputStream(fos);

            final XmlSerializer serializer = new FastXmlSerializer();
            serializer.setOutput(bos, "utf-8");
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "user");
            serializer.attribute(null, "id", Integer.toString(userInfo.id));
            serializer.attribute(null, "serialNumber", Integer.toString(userInfo.serialNumber));
            serializer.attribute(null, "flags", Integer.toString(userInfo.flags));
            serializer.attribute(null, "created", Long.toString(userInfo.creationTime));
            serializer.attribute(null, "lastLoggedIn", Long.toString(userInfo.lastLoggedInTime));
            if (userInfo.iconPath != null) {
                serializer.attribute(null, "icon", userInfo.iconPath);
            }
            if (userInfo.partial) {
                serializer.attribute(null, "partial", "true");
            }

            serializer.startTag(null, "name");
            serializer.text(userInfo.name);
            serializer.endTag(null, "name");

            serializer.endTag(null, "user");

            // endDocument flushes the serializer through the buffered stream, so it must run
            // before finishWrite commits fos.
            serializer.endDocument();
            userFileWrapper.finishWrite(fos);
        } catch (Exception ioe) {
            userFileWrapper.failWrite(fos);
        }
    }

    /**
     * The list stores only ids plus the two counters; per-user details come from writeUserFile.
     */
    private void writeUserList() {
        FileOutputStream fos = null;
        AtomicFile atomicFile = new AtomicFile(mUserListFile);
        try {
            fos = atomicFile.startWrite();
        } catch (Exception e) {
            atomicFile.failWrite(fos);
            return;
        }
        try {
            final BufferedOutputStream bos = new BufferedOutputStream(fos);

            final XmlSerializer serializer = new FastXmlSerializer();
            serializer.setOutput(bos, "utf-8");
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "users");
            serializer.attribute(null, "nextSerialNumber", Integer.toString(nextSerialNumber));
            serializer.attribute(null, "version", Integer.toString(mVersion));

            // mUsersLock is held only while iterating, so the list sees a consistent set of users.
            synchronized (mUsersLock) {
                final int userSize = mUsers.size();
                for (int i = 0; i < userSize; i++) {
                    UserInfo user = mUsers.valueAt(i);
                    serializer.startTag(null, "user");
                    serializer.attribute(null, "id", Integer.toString(user.id));
                    serializer.endTag(null, "user");
                }
            }

            serializer.endTag(null, "users");

            serializer.endDocument();
            atomicFile.finishWrite(fos);
        } catch (Exception ioe) {
            atomicFile.failWrite(fos);
        }
    }

    /**
     * Returns null when the file cannot be opened or parsed, has no element, or carries a
     * different id. A root other than "user" gives a record with default values. serialNumber
     * defaults to the id, and the name is read only when the first child element is "name".
     */
    private UserInfo readUserFile(int id) {
        UserInfo userInfo = null;
        String name = null;
        String iconPath = null;
        long creationTime = 0;
        long lastLoggedInTime = 0;
        FileInputStream fis = null;
        AtomicFile atomicFile;
        try {
            atomicFile = new AtomicFile(new File(mUserDir, Integer.toString(id) + ".xml"));
            fis = atomicFile.openRead();
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, null);
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                ;
            }

            if (type != XmlPullParser.START_TAG) {
                return null;
            }
            // A root tag other than "user" still yields a user with default values
            int storedSerialNumber = id;
            int flags = 0;
            boolean partial = false;
            if (parser.getName().equals("user")) {
                // A missing id reads as -1 and is rejected like a mismatch. For example, 3.xml
                // containing id="4" returns null.
                if (getIntAttribute(parser, "id", -1) != id) {
                    return null;
                }

                storedSerialNumber = getIntAttribute(parser, "serialNumber", id);
                flags = getIntAttribute(parser, "flags", 0);
                iconPath = parser.getAttributeValue(null, "icon");
                creationTime = getLongAttribute(parser, "created", 0);
                lastLoggedInTime = getLongAttribute(parser, "lastLoggedIn", 0);
                String valueString = parser.getAttributeValue(null, "partial");
                partial = "true".equals(valueString);

                // Advances to the first child element, which should be "name".
                while ((type = parser.next()) != XmlPullParser.START_TAG
                        && type != XmlPullParser.END_DOCUMENT) {
                    ;
                }
                if (type == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("name")) {
                        if (parser.next() == XmlPullParser.TEXT) {
                            name = parser.getText();
                        }
                    }
                }
            }
            userInfo = new UserInfo(id, name, iconPath, flags);
            userInfo.serialNumber = storedSerialNumber;
            userInfo.creationTime = creationTime;
            userInfo.lastLoggedInTime = lastLoggedInTime;
            userInfo.partial = partial;
        } catch (IOException | XmlPullParserException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return userInfo;
    }

    /**
     * Missing or non-numeric values give the default; for example, flags="abc" reads as 0.
     */
    private int getIntAttribute(XmlPullParser parser, String name, int defaultValue) {
        String valueString = parser.getAttributeValue(null, name);
        if (valueString == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(valueString);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Same fallback rule as getIntAttribute, for long values such as timestamps.
     */
    private long getLongAttribute(XmlPullParser parser, String name, long defaultValue) {
        String valueString = parser.getAttributeValue(null, name);
        if (valueString == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(valueString);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Runs the cleaner first, then drops the user from memory and rewrites the list before
     * deleting the user's file. An interruption therefore leaves at most an unlisted file, never a
     * listed user without one, which readUserList would drop anyway. userIds is rebuilt last.
     */
    private void removeUser(int userHandle) {
        mUserDataCleaner.cleanUp(userHandle);
        mUserDataCleaner.clearState(userHandle);
        synchronized (mUsersLock) {
            mUsers.remove(userHandle);
            mRemovingUserIds.remove(userHandle);
        }
        synchronized (mPackagesLock) {
            writeUserList();
        }
        new AtomicFile(new File(mUserDir, userHandle + ".xml")).delete();
        updateUserIds();
    }

    /**
     * Builds a fresh list in ascending id order and swaps it in, so lists handed out earlier by
     * getUserIds are never changed.
     */
    private void updateUserIds() {
        synchronized (mUsersLock) {
            ArrayList<Integer> updatingUserIds = new ArrayList<>();
            int usersSize = mUsers.size();
            for (int i = 0; i < usersSize; i++) {
                UserInfo userInfo = mUsers.valueAt(i);
                if (!userInfo.partial) {
                    updatingUserIds.add(Integer.valueOf(userInfo.id));
                }
            }
            userIds = updatingUserIds;
        }
    }

}
