package net.sf.norlarex.jom.diff.creation;

import java.util.Map;

import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.snapshot.DataNode;

/**
 * Contains prepared data for map entry of container diff 
 * 
 *
 */
class PreparedMapEntry 
{

	/* Map entry key used for comparing */
	public final Object comparedKey;

	/**
	 * Marks whether key holds a converted form. It is false whenever the short constructor leaves
	 * key null.
	 */
	public final boolean keyConverted;

	public final Object key;
	
	/* Map entry value */
	public final Object value;
	 
	public final boolean valueConverted;
	
	/** Entry of data node map */
	public final Map.Entry<DataNode, DataNode> entry;
	
	public final ChangeType advisedChangeType;
	
	PreparedMapEntry(Object comparedKey, boolean keyConverted, Object key, Object value, boolean valueConverted, Map.Entry<DataNode, DataNode> entry, ChangeType advisedChangeType) {
		this.comparedKey = comparedKey;
		this.keyConverted = keyConverted;
		this.key = key;
		this.value = value;
		this.valueConverted = valueConverted;
		this.entry = entry;
		this.advisedChangeType = advisedChangeType;
	}

	/**
	 * Short form for an entry whose key was not converted. Key is null and both converted flags
	 * are false, so only comparedKey identifies the entry.
	 */
	PreparedMapEntry(Object comparedKey, Object value, Map.Entry<DataNode, DataNode> entry, ChangeType advisedChangeType) {
		this(comparedKey, false, null, value, false, entry, advisedChangeType);
	}

}
