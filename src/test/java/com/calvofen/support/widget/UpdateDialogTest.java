/*
 * Checks that a pending update stops MainActivity's start chain at an update dialog. With every
 * earlier check satisfied and an update pending, starting the activity shows a non-cancelable
 * overlay dialog filled from the pending version, size and notes, and no screen-capture consent is
 * requested. The pending update is static, so it is cleared after each test.
 */
package com.calvofen.support.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvofen.support.update.ApplicationUpdateUtil;
import com.coloros.screenrecorder.MainActivity;
import com.coloros.screenrecorder.TestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import color.support.v7.appcompat.R;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    @After
    public void noUpdate() {
        // Runs after each test whatever its outcome, so a static pending update cannot carry into
        // later tests.
        ApplicationUpdateUtil.setPendingUpdate(null, null, null);
    }

    @Test
    public void updateCheckInStartChainShowsUpdateDialog() {
        // Everything the links before the update check ask for is already given.
        Application app = TestHost.grantAll();
        // Settings.System.canWrite reads this app op.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The dialog shows these three values below, with "Version: " and "Size: " put in front of
        // the first two.
        ApplicationUpdateUtil.setPendingUpdate("2.0", "12 MB", "Faster start.");

        // setup runs create, start and resume, so the chain has already reached the update check
        // when it returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or a touch outside cannot dismiss it without a choice.
        assertFalse(shadowOf(dialog).isCancelable());
        // The window type is an application overlay rather than the activity's own window type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        assertEquals("Version: 2.0", ((TextView) dialog.findViewById(R.id.color_sau_dialog_vername)).getText().toString());
        assertEquals("Size: 12 MB", ((TextView) dialog.findViewById(R.id.color_sau_dialog_size)).getText().toString());
        assertEquals("Faster start.", ((TextView) dialog.findViewById(R.id.color_sau_dialog_descrpition)).getText().toString());
        // The network prompt stays hidden in this setup.
        assertEquals(View.GONE, dialog.findViewById(R.id.color_sau_dialog_network_prompt).getVisibility());
        assertEquals("Update now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Update later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The dialog takes the place of the screen-capture request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
