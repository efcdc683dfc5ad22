/*
 * Robolectric tests drive the settings screen and the about screen by clicking their views, and
 * check which activity each click starts by reading the shadow's queue of started intents. The
 * first test stores an update record and a feedback flag so that both red dots show. It then
 * checks that opening feedback clears the flag. The second test follows the privacy link into the
 * in-app browser, which it builds from the started intent to check the title and the loaded URL.
 */
package com.baidu.multiaccount.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.share.ShareToMultiAccountActivity;
import com.baidu.multiaccount.utils.GlobalConfigsMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.net.PrefUtil;

/**
 * The settings entries with their red dots, and the web and plan pages they lead
 * to.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the oldest started intent not yet read, so each call consumes one start; if a click
     * started nothing, getNextStartedActivity returns null and getComponent throws a
     * NullPointerException.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsShowTheRedDotsAndOpenTheirScreens() {
        // An update record with ava set to true is stored before the screen is built, because the
        // test expects the update red dot to be visible as soon as setup ends.
        PrefUtil.putString(app, "pref-update-info",
                "{\"ava\":true,\"vc\":2,\"vn\":\"2.0\",\"url\":\"http://localhost/app.apk\"}");
        GlobalConfigsMgr.setFeedbackResponse(app, true);
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.update_reddot).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.feedback_reddot).getVisibility());

        settings.findViewById(R.id.setting_feedback).performClick();
        // The feedback entry starts an activity from the feedback SDK by its class name, and the
        // same click clears the feedback-response flag set above.
        assertEquals("com.baidu.ufosdk.ui.FeedbackInputActivity", started(settings));
        assertFalse(GlobalConfigsMgr.hasFeedbackResponse(app));

        settings.findViewById(R.id.setting_about).performClick();
        assertEquals(AboutActivity.class.getName(), started(settings));
        settings.findViewById(R.id.share_qzone).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(ShareToMultiAccountActivity.class.getName(), share.getComponent().getClassName());
        // The qzone share entry passes category 4 to the share activity, and the test pins that
        // exact value.
        assertEquals(4, share.getIntExtra("category", 0));
    }

    @Test
    public void aboutOpensThePlanAndThePrivacyPageInTheBrowser() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.user_plan).performClick();
        assertEquals(UserPlanActivity.class.getName(), started(about));
        about.findViewById(R.id.privacy_policy).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();

        // The browser is built from the intent the about screen started, so the title and URL it
        // shows can only come from that intent's extras.
        Activity browser = Robolectric.buildActivity(WebBrowserActivity.class, page).setup().get();
        assertEquals(app.getString(R.string.titlebar_privacy_policy),
                ((TextView) browser.findViewById(R.id.titlebar_title)).getText().toString());
        assertEquals(page.getStringExtra("webview_url"),
                shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
