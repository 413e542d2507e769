package com.coloros.screenrecorder.record.event;

/**
 * A pause (true) or resume (false) request. This version cannot pause a recording, so the
 * controller only logs it.
 */
public class PauseResumeEvent extends RecordEvent {
    private final boolean pause;

    public PauseResumeEvent(RecordAction action, boolean pause) {
        super(action);
        this.pause = pause;
    }

    @Override
    public String toString() {
        return super.toString() + " pause=" + pause;
    }
}
