/*
 * Unchecked error raised when the destination and source configurations lie on unrelated branches.
 */
package net.sf.norlarex.jom.diff;

public class MultipleConfigurationException extends RuntimeException {
    public MultipleConfigurationException(String message) {
        super(message);
    }
}
