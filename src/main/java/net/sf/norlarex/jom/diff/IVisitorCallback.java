/*
 * Callback run on each node during DiffNode.visit; its result steers traversal.
 */
package net.sf.norlarex.jom.diff;

public interface IVisitorCallback {

    VisitorNavigationCommand onVisit(DiffNode diffNode);

}
