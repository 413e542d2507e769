/*
 * Reads the frame rates a recording may use from the default display. The display is looked up
 * once when the object is made; each call then reads its current refresh rate and its modes,
 * rounded to whole frames per second.
 */
package com.coloros.screenrecorder.settings.base;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.coloros.screenrecorder.settings.options.FrameRateOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Frame rates taken from the default display: a recording cannot hold more frames per second
 * than the screen draws.
 */
public class FrameRateSettings implements FrameRateOptions {
    /**
     * Fetched once, but read again on every call, so a refresh-rate change after construction is
     * seen.
     */
    private final Display display;

    public FrameRateSettings(Context context) {
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
    }

    /**
     * The rate the display runs at now. The level is not used: in this version every resolution
     * level records at the same rate.
     */
    @Override
    public int getDefaultFrameRate(int resolutionLevel) {
        // Math.round gives the nearest whole number; for example 59.94 Hz gives 60 and 90.0 gives
        // 90.
        return Math.round(display.getRefreshRate());
    }

    /**
     * Each refresh rate the display offers, rounded to whole frames per second, lowest first. The
     * rate it runs at now counts too, since a display may list no modes.
     */
    @Override
    public List<Integer> getSupportedFrameRates() {
        // A TreeSet drops duplicates and keeps ascending order. Modes that differ only in
        // resolution, or 59.94 and 60 after rounding, give one entry.
        TreeSet<Integer> rates = new TreeSet<>();
        rates.add(Math.round(display.getRefreshRate()));
        for (Display.Mode mode : display.getSupportedModes()) {
            rates.add(Math.round(mode.getRefreshRate()));
        }
        return new ArrayList<>(rates);
    }
}
