/*
 * Copies entries into a LinkedHashMap in order and returns a read-only view; a repeated key keeps
 * its first position but takes the last value.
 */
package app.usb;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds an unmodifiable map from entries, keeping their order.
 */
public abstract class MapFactory {
    @SafeVarargs
    public static <K, V> Map<K, V> of(Map.Entry<K, V>... entries) {
        Map<K, V> map = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : entries)
            map.put(entry.getKey(), entry.getValue());
        return Collections.unmodifiableMap(map);
    }
}
