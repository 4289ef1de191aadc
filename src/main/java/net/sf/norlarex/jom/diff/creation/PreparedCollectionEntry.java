/*
 * Holds one collection entry prepared for container diff creation: its key, prepared value,
 * whether that value was converted, its source node and an advised change type.
 */
package net.sf.norlarex.jom.diff.creation;

import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.snapshot.DataNode;

/**
 * Contains prepared data for collection entry of container diff 
 *
 */
class PreparedCollectionEntry {
	public final Object key;
	public final Object preparedValue;
	public final boolean valueConverted;
	public final DataNode node;
	
	/** Advised change type for entry */
	public ChangeType advisedChangeType;
	
	/**
	 * Every field except advisedChangeType is final.
	 */
	PreparedCollectionEntry(Object key, Object preparedValue, boolean valueConverted, DataNode node, ChangeType advisedChangeType) {
		this.key = key;
		this.preparedValue = preparedValue;
		this.valueConverted = valueConverted;
		this.node = node;
		this.advisedChangeType = advisedChangeType;
	}
	
	PreparedCollectionEntry(Object key, Object preparedValue, DataNode node, ChangeType advisedChangeType) {
		this(key, preparedValue, false, node,advisedChangeType);
	}

	/**
	 * The shorter constructors set valueConverted to false; this one also leaves advisedChangeType
	 * null.
	 */
	PreparedCollectionEntry(Object key, Object preparedValue, DataNode node) {
		this(key, preparedValue, false, node, null);
	}

}
