package net.sf.norlarex.jom.configuration.bean;

import net.sf.norlarex.jom.diff.ChangeType;

/**
 * Advices change type for container entries during merge by particular entry object.
 * This interface does not deal with container properties but container entries only.
 */
public interface IContainerEntryChangeTypeAdviser {
    /**
     * Advices change type for object.
     *
     *  @param entryObject object for which we need advice
     *  @return advised change type for object
     */
    public ChangeType adviceChangeType(Object entryObject);

}
