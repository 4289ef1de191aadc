package net.sf.norlarex.jom.snapshot;

/**
 * Kind of data node that a type is snapshotted as.
 */
public enum DataNodeType {
    VALUE,
    BEAN,
    COLLECTION,
    MAP
}
