/*
 * Provides one static method with an empty body, so calling it has no effect.
 */
package app.donate;

public abstract class NoOpHelper {
    public static void doNothing() {}
}
