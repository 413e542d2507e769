package com.coloros.screenrecorder.record.event;

import android.content.Intent;

import com.coloros.screenrecorder.log.AppLog;
import com.coloros.screenrecorder.utils.AppContext;

/**
 * Hands record events to the running recording. Nothing in this version listens for events, so
 * STOP_RECORD goes the way the app already stops a recording: the stop broadcast that
 * RecorderService's receiver handles. Other actions have no feature here and are only logged.
 */
public final class RecordController {
    private static final RecordController INSTANCE = new RecordController();

    private RecordController() {
    }

    public static RecordController getInstance() {
        return INSTANCE;
    }

    public void dispatch(RecordEvent event) {
        if (event.getAction() == RecordAction.STOP_RECORD) {
            AppLog.info("dispatch: send stop broadcast");
            AppContext.get().sendBroadcast(new Intent("com.coloros.screenrecorder.ACTION_STOP_SCREEN_RECORDING"));
        } else {
            AppLog.info("dispatch: no handler for " + event);
        }
    }
}
