package com.baidu.multiaccount.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.engine.helper.MASDKHelper;
import com.baidu.multiaccount.home.models.PackageAppData;
import com.baidu.multiaccount.transfiguration.TransAppInfo;
import com.baidu.multiaccount.transfiguration.TransfigurationHelper;
import com.baidu.multiaccount.widgets.LoadingView;

import app.net.BitmapUtils;
import app.net.IntentExtras;

/**
 * Shows the clone's icon and name (disguised ones if set) while the engine starts the clone's
 * launcher activity, then closes. The package comes in the extra "_MA_e_pkgname_".
 */
public class LoadingActivity extends Activity {
    public static final String EXTRA_PKGNAME = "_MA_e_pkgname_";

    private LoadingView mLoadingView;

    public static void launch(Context context, String packageName) {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.putExtra(EXTRA_PKGNAME, packageName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String packageName = IntentExtras.getString(getIntent(), EXTRA_PKGNAME);
        if (TextUtils.isEmpty(packageName)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_loading);
        showApp(packageName);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        mLoadingView.startAnim();
        // Posted so the loading screen is drawn before the engine starts the clone.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                startApp(packageName);
            }
        });
    }

    private void showApp(String packageName) {
        PackageAppData data = AppUtils.getVAppData(packageName);
        if (data == null) {
            return;
        }
        String name = data.getName();
        Drawable icon = data.getIcon();
        TransAppInfo transAppInfo = TransfigurationHelper.jsonStringToTransInfo(
                TransfigurationHelper.getAppInfo(this, packageName));
        if (transAppInfo != null) {
            if (!TextUtils.isEmpty(transAppInfo.getNewName())) {
                name = transAppInfo.getNewName();
            }
            Drawable newIcon = BitmapUtils.toBitmapDrawable(this, transAppInfo.optIcon(this));
            if (newIcon != null) {
                icon = newIcon;
            }
        }
        ((ImageView) findViewById(R.id.app_icon)).setImageDrawable(icon);
        ((TextView) findViewById(R.id.app_name)).setText(name);
    }

    private void startApp(String packageName) {
        Intent intent = MASDKHelper.getLaunchIntent(this, packageName, 0);
        try {
            if (intent != null) {
                MASDKHelper.startActivity(intent, 0);
            }
        } catch (RuntimeException e) {
            // The clone has no activity to start: the loading screen just closes.
        }
        mLoadingView.cancelAnim();
        finish();
    }
}
