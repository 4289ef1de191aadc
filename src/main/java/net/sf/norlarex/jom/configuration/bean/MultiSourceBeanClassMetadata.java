package net.sf.norlarex.jom.configuration.bean;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.MergingContext;
import net.sf.norlarex.jom.configuration.Configuration;

/**
 * Multi source of metadata for one class (by class name).
 * It can contain metadata from different source types.
 */
public class MultiSourceBeanClassMetadata {

	private MergingContext context;
	
	private Class beanClass;

	/**
	 * The class name is kept after beanClass is cleared on reload, so getBeanClass can resolve the
	 * class again by name.
	 */
	private final String beanClassName;
	
	private List<MultiSourceBeanClassMetadata> parents = new ArrayList<>();

	/**
	 * A TreeSet with no comparator, so BeanClassMetadata must be Comparable. Its order decides
	 * which source wins in the first-found lookups below, and contains() uses that ordering rather
	 * than equals.
	 */
	private Set<BeanClassMetadata> metadataList = new TreeSet<>();
	
	private PropertyDescriptor cachedIdentifierProperty;
	
	private Method cachedBeforeMapListener;

	private Method cachedAfterMapListener;

	private List<BeanPropertyListenerMetadata> cachedPropertyListeners;

	/**
	 * These flags are separate from the cached values because a cached value may legitimately be
	 * null. Without them, a bean with no identifier or listener would be rescanned on every call.
	 */
	boolean cachedIdentifierPropertyInitialized;
	
	boolean cachedBeforeMapListenerInitialized;

	boolean cachedAfterMapListenerInitialized;
	
	public MultiSourceBeanClassMetadata(MergingContext context, Class beanClass) {
		this.context = context;
		this.beanClass = beanClass;
		this.beanClassName = beanClass.getName();
	}

	/**
	 * Each source's metadata is copied and attached to this instance. Parents and caches start
	 * empty: caches fill on first use, and parents come from setParents.
	 */
	public MultiSourceBeanClassMetadata(MergingContext context, MultiSourceBeanClassMetadata other) {
		this.context = context;
		this.beanClass = other.beanClass;
		this.beanClassName = other.beanClassName;
		if (other.metadataList != null) {
			for (BeanClassMetadata cm : other.metadataList) {
				metadataList.add(new BeanClassMetadata(this, cm));
			}
		}
	}

	/**
	 * Returns metadata with specified source type. 
	 * If such metadata doesn't exist, then new instance will be created.
	 * 
	 * @param sourceType source type
	 * @param beanClass bean class
	 * @return metadata. 
	 */
	public BeanClassMetadata getBeanClassMetadata(BeanClassMetadataSourceType sourceType, Class beanClass) {
		// There is at most one metadata per source type, which registerBeanMetadata enforces.
		BeanClassMetadata res = null;
		for (BeanClassMetadata metadata : metadataList) {
			if (metadata.getSourceType().equals(sourceType)) {
				res = metadata;
				break;
			}
		}
		if (res == null) {
			res = new BeanClassMetadata(this, beanClassName, sourceType);
			initAndAddMetadata(res, beanClass);
		}
		return res;
	}

	
	/**
	 * Registers new metadata for the bean.
	 * 
	 * @param beanClassMetadata metadata to register.
	 * @param beanClass bean class
	 */
	public void registerBeanMetadata(BeanClassMetadata beanClassMetadata, Class beanClass) {
		// A metadata is rejected if it is already registered, or if any registered metadata has
		// the same source type.
		if (metadataList.contains(beanClassMetadata)) {
			throw new InvalidBeanClassMetadataException(String.format(
					"Bean metadata %s is already registered!", beanClassMetadata.toString()));
		}
		for (BeanClassMetadata metadata : metadataList) {
			if (metadata.getSourceType().equals(beanClassMetadata.getSourceType())) {
				throw new InvalidBeanClassMetadataException(String.format(
						"Bean metadata with source type %s is already registered!", beanClassMetadata.getSourceType()));
			}
		}
		initAndAddMetadata(beanClassMetadata, beanClass);
	}
	
	/**
	 * Clears data and cached reflective objects tied to the loaded class, and drops the
	 * annotation-sourced metadata. Stopping at the first ANNOTATIONS entry relies on the
	 * one-per-source-type rule.
	 */
	public void cleanAfterReloadClasses() {
		Iterator<BeanClassMetadata> iterator = metadataList.iterator();
		while(iterator.hasNext()) {
			BeanClassMetadata metadata = iterator.next();
			metadata.cleanPermGenSpaceData();
			if (metadata.getSourceType().equals(BeanClassMetadataSourceType.ANNOTATIONS)) {
				iterator.remove();
				break;
			}
		}
		beanClass = null;
		cachedIdentifierProperty = null;
		cachedBeforeMapListener = null;
		cachedAfterMapListener = null;
		cachedPropertyListeners = null;
		cachedIdentifierPropertyInitialized = false;
		cachedBeforeMapListenerInitialized = false;
		cachedAfterMapListenerInitialized = false;
	}

	/**
	 * Get all metadata in this multi source and all inherited.
	 * 
	 * @return metadata
	 */
	List<BeanClassMetadata> getMetadataWithInherited() {
		// This is a breadth-first walk: own metadata first, then nearer ancestors, so first-found
		// lookups prefer this class over its ancestors. visitedMs handles diamonds and cycles by
		// identity. Example: if A has parents [B, C] and both have parent D, the order is A, B, C,
		// D, with D added once.
		List<BeanClassMetadata> res = new ArrayList<BeanClassMetadata>(metadataList);
		if (!parents.isEmpty()) {
			List<MultiSourceBeanClassMetadata> ms = new ArrayList<>();
			ms.addAll(parents);
			Set<MultiSourceBeanClassMetadata> visitedMs = new HashSet<MultiSourceBeanClassMetadata>();
			visitedMs.add(this);
			while(ms.size() > 0) {
				List<MultiSourceBeanClassMetadata> newMs = new ArrayList<>();
				for (MultiSourceBeanClassMetadata mm : ms) {
					if (!visitedMs.contains(mm)) {
						res.addAll(mm.metadataList);
						newMs.addAll(mm.parents);
					}
					visitedMs.add(mm);
				}
				ms = newMs;
			}
		}
		return res;
	}
	
	/**
	 * Return property with specified name in class.
	 * Information about property will be merged from different metadata sources
	 * (by priority).
	 * 
	 * @param propertyName
	 *            property name
	 * @param genericParameterType generic parameter type for parametrized entry or key or value type
	 *                  for parametrized collection or map
	 * @return property information
	 */
	public IBeanPropertyMetadataRead property(String propertyName, Type genericParameterType) {
		// At most one entry per source (break). The list order becomes the priority order used by
		// MultiSourceBeanPropertyMetadata.
		List<BeanPropertyMetadata> propertiesInDifferentSources = new ArrayList<>();
		for (BeanClassMetadata m : getMetadataWithInherited()) {
			for (BeanPropertyMetadata pm : m.getProperties()) {
				if (pm.getPropertyName().equals(propertyName)) {
					// When the requested generic type differs from the declared property type, a
					// copy specialised to that type is used and the stored metadata is left
					// unchanged.
					if (genericParameterType != null && !genericParameterType.equals(pm.getPropertyDescriptor().getPropertyType())) {
						pm = new BeanPropertyMetadata(pm.getParent(), pm, genericParameterType);
					}
					propertiesInDifferentSources.add(pm);
					break;
				}
			}
		}
		return new MultiSourceBeanPropertyMetadata(propertyName, propertiesInDifferentSources);
	}

	/**
	 * Return method with specified name in class.
	 * Information about method will be merged from different metadata sources
	 * (by priority).
	 * 
	 * @param methodName
	 *            method name
	 * @return method information
	 */
	public IBeanMethodMetadata method(String methodName) {
		List<BeanMethodMetadata> methodsInDifferentSources = new ArrayList<>();
		for (BeanClassMetadata m : getMetadataWithInherited()) {
			for (BeanMethodMetadata mm : m.getMethods()) {
				if (mm.getMethodName().equals(methodName)) {
					methodsInDifferentSources.add(mm);
					break;
				}
			}
		}
		return new MultiSourceBeanMethodMetadata(methodName, methodsInDifferentSources);
	}

	/**
	 * Return method for specified method
	 * Information about method will be merged from different metadata sources
	 * (by priority).
	 * 
	 * @param method method
	 * @return method information
	 */
	public IBeanMethodMetadata method(Method method) {
		// Matching on the exact Method keeps overloads apart. method(String) instead takes the
		// first method with that name in each source.
		List<BeanMethodMetadata> methodsInDifferentSources = new ArrayList<>();
		for (BeanClassMetadata m : getMetadataWithInherited()) {
			for (BeanMethodMetadata mm : m.getMethods()) {
				if (method.equals(mm.getMethod())) {
					methodsInDifferentSources.add(mm);
					break;
				}
			}
		}
		return new MultiSourceBeanMethodMetadata(method.getName(), methodsInDifferentSources);
	}

	/**
	 * Return identifier property for this bean.
	 * 
	 * @return property decriptor
	 */
	public PropertyDescriptor getIdentifierProperty() {
		// The first identifier found in priority order wins. The result is cached even when it is
		// null.
		if (!cachedIdentifierPropertyInitialized) {
			loop: for (BeanClassMetadata m : getMetadataWithInherited()) {
				for (BeanPropertyMetadata p : m.getProperties()) {
					if (p.isIdentifier()) {
						cachedIdentifierProperty = p.getPropertyDescriptor();
						break loop;
					}
				}
			}
			cachedIdentifierPropertyInitialized = true;
		}
		return cachedIdentifierProperty;
	}

	
	/**
	 * Return method which should be called just before this bean will be mapped.
	 * 
	 * @return method or null if there is no such method in bean
	 */
	public Method getBeforeMapListener() {
		if (!cachedBeforeMapListenerInitialized) {
			loop: for (BeanClassMetadata m : getMetadataWithInherited()) {
				for (BeanMethodMetadata methodMetadata : m.getMethods()) {
					// The search stops at the first method that has any before-map setting. If
					// that setting is false, the result stays null, and later or inherited sources
					// cannot supply a listener.
					if (methodMetadata.getBeforeMapListener() != null) {
						if (methodMetadata.isBeforeMapListener()) {
							cachedBeforeMapListener = methodMetadata.getMethod();
						}
						break loop;
					}
				}
			}
			cachedBeforeMapListenerInitialized = true;
		}
		return cachedBeforeMapListener;
	}

	
	/**
	 * Return method which should be called just after this bean will be mapped.
	 * 
	 * @return method or null if there is no such method in bean
	 */
	public Method getAfterMapListener() {
		if (!cachedAfterMapListenerInitialized) {
			loop: for (BeanClassMetadata m : getMetadataWithInherited()) {
				for (BeanMethodMetadata methodMetadata : m.getMethods()) {
					if (methodMetadata.getAfterMapListener() != null) {
						if (methodMetadata.isAfterMapListener()) {
							cachedAfterMapListener = methodMetadata.getMethod();
						}
						break loop;
					}
				}
			}
			cachedAfterMapListenerInitialized = true;
		}
		return cachedAfterMapListener;
	}

	
	/**
	 * Return listeners which should be called when properties of this bean are mapped.
	 * 
	 * @return list of property listener metadata, empty if there are none
	 */
	public List<BeanPropertyListenerMetadata> getPropertyListeners() {
		// Null means not yet computed; removeCachedPropertyListeners resets it. The cached list
		// itself is returned, so changes made by callers persist.
		if (cachedPropertyListeners == null) {
			cachedPropertyListeners = new ArrayList<>();
			// A method met again in a later source (an inherited method is also in the subclass's
			// own metadata) is listed once, from the first source.
			Set<Method> listenerMethods = new HashSet<Method>();
			for (BeanClassMetadata m : getMetadataWithInherited()) {
				for (BeanMethodMetadata methodMetadata : m.getMethods()) {
					if (methodMetadata.getPropertyListenerMetadata() != null
							&& listenerMethods.add(methodMetadata.getPropertyListenerMetadata().getListenerMethod())) {
						cachedPropertyListeners.add(methodMetadata.getPropertyListenerMetadata());
					}
				}
			}
			
		}
		return cachedPropertyListeners;
	}

	public Configuration getConfiguration() {
		Configuration res = null;
		// The first source in priority order that has a configuration wins.
		for (BeanClassMetadata m : getMetadataWithInherited()) {
			if (m.getConfiguration() != null) {
				res = m.getConfiguration();
				break;
			}
		}
		return res;
	}

	private void initAndAddMetadata(BeanClassMetadata beanClassMetadata,
			Class beanClass) {
		beanClassMetadata.init(this, beanClass);
		this.metadataList.add(beanClassMetadata);
		// Validation runs after the add, so validate sees the new metadata inside metadataList and
		// compares it against the other entries.
		fullValidate(beanClassMetadata);
	}
	
	public MergingContext getContext() {
		return context;
	}

	private void validateNoCollisions(BeanClassMetadata m1, BeanClassMetadata m2) {
		if (m1.getSourceType().equals(m2.getSourceType())) {
			throw new InvalidBeanClassMetadataException(String.format(
						"Different configurations with same source type %s was found.",
						m1.getSourceType()));
		}
	}

	/**
	 * At most one identifier is allowed within a single BeanClassMetadata. Identifiers in
	 * different sources are not compared here.
	 */
	void validateIdentifier(BeanPropertyMetadata beanPropertyMetadata) {
		if (beanPropertyMetadata.getParent() != null) {
			BeanClassMetadata m = beanPropertyMetadata.getParent();
			if (beanPropertyMetadata.isIdentifier()) {
				for (BeanPropertyMetadata p : m.getProperties()) {
					if (p.isIdentifier() && p != beanPropertyMetadata) {
						throw new InvalidBeanClassMetadataException(String.format(
								"Property %s is second identifier of class %s; the first one was %s. Only one identifier property is allowed.", 
								beanPropertyMetadata.getPropertyDescriptor(),
								m.getBeanClass().getName(),
								p.getPropertyDescriptor()));
					}
				}					
			}
		}
	}

	void validate(BeanClassMetadata beanClassMetadata) {
		for (BeanClassMetadata m : metadataList) {
			if (m != beanClassMetadata) {
				// Only metadata owned by this instance is checked for a source-type collision.
				if (m.getParent() == this) {
					validateNoCollisions(beanClassMetadata, m);
				}
			}
		}
	}

	private void fullValidate(BeanClassMetadata beanClassMetadata) {
		validate(beanClassMetadata);
		for (BeanPropertyMetadata propertyMetadata : beanClassMetadata.getProperties()) {
			validateIdentifier(propertyMetadata);
		}
	}

	void removeCachedPropertyListeners() {
		cachedPropertyListeners = null;
	}

	public Class getBeanClass() {
		// Resolved lazily by name, which also covers the null left by cleanAfterReloadClasses.
		if (beanClass == null) {
			beanClass = JomUtils.getClassByName(beanClassName);
		}
		return beanClass;
	}

	public List<MultiSourceBeanClassMetadata> getParents() {
		return parents;
	}

	public void setParents(List<MultiSourceBeanClassMetadata> parents) {
		this.parents = parents;
	}

}
