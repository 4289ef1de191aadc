/*
 * Describes one property of a bean snapshot node: its name, declared type, owning BeanDataNode and
 * the DataNode that holds its value. It also stores per-property merge settings (mapping,
 * converter, listeners, change types to skip on source and destination, and a container-entry
 * change adviser), which other code reads. The value node is either given to a constructor or
 * built on first access through an IDataNodeLazyCreator, and getReferencedNode is the access path
 * that triggers that load. Sub-properties for container entries are derived from the value node's
 * children and cached per key.
 */
package net.sf.norlarex.jom.snapshot;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.configuration.bean.IContainerEntryChangeTypeAdviser;
import net.sf.norlarex.jom.diff.ChangeType;
import net.sf.norlarex.jom.snapshot.creation.SnapshotCreationException;
import net.sf.norlarex.jom.snapshot.meta.ConverterMetadata;
import net.sf.norlarex.jom.snapshot.meta.ExternalListenerMetadata;
import net.sf.norlarex.jom.snapshot.meta.InternalListenerMetadata;
import net.sf.norlarex.jom.snapshot.meta.MappingMetadata;

/**
 * Property information in some bean. Contains property name, property class, property data node.
 */ 
public class Property {
    
    private String name;
    
    private Type propertyType;
    
    /**
     * Used only while referencedNode is still null; once a node exists, the creator is not called
     * again.
     */
    private IDataNodeLazyCreator referencedNodeLazyCreator;
    
    private DataNode referencedNode;
    
    private BeanDataNode owner;
    
    private MappingMetadata mapping;
    
    private ConverterMetadata converter;

    private List<InternalListenerMetadata> internalListeners;
    
    private List<ExternalListenerMetadata> externalListeners;
    
    private List<ChangeType> skippedPropertyChanges;
    
    private List<ChangeType> skippedContainerEntryChanges;

    private List<ChangeType> skippedPropertyChangesOnDest;

    private List<ChangeType> skippedContainerEntryChangesOnDest;
    
    protected IContainerEntryChangeTypeAdviser containerEntryChangeTypeAdviser;
    
    /**
     * Cache filled by getSubProperty and keyed by child key; null until the first successful
     * lookup.
     */
    private Map<Object, Property> subProperties;
    
    /**
     * Read and written only through isCompared and setCompared; this class never changes it by
     * itself.
     */
    private boolean compared;
    
    /**
     * Reuses the other property's name, owner, converter, internal listeners and the two
     * source-side skip lists, with the lists shared by reference. The type is taken as the raw
     * Class from getPropertyClass. Mapping, external listeners, destination skip lists, the
     * adviser and the sub-property cache are not carried over.
     */
    public Property(Property other, DataNode referencedNode) {
    	this.name = other.getName();
    	this.propertyType = other.getPropertyClass();
    	this.referencedNode = referencedNode;
    	this.owner = other.getOwner();
    	this.converter = other.getConverter();
    	this.internalListeners = other.getInternalListeners();
    	this.skippedPropertyChanges = other.getSkippedPropertyChanges();
    	this.skippedContainerEntryChanges = other.getSkippedContainerEntryChanges();
    }

    public Property(String name, Type propertyType, DataNode referencedNode, BeanDataNode owner) {
        this.name = name;
        this.propertyType = propertyType;
        this.referencedNode = referencedNode;
        this.owner = owner;
    }
    
    /**
     * Lazy variant: referencedNode stays null, so isReferencedNodeNotInitialized reports true
     * until the creator is asked for the node.
     */
    public Property(String name, Type propertyType, IDataNodeLazyCreator referencedNodeLazyCreator, BeanDataNode owner) {
        this.name = name;
        this.propertyType = propertyType;
        this.referencedNodeLazyCreator = referencedNodeLazyCreator;
        this.owner = owner;
    }
    
    /**
     * Returns the property for one child of the value node, or null when the node has no child for
     * that key. A cache hit returns the same instance as before. Otherwise the child's expected
     * class and node are wrapped in a new Property owned by the same bean, named with the key in
     * brackets: name items with key 2 gives items[2]. Null results are not cached, so a missing
     * key is looked up again each time.
     */
    public Property getSubProperty(Object key) {
        Property res = null;
        if (subProperties != null && subProperties.containsKey(key)) {
            res = subProperties.get(key);
        } else {
            // Goes through getReferencedNode, so a lazy value node is created here if it does not
            // exist yet.
            ChildNodeInfo childNodeInfo = getReferencedNode().getChildNode(key);
            if (childNodeInfo != null) {            
                res = new Property(name+"["+key+"]", childNodeInfo.getExpectedObjectClass(), childNodeInfo.getChildNode(), owner);
                if (subProperties == null) {
                    subProperties = new HashMap<Object, Property>();
                }
                subProperties.put(key, res);
            }
        }
        return res;
    }
    
    /**
     * Reads the live value from the owner's current object rather than from the snapshot; gives
     * null when the owner holds no object.
     */
    public Object getCurrentValue() {
        return getOwner().getObject() != null?
            InternalSnapshotBeanUtils.getPropertyValue(getOwner().getObject(), getName()) : null;
    }

    public String getName() {
        return name;
    }
    
    public Type getPropertyType() {
        return propertyType;
    }

    /**
     * Reduces the possibly generic property type to its Class through JomUtils.toClass.
     */
    public Class getPropertyClass() {
        return JomUtils.toClass(propertyType);
    }
     
    public boolean isReferencedNodeNotInitialized() {
        return referencedNode == null;
    }
    
	/**
	 * Runs the creator only while no node is held, so a node passed to a constructor or created
	 * earlier is kept.
	 */
	public void loadLazyReferencedNode() throws SnapshotCreationException {
		if (referencedNode == null) {
            referencedNode = referencedNodeLazyCreator.create();
        }
	}

    public DataNode getReferencedNode() throws SnapshotCreationException {
        loadLazyReferencedNode();
        return referencedNode;
    }

    public PropertyDescriptor resolvePropertyDescriptor() {
        // Looks up the descriptor on the owner's object class by this property's name, not on the
        // property's own type.
        return JomUtils.getPropertyDescriptor(owner.getObjectClass(), name);
    }

    public ConverterMetadata getConverter() {
        return converter;
    }

    public void setConverter(ConverterMetadata converter) {
        this.converter = converter;
    }

	public MappingMetadata getMapping() {
		return mapping;
	}

	public boolean isHasMapping() {
		return mapping != null;
	}

	public void setMapping(MappingMetadata mapping) {
		this.mapping = mapping;
	}

	public List<InternalListenerMetadata> getInternalListeners() {
		return internalListeners;
	}

	public void setInternalListeners(List<InternalListenerMetadata> internalListeners) {
		this.internalListeners = internalListeners;
	}
	
	public List<ExternalListenerMetadata> getExternalListeners() {
        return externalListeners;
    }

    public void setExternalListeners(List<ExternalListenerMetadata> externalListeners) {
        this.externalListeners = externalListeners;
    }
    
    public List<ChangeType> getSkippedPropertyChanges() {
		return skippedPropertyChanges;
	}

	public void setSkippedPropertyChanges(List<ChangeType> skippedPropertyChanges) {
		this.skippedPropertyChanges = skippedPropertyChanges;
	}
	
	public List<ChangeType> getSkippedPropertyChangesOnDest() {
        return skippedPropertyChangesOnDest;
    }

    public void setSkippedPropertyChangesOnDest(List<ChangeType> skippedPropertyChangesOnDest) {
        this.skippedPropertyChangesOnDest = skippedPropertyChangesOnDest;
    }

	public List<ChangeType> getSkippedContainerEntryChanges() {
		return skippedContainerEntryChanges;
	}

	public void setSkippedContainerEntryChanges(List<ChangeType> skippedContainerEntryChanges) {
		this.skippedContainerEntryChanges = skippedContainerEntryChanges;
	}
	
	

	public List<ChangeType> getSkippedContainerEntryChangesOnDest() {
        return skippedContainerEntryChangesOnDest;
    }

    public void setSkippedContainerEntryChangesOnDest(List<ChangeType> skippedContainerEntryChangesOnDest) {
        this.skippedContainerEntryChangesOnDest = skippedContainerEntryChangesOnDest;
    }

    public IContainerEntryChangeTypeAdviser getContainerEntryChangeTypeAdviser() {
        return containerEntryChangeTypeAdviser;
    }

    public void setContainerEntryChangeTypeAdviser(
            IContainerEntryChangeTypeAdviser containerEntryChangeTypeAdviser) {
        this.containerEntryChangeTypeAdviser = containerEntryChangeTypeAdviser;
    }
    
    public BeanDataNode getOwner() {
		return owner;
	}

	public boolean isCompared() {
		return compared;
	}

	public void setCompared(boolean compared) {
		this.compared = compared;
	}

}
