package com.baidu.multiaccount.applocks.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.applocks.AppLockScreensTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureLockViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> drawn = new ArrayList<String>();
    private GestureLockView view;

    @Before
    public void setUp() {
        // attached to a window, as in the gesture screen, so that its delayed posts run
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new GestureLockView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
    }

    /** Node i (0-8, row by row) has its centre at (50 + 100 * col, 50 + 100 * row). */
    private void draw(int... nodes) {
        AppLockScreensTest.draw(view, nodes);
    }

    private int colorOfNode(int node) {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(50 + 100 * (node % 3), 50 + 100 * (node / 3));
    }

    private void answer(final int result, final boolean resetInside) {
        view.setCallBack(new GestureLockView.CallBack() {
            @Override
            public int onFinish(GestureLockView.Password password) {
                drawn.add(password.string + "/" + password.list.size());
                if (resetInside) {
                    view.reset();
                }
                return result;
            }
        });
    }

    @Test
    public void passwordIsTheNodesInOrderEachOnce() {
        answer(1, false);
        draw(0, 1, 2, 5, 4, 1, 3);
        draw(8);
        assertEquals("[012543/6, 8/1]", drawn.toString());
        assertEquals(0, colorOfNode(0));
    }

    @Test
    public void wrongGestureShowsRedForASecondUnlessTheCallbackReset() {
        answer(2, false);
        draw(6, 7, 8);
        int red = context.getResources().getColor(R.color.common_red);
        assertEquals(red, colorOfNode(7));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, colorOfNode(7));

        answer(2, true);
        draw(6, 7, 8);
        assertEquals(0, colorOfNode(7));
        assertEquals("[678/3, 678/3]", drawn.toString());
    }
}
