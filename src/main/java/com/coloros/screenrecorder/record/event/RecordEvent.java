package com.coloros.screenrecorder.record.event;

/**
 * A request to the running recording, handed to RecordController.dispatch.
 */
public class RecordEvent {
    private final RecordAction action;

    public RecordEvent(RecordAction action) {
        this.action = action;
    }

    public RecordAction getAction() {
        return action;
    }

    @Override
    public String toString() {
        return String.valueOf(action);
    }
}
