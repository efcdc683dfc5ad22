/*
 * Drives the stub components that stand in for a clone's own, through the real platform paths. One
 * stub content provider forwards a query to the URI wrapped inside its own. A pending receiver and
 * a pending activity unwrap an intent carried in extras and forward it to the clone. Each test
 * installs a clone with VirtualActivityManagerTest's helper in setUp and removes it in tearDown.
 */
package com.baidu.multiaccount.engine.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.hook.PackageEnv;
import app.hook.VirtualActivityManager;
import app.hook.VirtualActivityManagerTest;
import ma.engine.PendingIntentHelper;
import ma.engine.StubIntentInfo;

@RunWith(RobolectricTestRunner.class)
public class StubComponentsTest {
    private static final String PKG = VirtualActivityManagerTest.PKG;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        VirtualActivityManagerTest.installClone(app);
    }

    @After
    public void tearDown() {
        VirtualActivityManagerTest.uninstallClone();
    }

    /**
     * Through the stub, the app's update file provider answers for a file it holds.
     */
    @Test
    public void stubProviderForwardsAQueryToTheUriItCarries() throws Exception {
        File apk = new File(app.getFilesDir(), "update.apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write(new byte[]{'P', 'K', 3});
        out.close();
        // buildProviderUri wraps the real content URI into one on slot 3's stub provider
        // authority. The real authority and the file path travel inside the stub URI.
        Uri stub = PackageEnv.buildProviderUri(3, Uri.parse("content://com.baidu.multiaccount.appupdate.provider" + apk.getPath()));
        assertEquals("com.baidu.multiaccount.stub.provider3", stub.getAuthority());

        // The query is answered for the wrapped file, giving its display name and its size of 3
        // bytes.
        Cursor cursor = app.getContentResolver().query(stub, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("update.apk", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(3, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        cursor.close();
        // A bare stub authority that carries no wrapped URI yields a null cursor.
        assertNull(app.getContentResolver().query(Uri.parse("content://" + PackageEnv.buildAuthority(3)),
                null, null, null, null));
        // Calling the init method on slot 3's provider returns a bundle containing the _MA_e_pid_
        // key.
        assertTrue(PackageEnv.callInitProvider(3).containsKey("_MA_e_pid_"));
    }

    @Test
    public void pendingTrampolinesUnwrapAndForwardToTheClone() throws Exception {
        VirtualActivityManager am = VirtualActivityManagerTest.activityManager();
        // Slot 0 is claimed for the clone and a receiver is registered there for the alarm action,
        // so the forwarded broadcast has a target.
        am.claimSlot(0, PKG, PKG, 0);
        VirtualActivityManagerTest.Receiver receiver = new VirtualActivityManagerTest.Receiver();
        am.registerReceiver(0, receiver, new IntentFilter("com.example.chat.ALARM"), null, 0);
        int vuid = MASDKHelper.getApplicationInfo(PKG, 0).uid;

        // The pending receiver reads the virtual uid and the wrapped intent from their extras and
        // delivers the inner intent to the clone. Idling the main looper lets the delivery run
        // before the receiver is read.
        app.sendBroadcast(new Intent().setClassName(app, StubPendingReceiver.class.getName())
                .putExtra("_MA_e_vuid_", vuid).putExtra("_MA_e_intent_", new Intent("com.example.chat.ALARM")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.chat.ALARM", receiver.next().getAction());

        Intent open = new Intent().setClassName(PKG, PKG + ".Main");
        // Creating the pending activity turns the wrapped intent into a start of slot 0's dialog
        // stub. That stub carries the real intent, with FLAG_ACTIVITY_FORWARD_RESULT added.
        Robolectric.buildActivity(StubPendingActivity.class, new Intent().setClassName(app, StubPendingActivity.class.getName())
                .putExtra("_MA_e_vuid_", vuid).putExtra("_MA_e_intent_", open)).create();
        Intent stub = shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.multiaccount.stub.StubDialog$DialogSlot0", stub.getComponent().getClassName());
        Intent forwarded = new StubIntentInfo(stub).intent;
        assertEquals(open.getComponent(), forwarded.getComponent());
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        // Without the _MA_e_vuid_ extra, unwrap returns null even though the wrapped intent is
        // present.
        assertNull(PendingIntentHelper.unwrap(2, new Intent().setClassName(app, StubPendingReceiver.class.getName())
                .putExtra("_MA_e_intent_", open)));
    }
}
