/*
 * Builds and shows the recorder's alert dialogs: storage warnings that link to cleanup or memory
 * card settings, a recording threshold prompt with a ten-second countdown, a size reminder, an
 * update prompt and a guide for the write-settings permission. Each show method builds its dialog
 * with the same theme id. Every dialog except the permission guide gets an overlay window type, so
 * it can appear from a plain Context over other apps. Callers share one instance through
 * getInstance, and its two fields carry state between a dialog and its own callbacks. Button
 * choices reach the caller as Handler messages, a stop broadcast or started activities.
 */
package com.coloros.screenrecorder.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calvofen.support.update.ApplicationUpdateUtil;
import com.calvofen.support.widget.UpdateDialog;
import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.log.AppLog;

public class RecorderDialogManager {

    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static RecorderDialogManager instance;
    /**
     * Holds only the size reminder dialog, so the next showSizeRemindDialog call can cancel one
     * that is still showing.
     */
    private AlertDialog dialog;
    /**
     * Set false when a threshold dialog opens and set true only by its continue button. The
     * countdown reads it when it ends to decide whether to stop recording. Because this is one
     * field, opening a second threshold dialog resets the flag for a timer that is already
     * running.
     */
    private boolean keepRecording = false;

    private RecorderDialogManager() {

    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance; later calls
     * return the first one.
     */
    public static synchronized RecorderDialogManager getInstance() {
        if (instance == null) {
            instance = new RecorderDialogManager();
        }
        return instance;
    }

    /**
     * Shows a non-cancelable prompt that internal storage is full. The positive button closes it
     * and tries to open a storage cleanup screen by its intent action, naming the caller in the
     * enter_from extra. The negative button only closes it.
     */
    public final void showStorageFullDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                201523207);
        builder.setTitle(R.string.recorder_storage_internal_full)
                .setPositiveButton(R.string.recorder_clean_storage_go,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(
                                        "com.oppo.cleandroid" + ".ui.ClearMainActivity");
                                // If no activity handles the action or the context cannot start
                                // one, the exception is swallowed and nothing more happens after
                                // the dialog closes.
                                try {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("enter_from", "com.coloros.screenrecorder");
                                    context.startActivity(intent);
                                } catch (Exception exception) {
                                }
                            }
                        })
                .setNegativeButton(R.string.recorder_clean_storage_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        builder.setCancelable(false);
        AlertDialog dlg = builder.create();
        Window window = dlg.getWindow();
        assert window != null;
        // The overlay window type lets the dialog show from a non-activity Context such as a
        // service; TYPE_SYSTEM_ALERT is used when isSdk27OrLater returns false.
        if (DeviceCapabilities.isSdk27OrLater()) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dlg.show();
    }

    /**
     * Built like the internal storage dialog, but the positive button opens the system memory card
     * settings with the turnToSd extra set to true.
     */
    public final void showSdCardLowStorageDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                201523207);
        builder.setTitle(R.string.sd_card_have_not_enough_space)
                .setPositiveButton(R.string.goto_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        AppLog.debug("showSDCardLowStorageDialog onClick");
                        try {
                            // A null context skips the jump, and any error while starting the
                            // settings screen is logged with its stack trace instead of crashing.
                            if (context != null) {
                                AppLog.debug("showSDCardLowStorageDialog jump to setting");
                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_MEMORY_CARD_SETTINGS);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("turnToSd", true);
                                context.startActivity(intent);
                            }
                        } catch (Throwable e) {
                            AppLog.error("showSDCardLowStorageDialog : "
                                    + Log.getStackTraceString(e));
                        }
                    }
                })
                .setNegativeButton(R.string.recorder_clean_storage_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppLog.debug("showSDCardLowStorageDialog cancel");
                                dialog.dismiss();
                            }
                        }).create();
        builder.setCancelable(false);
        AlertDialog dlg = builder.create();
        Window window = dlg.getWindow();
        assert window != null;
        if (DeviceCapabilities.isSdk27OrLater()) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dlg.show();
    }

    /**
     * Asks whether to keep recording past a threshold, with 10 in the title at first. Choosing
     * continue sets keepRecording and sends message 12 to the handler. Cancel only closes the
     * dialog, so recording is still stopped when the countdown ends.
     */
    public final void showThresholdDialog(Context context, Handler handler) {
        keepRecording = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                201523207);
        builder.setTitle(context.getString(R.string.recorder_threshold_dialog_message, "10"))
                .setPositiveButton(R.string.recorder_threshold_dialog_postive_btn,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                keepRecording = true;
                                handler.sendEmptyMessage(12);
                            }
                        }).setNegativeButton(R.string.recorder_clean_storage_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        builder.setCancelable(false);
        final AlertDialog dlg = builder.create();
        Window window = dlg.getWindow();
        assert window != null;
        if (DeviceCapabilities.isSdk27OrLater()) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dlg.show();

        // Looks up the platform alert title view by name. If the result is 0 or the view is not a
        // TextView, no countdown runs and the dialog stays open with its first title.
        int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        if (titleId != 0) {
            View titleView = dlg.findViewById(titleId);
            if (titleView instanceof TextView) {
                final TextView textView = (TextView) titleView;
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                // Counts down the title and stops recording unless the user chose to continue
                new CountDownTimer(10000L, 1000) {
                    // Called about once a second while the timer runs; each call rewrites the
                    // title with the seconds that remain.
                    public void onTick(long millisUntilFinished) {
                        int count;
                        // Rounds the remaining time to the nearest second, since ticks arrive a
                        // few milliseconds after each whole second: 8994 ms gives 8.994 + 0.5 =
                        // 9.494, which the cast turns into 9.
                        count = (int) ((double) millisUntilFinished / 1000 + 0.5);
                        String title = context.getString(
                                R.string.recorder_threshold_dialog_message, String.valueOf(count));
                        textView.setText(title);
                    }

                    // Sends the stop-recording broadcast and closes the dialog only if continue
                    // was not pressed; after continue the dialog is already gone and nothing
                    // happens.
                    public void onFinish() {
                        if (!keepRecording) {
                            Intent intent = new Intent();
                            intent.setAction("com.coloros.screenrecorder.ACTION_STOP_SCREEN_RECORDING");
                            context.sendBroadcast(intent);
                            dlg.dismiss();
                        }
                    }
                }.start();
            }
        }

    }

    /**
     * At most one size reminder is shown: one that is still showing is cancelled and replaced.
     * sizeLimitGb is inserted into the title unchanged. Unlike the other dialogs this one is
     * cancelable. Only the stop button sends message 9 to the handler.
     */
    public final void showSizeRemindDialog(Context context, Handler handler, int sizeLimitGb) {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context,
                201523207);
        builder.setTitle(
                context.getString(R.string.size_remind_dialog_content, String.valueOf(sizeLimitGb)))
                .setPositiveButton(R.string.size_remind_dialog_btn_continue,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.size_remind_dialog_btn_stop,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.sendEmptyMessage(9);
                    }
                }).create();
        builder.setCancelable(true);
        // Stored in the field before it is shown, so the check at the top of a later call finds
        // this dialog.
        dialog = builder.create();
        Window window = dialog.getWindow();
        assert window != null;
        // Sets a fixed name as the window's title in its layout parameters; this does not change
        // the visible dialog title.
        window.getAttributes().setTitle("com.coloros.screenrecorder.FloatView");
        if (DeviceCapabilities.isSdk27OrLater()) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();

        // Uses the same lookup as the threshold dialog, here only to left-align the title; a
        // missing view keeps the default alignment.
        int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
        if (titleId != 0) {
            View titleView = dialog.findViewById(titleId);
            if (titleView instanceof TextView) {
                TextView textView = (TextView) titleView;
                textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * Static because it uses no instance state. Shows the library's update dialog as a
     * non-cancelable overlay. If the library returns no dialog, no AlertDialog or no window,
     * nothing is shown or logged.
     */
    public static void showSauDialog(ApplicationUpdateUtil applicationUpdateUtil, Context context) {
        UpdateDialog updateDialog = applicationUpdateUtil.createUpdateDialog(context);
        if (updateDialog != null) {
            AlertDialog dialog = updateDialog.getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                if (window != null) {
                    if (DeviceCapabilities.isSdk27OrLater()) {
                        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    } else {
                        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                    updateDialog.setCancelable(false);
                    updateDialog.show();
                    AppLog.debug("show sau dialog");
                }
            }
        }
    }

    /**
     * Explains that the modify-system-settings permission is needed. It uses the activity's own
     * window, so no overlay type is set.
     */
    public final void showWriteSettingsGuideDialog(final Activity activity) {
        String appOpsPermission = activity.getString(R.string.modify_system_settings);
        String message = activity.getString(R.string.appops_permission_message, appOpsPermission);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                201523207);
        builder.setTitle(R.string.guide_dialog_title).setMessage(message)
                .setPositiveButton(R.string.guide_dialog_positive_btn_text,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // Points the settings screen at this app's package, so the user
                                // lands on its own permission switch.
                                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                try {
                                    // Request code 6 lets the activity recognize the result in
                                    // onActivityResult; a failed launch is ignored and the dialog
                                    // still closes.
                                    activity.startActivityForResult(intent, 6);
                                } catch (Exception exception) {
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.guide_dialog_negative_btn_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining also finishes the calling activity.
                        activity.finish();
                    }
                }).create();
        builder.setCancelable(false);
        AlertDialog dlg = builder.create();
        dlg.show();
        // The message view can only be found after show(), because the dialog installs its content
        // views at that point.
        View messageView = dlg.findViewById(android.R.id.message);
        if (messageView instanceof TextView) {
            TextView textView = (TextView) messageView;
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }
}
