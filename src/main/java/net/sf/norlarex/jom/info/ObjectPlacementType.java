package net.sf.norlarex.jom.info;

/**
 * Determines placement of object in graph. This knowledge can be necessary by 
 * some strategies. The complete context of graph placing is obtained from 
 * {@link OperationContextInfo} class
 * 
 * 
 */
public enum ObjectPlacementType {

	/** Any object that is placed as property */
	PROPERTY,
	
	/** Is a value of id attribute */
	IDENTIFIER_PROPERTY,

	/** Is entry of collection */
	COLLECTION_ENTRY,
	
	/** Is a key of one of map entries */
	MAP_KEY,
	
	/** Is a value of one of map entries */
	MAP_VALUE,
	
	/** Is a root object */
	ROOT_OBJECT,
	
}
