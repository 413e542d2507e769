/*
 * Keeps the recorder's options in one process-wide object. Touches, front camera, audio source,
 * resolution level and orientation are stored as ints in the system-wide Settings.System table.
 * One local flag lives in the app's own shared preferences. Booleans are written as 1 or 0 and
 * read back as true only for exactly 1. getAudioSourceNames builds the display list that stored
 * audio source indexes refer to on the current device.
 */
package com.coloros.screenrecorder.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.coloros.screenrecorder.R;
import com.coloros.screenrecorder.device.DeviceCapabilities;

public final class AppSettings {

    private static AppSettings instance;

    private Context context;
    private SharedPreferences preferences;
    private ContentResolver resolver;

    private AppSettings(Context appContext) {
        context = appContext;
        String pkgName = appContext.getPackageName();
        // The name packageName + "_preferences" is the same file the platform's default shared
        // preferences use.
        preferences = appContext.getSharedPreferences(pkgName + "_preferences", Context.MODE_PRIVATE);
        resolver = appContext.getContentResolver();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Only the first call's
     * context is kept, so callers pass the application context.
     */
    public static synchronized AppSettings getInstance(Context appContext) {
        if (instance == null) {
            instance = new AppSettings(appContext);
        }
        return instance;
    }

    public boolean isRecordTouches() {
        // An unset key reads as 1, so touches are recorded by default, while the camera switch
        // below defaults to off.
        int isRecordTouches = Settings.System.getInt(resolver, "recording_settings_record_touches", 1);
        return isRecordTouches == 1;
    }

    public void setRecordTouches(boolean isRecordTouches) {
        Settings.System.putInt(resolver, "recording_settings_record_touches", isRecordTouches ? 1 : 0);
    }

    public boolean isEnableCamera() {
        int isEnableCamera = Settings.System.getInt(resolver, "recording_settings_enable_camera", 0);
        return isEnableCamera == 1;
    }

    public void setEnableCamera(boolean isEnableCamera) {
        Settings.System.putInt(resolver, "recording_settings_enable_camera", isEnableCamera ? 1 : 0);
    }

    public int getAudioSource() {
        return Settings.System.getInt(resolver, "recording_settings_audio_source", 0);
    }

    public void setAudioSource(int audioSourceValue) {
        Settings.System.putInt(resolver, "recording_settings_audio_source", audioSourceValue);
    }

    public int getResolutionLevel() {
        // An unset resolution reads as level 1, while audio source and orientation default to 0.
        return Settings.System.getInt(resolver, "recording_settings_resolution_level", 1);
    }

    public void setResolutionLevel(int level) {
        Settings.System.putInt(resolver, "recording_settings_resolution_level", level);
    }

    public int getOrientation() {
        return Settings.System.getInt(resolver, "recording_settings_orientation", 0);
    }

    public void setOrientation(int orientation) {
        Settings.System.putInt(resolver, "recording_settings_orientation", orientation);
    }

    public void setLocalPointFlag(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("key_local_point_flag", value);
        editor.apply();
    }

    public boolean isLocalPointFlag() {
        return preferences.getBoolean("key_local_point_flag", false);
    }

    public static String[] getAudioSourceNames(Context context) {
        String[] audioSourceArr = context.getResources().getStringArray(R.array.audio_source_array);
        if (!DeviceCapabilities.hasInternalRecordFeature(context)) {
            // Drop the second entry when internal audio recording is not available
            String[] tmp = new String[audioSourceArr.length - 1];
            // Shifts the entries after index 1 down one place, then the copy keeps the first
            // length - 1: [A, B, C] becomes [A, C, C], then [A, C].
            for (int i = 1; i < audioSourceArr.length - 1; i++) {
                audioSourceArr[i] = audioSourceArr[i + 1];
            }
            System.arraycopy(audioSourceArr, 0, tmp, 0, tmp.length);
            audioSourceArr = tmp;
        }
        return audioSourceArr;
    }
}
