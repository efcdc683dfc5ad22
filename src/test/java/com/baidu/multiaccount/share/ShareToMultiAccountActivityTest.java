/*
 * Drives the share screen with each category code from 1 to 5 and registers target apps in the
 * shadow package manager. It then checks the intent each target receives, or the toast when no
 * target is installed. Launches are read from the application's started-activity queue, which each
 * read consumes in launch order. Native graphics mode makes picture decoding real, so the shared
 * picture can be checked as an actual image file.
 */
package com.baidu.multiaccount.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.baidu.multiaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareToMultiAccountActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** An app with an activity taking plain-text ACTION_SEND, and one more filter if given. */
    private void install(String pkg, String activity, IntentFilter other) throws Exception {
        // The component is registered before its filters because addIntentFilterForActivity looks
        // it up, which is why this helper declares an exception.
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        ComponentName component = new ComponentName(pkg, activity);
        pm.addActivityIfNotPresent(component);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        pm.addIntentFilterForActivity(component, send);
        // The extra filter also gets CATEGORY_DEFAULT, because implicit intents passed to
        // startActivity resolve only to activities whose filters include that category.
        if (other != null) {
            other.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(component, other);
        }
    }

    /**
     * Builds the screen through setup with the category extra and taps the large button. The
     * launch this triggers is not returned here; callers read it from the application's
     * started-activity queue.
     */
    private Activity clickLarge(int category) {
        Intent start = new Intent().putExtra("category", category);
        Activity activity = Robolectric.buildActivity(ShareToMultiAccountActivity.class, start)
                .setup().get();
        activity.findViewById(R.id.id_large).performClick();
        return activity;
    }

    /**
     * Query values are Base64 without line wraps. A missing key gives null instead of throwing, so
     * callers can follow with assertNull.
     */
    private static String decoded(Uri uri, String key) {
        String value = uri.getQueryParameter(key);
        return value == null ? null : new String(Base64.decode(value, Base64.NO_WRAP));
    }

    /** The picture handed on is the bundled share picture saved in the share folder. */
    private static void assertSharePicture(String path) {
        // decodeFile returns null for a missing or unreadable file, so the second check fails
        // unless real image bytes were written at exactly that path.
        assertEquals(new File(ShareConstants.DDS_PATH, "share.png").getAbsolutePath(), path);
        assertNotNull(BitmapFactory.decodeFile(path));
    }

    @Test
    public void wechatAndMomentsSendThePictureWithTheirScene() throws Exception {
        install("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity", null);
        // Category 1 must give scene 0 and category 2 scene 1, hence category - 1 in the scene
        // check.
        for (int category = 1; category <= 2; category++) {
            clickLarge(category);
            Intent sent = shadowOf(mApp).getNextStartedActivity();
            assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity",
                    sent.getComponent().getClassName());
            assertEquals(category - 1, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
            assertEquals("com.tencent.mm.sdk.openapi.WXImageObject",
                    sent.getStringExtra("_wxobject_identifier_"));
            // The image bytes travel inline in the intent, so only a non-empty array is checked.
            assertTrue(sent.getByteArrayExtra("_wximageobject_imageData").length > 0);
            assertEquals(mApp.getString(R.string.share_msg),
                    sent.getStringExtra("_wxobject_description"));
        }
    }

    /** The timeline code 2 shares too, and a small picture passed in stays usable. */
    @Test
    public void wechatTimelineCodeSharesAndKeepsTheCallersPicture() throws Exception {
        install("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity", null);
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The utility is called directly with code 2 and must send scene 1, the same scene
        // category 2 gets from the button.
        assertTrue(new ShareToSnsUtils(mApp).shareToWechat(2, "https://share.example/", "t",
                "text", picture, true));
        assertEquals(1, shadowOf(mApp).getNextStartedActivity()
                .getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // The utility must not recycle a bitmap it was handed, because the caller still owns it.
        assertFalse(picture.isRecycled());
    }

    @Test
    public void qqAndQzoneGetSummaryPictureAndAppNameInTheirPlaces() throws Exception {
        // This target is reached by a VIEW intent carrying an mqqapi URI, so it needs a filter for
        // that scheme besides the plain-text send filter.
        IntentFilter link = new IntentFilter(Intent.ACTION_VIEW);
        link.addDataScheme("mqqapi");
        install("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", link);

        clickLarge(3);
        Uri qq = shadowOf(mApp).getNextStartedActivity().getData();
        // Category 3 goes to the /to_fri path with req_type decoding to 1 and with no url
        // parameter at all.
        assertEquals("/to_fri", qq.getPath());
        assertEquals("1", decoded(qq, "req_type"));
        assertEquals(mApp.getString(R.string.share_msg), decoded(qq, "description"));
        assertEquals(mApp.getString(R.string.app_name), decoded(qq, "app_name"));
        assertNull(qq.getQueryParameter("url"));
        assertSharePicture(decoded(qq, "file_data"));

        // Category 4 uses the /to_qzone path and carries the same description and the same saved
        // picture.
        clickLarge(4);
        Uri qzone = shadowOf(mApp).getNextStartedActivity().getData();
        assertEquals("/to_qzone", qzone.getPath());
        assertEquals(mApp.getString(R.string.share_msg), decoded(qzone, "description"));
        assertSharePicture(decoded(qzone, "file_data"));
    }

    @Test
    public void weiboGetsThePictureAndTextWithTheLink() throws Exception {
        IntentFilter picture = new IntentFilter(Intent.ACTION_SEND);
        picture.addDataType("image/*");
        install("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity", picture);

        clickLarge(5);
        Intent sent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("com.sina.weibo",
                "com.sina.weibo.composerinde.ComposerDispatchActivity"), sent.getComponent());
        assertEquals("image/*", sent.getType());
        // The text is the share message, one space, then the fixed landing link.
        assertEquals(mApp.getString(R.string.share_msg)
                + " https://share.example/static/double_run/index.html",
                sent.getStringExtra(Intent.EXTRA_TEXT));
        // The picture arrives as a stream URI whose path is the saved share file itself.
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertSharePicture(stream.getPath());
    }

    @Test
    public void missingTargetAppIsToldAndNothingStarts() {
        // Indexed by category - 1: categories 1 and 2 share one not-found text, 3 and 4 show the
        // generic failure text, and 5 has its own text.
        int[] toasts = {R.string.sharetosns_wechat_not_found, R.string.sharetosns_wechat_not_found,
                R.string.sharetosns_failed, R.string.sharetosns_failed,
                R.string.sharetosns_weibo_not_found};
        for (int category = 1; category <= 5; category++) {
            clickLarge(category);
            assertEquals(mApp.getString(toasts[category - 1]), ShadowToast.getTextOfLatestToast());
            // No target app is installed in this test, so every category must stop at the toast
            // without launching anything.
            assertNull(shadowOf(mApp).getNextStartedActivity());
        }

        // With no category extra at all, the screen shows the failure toast and finishes itself
        // during setup.
        Activity unknown = Robolectric.buildActivity(ShareToMultiAccountActivity.class,
                new Intent()).setup().get();
        assertEquals(mApp.getString(R.string.sharetosns_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }
}
