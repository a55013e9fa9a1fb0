/*
 * Wraps two, three or four key/value arguments in AbstractMap.SimpleEntry pairs and hands them to
 * MapFactory.of as one array, in argument order, returning its map unchanged; the overloads differ
 * only in how many pairs they take.
 */
package app.usb;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Builds maps from key/value pairs, passed to MapFactory in argument order.
 */
public abstract class PairMap {
    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2) {
        Map.Entry<K, V> e1 = new AbstractMap.SimpleEntry<>(k1, v1);
        Map.Entry<K, V> e2 = new AbstractMap.SimpleEntry<>(k2, v2);
        // Java cannot create an array of a generic type, so a raw Map.Entry array is built and
        // assigned unchecked; it holds just the two entries made above.
        Map.Entry<K, V> entries[] = new Map.Entry[] {e1, e2};
        return MapFactory.of(entries);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) {
        Map.Entry<K, V> e1 = new AbstractMap.SimpleEntry<>(k1, v1);
        Map.Entry<K, V> e2 = new AbstractMap.SimpleEntry<>(k2, v2);
        Map.Entry<K, V> e3 = new AbstractMap.SimpleEntry<>(k3, v3);
        Map.Entry<K, V> entries[] = new Map.Entry[] {e1, e2, e3};
        return MapFactory.of(entries);
    }

    public static <K, V> Map<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4) {
        Map.Entry<K, V> e1 = new AbstractMap.SimpleEntry<>(k1, v1);
        Map.Entry<K, V> e2 = new AbstractMap.SimpleEntry<>(k2, v2);
        Map.Entry<K, V> e3 = new AbstractMap.SimpleEntry<>(k3, v3);
        Map.Entry<K, V> e4 = new AbstractMap.SimpleEntry<>(k4, v4);
        Map.Entry<K, V> entries[] = new Map.Entry[] {e1, e2, e3, e4};
        return MapFactory.of(entries);
    }
}
