package net.sf.norlarex.jom.snapshot;

/**
 * Creates the data node of a property when it is first needed.
 */
public interface IDataNodeLazyCreator {

    DataNode create();
}
