package com.baidu.multiaccount.splash;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.multiaccount.R;

/**
 * The daily splash HomeActivity opens above itself: shown briefly, then closed.
 */
public class SplashActivity extends Activity {
    private static final long SHOW_DURATION = 1500L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SHOW_DURATION);
    }
}
