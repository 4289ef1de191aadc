package net.sf.norlarex.jom.configuration.bean;

import java.lang.reflect.Type;

/**
 * Predicate which checks is property matches metadata or not
 */
public interface IPropertyMatchPredicate {

    /**
     * Returns true if property matches metadata
     *
     * @param path path to property from chain
     * @param type of property from chain
     * @return true if property matches metadata
     */
    boolean isMatched(String path, Type type);

}
