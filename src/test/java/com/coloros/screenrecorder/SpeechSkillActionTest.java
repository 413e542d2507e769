/*
 * Drives SpeechSkillAction the way the voice assistant would: ask builds a session holding only a
 * "method" entry, passes it to onSessionCreated and drains the main looper, so a result the skill
 * posts there is set by the time it returns. reply reduces that to the result text or null,
 * stopSent scans the broadcasts sent so far for the stop action, and audioState reads the audio
 * source state from RecorderSettings. Each test changes system state between asks (running
 * services, the recorder_status setting, a system feature) and checks the reply and its side
 * effects. The package-private ask is static so other tests can use it with their own skill.
 */
package com.coloros.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.coloros.screenrecorder.settings.RecorderSettings;
import com.oplus.ovoiceskillservice.SkillSession;
import com.oplus.voiceskill.model.SkillResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The voice skill answering the voice assistant's sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechSkillActionTest {
    /**
     * Robolectric gives each test a new application, so the list of sent broadcasts starts empty
     * in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SpeechSkillAction skill = new SpeechSkillAction();

    /** Plays the assistant: one session with a method, then the main looper runs what the skill posted. */
    static SkillSession ask(SpeechSkillAction skill, String method) {
        // The session map holds the method alone; the skill gets no other argument from it.
        SkillSession session = new SkillSession(Collections.<String, Object>singletonMap("method", method));
        skill.onSessionCreated(session);
        // idle() runs everything already due on the main looper but leaves delayed tasks queued.
        shadowOf(Looper.getMainLooper()).idle();
        return session;
    }

    private String reply(String method) {
        SkillResult result = ask(skill, method).getResult();
        // Null when the skill set no result, as for an unknown method such as "record".
        return result == null ? null : result.text;
    }

    private boolean stopSent() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.coloros.screenrecorder.ACTION_STOP_SCREEN_RECORDING".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private int audioState() {
        return RecorderSettings.getInstance(app).getAudioSourceState();
    }

    @Test
    public void stopEndsARunningRecording() {
        // With no RecorderService in the running list, stop answers that nothing is recording and
        // sends no broadcast.
        assertEquals(app.getString(R.string.breeno_not_recorder_text), reply("stop"));
        assertFalse(stopSent());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        // The running service is matched by its class name string.
        running.service = new ComponentName(app, "com.coloros.screenrecorder.RecorderService");
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        assertEquals(app.getString(R.string.breeno_recorder_stop_text), reply("stop"));
        assertTrue(stopSent());
    }

    @Test
    public void pauseAndResumeAnswerFromRecorderStatus() {
        assertEquals(app.getString(R.string.breeno_not_recorder_text), reply("pause"));
        assertEquals(app.getString(R.string.breeno_skill_not_support_text), reply("resume"));
        // recorder_status 2 is answered as a pause and 1 as a resume; without the setting, pause
        // answers "not recording" and resume "not supported".
        Settings.System.putInt(app.getContentResolver(), "recorder_status", 2);
        assertEquals(app.getString(R.string.breeno_recorder_pause_text), reply("pause"));
        Settings.System.putInt(app.getContentResolver(), "recorder_status", 1);
        assertEquals(app.getString(R.string.breeno_recorder_resume_text), reply("resume"));
        assertNull(reply("record"));
        assertFalse(stopSent());
    }

    /** Opening system sound maps 0 to 1 and 2 to 4, closing maps back; without the feature nothing changes. */
    @Test
    public void systemSoundSwitchMapsAudioState() {
        assertEquals(app.getString(R.string.breeno_sys_sound_not_support_text), reply("open_sys_switch"));
        assertEquals(0, audioState());

        // Without this feature, open_sys_switch answers "not supported" and leaves the state at 0.
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.multimedia.internal.record", true);
        SkillResult open = ask(skill, "open_sys_switch").getResult();
        assertEquals(1, audioState());
        assertEquals(app.getString(R.string.breeno_sys_sound_open_text), open.text);
        // The reply's switch item is checked after system sound is opened.
        assertTrue(open.item.checked);
        assertEquals(app.getString(R.string.breeno_sys_sound_close_text), reply("close_sys_switch"));
        assertEquals(0, audioState());
        RecorderSettings.getInstance(app).setAudioSourceState(2);
        reply("open_sys_switch");
        assertEquals(4, audioState());
        reply("close_sys_switch");
        assertEquals(2, audioState());
    }

    /** The assistant's switch card: itemValue true opens system sound, a broken payload changes nothing. */
    @Test
    public void valueChangedFollowsPayload() {
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.multimedia.internal.record", true);
        reply("close_sys_switch");
        // The payload is itself a JSON string inside the outer JSON, and itemValue is the string
        // "true", not a boolean.
        skill.onValueChanged(null, "{\"payload\":\"{\\\"itemValue\\\":\\\"true\\\"}\"}");
        assertEquals(1, audioState());
        // A truncated payload must change nothing: the state stays 1 and no exception leaves
        // onValueChanged.
        skill.onValueChanged(null, "{\"payload\":");
        assertEquals(1, audioState());
    }
}
