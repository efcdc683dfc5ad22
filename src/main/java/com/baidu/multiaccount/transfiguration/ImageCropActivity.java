package com.baidu.multiaccount.transfiguration;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.utils.ImageViewUtil;

import java.io.File;
import java.io.InputStream;

import app.net.BitmapUtils;
import app.net.IntentExtras;
import app.net.IoUtils;

/**
 * Picks a picture from the gallery and crops a square of it: the frame starts as the largest
 * centred square and can be dragged. The result is a PNG whose path is returned in "image-path".
 */
public class ImageCropActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    public static final String EXTRA_ACTION = "ACTION";
    public static final String ACTION_GALLERY = "action-gallery";
    public static final String EXTRA_IMAGE_PATH = "image-path";
    public static final String EXTRA_ERROR_MSG = "error_msg";

    private static final int REQUEST_CODE_PICK = 1;
    // Pictures are decoded at most this large, and saved at most ICON_SIZE square.
    private static final int MAX_DECODE_SIDE = 1024;
    private static final int ICON_SIZE = 192;

    private ImageView mImageView;
    private View mFrame;
    private Bitmap mBitmap;
    // The square to crop, in bitmap pixels.
    private int mCropLeft;
    private int mCropTop;
    private int mCropSize;
    private float mLastX;
    private float mLastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        mImageView = (ImageView) findViewById(R.id.crop_image);
        mFrame = findViewById(R.id.crop_frame);
        mFrame.setOnTouchListener(this);
        findViewById(R.id.crop_ok).setOnClickListener(this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        mImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateFrame();
            }
        });

        if (!ACTION_GALLERY.equals(IntentExtras.getString(getIntent(), EXTRA_ACTION))) {
            finish();
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        try {
            startActivityForResult(pick, REQUEST_CODE_PICK);
        } catch (ActivityNotFoundException e) {
            finishWithError(getString(R.string.crop_no_gallery));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        mBitmap = decode(data.getData());
        if (mBitmap == null) {
            finishWithError(getString(R.string.crop_bad_picture));
            return;
        }
        mCropSize = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        mCropLeft = (mBitmap.getWidth() - mCropSize) / 2;
        mCropTop = (mBitmap.getHeight() - mCropSize) / 2;
        mImageView.setImageBitmap(mBitmap);
        updateFrame();
    }

    private Bitmap decode(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            IoUtils.close(in);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.close(in);
        }
    }

    /**
     * Places the frame over the crop square as the picture is shown (centre-inside).
     */
    private void updateFrame() {
        if (mBitmap == null || mImageView.getWidth() == 0) {
            mFrame.setVisibility(View.GONE);
            return;
        }
        Rect shown = ImageViewUtil.getBitmapRectCenterInside(mBitmap, mImageView);
        float scale = (float) shown.width() / mBitmap.getWidth();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFrame.getLayoutParams();
        params.width = Math.round(mCropSize * scale);
        params.height = params.width;
        params.leftMargin = shown.left + Math.round(mCropLeft * scale);
        params.topMargin = shown.top + Math.round(mCropTop * scale);
        mFrame.setLayoutParams(params);
        mFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                Rect shown = ImageViewUtil.getBitmapRectCenterInside(mBitmap, mImageView);
                float scale = (float) mBitmap.getWidth() / shown.width();
                mCropLeft = clamp(mCropLeft + Math.round((event.getRawX() - mLastX) * scale),
                        mBitmap.getWidth() - mCropSize);
                mCropTop = clamp(mCropTop + Math.round((event.getRawY() - mLastY) * scale),
                        mBitmap.getHeight() - mCropSize);
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                updateFrame();
                return true;
            default:
                return true;
        }
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.crop_cancel || mBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(mBitmap, mCropLeft, mCropTop, mCropSize, mCropSize);
        if (mCropSize > ICON_SIZE) {
            cropped = Bitmap.createScaledBitmap(cropped, ICON_SIZE, ICON_SIZE, true);
        }
        String path = new File(getCacheDir(), "crop.png").getPath();
        if (!BitmapUtils.saveBitmap(cropped, path, Bitmap.CompressFormat.PNG)) {
            finishWithError(getString(R.string.crop_save_failed));
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_PATH, path));
        finish();
    }

    private void finishWithError(String message) {
        setResult(RESULT_FIRST_USER, new Intent().putExtra(EXTRA_ERROR_MSG, message));
        finish();
    }
}
