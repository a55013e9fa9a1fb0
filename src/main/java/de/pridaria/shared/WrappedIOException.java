/*
 * Checked exception that carries another throwable as its cause.
 */
package de.pridaria.shared;

class WrappedIOException extends Exception {
    WrappedIOException(Throwable e) {
        super(e);
    }
}
