/*
 * Runs the app's launcher activity, or the class or action named by the start system property,
 * under Robolectric with native graphics, then follows at most two further activities that each
 * screen starts at once. start builds the first intent and passes it to show. show resolves it to
 * an activity class, builds and shows that activity, and idles the main looper. It then prints the
 * visible texts through printTexts, saves a PNG through writePng and returns the next started
 * intent. The loop stops after three screens or when show returns null.
 */
package com.baidu.multiaccount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app in Robolectric, starts the launcher activity, or
 * the activity class or intent action given by -Dstart=..., lets the main looper run, prints the
 * texts on the screen and writes target/start-N.png. An activity that the first one starts at
 * once (a guide, say) is shown the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("application: " + context.getClass().getName());
        // The default empty value means the launcher intent. A value with a dot that loads as a
        // class is taken as an activity class, and anything else is taken as an action.
        String target = System.getProperty("start", "");
        Intent intent;
        if (target.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                System.out.println("The app has no launcher activity.");
                return;
            }
        } else if (target.contains(".") && classExists(target)) {
            intent = new Intent().setClassName(context, target);
        } else {
            // Limiting the action intent to the app's own package keeps resolveActivity in show
            // within this app.
            intent = new Intent(target).setPackage(context.getPackageName());
        }
        // Caps the chain at three screens, so an activity that keeps starting another cannot loop
        // forever; a null from show ends it sooner.
        for (int n = 1; intent != null && n <= 3; n++) {
            intent = show(context, intent, n);
        }
    }

    /**
     * Only a name the class loader can load counts as a class, so a mistyped class name is treated
     * as an action.
     */
    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private Intent show(Context context, Intent intent, int n) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            // An action intent has no component, so the package manager's best match supplies the
            // activity; no match ends the chain.
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("No activity answers " + intent);
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            // Storing the resolved component on the intent means the built activity's getIntent()
            // carries it.
            intent.setComponent(component);
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        // setup runs the activity through create, start and resume; visible then attaches its
        // decor view to the window.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // Runs the main-looper messages already due, such as starts posted during resume, before
        // the texts are read and the next started activity is taken.
        shadowOf(Looper.getMainLooper()).idle();
        // The finishing mark shows a screen that closed itself at once while handing off to
        // another.
        System.out.println("== screen " + n + ": " + cls.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        printTexts(root, "");
        writePng(root, new File("target/start-" + n + ".png"));
        // Returns the first intent this activity started, or null, which ends the loop in start.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void printTexts(View view, String indent) {
        // INVISIBLE and GONE both differ from VISIBLE, so a hidden subtree is skipped whole.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each nesting level adds one space, so the printed lines mirror the view tree.
                printTexts(group.getChildAt(i), indent + " ");
            }
        }
    }

    private static void writePng(View root, File file) throws Exception {
        // A view that was never laid out reports 0. The size falls back to 480 by 800 because
        // createBitmap rejects a zero width or height.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== written " + file.getAbsolutePath());
    }
}
