/*
 * Drives the app-lock screens through Robolectric. It covers locking a cloned app from the home
 * screen's lock tab with a gesture drawn twice and a safe question, unlocking with the gesture or
 * the answer, the tab menu's three changes, and the lock screen the lock service opens over a
 * locked clone in the foreground. setUp resets the process singletons and binds a fresh
 * AppLockService. Helpers chain the screens: next takes each started-for-result intent, and result
 * feeds the finished screen's result back. draw turns node indexes into touches, while tick and
 * drainBackground step the lock loop and the background threads so the lock screen appears at a
 * predictable point.
 */
package com.baidu.multiaccount.applocks;

import static com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity.REQUEST_CODE_FOR_FORGET_PASSWORD;
import static com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity.TYPE_CHANGE_PASSWORD_FROM_MENU;
import static com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity.TYPE_CHANGE_SAFE_QUESTION_FROM_MENU;
import static com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity.TYPE_CHECK_PASSWORD_FROM_ENTER_APP;
import static com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity.TYPE_CHECK_PASSWORD_FROM_UNLOCK_APP;
import static com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity.TYPE_DEFINE_LOCK_TYPE_FROM_MENU;
import static com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity.TYPE_RESET_PASSWORD_FROM_FORGET;
import static com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity.TYPE_SETTING_PASSWORD_FROM_LOCK_APP;
import static com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity.TYPE_SETTING_PASSWORD_FROM_MENU;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.applocks.activity.AppLocksGestureActivity;
import com.baidu.multiaccount.applocks.activity.AppLocksSafeQuestionActivity;
import com.baidu.multiaccount.applocks.activity.ApplocksDefineLockTypeActivity;
import com.baidu.multiaccount.applocks.db.AppLocksDbHelper;
import com.baidu.multiaccount.applocks.service.AppLockManager;
import com.baidu.multiaccount.applocks.service.AppLockService;
import com.baidu.multiaccount.applocks.service.AppStateHandler;
import com.baidu.multiaccount.applocks.utils.AppLocksConfig;
import com.baidu.multiaccount.home.HomeActivity;
import com.baidu.multiaccount.home.HomeScreensTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CyclicBarrier;

import app.net.BackgroundExecutor;
import app.net.Md5Util;
import app.net.TestServer;

/**
 * Locking a clone from the app-lock tab with a gesture and a safe question, the
 * tab menu's changes, and the lock screen the lock service opens over a locked clone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockScreensTest {
    /**
     * Package name of the app each test clones and locks.
     */
    private static final String CHAT = "com.example.chat";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Service bound to the manager for this test; the lock-screen test also feeds it
     * onStartCommand by hand.
     */
    private AppLockService lockService;
    /**
     * Home screen controller built by lockTab, kept so tests can drive its lifecycle and read the
     * activities it started.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void setUp() throws Exception {
        // The lock loop and the connection are process singletons: each test has its own, so the
        // lock service the application bound (over the earlier loop) is bound anew.
        TestServer.reset(AppStateHandler.class, "sInstance");
        TestServer.reset(AppLockManager.class, "sInstance");
        HomeScreensTest.prepare();
        // A service built fresh here, so the binder handed to the reset manager belongs to this
        // test.
        lockService = Robolectric.buildService(AppLockService.class).create().get();
        Intent bind = new Intent(AppLockManager.BIND_ACTION).setPackage(app.getPackageName());
        // The intent must match the manager's bind intent, action and package, for the shadow to
        // return this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, AppLockService.class), lockService.onBind(bind));
    }

    @After
    public void tearDown() throws Exception {
        // Waits for queued background jobs before the clones are uninstalled.
        drainBackground();
        HomeScreensTest.uninstallAll();
    }

    private void cloneChat() throws Exception {
        HomeScreensTest.install(CHAT, "Chat", true);
        // Empties the queue of services started while installing, so later getNextStartedService
        // calls see only starts made after cloning.
        while (shadowOf(app).getNextStartedService() != null) {
        }
    }

    private void setPassword() {
        // Stores what the screens would store for the gesture 0-1-2-5 and the answer cat, so a
        // test can start with a password already set.
        AppLocksConfig.setLockPassword(app, Md5Util.encode("baiduma-0125"));
        AppLocksConfig.setSafeQuestion(app, "Pet?");
        AppLocksConfig.setSafeQuestionAnswer(app, Md5Util.encode("baiduma-cat"));
        AppLocksConfig.setPasswordFinish(app, true);
    }

    /** The home screen showing its app-lock tab. */
    private ListView lockTab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The list lives in the tab fragment's view, so it is looked up through the fragment
        // openTab returns.
        return (ListView) HomeScreensTest.openTab(home.get(), R.id.tab_lock_normal).getView().findViewById(R.id.listview);
    }

    /** The screen the activity started for the request code, built with its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type, int requestCode) {
        // Takes the oldest pending start-for-result, so screens must be taken in the order they
        // were started.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        // Building with the recorded intent lets the new screen read the extras its starter set.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished screen's result to the screen that started it for the request code. */
    private static void result(Activity from, int requestCode, Activity finished) {
        // A result exists only once the screen has finished itself; this fails on a screen that
        // stayed open.
        assertTrue(finished.isFinishing());
        shadowOf(from).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private static void draw(Activity screen, int... nodes) {
        draw(screen.findViewById(R.id.gesture_lock_view), nodes);
    }

    /** Draws through the nodes (0-8, row by row) of a gesture panel. */
    private static void draw(View view, int... nodes) {
        // The nodes are placed on a square 3x3 grid centred in the padded area. With a 300 by 400
        // content area the cell is 100 and the grid starts 50 below the top padding, so node 4 is
        // touched at 150, 200 past the padding.
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float cell = Math.min(width, height) / 3f;
        float left = view.getPaddingLeft() + (width - 3 * cell) / 2;
        float top = view.getPaddingTop() + (height - 3 * cell) / 2;
        long down = SystemClock.uptimeMillis();
        // Takes one step more than there are nodes. For 0,1,2,5 that gives DOWN on 0, MOVE on 1, 2
        // and 5, then UP repeating 5.
        for (int i = 0; i <= nodes.length; i++) {
            int node = nodes[Math.min(i, nodes.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == nodes.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share one down time and step one millisecond apart, forming a single
            // stroke.
            MotionEvent event = MotionEvent.obtain(down, down + i, action,
                    left + (node % 3 + 0.5f) * cell, top + (node / 3 + 0.5f) * cell, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void assertText(Activity screen, int id, int stringId) {
        assertEquals(app.getString(stringId), ((TextView) screen.findViewById(id)).getText().toString());
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void answer(Activity question, String text) {
        type(question, R.id.answer_edit, text);
        question.findViewById(R.id.btn_ok).performClick();
    }

    private void assertToast(int stringId, Object... args) {
        // Only the latest toast is compared, so each check must follow the action that shows it.
        assertEquals(app.getString(stringId, args), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fewer than 4 points and an unlike second draw are refused; the question's input is cut to
     * 14 characters and the last entry takes the user's own question.
     */
    @Test
    public void firstLockSetsAGestureDrawnTwiceThenASafeQuestion() throws Exception {
        cloneChat();
        lockTab().getChildAt(0).findViewById(R.id.btn_lock).performClick();
        AppLocksGestureActivity gesture = next(home.get(), AppLocksGestureActivity.class, TYPE_SETTING_PASSWORD_FROM_LOCK_APP);
        // Three nodes are refused, so the subtitle turns red and the title stays at the first-draw
        // prompt.
        draw(gesture, 0, 1, 2);
        assertEquals(app.getResources().getColor(R.color.common_red),
                ((TextView) gesture.findViewById(R.id.gesture_sub_text)).getCurrentTextColor());
        assertText(gesture, R.id.gesture_title, R.string.applocks_gesture_setting_title);
        // A valid first draw moves the screen to the confirm title.
        draw(gesture, 0, 1, 2, 5);
        assertText(gesture, R.id.gesture_title, R.string.applocks_gesture_setting_confirm_title);
        // A second draw unlike the first shows the mismatch subtitle.
        draw(gesture, 0, 1, 2, 4);
        assertText(gesture, R.id.gesture_sub_text, R.string.applocks_gesture_setting_confirm_fail_subtext);
        // After a second of main-looper time the screen returns to the first-draw prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertText(gesture, R.id.gesture_title, R.string.applocks_gesture_setting_title);
        draw(gesture, 0, 1, 2, 5);
        draw(gesture, 0, 1, 2, 5);
        // A gesture drawn twice alike is stored as Md5Util.encode of the prefix followed by its
        // node digits in order, here 0125.
        assertEquals(Md5Util.encode("baiduma-0125"), AppLocksConfig.getLockPassword(app));

        AppLocksSafeQuestionActivity question = next(gesture, AppLocksSafeQuestionActivity.class, TYPE_SETTING_PASSWORD_FROM_LOCK_APP);
        // Opens the question selector; idling lets its list appear before an item is tapped.
        question.findViewById(R.id.question_selector).findViewById(R.id.text_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) ((ViewGroup) question.findViewById(R.id.list_selector_view)).getChildAt(0))
                .performItemClick(null, 3, 3);
        // Sixteen letters disable OK and show the hint; the stored answer below keeps only the
        // first 14, abcdefghijklmn.
        type(question, R.id.answer_edit, "abcdefghijklmnop");
        assertFalse(question.findViewById(R.id.btn_ok).isEnabled());
        assertEquals(View.VISIBLE, question.findViewById(R.id.answer_edit_hint).getVisibility());
        // Item 3, the entry for the user's own question, lets this field supply the question text.
        type(question, R.id.edit_text_view, "My own?");
        question.findViewById(R.id.btn_ok).performClick();
        assertEquals("My own?", AppLocksConfig.getSafeQuestion(app));
        assertEquals(Md5Util.encode("baiduma-abcdefghijklmn"), AppLocksConfig.getSafeQuestionAnswer(app));
        assertTrue(AppLocksConfig.isSetPasswordFinish(app));
        assertTrue(AppLocksDbHelper.isAppLocked(app, CHAT));
        Intent started;
        do { // past the lock service's binding
            started = shadowOf(app).getNextStartedService();
        } while (started.getComponent() == null);
        assertEquals(AppLockService.class.getName(), started.getComponent().getClassName());
        // The lock service is started with the common lock type after a first password is set.
        assertEquals(AppLocksConfig.LOCK_TYPE_COMMON_MODE, started.getIntExtra("extra.lock_type", 0));

        // Results are handed back innermost first, question to gesture and then gesture to home,
        // which then shows the guide bubble.
        result(gesture, TYPE_SETTING_PASSWORD_FROM_LOCK_APP, question);
        result(home.get(), TYPE_SETTING_PASSWORD_FROM_LOCK_APP, gesture);
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.guide_bubble_layout).getVisibility());
    }

    /**
     * A clone cloned while the tab showed none replaces the empty note; its lock is removed with
     * the gesture, or once the safe question is answered and a new gesture set.
     */
    @Test
    public void lockedRowUnlocksWithTheGestureOrAfterTheSafeQuestion() throws Exception {
        ListView list = lockTab();
        View empty = home.get().findViewById(R.id.empty_layout);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Cloning and locking while home is stopped checks that the tab refreshes when the screen
        // comes back.
        home.pause().stop();
        cloneChat();
        setPassword();
        AppLocksDbHelper.lockApp(app, CHAT);
        home.restart().start().resume();
        // Runs work queued by the restart before the empty note is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, empty.getVisibility());

        list.getChildAt(0).findViewById(R.id.btn_lock).performClick();
        AppLocksGestureActivity gesture = next(home.get(), AppLocksGestureActivity.class, TYPE_CHECK_PASSWORD_FROM_UNLOCK_APP);
        // 8-7-6-3 differs from the stored 0-1-2-5, so the check fails.
        draw(gesture, 8, 7, 6, 3);
        assertText(gesture, R.id.gesture_sub_text, R.string.applocks_gesture_check_fail_subtitle);
        // The bottom-left button leads from a failed check to the safe question.
        gesture.findViewById(R.id.bottom_left_text_btn).performClick();
        AppLocksSafeQuestionActivity question = next(gesture, AppLocksSafeQuestionActivity.class, REQUEST_CODE_FOR_FORGET_PASSWORD);
        // A wrong answer keeps the question open with the error hint; the right one starts a reset
        // gesture screen.
        answer(question, "dog");
        assertText(question, R.id.answer_edit_hint, R.string.applocks_safe_question_answer_error_hint_text);
        answer(question, "cat");

        AppLocksGestureActivity reset = next(question, AppLocksGestureActivity.class, TYPE_RESET_PASSWORD_FROM_FORGET);
        draw(reset, 6, 7, 8, 5);
        draw(reset, 6, 7, 8, 5);
        // The reset gesture replaces the stored one with 6785.
        assertEquals(Md5Util.encode("baiduma-6785"), AppLocksConfig.getLockPassword(app));
        // Only after both results flow back, reset to question and question to the unlock screen,
        // is the lock removed and the unlock screen's result OK.
        result(question, TYPE_RESET_PASSWORD_FROM_FORGET, reset);
        result(gesture, REQUEST_CODE_FOR_FORGET_PASSWORD, question);
        assertFalse(AppLocksDbHelper.isAppLocked(app, CHAT));
        assertEquals(Activity.RESULT_OK, shadowOf(gesture).getResultCode());
    }

    /** Taps the item of the app-lock tab's menu, which holds count items. */
    private void menu(int item, int count) {
        home.get().findViewById(R.id.title_setting_menu).performClick();
        // The latest popup window is the menu just opened by the tap above.
        ViewGroup tracks = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.quickaction2_tracks);
        // The item count reflects the password state: one item before a password exists, three
        // after.
        assertEquals(count, tracks.getChildCount());
        tracks.getChildAt(item).performClick();
    }

    @Test
    public void menuChangesTheGestureTheQuestionAndTheLockType() {
        lockTab();
        // With no password yet, the single item starts password setup from the menu.
        menu(0, 1);
        assertEquals(TYPE_SETTING_PASSWORD_FROM_MENU, shadowOf(home.get()).getNextStartedActivityForResult().requestCode);
        setPassword();

        // Changing the gesture first checks the current one, 0-1-2-5, then takes the new one
        // twice.
        menu(0, 3);
        AppLocksGestureActivity change = next(home.get(), AppLocksGestureActivity.class, TYPE_CHANGE_PASSWORD_FROM_MENU);
        draw(change, 0, 1, 2, 5);
        draw(change, 2, 4, 6, 8);
        draw(change, 2, 4, 6, 8);
        assertEquals(Md5Util.encode("baiduma-2468"), AppLocksConfig.getLockPassword(app));
        result(home.get(), TYPE_CHANGE_PASSWORD_FROM_MENU, change);
        assertToast(R.string.applocks_change_password_success_tip);

        menu(1, 3);
        // Changing the question needs only the current gesture before the question screen opens.
        change = next(home.get(), AppLocksGestureActivity.class, TYPE_CHANGE_SAFE_QUESTION_FROM_MENU);
        draw(change, 2, 4, 6, 8);
        AppLocksSafeQuestionActivity question = next(change, AppLocksSafeQuestionActivity.class, TYPE_CHANGE_SAFE_QUESTION_FROM_MENU);
        answer(question, "Dickens");
        assertEquals(Md5Util.encode("baiduma-Dickens"), AppLocksConfig.getSafeQuestionAnswer(app));
        result(change, TYPE_CHANGE_SAFE_QUESTION_FROM_MENU, question);
        result(home.get(), TYPE_CHANGE_SAFE_QUESTION_FROM_MENU, change);
        assertToast(R.string.applocks_change_safe_question_success_tip);

        menu(2, 3);
        // After the gesture check the chooser opens with a plain start, not for a result, and the
        // gesture screen finishes.
        change = next(home.get(), AppLocksGestureActivity.class, TYPE_DEFINE_LOCK_TYPE_FROM_MENU);
        draw(change, 2, 4, 6, 8);
        assertEquals(ApplocksDefineLockTypeActivity.class.getName(),
                shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertTrue(change.isFinishing());
    }

    // ---- the lock screen ----

    private void top(String pkg) {
        // Makes the package the only running process, marked foreground, in what the activity
        // manager reports.
        RunningAppProcessInfo info = new RunningAppProcessInfo(pkg, 1, new String[]{pkg});
        info.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(info));
    }

    /** Returns once every job queued on the two background threads before it has run. */
    private static void drainBackground() throws Exception {
        // Three parties: the two background threads and this thread. Each job blocks at the
        // barrier, so both threads reach it only after everything queued before them has run.
        final CyclicBarrier barrier = new CyclicBarrier(3);
        for (int i = 0; i < 2; i++) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        barrier.await();
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            });
        }
        // Idles the main looper while waiting, so a background job that needs main-thread work can
        // finish before its thread reaches the barrier.
        while (barrier.getNumberWaiting() < 2) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The third await releases both threads, and the call returns.
        barrier.await();
    }

    /** Lets the lock loop run the given seconds; returns the lock screen it opened, or null. */
    private Intent tick(int seconds) throws Exception {
        // Discards earlier starts so the returned intent can only be one opened during this call.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        drainBackground();
        // Reflection reaches the private handler thread of the lock loop so its looper can be
        // stepped by hand.
        Field thread = AppStateHandler.class.getDeclaredField("mHandlerThread");
        thread.setAccessible(true);
        Looper loop = ((HandlerThread) thread.get(AppStateHandler.getInstance(app))).getLooper();
        // Each round runs the loop's due messages and then advances main-looper time by a second,
        // which moves the clock the loop's delays depend on.
        for (int i = 0; i < seconds; i++) {
            shadowOf(loop).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Runs what became due in the final second.
        shadowOf(loop).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static AppLocksGestureActivity lockScreen(Intent intent) {
        assertEquals(AppLocksGestureActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TYPE_CHECK_PASSWORD_FROM_ENTER_APP, intent.getIntExtra("extra.from", 0));
        assertEquals(CHAT, intent.getStringExtra("extra.app_pkg_name"));
        return Robolectric.buildActivity(AppLocksGestureActivity.class, intent).setup().get();
    }

    /**
     * The gesture or the safe question unlocks the clone on top; in the common lock type it stays unlocked
     * while the user goes and comes back, in the safe type leaving locks it again. "Cancel lock" with the
     * gesture removes its lock; back leaves.
     */
    @Test
    public void lockedCloneOnTopOpensTheLockScreen() throws Exception {
        cloneChat();
        setPassword();
        // Starting the service only records an intent, so the test delivers it to its own service.
        AppLockService.startLockServiceIfNeeded(app);
        lockService.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        // Tells the manager the clone is now locked, as locking from the tab would.
        AppLockManager.getInstance(app).appLockStateChanged(CHAT, true);
        top(CHAT);
        // One second with the clone on top is enough for the loop to open the lock screen.
        AppLocksGestureActivity screen = lockScreen(tick(1));
        draw(screen, 0, 1, 2);
        assertText(screen, R.id.gesture_sub_text, R.string.applocks_gesture_check_fail_subtitle);
        draw(screen, 0, 1, 2, 5);
        assertTrue(screen.isFinishing());
        // past the half second in which no lock screen is opened again
        Thread.sleep(500);
        // With the clone just unlocked and still on top, four seconds pass with no lock screen.
        assertNull(tick(4));
        // Another app comes on top for a second and then the clone returns; in the common type it
        // stays unlocked.
        top("com.example.other");
        tick(1);
        top(CHAT);
        assertNull(tick(4));

        // In the safe type, leaving the clone locks it again, so returning opens the lock screen.
        AppLockManager.getInstance(app).setLockType(AppLocksConfig.LOCK_TYPE_SAFE_MODE);
        top("com.example.other");
        tick(1);
        top(CHAT);
        screen = lockScreen(tick(1));
        screen.findViewById(R.id.bottom_left_text_btn).performClick();
        AppLocksSafeQuestionActivity question = next(screen, AppLocksSafeQuestionActivity.class, REQUEST_CODE_FOR_FORGET_PASSWORD);
        answer(question, "cat");
        // Unlocking through the question leaves the stored gesture unchanged, as checked below.
        result(screen, REQUEST_CODE_FOR_FORGET_PASSWORD, question);
        assertTrue(screen.isFinishing());
        Thread.sleep(500);
        assertNull(tick(4));
        assertEquals(Md5Util.encode("baiduma-0125"), AppLocksConfig.getLockPassword(app));
        top("com.example.other");
        tick(1);
        top(CHAT);
        // The same lock intent builds two screens in turn, one for back and one for cancel lock.
        Intent lock = tick(1);

        screen = lockScreen(lock);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        screen = lockScreen(lock);
        // The bottom-right button switches to cancel-lock mode, and back then returns to the plain
        // check title instead of leaving.
        screen.findViewById(R.id.bottom_right_text_btn).performClick();
        assertText(screen, R.id.gesture_title, R.string.applocks_gesture_title_cancel_lock_app);
        screen.onBackPressed();
        assertText(screen, R.id.gesture_title, R.string.applocks_gesture_check_title);
        screen.findViewById(R.id.bottom_right_text_btn).performClick();
        // The right gesture in cancel-lock mode removes the clone's lock and shows the tip.
        draw(screen, 0, 1, 2, 5);
        assertFalse(AppLocksDbHelper.isAppLocked(app, CHAT));
        assertToast(R.string.applocks_cancel_lock_app_tip);
    }
}
