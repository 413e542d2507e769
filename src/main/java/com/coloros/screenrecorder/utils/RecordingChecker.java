/*
 * isRecording holds no state of its own; it only asks RecorderServiceChecker whether
 * RecorderService is running.
 */
package com.coloros.screenrecorder.utils;

import android.content.Context;

import com.coloros.screenrecorder.device.RecorderServiceChecker;

/**
 * A recording is in progress exactly while RecorderService runs.
 */
public final class RecordingChecker {

    private RecordingChecker() {
    }

    public static boolean isRecording(Context context) {
        return RecorderServiceChecker.isRecorderServiceRunning(context);
    }
}
