/*
 * Static device checks that take a Context. The frame-rate checks each build a new
 * FrameRateSettings and read its sorted, de-duplicated list of rates, so every call reads the
 * display afresh. The resolution-scheme check is a constant and reads nothing.
 */
package com.coloros.screenrecorder.util;

import android.content.Context;

import com.coloros.screenrecorder.settings.base.FrameRateSettings;

import java.util.List;

/**
 * Device checks the backup and restore plugins use to move settings between devices. Frame rate
 * support is read from the refresh rates the default display offers.
 */
public final class AudioSupportChecker {

    private AudioSupportChecker() {
    }

    /**
     * Backups mark the resolution scheme so a restore can shift levels between schemes. This
     * version records with the old scheme only: RecorderService maps levels 0, 1 and 2 to 1080,
     * 720 and 540 wide, and it has no custom level.
     */
    public static boolean isNewResolutionScheme(Context context) {
        return false;
    }

    /**
     * A display that offers one refresh rate only leaves no frame rate to choose.
     */
    public static boolean isFixedFrameRateDevice(Context context) {
        // The list always holds the current rate, so its size is at least 1, and a size of 1 means
        // every mode rounds to that rate. For example, modes at 60 and 59.94 Hz give [60] and
        // count as fixed.
        return new FrameRateSettings(context).getSupportedFrameRates().size() <= 1;
    }

    /**
     * True when the device does not support 60 fps: no display mode reaches 60 Hz.
     */
    public static boolean isFrameRate60Unsupported(Context context) {
        // Any rate of 60 or more means 60 fps is reachable. For example, [48, 90] gives false and
        // [30, 50] gives true.
        List<Integer> rates = new FrameRateSettings(context).getSupportedFrameRates();
        for (int rate : rates) {
            if (rate >= 60) {
                return false;
            }
        }
        return true;
    }
}
