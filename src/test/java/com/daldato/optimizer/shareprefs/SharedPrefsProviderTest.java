/*
 * Tests SharedPrefsProvider through its static helpers and through ContentResolver.call on the
 * provider's URI, where each request carries its arguments as ContentValues under the extra cv.
 * Values are put, read back, checked with contain, removed and cleared. The last check reads the
 * real SharedPreferences file cfg to confirm the clear reached it.
 */
package com.daldato.optimizer.shareprefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsProviderTest {

    private static final Uri URI = Uri.parse("content://com.baidu.multiaccount.provider.configs/shared_prefs");

    private final Context context = RuntimeEnvironment.getApplication();

    private Bundle call(String method, ContentValues cv) {
        Bundle extras = new Bundle();
        extras.putParcelable("cv", cv);
        return context.getContentResolver().call(URI, method, null, extras);
    }

    /**
     * Key-only values for contain, remove and clear, under the field names prfn and vaue.
     */
    private static ContentValues keyOf(String file, String key) {
        ContentValues cv = new ContentValues();
        cv.put("prfn", file);
        cv.put("vaue", key);
        return cv;
    }

    @Test
    public void putGetContainRemoveClearThroughCall() {
        SharedPrefsProvider.putBoolean(context, "cfg", "flag", true);
        assertTrue(SharedPrefsProvider.getBoolean(context, "cfg", "flag", false));
        // A key never put answers the default passed in.
        assertFalse(SharedPrefsProvider.getBoolean(context, "cfg", "other", false));

        ContentValues str = new ContentValues();
        str.put("prefs_file", "cfg");
        str.put("prefs_value_type", 3);
        str.put("prefs_key", "name");
        str.put("prefs_value", "abc");
        assertNull(call("put", str));
        str.put("prefs_value", (String) null);
        // A get answers with a Parcelable under uris whose text is the stored value, while a
        // missing key answers dx^null instead.
        assertEquals("abc", call("get", str).getParcelable("uris").toString());
        assertEquals("dx^null", call("get", keyAs(str, "missing")).getParcelable("uris").toString());

        assertEquals(1, call("contain", keyOf("cfg", "name")).getInt("rst"));
        call("remove", keyOf("cfg", "name"));
        assertEquals(0, call("contain", keyOf("cfg", "name")).getInt("rst"));
        // A null key with the file name clears the whole file, so flag, put earlier through the
        // helper, is gone too.
        call("clear", keyOf("cfg", null));
        assertEquals(0, call("contain", keyOf("cfg", "flag")).getInt("rst"));
        assertFalse(context.getSharedPreferences("cfg", Context.MODE_PRIVATE).contains("flag"));
    }

    private static ContentValues keyAs(ContentValues cv, String key) {
        ContentValues copy = new ContentValues(cv);
        copy.put("prefs_key", key);
        return copy;
    }

    @Test
    public void callWithoutValuesOrUnknownMethodAnswersNull() {
        ContentResolver resolver = context.getContentResolver();
        // A Bundle without cv answers null, as does an unknown method name.
        assertNull(resolver.call(URI, "get", null, new Bundle()));
        assertNull(call("unknown", keyOf("cfg", "k")));
    }
}
