/*
 * Asks a content provider for the encrypted form of the foreground app's package name.
 * getTopPackageName finds the package of the top task through ActivityManager. queryEncryptName
 * sends it as a one-element list under KEY_PACKAGE_NAME. getBundleFromProvider then calls the
 * provider method and takes the first entry of the list it gets back under the same key. The
 * constructor caches the content resolver and this app's own package name, which is passed to the
 * provider as the calling package. The result is null when the provider is missing, the call fails
 * or the returned list is empty.
 */
package com.coloros.screenrecorder.device;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.coloros.screenrecorder.log.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * query encrypted package names from the game space provider
 */
public final class GameZoneQuery {

    private static final Uri GAME_ZONE_URI = Uri.parse("content://com.coloros.gamespace.provider.InterfaceProvider");
    /**
     * The same key carries the package list in both the request and the response bundle.
     */
    private static final String KEY_PACKAGE_NAME = "encrypt_pkg_list";
    /**
     * This app's own package, sent as the calling package in provider.call; the parameter of
     * queryEncryptName with the same name is a different value.
     */
    private final String pkgName;
    private final ContentResolver contentResolver;
    private Context mContext;

    public GameZoneQuery(Context context) {
        this.mContext = context;
        this.contentResolver = mContext.getContentResolver();
        this.pkgName = mContext.getPackageName();
    }

    private String queryEncryptName(final String pkgName) {
        String encryptName = null;
        // Uptime is used only to log how long the provider round trip took.
        final long start = SystemClock.uptimeMillis();
        final ArrayList<String> oriPkgList = new ArrayList<>();
        oriPkgList.add(pkgName);
        final Bundle extra = new Bundle();
        extra.putStringArrayList(KEY_PACKAGE_NAME, oriPkgList);
        final Bundle result = getBundleFromProvider(GAME_ZONE_URI, "getEncryptPkgList", extra);
        if (result != null) {
            final ArrayList<String> encryptList = result.getStringArrayList(KEY_PACKAGE_NAME);
            // Only the first entry is returned: a response of [a, b] yields a, and the rest are
            // only logged.
            if (encryptList != null && encryptList.size() > 0) {
                encryptName = encryptList.get(0);
                Log.d("GameZoneHashUtil-Recorder", " pkgList size = " + encryptList.size());
                for (String pkg : encryptList) {
                    Log.d("GameZoneHashUtil-Recorder", " ### = " + pkg);
                }
            }
        }
        AppLog.debug("queryEncryptName : pkgName=" + pkgName + ", encrypt=" + encryptName
                + ", spend=" + (SystemClock.uptimeMillis() - start));
        return encryptName;
    }

    /**
     * get the encrypted name of the current top package
     *
     * @return encrypted top package name
     */
    public final
    String getTopPackageName() {
        ComponentName topActivityName = null;
        final ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // getTopAppName() is a vendor call; the top task's activity is the same.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            // getRunningTasks(1) returns at most the most recent task; an empty list leaves the
            // name null.
            topActivityName = tasks.isEmpty() ? null : tasks.get(0).topActivity;
        }
        String pkgName = null;
        if (topActivityName != null) {
            pkgName = topActivityName.getPackageName();
        }
        AppLog.debug("PackageName := " + pkgName);
        // A null package name is still wrapped in the request and sent to the provider.
        return queryEncryptName(pkgName);
    }

    private Bundle getBundleFromProvider(final Uri contentUri, final String method, final Bundle extra) {
        Bundle bundle = null;
        // Without a resolver or the calling package name, the provider is never contacted and null
        // is returned.
        if (contentResolver == null || pkgName == null) {
            return bundle;
        }

        IContentProvider provider = null;

        try {
            // An unstable reference means that if the provider's process dies, the failure
            // surfaces as an exception here and does not kill this process.
            provider = contentResolver.acquireUnstableProvider(contentUri);
            final StringBuilder details = new StringBuilder(contentUri.getAuthority());
            details.append("\n");
            if (provider != null) {
                details.append(provider.toString());
                // The empty string is passed as the call's argument; the package list travels in
                // the extras bundle.
                bundle = provider.call(pkgName, method, "", extra);
            } else {
                details.append("null");
            }
        } catch (Exception e) {
            // Any exception, including the provider dying during the call, is logged and leaves
            // the result null.
            Log.d("GameZoneHashUtil-Recorder", "getBundleFromProvider ERROR : " + e);
        } finally {
            if (provider != null) {
                // Runs on both the success and the failure path, so every acquired reference is
                // released.
                contentResolver.releaseUnstableProvider(provider);
            }
        }
        return bundle;
    }

}
