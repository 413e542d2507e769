package com.coloros.screenrecorder.device;

/**
 * format int time to string
 *
 */
public final class TimeFormatter {

    /**
     * return a format string which like "10:45" or "01:10:45", based on the specified duration in seconds
     *
     * @param timeInSec seconds
     * @return string
     */
    public static String formatDuration(int timeInSec) {
        // Zero and negative durations both render as "00:00".
        if (timeInSec <= 0) {
            return "00:00";
        } else {
            // For example, 3725 s gives min 62, so hour 1, min 2, sec 5, printed "01:02:05"; 599 s
            // gives "09:59".
            int min = timeInSec / 60;
            // less than one hour
            if (min < 60) {
                int sec = timeInSec % 60;
                return padTwoDigits(min) + ":" + padTwoDigits(sec);
            } else {
                // more than one hour
                int hour = min / 60;
                // more than 99 hours
                if (hour > 99) {
                    // Durations of 100 hours (360000 s) or more are clamped.
                    return "99:59:59";
                } else {
                    // less than 100 hours
                    min = min % 60;
                    int sec = timeInSec - (hour * 60 * 60) - (min * 60);
                    return padTwoDigits(hour) + ":"
                            + padTwoDigits(min) + ":" + padTwoDigits(sec);
                }
            }
        }
    }

    /**
     * return two digits string. If single digits, add '0' before it.
     *
     * @param value the time part to pad.
     */
    private static String padTwoDigits(int value) {
        // Only 0..9 get a leading zero; negatives never reach here because non-positive durations
        // return early.
        return value >= 0 && value < 10 ? "0" + Integer.toString(value) : String.valueOf(value);
    }

}
