/*
 * Sets up the system state the recording tests rely on. RecordingJobTest.setUp calls
 * resetSingletons before grantAll, then installs MediaStoreHost. Free space is modelled through
 * ShadowStatFs on the external storage directory, which setFreeBytes can change in the middle of a
 * test. consentData builds the consent result the service reads its projection from, and every
 * test that records uses it.
 */
package com.coloros.screenrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's part for the recording job: grants, storage, consent data, and a fresh start
 * for the app's process-wide singletons (Robolectric keeps static fields from one test to the next).
 */
public final class TestHost {
    /**
     * Tests may deny one of these after grantAll, as RECORD_AUDIO is denied in
     * permissionLostBeforeStartShowsDialogAndRecordsNothing.
     */
    public static final String[] RUNTIME_PERMISSIONS = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    private TestHost() {
    }

    /** Everything the interceptor chain asks for is granted, and internal storage has room. */
    public static Application grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(RUNTIME_PERMISSIONS);
        // commit writes synchronously, so both flags are stored before the app first reads this
        // preferences file.
        app.getSharedPreferences("recorder_permission_value", Context.MODE_PRIVATE).edit()
                .putBoolean("permission_grant", true).putBoolean("permission_check", true).commit();
        // Overlay permission is needed for the float ball FloatWindow adds.
        ShadowSettings.setCanDrawOverlays(true);
        // 1L << 30 bytes is 1 GiB, well above the 100 MiB low-storage limit.
        setFreeBytes(1L << 30);
        return app;
    }

    public static void setFreeBytes(long bytes) {
        // Integer division drops any part of a block, and the int cast caps the count; 1 GiB gives
        // 262144 blocks of 4096 bytes.
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        // Total, free and available blocks are all set equal, and only for the external storage
        // directory; other paths such as the SD card get no stats here.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    /** The consent screen's answer: data carrying a projection token, as the system's consent dialog returns it. */
    public static Intent consentData() {
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) {
                        return token;
                    } else if (type == boolean.class) {
                        return method.getName().startsWith("is") || method.getName().startsWith("can");
                    } else if (type == int.class) {
                        return 0;
                    }
                    return type == long.class ? 0L : null;
                });
        // attachInterface makes queryLocalInterface on the token return the proxy, so reading the
        // token as an IMediaProjection reaches the proxy directly with no IPC.
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        // The token travels under the framework's projection extra key, which is where the consent
        // result carries it.
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
        return new Intent().putExtras(extras);
    }

    /** Clears the app's getInstance() singletons, which still hold the previous test's application. */
    public static void resetSingletons() throws ReflectiveOperationException {
        for (String name : new String[]{"device.FloatWindow", "view.FloatViewManager", "notify.NotificationHelper",
                "settings.AppSettings", "settings.RecorderSettings", "device.RecorderDialogManager"}) {
            // Names are given relative to the app's package.
            Class<?> type = Class.forName("com.coloros.screenrecorder." + name);
            for (Field field : type.getDeclaredFields()) {
                // Only static fields whose type is exactly the class itself are nulled; other
                // static state in these classes is left as it is.
                if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * The system's media provider as an app targeting API 30 meets it: it takes the file path
     * column (Robolectric's own fake refuses it, as for apps on scoped storage).
     */
    public static final class MediaStoreHost extends ContentProvider {
        /**
         * Kept in insertion order, so rows.get(0) is the first recording published in a test.
         */
        public final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned Uri ends with the 1-based row count, e.g. the first insert gives id 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries get no cursor; only inserts are recorded.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
