/*
 * Drives MainActivity's start checks one at a time. Each test resets shared singletons, grants
 * everything, then withholds one thing (runtime permissions, screen-capture consent or free space)
 * and checks that the chain stops there or moves on. A run that passes every check ends in a
 * consent request with code 1, and only an accepted consent leads to a started service.
 */
package com.coloros.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity's interceptor chain, from the tile's start intent to the consent request. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Singletons keep state across tests, so they are cleared before the grants are made.
        TestHost.resetSingletons();
        app = TestHost.grantAll();
    }

    private MainActivity start() {
        // The extra names the entrance the request came from, as the tile's start intent carries
        // it.
        Intent intent = new Intent(app, MainActivity.class).putExtra("recorder_entrance", "SystemUIControl");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void deniedRuntimePermissionShowsGuideAndRecordsNothing() {
        // With both denied, the chain asks for them together, in this order, with request code 4.
        shadowOf(app).denyPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4, request.requestCode);
        assertEquals("android.permission.RECORD_AUDIO", request.requestedPermissions[0]);
        assertEquals("android.permission.CAMERA", request.requestedPermissions[1]);
        // Both denied: the chain stops at a guide dialog whose message names both permissions in
        // the order requested.
        activity.onRequestPermissionsResult(4, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Allow Microphone, Camera in Settings to record the screen.",
                shadowOf(guide).getMessage().toString());
        // The system's permission request may be recorded as a started activity; no consent is asked.
        ShadowActivity.IntentForResult started;
        // Drains the started-for-result queue. Every entry must carry code 4, so a consent request
        // with code 1 would fail the test.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            assertEquals(4, started.requestCode);
        }
        // Granting it in the system's dialog instead runs the chain on to the consent request.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        activity.onRequestPermissionsResult(4, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With both granted, the next started request is the consent, with code 1.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void refusedConsentFinishesWithoutRecording() {
        MainActivity activity = start();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled consent with no data finishes the activity, and no service start is queued.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void startNeedsMoreThanOneHundredMibFree() {
        // 100L << 20 is 104,857,600 bytes, exactly 100 MiB. That is not more than 100 MiB, so the
        // start is refused with the internal-storage-full dialog.
        TestHost.setFreeBytes(100L << 20);
        MainActivity activity = start();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.recorder_storage_internal_full),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // 4096 bytes over 100 MiB passes the check, so the activity stays open.
        TestHost.setFreeBytes((100L << 20) + 4096);
        assertFalse(start().isFinishing());
    }
}
