package com.coloros.screenrecorder.record.event;

/**
 * What a RecordEvent asks of the running recording. Only STOP_RECORD has an effect in this
 * version; the others name features this version does not have and are only logged.
 */
public enum RecordAction {
    CONFIGURE_CHANGE,
    STOP_RECORD,
    PAUSE_RESUME,
    AUDIO_SOURCE_CHANGE_FROM_SETTING,
    AUDIO_SOURCE_CHANGE_FROM_FLOAT,
    MUX_AUDIO_MODE
}
