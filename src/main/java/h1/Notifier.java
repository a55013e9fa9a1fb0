package h1;

import java.util.function.Supplier;

/**
 * Runs sections of work for its caller.
 */
public interface Notifier {
    /** Runs the given section and returns its result. */
    <T> T b(Supplier<T> section);
}
