package com.coloros.screenrecorder.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * The settings store under the name the voice skill, the backup plugins and the recovery service
 * use. It is AppSettings with the same Settings.System keys, so what they write is what
 * RecorderService and the settings screen read. The keys AppSettings does not hold are the tag
 * names of the backup file.
 */
public final class RecorderSettings {
    private static final String KEY_CUSTOM_RESOLUTION_LEVEL = "recording_settings_custom_resolution_level";
    private static final String KEY_CUSTOM_BIT_RATE_LEVEL = "recording_settings_custom_bit_rate_level";
    private static final String KEY_FRAME_RATE = "recording_settings_frame_rate";
    private static final String KEY_VIDEO_ENCODING = "recording_video_encoding";

    /**
     * Defaults read when nothing is stored. The custom levels are the ones a restore falls back to
     * when a level is out of range; frame rate 0 leaves the rate to the recorder, and encoding 0
     * is H.264, the only one RecorderService records.
     */
    private static final int DEFAULT_CUSTOM_RESOLUTION_LEVEL = 1;
    private static final int DEFAULT_CUSTOM_BIT_RATE_LEVEL = 2;
    private static final int DEFAULT_FRAME_RATE = 0;
    private static final int DEFAULT_VIDEO_ENCODING = 0;

    private static RecorderSettings instance;

    private final AppSettings appSettings;
    private final ContentResolver resolver;

    private RecorderSettings(Context context) {
        appSettings = AppSettings.getInstance(context.getApplicationContext());
        resolver = context.getContentResolver();
    }

    public static synchronized RecorderSettings getInstance(Context context) {
        if (instance == null) {
            instance = new RecorderSettings(context);
        }
        return instance;
    }

    /**
     * Puts back the values the getters read when nothing is stored. The local point flag is not a
     * setting and is left alone.
     */
    public static void restoreDefaults(Context context) {
        RecorderSettings settings = getInstance(context);
        settings.setShowTouchPoints(true);
        settings.setCameraEnabled(false);
        settings.setAudioSource(0);
        settings.setResolutionLevel(1);
        settings.appSettings.setOrientation(0);
        settings.setCustomResolutionLevel(DEFAULT_CUSTOM_RESOLUTION_LEVEL);
        settings.setCustomBitRateLevel(DEFAULT_CUSTOM_BIT_RATE_LEVEL);
        settings.setFrameRate(DEFAULT_FRAME_RATE);
        settings.setVideoEncoding(DEFAULT_VIDEO_ENCODING);
    }

    /**
     * The voice skill's name for the audio source: 0 none, 1 system sound, 2 microphone. The
     * skill's mixed state 4 has no meaning in this version.
     */
    public int getAudioSourceState() {
        return appSettings.getAudioSource();
    }

    public void setAudioSourceState(int state) {
        appSettings.setAudioSource(state);
    }

    /**
     * The user's choice to record touches, not the flag a recording sets when it turns them on.
     */
    public boolean isShowTouchPoints(Context context) {
        return appSettings.isRecordTouches();
    }

    public void setShowTouchPoints(boolean show) {
        appSettings.setRecordTouches(show);
    }

    public boolean isCameraEnabled() {
        return appSettings.isEnableCamera();
    }

    public void setCameraEnabled(boolean enabled) {
        appSettings.setEnableCamera(enabled);
    }

    public int getAudioSource() {
        return appSettings.getAudioSource();
    }

    public void setAudioSource(int audioSource) {
        appSettings.setAudioSource(audioSource);
    }

    public int getResolutionLevel() {
        return appSettings.getResolutionLevel();
    }

    public void setResolutionLevel(int level) {
        appSettings.setResolutionLevel(level);
    }

    public int getCustomResolutionLevel() {
        return Settings.System.getInt(resolver, KEY_CUSTOM_RESOLUTION_LEVEL, DEFAULT_CUSTOM_RESOLUTION_LEVEL);
    }

    public void setCustomResolutionLevel(int level) {
        Settings.System.putInt(resolver, KEY_CUSTOM_RESOLUTION_LEVEL, level);
    }

    public int getCustomBitRateLevel() {
        return Settings.System.getInt(resolver, KEY_CUSTOM_BIT_RATE_LEVEL, DEFAULT_CUSTOM_BIT_RATE_LEVEL);
    }

    public void setCustomBitRateLevel(int level) {
        Settings.System.putInt(resolver, KEY_CUSTOM_BIT_RATE_LEVEL, level);
    }

    public int getFrameRate() {
        return Settings.System.getInt(resolver, KEY_FRAME_RATE, DEFAULT_FRAME_RATE);
    }

    public void setFrameRate(int frameRate) {
        Settings.System.putInt(resolver, KEY_FRAME_RATE, frameRate);
    }

    public int getVideoEncoding() {
        return Settings.System.getInt(resolver, KEY_VIDEO_ENCODING, DEFAULT_VIDEO_ENCODING);
    }

    public void setVideoEncoding(int encoding) {
        Settings.System.putInt(resolver, KEY_VIDEO_ENCODING, encoding);
    }
}
