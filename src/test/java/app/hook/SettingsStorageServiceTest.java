/*
 * Checks under Robolectric that the settings store saves values and per-table rows so that a new
 * store instance reads them back, and that the user list starts with one admin user and is
 * upgraded from an unversioned layout. Each test constructs a PackageManagerService first, which
 * writes the user list. The store checks user ids against that list, as the rejected user 3 shows.
 * A second store, or a second PackageManagerService, acts as the reload whose state the assertions
 * compare.
 */
package app.hook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import app.net.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class SettingsStorageServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void init() {
        // Gives the holder the application before each test, so code that reaches the context
        // through AppContextHolder finds it.
        AppContextHolder.init(app);
    }

    @Test
    public void valuesAndRowsPerUserSurviveReload() throws Exception {
        // Built before the store so that user 0 exists in the user list; the store throws for
        // users that are not in it.
        new PackageManagerService();
        SettingsStorageService store = new SettingsStorageService();
        store.setString("locale", 0, "zh");
        store.setBoolean("sync", 0, false);
        store.setSettingValue("system", 0, "font_scale", "1.2");
        store.setSettingValue("system", 0, "dim", "1");
        // Writing an empty string deletes the row, so after reload the system table lists only
        // font_scale, and a lookup of "dim" gives null.
        store.setSettingValue("system", 0, "dim", "");
        // Written straight into the platform's secure settings rather than through the store. The
        // store returns it when asked by name, but its listing with an empty name leaves it out.
        Settings.Secure.putString(app.getContentResolver(), "real_only", "r");

        SettingsStorageService reloaded = new SettingsStorageService();
        assertEquals("zh", reloaded.getString("locale", 0));
        assertFalse(reloaded.getBoolean("sync", 0));
        // A key that was never stored reads as true, so the false read above comes from the saved
        // value and not from the default.
        assertTrue(reloaded.getBoolean("never_set", 0));
        // An empty name lists the rows the store has saved for this table and user.
        SettingRow[] rows = reloaded.getSettingEntries("system", 0, "");
        assertEquals(1, rows.length);
        assertEquals("font_scale", rows[0].name);
        assertEquals("1.2", rows[0].value);
        assertNull(reloaded.getSettingEntries("system", 0, "dim"));
        assertEquals("r", reloaded.getSettingEntries("secure", 0, "real_only")[0].value);
        assertEquals(0, reloaded.getSettingEntries("secure", 0, "").length);

        try {
            // User 3 was never created, so the lookup must throw IllegalStateException; reaching
            // fail() means the store accepted an unknown user.
            reloaded.getString("locale", 3);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void usersStartWithDefaultUserAndOldListsAreUpgraded() throws Exception {
        // The user list and the per-user XML files are kept under system/users in the data
        // directory.
        File users = new File(StoragePaths.getDataDir(), "system/users");
        new PackageManagerService();
        assertEquals(Collections.singletonList(0), UserManager.getInstance().getUserIds());
        assertTrue(new File(users, "0.xml").isFile());
        // The first start writes the list with version 1, which is the format the second half
        // expects an old list to be upgraded to.
        assertTrue(read(new File(users, "userlist.xml")).contains("version=\"1\""));
        // The default user (flags 0x13) is an admin, a guest (0x4) is not.
        assertTrue(read(new File(users, "0.xml")).contains("flags=\"19\""));
        assertTrue(new UserInfo(0, null, null, 0x13).isAdmin());
        assertFalse(new UserInfo(3, "Guest", null, 0x4).isAdmin());

        // A list without version, with a partial user 3 whose data is still there.
        write(new File(users, "userlist.xml"), "<users nextSerialNumber=\"4\"><user id=\"0\"/><user id=\"3\"/></users>");
        // User 3 is marked partial and still has an app data directory; this is the leftover state
        // the upgrade has to clean up.
        write(new File(users, "3.xml"), "<user id=\"3\" flags=\"0\" partial=\"true\"><name>Guest</name></user>");
        File data = new File(StoragePaths.getUserDataDir(3), "com.example.chat");
        assertTrue(data.mkdirs());

        // Constructing again reloads the list. The partial user is dropped from memory, its 3.xml
        // and app data are deleted, and the list is rewritten with version 1 and without id 3.
        new PackageManagerService();
        assertEquals(Collections.singletonList(0), UserManager.getInstance().getUserIds());
        assertFalse(UserManager.getInstance().isUserInList(3));
        assertFalse(new File(users, "3.xml").exists());
        assertFalse(data.exists());
        String list = read(new File(users, "userlist.xml"));
        assertTrue(list.contains("version=\"1\""));
        assertFalse(list.contains("id=\"3\""));
    }

    /**
     * Replaces the file's contents with the text, using FileWriter's default charset.
     */
    private static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    /**
     * Reads the whole file as UTF-8 so the tests can search its XML text.
     */
    private static String read(File file) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
