package net.sf.norlarex.jom.diff.apply.objcreators;

import net.sf.norlarex.jom.diff.apply.DiffApplyException;

/**
 * Exception thrown when an object creator fails to create an object.
 */
public class ObjectCreationException extends DiffApplyException {

    public ObjectCreationException(String message, Throwable cause) {
        super(message, cause);
    }
}
