package reporting;

/**
 * Encoder an EventWriter hands out.
 */
public interface Encoder {
}
