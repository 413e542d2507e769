/* Stand-in for the statistics SDK's OppoStatistics: keeps the events in memory and sends nothing. */
package com.oppo.statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OppoStatistics {

    /**
     * One recorded event; data is empty when the caller gave none.
     */
    public static final class Event {
        public final String appId;
        public final String eventId;
        public final Map<String, String> data;

        Event(String appId, String eventId, Map<String, String> data) {
            this.appId = appId;
            this.eventId = eventId;
            this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        }
    }

    private static final List<Event> EVENTS = new ArrayList<>();

    /**
     * Nothing can receive statistics here, so the event is only kept for whoever asks.
     */
    public static void onEvent(Context context, String appId, String eventId, Map<String, String> data) {
        synchronized (EVENTS) {
            EVENTS.add(new Event(appId, eventId, data));
        }
    }

    /**
     * The events recorded so far, oldest first.
     */
    public static List<Event> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public static void clearEvents() {
        synchronized (EVENTS) {
            EVENTS.clear();
        }
    }
}
