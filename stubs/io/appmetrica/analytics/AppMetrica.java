// Stand-in for the AppMetrica analytics SDK (io.appmetrica.analytics), not the real SDK: only the
// members the launcher calls. Nothing is sent anywhere: activation and every reported event are
// kept in memory (EVENTS, readable by tests) and written to the log.
package io.appmetrica.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AppMetrica {
    private static final String TAG = "AppMetrica";

    /**
     * Everything reported so far, in order: "activate" for an activation, the event name for a
     * bare event, and "name {key=value}" for an event with parameters.
     */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private AppMetrica() {
    }

    /**
     * The context and config are ignored; only the entry is kept and logged.
     */
    public static void activate(Context context, AppMetricaConfig config) {
        keep("activate");
    }

    public static void reportEvent(String eventName) {
        keep(eventName);
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        keep(eventName + " " + attributes);
    }

    private static void keep(String entry) {
        EVENTS.add(entry);
        Log.i(TAG, entry);
    }
}
