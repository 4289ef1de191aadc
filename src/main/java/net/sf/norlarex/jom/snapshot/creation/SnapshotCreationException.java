package net.sf.norlarex.jom.snapshot.creation;

/**
 * Exception thrown when a snapshot can't be taken, e.g. for a wrong use of an annotation.
 */
public class SnapshotCreationException extends RuntimeException {

    public SnapshotCreationException(String message) {
        super(message);
    }

    public SnapshotCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
