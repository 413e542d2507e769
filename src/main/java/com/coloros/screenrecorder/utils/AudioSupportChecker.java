/*
 * Only forwards. The Context goes unchanged to DeviceCapabilities, whose internal record feature
 * decides whether system audio can be captured.
 */
package com.coloros.screenrecorder.utils;

import android.content.Context;

import com.coloros.screenrecorder.device.DeviceCapabilities;

/**
 * System audio can be recorded only where the device has the internal record feature.
 */
public final class AudioSupportChecker {

    private AudioSupportChecker() {
    }

    public static boolean supportsSystemAudio(Context context) {
        return DeviceCapabilities.hasInternalRecordFeature(context);
    }
}
