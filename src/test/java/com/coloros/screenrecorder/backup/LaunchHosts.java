/*
 * Drives the app's backup, restore and voice-skill entry points the way their hosting services
 * would, and prints what comes back, for a person to read rather than for assertions. The backup
 * and restore runs go through the BackupRestoreTest helpers with a fresh temporary folder each
 * time, so one run never sees another's files. The voice run reuses one SpeechSkillAction across a
 * fixed script of session methods, changes the fake device state between steps, and drains the
 * main looper after each step so the session result is final before it is read.
 */
package com.coloros.screenrecorder.backup;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.coloros.screenrecorder.SpeechSkillAction;
import com.coloros.screenrecorder.settings.RecorderSettings;
import com.oplus.ovoiceskillservice.SkillSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/**
 * Plays the hosts of the hosted parts and prints what the app gives them:
 * mvn -q test -Dtest=LaunchHosts#backup (or #restore, #voice).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchHosts {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Robolectric's application for this test; the settings store and every shadow used below are
     * reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Renders every key and value as "{ key=value ... }" through Bundle.get, so values of any type
     * print through their toString; an empty bundle gives "{ }".
     */
    private static String show(Bundle bundle) {
        StringBuilder text = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            text.append(' ').append(key).append('=').append(bundle.get(key));
        }
        return text.append(" }").toString();
    }

    /**
     * Reads each setting live from the store, so calling this on the same instance before and
     * after a change shows the change; the touch-point flag is the only getter that needs the
     * context.
     */
    private String show(RecorderSettings s) {
        return "touches=" + s.isShowTouchPoints(app) + " camera=" + s.isCameraEnabled() + " audio="
                + s.getAudioSource() + " resolution=" + s.getResolutionLevel() + " custom=" + s.getCustomResolutionLevel()
                + "/" + s.getCustomBitRateLevel() + " frameRate=" + s.getFrameRate() + " encoding=" + s.getVideoEncoding();
    }

    @Test
    public void backup() throws Exception {
        File root = tmp.newFolder("backup");
        // The three returned bundles are printed below as preview, progress and result, in that
        // order.
        Bundle[] out = BackupRestoreTest.backup(root, false);
        File file = BackupRestoreTest.settingsFile(root);
        // Dumps the written settings file as UTF-8 text next to its path, so the stored format can
        // be checked by eye.
        System.out.println(file + "\n" + new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        System.out.println("preview " + show(out[0]) + "\nprogress " + show(out[1]) + "\nresult " + show(out[2]));
    }

    @Test
    public void restore() throws Exception {
        // Moves several settings off their current values before backing up, so the later restore
        // shows visibly different values.
        RecorderSettings s = RecorderSettings.getInstance(app);
        s.setShowTouchPoints(false);
        s.setCameraEnabled(true);
        s.setAudioSource(2);
        s.setResolutionLevel(0);
        s.setFrameRate(30);
        File root = tmp.newFolder("backup");
        BackupRestoreTest.backup(root, false);
        System.out.println("backed up: " + show(s));
        // Resets the store after the backup; the "changed" line shows that reset on the same
        // instance, and the restore has to bring the backed-up values back.
        RecorderSettings.restoreDefaults(app);
        System.out.println("changed:   " + show(s));
        // A restore returns two bundles, printed as progress and result.
        Bundle[] out = BackupRestoreTest.restore(root, false);
        System.out.println("restored:  " + show(s) + "\nprogress " + show(out[0]) + "\nresult " + show(out[1]));
    }

    @Test
    public void voice() {
        SpeechSkillAction skill = new SpeechSkillAction();
        // Turns on the device feature the voice skill checks before it acts on a request.
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.multimedia.internal.record", true);
        // The first "stop" runs with no recorder service running and the second with one running,
        // so both replies to the same request are printed.
        for (String method : Arrays.asList("stop", "running", "stop", "pause", "open_sys_switch", "close_sys_switch")) {
            if (method.equals("running")) {
                // Not a session method: it registers a running RecorderService with the shadow
                // ActivityManager and then skips to the next step.
                ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
                running.service = new ComponentName(app, "com.coloros.screenrecorder.RecorderService");
                shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
                System.out.println("(RecorderService now running)");
                continue;
            }
            SkillSession session = new SkillSession(Collections.<String, Object>singletonMap("method", method));
            skill.onSessionCreated(session);
            // Runs whatever the skill posted to the main thread, so the session's result and the
            // audio source state are final before they are printed.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(method + " -> \"" + session.getResult().text + "\" audio source state="
                    + RecorderSettings.getInstance(app).getAudioSourceState());
        }
        // Lists every broadcast the skill sent during the whole script, in the order they were
        // sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            System.out.println("broadcast: " + intent.getAction());
        }
    }
}
