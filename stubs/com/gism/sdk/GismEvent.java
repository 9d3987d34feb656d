/*
 * Stand-in for the Gism ad-attribution SDK: keeps and logs what it is given, sends nothing.
 */
package com.gism.sdk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** One event: its name ("register", "pay") and the values set on its builder, by builder method name. */
public class GismEvent {

    private final String name;
    private final Map<String, Object> values;

    GismEvent(String name, Map<String, Object> values) {
        this.name = name;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "GismEvent{name=" + name + ", values=" + values + "}";
    }
}
