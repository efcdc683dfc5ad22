package com.baidu.multiaccount.engine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import app.hook.BinderParcel;
import app.hook.LocalServiceRegistry;
import app.hook.PackageManagerService;
import app.hook.SettingsStorageService;
import ma.net.ServiceRegistry;

/**
 * The entry of the engine core process: it hosts the engine services and hands their binders to
 * the other processes ("get_service", answered under "key_binder").
 */
public class MACoreProvider extends ContentProvider {
    public static final String AUTHORITY = "com.baidu.multiaccount.engine.core";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    @Override
    public boolean onCreate() {
        // The package manager service comes first: it creates the users the others check.
        LocalServiceRegistry.register(PackageManagerService.SERVICE_NAME, PackageManagerService.class);
        LocalServiceRegistry.register("VStorage", SettingsStorageService.class);
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("get_service".equals(method)) {
            ServiceRegistry.getInstance().startAll();
            IBinder binder = LocalServiceRegistry.get(arg);
            if (binder != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_binder", new BinderParcel(binder));
                return bundle;
            }
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
