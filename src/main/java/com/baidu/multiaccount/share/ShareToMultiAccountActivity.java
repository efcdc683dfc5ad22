/*
 * Shows a small chooser for one share target, picked by the integer "category" extra of the
 * launching intent. onCreate binds a large and a small clickable row, and setIconsAndTexts fills
 * them with that target's icon from ShareToSnsHelper; the small row gets the icon with a mark
 * drawn over it. onClick then sends a fixed picture and message through CommonShare for the same
 * category. Any category outside 1 to 5 shows a failure toast and closes the screen, both at setup
 * and on click. ShareToSnsHelper must have been initialised first, since its icon getters throw
 * otherwise.
 */
package com.baidu.multiaccount.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.utils.ImageHelper;

import app.net.BitmapUtils;
import app.net.IntentExtras;
import ma.utils.ResourceUtils;

public class ShareToMultiAccountActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ShareToMultiActivity";
    private static final boolean DEBUG = false;

    /**
     * Row containers; onClick tells which row was tapped by comparing the clicked view against
     * these references.
     */
    private LinearLayout mLargeId;
    private LinearLayout mSmallId;
    private ImageView mLargeIcon;
    private ImageView mSmallIcon;
    private TextView mLargeText;
    private TextView mSmallText;
    /**
     * Read once in onCreate; both setIconsAndTexts and onClick switch on it, so their case values
     * must stay in step.
     */
    private int mCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareitem);

        mLargeId = (LinearLayout) findViewById(R.id.id_large);
        mSmallId = (LinearLayout) findViewById(R.id.id_small);
        mLargeIcon = (ImageView) findViewById(R.id.id_icon_large);
        mSmallIcon = (ImageView) findViewById(R.id.id_icon_small);
        mLargeText = (TextView) findViewById(R.id.id_text_large);
        mSmallText = (TextView) findViewById(R.id.id_text_small);
        mLargeId.setOnClickListener(this);
        mSmallId.setOnClickListener(this);

        // A missing "category" key reads as 0 from the Bundle, which lands in the default case of
        // setIconsAndTexts and closes the screen.
        mCategory = IntentExtras.getExtras(getIntent()).getInt("category");
        setIconsAndTexts(mCategory);

    }

    /**
     * Each case fetches the target's icon twice, once plain for the large row and once composited
     * with the mark for the small row; for example, category 3 shows the QQ icon in both rows,
     * marked only in the small one.
     */
    private void setIconsAndTexts(int category) {
        switch (category) {
            case 1:
                mLargeIcon.setImageDrawable(ShareToSnsHelper.getWeChatIcon());
                mLargeText.setText(R.string.wechat_large);
                mSmallIcon.setImageDrawable(createIconWithMark(this,
                        ShareToSnsHelper.getWeChatIcon()));
                mSmallText.setText(R.string.wechat_small);
                break;
            case 2:
                mLargeIcon.setImageDrawable(ShareToSnsHelper.getWeChatTimeLineIcon());
                mLargeText.setText(R.string.wechattimeline_large);
                mSmallIcon.setImageDrawable(createIconWithMark(this,
                        ShareToSnsHelper.getWeChatTimeLineIcon()));
                mSmallText.setText(R.string.wechattimeline_small);
                break;
            case 3:
                mLargeIcon.setImageDrawable(ShareToSnsHelper.getQQIcon());
                mLargeText.setText(R.string.qq_large);
                mSmallIcon.setImageDrawable(createIconWithMark(this, ShareToSnsHelper.getQQIcon()));
                mSmallText.setText(R.string.qq_small);
                break;
            case 4:
                mLargeIcon.setImageDrawable(ShareToSnsHelper.getQzoneIcon());
                mLargeText.setText(R.string.qzone_large);
                mSmallIcon.setImageDrawable(createIconWithMark(this,
                        ShareToSnsHelper.getQzoneIcon()));
                mSmallText.setText(R.string.qzone_small);
                break;
            case 5:
                mLargeIcon.setImageDrawable(ShareToSnsHelper.getSinaWeiboIcon());
                mLargeText.setText(R.string.weibo_large);
                mSmallIcon.setImageDrawable(createIconWithMark(this,
                        ShareToSnsHelper.getSinaWeiboIcon()));
                mSmallText.setText(R.string.weibo_small);
                break;
            default:
                // An unknown category leaves the rows unfilled, so the screen reports failure and
                // closes at once.
                Toast.makeText(this, R.string.sharetosns_failed, Toast.LENGTH_SHORT).show();
                finish();

                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Every share sends the same bundled picture and message text. Only a click on the large
        // entry starts a share.
        Bitmap bitmap = ResourceUtils.decodeResource(getResources(), R.drawable.share_img);
        // Taps on the small row match no branch below and do nothing.
        switch (mCategory) {
            case 1:
            // Categories 1 and 2 share one call; the last argument is true only for category 2, so
            // category 1 reaches shareToWeChat with false.
            case 2:
                if (v == mLargeId) {
                    CommonShare.shareToWeChat(this, bitmap, getString(R.string.share_msg), null,
                            null, mCategory == 2);
                }
                break;
            case 4:
                if (v == mLargeId) {
                    CommonShare.shareToQzone(this, null, bitmap, getString(R.string.share_msg),
                            null, null, null, getString(R.string.share_picname));
                }
                break;
            case 3:
                if (v == mLargeId) {
                    CommonShare.shareToQQ(this, null, bitmap, getString(R.string.share_msg), null,
                            null, null, getString(R.string.share_picname), true);
                }
                break;
            case 5:
                if (v == mLargeId) {
                    CommonShare.shareToSinaWeibo(this, null, bitmap, getString(R.string.share_msg),
                            null, getString(R.string.share_picname),
                            "https://share.example/static/double_run/index.html");
                    break;
                }
                break;

            default:
                // Reached only for an unknown category, which onCreate already closed on, so this
                // repeats the same failure path.
                Toast.makeText(this, R.string.sharetosns_failed, Toast.LENGTH_SHORT).show();
                finish();
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing is true only when the activity is closing for good, not when another
        // activity covers it, so the slide animation replaces the default exit transition only
        // then.
        if (isFinishing()) {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives only touches that no view in its window consumed, so tapping
        // outside the two rows dismisses the screen.
        finish();
        return super.onTouchEvent(event);
    }

    /**
     * Converts the app icon and the mark drawable to bitmaps, passes both to
     * ImageHelper.createBitmapWithMark, and wraps the returned bitmap back in a Drawable for an
     * ImageView.
     */
    private Drawable createIconWithMark(Context context, Drawable appIcon) {
        Bitmap newBitmap = ImageHelper.createBitmapWithMark(
                BitmapUtils.toBitmap(appIcon),
                BitmapUtils.toBitmap(context.getResources().getDrawable(R.drawable.mark)));
        return BitmapUtils.toDrawable(context, newBitmap);
    }

}
