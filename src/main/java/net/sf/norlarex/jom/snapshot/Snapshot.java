package net.sf.norlarex.jom.snapshot;

import java.util.List;

import net.sf.norlarex.jom.MergingContext;
import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.diff.Diff;
import net.sf.norlarex.jom.snapshot.creation.SnapshotCreationException;

/**
 * Snapshot of some bean. Snapshot contains all nested beans and its properties.
 */
public class Snapshot {

    private final MergingContext context;
    
    private DataNode root;
    
    /**
     * The context supplies the diff creator used by findDiffFrom.
     */
    public Snapshot(MergingContext context, DataNode root) {
        this.context = context;
        this.root = root;
    }

    public DataNode getRoot() {
        return root;
    }
    
    /**
     * Forces every lazy node in the tree to be created; returns this for chaining.
     */
    public Snapshot loadLazyProperties() throws SnapshotCreationException {
    	root.loadLazyProperties();
    	return this;
    }
    
    /**
     * Get single property from snapshot by property path selector.
     * @param path selector of property
     * @return property corresponding specified path
     * @throws PropertyNotFoundException         in case when
     * no corresponding property found
     * @throws MoreThenOnePropertyFoundException in case when
     * more than one property corresponds specified path
     */
    public Property getSingleProperty(String path) throws PropertyNotFoundException,
            MoreThenOnePropertyFoundException {
        return getRoot().getSingleProperty(path);
    }
    
    /**
     * Get many properties from snapshot by property path selector.
     * @param path  selector of properties
     * @return found properties
     * @throws PropertyNotFoundException in case when
     * nothing was found
     */
    public List<Property> getProperties(String path) throws PropertyNotFoundException {
        return getRoot().getProperties(path); 
    }

    /**
     * Find difference between current snapshot and previous one.
     * @param other previous snapshot
     * @return difference from previous snapshot to current snapshot
     */
    public Diff findDiffFrom(Snapshot other) {
        // Direction matters: this snapshot is the newer state and other the previous one. Swapping
        // them reverses the reported changes.
        return this.context.makeDiffCreator().create(this, other);
    }

    /**
     * Find difference between current snapshot and previous one.
     *
     * @param other previous snapshot
     * @param configuration the configuration of custom merging logic
     * @return difference from previous snapshot to current snapshot
     */
    public Diff findDiffFrom(Snapshot other, Configuration configuration) {
        // Same direction rule as above, with custom merging logic applied.
        return this.context.makeDiffCreator().create(this, other, configuration);
    }

    public MergingContext getContext() {
        return context;
    }

    @Override
    public String toString() {
        // Renders the whole tree from the root.
        return root.toString();
    }
}
