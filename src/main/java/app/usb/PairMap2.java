package app.usb;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Builds a map from two key/value pairs, passed to MapFactory in argument order.
 */
public abstract class PairMap2 {
    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2) {
        Map.Entry<K, V> e1 = new AbstractMap.SimpleEntry<>(k1, v1);
        Map.Entry<K, V> e2 = new AbstractMap.SimpleEntry<>(k2, v2);
        // A raw Map.Entry array is used because Java forbids generic array creation.
        Map.Entry<K, V> entries[] = new Map.Entry[] {e1, e2};
        return MapFactory.of(entries);
    }
}
