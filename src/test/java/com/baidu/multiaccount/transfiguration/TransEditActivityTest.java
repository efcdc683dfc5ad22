/*
 * Exercises the screen that renames an installed app and picks its icon, either a preset from the
 * grid or a cropped picture chosen from slot 0. The choice is saved on OK and read back through
 * TransfigurationHelper as a TransAppInfo. Each test installs the package with
 * HomeScreensTest.install and opens the editor for it by package name. Preset slots and stored
 * indices differ by one: slot 3, like icons[3], is expected to store index 2.
 */
package com.baidu.multiaccount.transfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.home.HomeScreensTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.net.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransEditActivityTest {

    private static final String PKG = "com.tencent.mm";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Installs the package under the label WeChat, which the name field is expected to show at
        // first.
        HomeScreensTest.install(PKG, "WeChat", true);
    }

    private Activity editor() {
        // The editor finds the app through the packageName extra.
        Intent intent = new Intent(app, TransEditActivity.class).putExtra("packageName", PKG);
        return Robolectric.buildActivity(TransEditActivity.class, intent).setup().get();
    }

    private static void tapSlot(Activity activity, int slot) {
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // Clicks the icon view inside the cell at that child position. Child positions equal slots
        // only while the grid shows its first item at the top.
        grid.getChildAt(slot).findViewById(R.id.icon_image).performClick();
    }

    private static TransAppInfo stored(Context context) {
        // Parses the JSON stored for PKG, so checks see what was persisted rather than the
        // screen's in-memory state.
        return TransfigurationHelper.jsonStringToTransInfo(TransfigurationHelper.getAppInfo(context, PKG));
    }

    @Test
    public void savesNewNameAndPresetIcon() {
        Activity activity = editor();
        EditText name = (EditText) activity.findViewById(R.id.edit_oldname);
        assertEquals("WeChat", name.getText().toString());
        name.setText("Work chat");
        tapSlot(activity, 3);
        activity.findViewById(R.id.ok).performClick();

        TransAppInfo info = stored(activity);
        assertEquals("Work chat", info.getNewName());
        assertEquals(2, info.getNewIconIndex());
        // optIcon resolves the stored index to a bitmap, and a non-null result shows the index
        // points at an existing preset.
        assertNotNull(info.optIcon(activity));
        assertTrue(activity.isFinishing());
    }

    /** A grid cell recycled for another slot selects the slot it now shows. */
    @Test
    public void recycledCellSelectsItsNewSlot() {
        Activity activity = editor();
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // Asks the adapter for slot 3's view while passing cell 0 as the view to reuse, as list
        // recycling does. Tapping that view must select slot 3, which shows up as index 2 after
        // saving.
        View cell = grid.getAdapter().getView(3, grid.getChildAt(0), grid);
        cell.findViewById(R.id.icon_image).performClick();
        activity.findViewById(R.id.ok).performClick();
        assertEquals(2, stored(activity).getNewIconIndex());
    }

    /** An icon stored as a resource id, as older records hold it, becomes its preset index. */
    @Test
    public void storedResourceIdBecomesItsPresetIndex() {
        TransAppInfo info = new TransAppInfo();
        info.setPackageName(PKG);
        // icons[3] is a resource id, not an index. The record read back afterwards holds 2, so
        // optIcon must both convert the id and persist the result.
        info.setNewIconIndex(TransfigurationHelper.icons[3]);
        assertNotNull(info.optIcon(app));
        assertEquals(2, stored(app).getNewIconIndex());
    }

    /** Without a package name, an open keyboard (root taller than the visible frame) is no crash. */
    @Test
    public void keyboardWithoutPackageNameIsNoCrash() {
        // Built with no intent, so the packageName extra is absent.
        Activity activity = Robolectric.buildActivity(TransEditActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Laying the root out 1000 px taller than its measured height and then dispatching global
        // layout triggers the open-keyboard case.
        root.layout(0, 0, root.getWidth(), root.getHeight() + 1000);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(activity.isFinishing());
    }

    /**
     * A cropped picture picked for slot 0 is copied into the app's files on OK, and reset
     * removes the copy and the override.
     */
    @Test
    public void storesCroppedPictureAndResetRemovesIt() {
        Activity activity = editor();
        tapSlot(activity, 0);
        // Slot 0 launches the crop screen for a result instead of selecting a preset.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageCropActivity.class.getName(), crop.getComponent().getClassName());

        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        String cropped = new File(activity.getCacheDir(), "crop.png").getPath();
        BitmapUtils.saveBitmap(picture, cropped);
        // The crop result carries only a file path. The copy checked below is made when OK is
        // tapped.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(ImageCropActivity.EXTRA_IMAGE_PATH, cropped));
        activity.findViewById(R.id.ok).performClick();

        TransAppInfo info = stored(activity);
        assertEquals(1, info.getType());
        File saved = new File(info.getNewIconPath());
        assertTrue(saved.exists());
        // A blue pixel at 10,10 shows the stored file holds the cropped picture.
        assertEquals(Color.BLUE, info.optIcon(activity).getPixel(10, 10));

        info.reset(activity);
        assertFalse(saved.exists());
        // After reset, the re-read record yields no icon at all.
        assertNull(stored(activity).optIcon(activity));
    }
}
