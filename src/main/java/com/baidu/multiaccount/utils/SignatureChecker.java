package com.baidu.multiaccount.utils;

import android.app.Activity;

import app.net.EventReporter2;
import app.net.Installer;

/**
 * Integrity check of the app's signing certificate: its MD5 digest, taken as the update code
 * takes it, must equal the release digest. A mismatch, which includes an app with no readable
 * certificate, is reported once per process.
 */
public class SignatureChecker {

    /**
     * Digest of the release certificate. This source holds none, so no build counts as
     * verified.
     */
    private static final String RELEASE_DIGEST = null;

    private static boolean sMismatchReported;

    public static void checkSelf(Activity activity) {
        String digest = Installer.getInstalledSignature(activity, activity.getPackageName());
        if (digest != null && digest.equals(RELEASE_DIGEST)) {
            return;
        }
        synchronized (SignatureChecker.class) {
            if (sMismatchReported) {
                return;
            }
            sMismatchReported = true;
        }
        EventReporter2.report("sig", digest == null ? "sig_none" : "sig_mis", 1);
    }
}
