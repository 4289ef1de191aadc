/*
 * Commands a visitor callback returns to steer the depth-first DiffNode traversal.
 */
package net.sf.norlarex.jom.diff;

public enum  VisitorNavigationCommand {

    NEXT,
    NEXT_SIBLING,
    STOP


}
