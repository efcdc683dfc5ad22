/*
 * Runs the crop screen in gallery mode: it asks for an image through ACTION_GET_CONTENT and takes
 * the picked file from the result. On OK it returns the path of the saved crop, and a cancelled
 * pick finishes it as cancelled. Native graphics mode makes drawing, PNG encoding and decoding
 * real, so pixel colours can be checked.
 */
package com.baidu.multiaccount.transfiguration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.baidu.multiaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {

    /**
     * A 400x200 picture (red, blue, green in thirds of 100/200/100 px) picked from the gallery is
     * cropped to its centred square, the blue part, and saved as a 192 px PNG.
     */
    @Test
    public void cropsPickedPictureToCentredSquare() throws Exception {
        Intent start = new Intent().putExtra(ImageCropActivity.EXTRA_ACTION, ImageCropActivity.ACTION_GALLERY);
        Activity activity = Robolectric.buildActivity(ImageCropActivity.class, start).setup().get();
        // The pick request is the first intent launched for a result. That same intent is later
        // fed to receiveResult so the request code matches.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 100, 200, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(100, 0, 300, 200, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(300, 0, 400, 200, paint);
        // The picture is saved in the activity's cache and handed back as a file URI in the
        // result's data.
        File file = new File(activity.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        activity.findViewById(R.id.crop_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(shadowOf(activity).getResultIntent().getStringExtra(ImageCropActivity.EXTRA_IMAGE_PATH));
        assertEquals(192, cropped.getWidth());
        assertEquals(192, cropped.getHeight());
        // The centred 200 px square of a 400x200 picture spans x from 100 to 300, which is all
        // blue. Both corners of the 192 px result must be blue, showing no red or green edge was
        // included.
        assertEquals(Color.BLUE, cropped.getPixel(0, 0));
        assertEquals(Color.BLUE, cropped.getPixel(191, 191));
    }

    @Test
    public void cancelledPickReturnsCancelled() {
        Intent start = new Intent().putExtra(ImageCropActivity.EXTRA_ACTION, ImageCropActivity.ACTION_GALLERY);
        Activity activity = Robolectric.buildActivity(ImageCropActivity.class, start).setup().get();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data intent must finish the screen with RESULT_CANCELED.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());
    }
}
