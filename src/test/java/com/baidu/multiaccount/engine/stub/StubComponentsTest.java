package com.baidu.multiaccount.engine.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.baidu.multiaccount.engine.helper.MASDKHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.hook.PackageEnv;
import app.hook.VirtualActivityManager;
import app.hook.VirtualActivityManagerTest;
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

    @Test
    public void stubProviderForwardsAQueryToTheUriItCarries() {
        Robolectric.setupContentProvider(Rows.class, "test.rows");
        Uri stub = PackageEnv.buildProviderUri(3, Uri.parse("content://test.rows/chats/7"));
        assertEquals("com.baidu.multiaccount.stub.provider3", stub.getAuthority());

        Cursor cursor = app.getContentResolver().query(stub, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("/chats/7", cursor.getString(0));
        cursor.close();
        assertNull(app.getContentResolver().query(Uri.parse("content://" + PackageEnv.buildAuthority(3)),
                null, null, null, null));
        assertTrue(PackageEnv.callInitProvider(3).containsKey("_MA_e_pid_"));
    }

    @Test
    public void pendingTrampolinesUnwrapAndForwardToTheClone() throws Exception {
        VirtualActivityManager am = VirtualActivityManagerTest.activityManager();
        am.isPackageAllowed(0, PKG, PKG, 0);
        VirtualActivityManagerTest.Receiver receiver = new VirtualActivityManagerTest.Receiver();
        am.registerReceiver(0, receiver, new IntentFilter("com.example.chat.ALARM"), null, 0);
        int vuid = MASDKHelper.getApplicationInfo(PKG, 0).uid;

        app.sendBroadcast(new Intent().setClassName(app, StubPendingReceiver.class.getName())
                .putExtra("_MA_e_vuid_", vuid).putExtra("_MA_e_intent_", new Intent("com.example.chat.ALARM")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.chat.ALARM", receiver.next().getAction());

        Intent open = new Intent().setClassName(PKG, PKG + ".Main");
        Robolectric.buildActivity(StubPendingActivity.class, new Intent().setClassName(app, StubPendingActivity.class.getName())
                .putExtra("_MA_e_vuid_", vuid).putExtra("_MA_e_intent_", open)).create();
        Intent stub = shadowOf(app).getNextStartedActivity();
        assertEquals("com.baidu.multiaccount.stub.StubDialog$DialogSlot0", stub.getComponent().getClassName());
        Intent forwarded = new StubIntentInfo(stub).intent;
        assertEquals(open.getComponent(), forwarded.getComponent());
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        assertNull(ma.engine.PendingIntentHelper.unwrap(2, new Intent().setClassName(app, StubPendingReceiver.class.getName())
                .putExtra("_MA_e_intent_", open)));
    }

    public static class Rows extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"path"});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
