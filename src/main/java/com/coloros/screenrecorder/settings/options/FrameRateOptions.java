/*
 * Lets settings and backup code ask for frame rates without touching the display;
 * FrameRateSettings implements it from the default display.
 */
package com.coloros.screenrecorder.settings.options;

import java.util.List;

/**
 * The frame rates a device can record at, and the one used when none is chosen.
 */
public interface FrameRateOptions {

    int getDefaultFrameRate(int resolutionLevel);

    List<Integer> getSupportedFrameRates();
}
