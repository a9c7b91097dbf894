// Stand-in for the Google Analytics v3 library: builds the key/value map describing one
// analytics hit (screen view or event).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder {

    private final Map<String, String> mMap = new LinkedHashMap<String, String>();

    private MapBuilder() {
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public static MapBuilder createEvent(String category, String action, String label,
            Long value) {
        return new MapBuilder()
                .set("&t", "event")
                .set("&ec", category)
                .set("&ea", action)
                .set("&el", label)
                .set("&ev", value != null ? String.valueOf(value) : null);
    }

    /** Sets a field; a null value removes it. */
    public MapBuilder set(String key, String value) {
        if (value != null) {
            mMap.put(key, value);
        } else {
            mMap.remove(key);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
