/*
 * A content provider that stores nothing itself. call() with "_MA_m_init_" runs the engine's inner
 * startup in this process and returns the pid. Every query, type, insert, delete, update and file
 * request is forwarded to the URI carried in the "_MA_m_ra_" query parameter, using the engine
 * context's ContentResolver. Requests without that parameter get null or 0 back.
 */
package com.baidu.multiaccount.engine.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileNotFoundException;

import app.net.RuntimeConfig;
import ma.engine.EngineEnvironment;
import ma.engine.EngineManager;

public abstract class StubProviderBase extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded; no setup happens until the init call
        // arrives.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Any other method name, null included, returns null.
        if ("_MA_m_init_".equals(method)) {
            return handleInit(extras);
        }
        return null;
    }

    private Bundle handleInit(Bundle extras) {
        // Calling a provider makes Android start its hosting process if needed, so one init call
        // both brings the process up and runs startup there with RuntimeConfig's service bridge
        // and EngineEnvironment's startup config.
        EngineManager.startInnerMASDKStartUp(RuntimeConfig.getServiceBridge(),
                EngineEnvironment.getInstance().getStartupConfig());
        // 返回当前进程的pid
        Bundle bundle = new Bundle();
        bundle.putInt("_MA_e_pid_", android.os.Process.myPid());
        return bundle;
    }

    private Uri getRedirectUri(Uri uri) {
        Uri redirectUri = null;
        String redirectUriString = uri.getQueryParameter("_MA_m_ra_");
        if (!TextUtils.isEmpty(redirectUriString)) {
            redirectUri = Uri.parse(redirectUriString);
        }
        return redirectUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = null;
        Uri redirectUri = getRedirectUri(uri);
        if (redirectUri != null) {
            // Projection, selection, arguments and sort order pass through unchanged; the caller
            // owns the returned cursor and must close it.
            cursor = EngineEnvironment.getInstance().getContext()
                    .getContentResolver()
                    .query(
                            redirectUri,
                            projection,
                            selection,
                            selectionArgs,
                            sortOrder);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType = null;
        Uri redirectUri = getRedirectUri(uri);
        if (redirectUri != null) {
            mimeType = EngineEnvironment.getInstance().getContext().getContentResolver().getType(redirectUri);
        }
        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertedUri = null;
        Uri redirectUri = getRedirectUri(uri);
        if (redirectUri != null) {
            insertedUri = EngineEnvironment.getInstance().getContext().getContentResolver().insert(redirectUri, values);
        }
        return insertedUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // With no redirect target, 0 rows is reported, the same as a delete that matched nothing.
        int value = 0;
        Uri redirectUri = getRedirectUri(uri);
        if (redirectUri != null) {
            value = EngineEnvironment.getInstance().getContext()
                    .getContentResolver()
                    .delete(redirectUri, selection, selectionArgs);
        }
        return value;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int value = 0;
        Uri redirectUri = getRedirectUri(uri);
        if (redirectUri != null) {
            value = EngineEnvironment.getInstance().getContext()
                    .getContentResolver()
                    .update(redirectUri, values, selection, selectionArgs);
        }
        return value;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Uri redirectUri = getRedirectUri(uri);
        if (redirectUri != null) {
            // The mode string passes through as is, and a FileNotFoundException from the target
            // reaches the caller.
            return EngineEnvironment.getInstance().getContext()
                    .getContentResolver()
                    .openFileDescriptor(redirectUri, mode);
        }
        // Without a redirect target, null is returned rather than a FileNotFoundException.
        return null;
    }
}
