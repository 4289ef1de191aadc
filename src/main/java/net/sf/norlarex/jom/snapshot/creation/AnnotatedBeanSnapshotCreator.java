/*
 * Builds a Snapshot, a tree of data nodes, from an object graph, and takes per-class settings from
 * annotations on bean properties and methods. createInternal starts at the root, and the bean,
 * value, collection and map builders here call createNode for each child they hold. Bean
 * properties become Property objects whose child nodes are built lazily. A stack of
 * BeanClassMetadata tells nested lookups which bean class owns the property being built.
 * Annotations are copied into the shared class and property metadata only until that metadata is
 * marked finished; later beans of the same class then reuse the stored values.
 */
package net.sf.norlarex.jom.snapshot.creation;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.sf.norlarex.jom.JomUtils;
import net.sf.norlarex.jom.annotations.CollectionEntryClass;
import net.sf.norlarex.jom.annotations.ConfigurationUsed;
import net.sf.norlarex.jom.annotations.Converter;
import net.sf.norlarex.jom.annotations.Identifier;
import net.sf.norlarex.jom.annotations.MapFromMany;
import net.sf.norlarex.jom.annotations.MapKeyValueClasses;
import net.sf.norlarex.jom.annotations.Mapping;
import net.sf.norlarex.jom.annotations.OnBeanMappingFinished;
import net.sf.norlarex.jom.annotations.OnBeanMappingStarted;
import net.sf.norlarex.jom.annotations.OnPropertyChange;
import net.sf.norlarex.jom.annotations.Skip;
import net.sf.norlarex.jom.annotations.SkipContainerEntryChanges;
import net.sf.norlarex.jom.annotations.SkipContainerEntryChangesOnDest;
import net.sf.norlarex.jom.annotations.SkipPropertyChanges;
import net.sf.norlarex.jom.annotations.SkipPropertyChangesOnDest;
import net.sf.norlarex.jom.configuration.Configuration;
import net.sf.norlarex.jom.configuration.bean.BeanClassMetadata;
import net.sf.norlarex.jom.configuration.bean.BeanMethodMetadata;
import net.sf.norlarex.jom.configuration.bean.BeanPropertyListenerMetadata;
import net.sf.norlarex.jom.configuration.bean.BeanPropertyMetadata;
import net.sf.norlarex.jom.configuration.bean.IBeanPropertyMetadataRead;
import net.sf.norlarex.jom.configuration.bean.ISpecifiedFlagPropertyNameResolver;
import net.sf.norlarex.jom.diff.apply.PropertyChangeEvent;
import net.sf.norlarex.jom.diff.creation.NullObject;
import net.sf.norlarex.jom.snapshot.BeanDataNode;
import net.sf.norlarex.jom.snapshot.CollectionDataNode;
import net.sf.norlarex.jom.snapshot.DataNode;
import net.sf.norlarex.jom.snapshot.IDataNodeLazyCreator;
import net.sf.norlarex.jom.snapshot.InternalSnapshotBeanUtils;
import net.sf.norlarex.jom.snapshot.MapDataNode;
import net.sf.norlarex.jom.snapshot.Property;
import net.sf.norlarex.jom.snapshot.PropertyNotFoundException;
import net.sf.norlarex.jom.snapshot.Snapshot;
import net.sf.norlarex.jom.snapshot.meta.ConverterMetadata;
import net.sf.norlarex.jom.snapshot.meta.InternalListenerMetadata;
import net.sf.norlarex.jom.snapshot.meta.MappingMetadata;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 
 * Snapshot implementation creator that reads annotations from {@link net.sf.norlarex.jom.annotations} package from classes.
 *
 */
public class AnnotatedBeanSnapshotCreator extends AbstractBeanSnapshotCreator {

	/**
	 * The raw object passed to createInternal. createCollectionNode and createMapNode compare
	 * against it by identity to decide whether the ROOT_* hints apply. It is overwritten on each
	 * createInternal call.
	 */
	private Object root;
	/**
	 * Metadata of the bean class whose properties are being processed, on top. isSkipped,
	 * findCollectionEntryClass and findMapKeyValueClasses peek it. Pushes and pops are paired in
	 * createBeanNode and in each property's lazy creator.
	 */
	private Stack<BeanClassMetadata> beanClassMetadataStack = new Stack<BeanClassMetadata>();

	@Override
	protected Snapshot createInternal(Object obj) {
		// Must be set before createNode runs, because the collection and map builders test obj ==
		// root while building the tree.
		root = obj;
		Type rootObjectType = null;
		if (hints != null) {
			// The hint gives a declared type for the root, such as a parameterized collection
			// type. Without hints the type stays null and the builders fall back to runtime
			// classes.
			rootObjectType = (Type) hints.get("ROOT_OBJECT_TYPE");
		}
		// This local variable shadows the field; the field still holds the raw object, and this
		// one holds its node.
		DataNode root = createNode(new PropertyInfoResolver(rootObjectType),
                obj);
		return new Snapshot(context, root);
	}

	protected boolean isSkipped(Object obj, Type objType, PropertyDescriptor pd, BeanPropertyMetadata pm) {
        Class objClass = JomUtils.toClass(objType);
        BeanClassMetadata m = beanClassMetadataStack.peek();
        if (!m.isInitializationFinished()) {
            pm.setSkipped(InternalSnapshotBeanUtils.findAnnotation(Skip.class, objClass, pm.getPropertyDescriptor()) != null);
        }
        IBeanPropertyMetadataRead cumulativeMetadata = pm.cumulative(JomUtils.getGenericPropertyType(objType, pd));
        boolean res = cumulativeMetadata.isSkipped();
		
		// A property already skipped by metadata is never reconsidered by the flag property.
		if (!res) {
		    ISpecifiedFlagPropertyNameResolver nameResolver = cumulativeMetadata.getSpecifiedFlagPropertyNameResolver();
			if (nameResolver != null) {					
			    String specifiedPropertyName = nameResolver.getSpecifiedFlagPropertyName(pd);
				try {
					PropertyDescriptor specifiedProperty =
							PropertyUtils.getPropertyDescriptor(obj, specifiedPropertyName);
					if (specifiedProperty != null) {
						Type specifiedPropertyType = JomUtils.getGenericPropertyType(objType, specifiedProperty);
						// The flag must be declared boolean or Boolean. Any other declared type
						// fails the whole snapshot rather than being ignored.
						if (!(Boolean.class.equals(specifiedPropertyType) || boolean.class.equals(specifiedPropertyType)))	{
							throw new SnapshotCreationException(String.format(
										"Specified property flag %s of class %s shouldbe boolean (or Boolean)",
										specifiedPropertyName,
										objType));	
						}								
						
						Object specified = PropertyUtils.getProperty(obj, specifiedPropertyName);
						
						// With a flag property present, the property is kept only when
						// JomUtils.isTrue reports the flag as true.
						res = !JomUtils.isTrue((Boolean) specified);
					}
				}
				catch (SnapshotCreationException e) {
					throw e;
				}
				catch(Exception ignored) {
					//do nothing
				}
			}
		}	
		
		return res;
	}

	/**
	 * Write-only properties have no read method. Filtering them here also guarantees that
	 * findCollectionEntryClass and findMapKeyValueClasses can call getReadMethod without a null
	 * check.
	 */
	protected boolean isReadable(PropertyDescriptor pd) {
		return pd.getReadMethod() != null;
	}
	
	private void pushClassMetadata(Class objClass) {
		BeanClassMetadata m = context.getAnnotationBeanClassMetadata(objClass);
		beanClassMetadataStack.push(m);
	}

	@Override
	protected BeanDataNode createBeanNode(PropertyClassInfo propertyClassInfo, Object obj) {
		Type objType = InternalSnapshotBeanUtils.getObjectClass(obj);
		if (propertyClassInfo.getPropertyType() != null) {
			objType = propertyClassInfo.getPropertyType();
		}
		
		BeanDataNode res = null;

		if (obj == null) {
			// A null bean is represented by a NullObject that links back to its node. It is not
			// put in the node cache. Its type comes from the NullObject, which may differ from the
			// declared type.
			NullObject nullObj = getNullObject(objType);
			res = new BeanDataNode(nullObj,	objType);
			nullObj.setDataNode(res);
			objType = nullObj.getObjectType();
		} else {
			res = new BeanDataNode(obj,	objType);
			// Only non-null objects are cached, and the cache entry is made before any property
			// nodes exist.
			putInNodesCache(obj, res);
		}

		Class objClass = JomUtils.toClass(objType);
		
		pushClassMetadata(objClass);		
		
		List<Property> propertyNodes = new ArrayList<Property>();
		
		BeanClassMetadata m = beanClassMetadataStack.peek();
		
		setConfiguration(res, m);
		
		PropertyDescriptor[] propertyDescriptors = PropertyUtils.getPropertyDescriptors(objClass);
		
		for (final PropertyDescriptor pd : propertyDescriptors) {
		    // Fetched before isSkipped because that method reads and updates this property's
		    // metadata.
		    BeanPropertyMetadata p = m.property(pd.getName());		    
		
			if (isReadable(pd) && !(InternalSnapshotBeanUtils.isInternal(pd)) && !isSkipped(obj, objType, pd, p)) {							
				final String propertyName = pd.getName();
				
				Type genericPropertyType = JomUtils.getGenericPropertyType(objType, pd);
				
				// For a property declared as Object, the runtime class of the current value is
				// used when it can be read. Example: an Object property holding "abc" gets type
				// String. A null value or a read failure keeps Object.
				if (Object.class.equals(genericPropertyType)) {
					if (obj != null) {
						try {
							Object propValue = PropertyUtils.getProperty(obj, pd.getName());
							if (propValue != null) {
								genericPropertyType = propValue.getClass();
							}
						} catch (Exception ignored) {
							//nothing to do
						}

					}
				}
				
				// Captures owner type, descriptor and refined type now, because the child node may
				// be built long after this method has returned.
				final PropertyInfoResolver pdc = new PropertyInfoResolver(objType, pd, genericPropertyType);
				final Object finalObj = obj;				
				final BeanClassMetadata finalm = m;
				Property prop = new Property(propertyName,
						genericPropertyType,
						new IDataNodeLazyCreator() {
					@Override
					public DataNode create() {

						Object propertyValue = finalObj ==null ? null : InternalSnapshotBeanUtils.getPropertyValue(finalObj, propertyName);

						beanClassMetadataStack.push(finalm);
						DataNode res = createNode(pdc, propertyValue);  
						finalm.property(propertyName).markInitializationFinished();
						beanClassMetadataStack.pop();
						
						return res;
					}
				}, res);
				propertyNodes.add(prop);
				
				// Each trySet* call below copies one kind of annotation into the property metadata
				// on first use. It then sets on the Property the cumulative value for the
				// property's type, not the raw annotation value.
				trySetMapping(prop, objClass, p);

				trySetConverter(prop, objClass, p);

				trySetSkipPropertyChanges(prop, objClass, p);
			
				trySetSkipContainerEntryChanges(prop, objClass, p);
						

				trySetSkipPropertyChangesOnDest(prop, objClass, p);

				trySetSkipContainerEntryChangesOnDest(prop, objClass, p);
			

				// No annotation is read for the adviser or for external listeners; only values
				// already present in the cumulative metadata reach the Property.
				trySetContainerEntryChangeTypeAdviser(prop, p);
			

				setExternalListeners(prop, p);			
			}
		}		
		
		// Computed from the full descriptor array, including skipped properties, so an @Identifier
		// on a skipped property is still recorded.
		PropertyDescriptor identifier = getIdentifierProperty(objClass, propertyDescriptors, m);		
		
		// A null bean gets no identifier value even when the class declares an identifier
		// property.
		res.setIdentifier(obj == null? null : getIdentifierObject(obj, identifier, m));	
		// The property list is frozen here. processListeners can still attach listeners to the
		// Property objects inside it.
		res.setContent(Collections.unmodifiableList(propertyNodes));
		
		processListeners(objClass, obj, m, res);
		
		// Must come after processListeners and the identifier scan, since both only read
		// annotations while the class metadata is unfinished.
		m.markInitializationFinished();
		beanClassMetadataStack.pop();
		
		return res;
	}
	
	private void setConfiguration(BeanDataNode beanDataNode,
			BeanClassMetadata m) {
		
		// The class's own annotation is read while m is unfinished, as the trySet* methods do, so
		// that a configuration found through a superclass can't hide it; only a named
		// configuration is stored on m, the root one is the fallback.
		if (!m.isInitializationFinished()) {
			ConfigurationUsed configUsed = 
				(ConfigurationUsed) m.getBeanClass().getAnnotation(ConfigurationUsed.class);
			
			if (configUsed != null) {
				Configuration used = context.findConfiguration(configUsed.value());
				
				// A @ConfigurationUsed id that the context does not know fails snapshot creation
				// instead of silently using the default.
				if (used == null) {
					throw new SnapshotCreationException(
							String.format("Configuration with id %s not found!",
							configUsed.value()));
				}
				
				m.setConfiguration(used);
			}
		}
		
		// Read back through m.getParent(), so the result is whatever the parent metadata exposes,
		// not necessarily the value just set on m.
		Configuration configuration = m.getParent().getConfiguration();
		
		if (configuration == null) {
			configuration = context.findConfiguration(null);
		}
				
		beanDataNode.setConfiguration(configuration);
	}


	private void processListeners(Class objClass, Object obj, BeanClassMetadata m, BeanDataNode beanDataNode) {
		List<Method> methods = null;

	    if (!m.isInitializationFinished()) {
            methods = InternalSnapshotBeanUtils.getAllMethods(objClass);
            for (Method method : methods) {
                OnPropertyChange onPropertyChange = method.getAnnotation(OnPropertyChange.class);
                if (onPropertyChange != null) {
                    // A listener method must take exactly one PropertyChangeEvent; anything else
                    // aborts the snapshot.
                    validatePropertyListenerMethodSignature(objClass, method);
                    BeanMethodMetadata methodMetadata = m.method(method);
                    methodMetadata.setPropertyListenerMetadata(new BeanPropertyListenerMetadata(onPropertyChange.destProperty(),
                            Arrays.asList(onPropertyChange.calledWhen()), Arrays.asList(onPropertyChange.listenChanges())));                            
                }
            }
        }		
	    
	    // Runs for every bean, finished or not. Each listener registration from the metadata is
	    // resolved against this node's properties and bound to this bean instance, which is null
	    // for a null bean.
	    for(BeanPropertyListenerMetadata propertyListenerInfo : m.getParent().getPropertyListeners()) {                        
	        try {
	            List<Property> properties = beanDataNode.getProperties(propertyListenerInfo.getListenedPropertyPath());
	            for(Property p : properties) {
	                List<InternalListenerMetadata> pListeners = p.getInternalListeners();
	                // The listener list is created lazily with room for one entry, since most
	                // properties have none.
	                if(pListeners == null) {
	                    pListeners = new ArrayList<InternalListenerMetadata>(1);
	                    p.setInternalListeners(pListeners);
	                }
	                pListeners.add(new InternalListenerMetadata(obj,
	                        propertyListenerInfo.getListenerMethod(),
	                        propertyListenerInfo.getPropertyEventTypes(),
	                        propertyListenerInfo.getChangeTypes()));
	            }
	        } catch(PropertyNotFoundException ex) {
	            // A listener that names a property path this bean does not expose fails the whole
	            // snapshot.
	            throw new SnapshotCreationException("Unable to register listener for property path " + propertyListenerInfo.getListenedPropertyPath(), ex);
	        }
	        
	    }
	    
		if (!m.isInitializationFinished()) {			
	        if (methods == null) {
	            methods = InternalSnapshotBeanUtils.getAllMethods(objClass);
	        }
			for (Method method : methods) {			
				OnBeanMappingStarted onBeanMappingStarted = method.getAnnotation(OnBeanMappingStarted.class);
				if (onBeanMappingStarted != null) {
					validateBeanListenerMethodSignature(objClass, method);
					// An override of the same method is not a second one.
					if (beanDataNode.getBeforeMapListener() != null
							&& !beanDataNode.getBeforeMapListener().getName().equals(method.getName())) {
						throw new SnapshotCreationException(String.format("Bean of class %s has more then one method" +
								"with annotation %s (second method is %s). Should be only one such method." ,						
								objClass.getSimpleName(),
								OnBeanMappingStarted.class.getSimpleName(),
								method.getName()));
					}
					m.method(method).setBeforeMapListener(true);
					// Set on the node only so the check above can spot a second, differently named
					// annotated method in the same scan.
					beanDataNode.setBeforeMapListener(method);
				}				
			}
		}
		// The node's final before-map listener comes from the metadata, replacing what the scan
		// set. For a finished class this is the only source.
		beanDataNode.setBeforeMapListener(m.getParent().getBeforeMapListener());
		
		if (!m.isInitializationFinished()) {
		    if (methods == null) {
	            methods = InternalSnapshotBeanUtils.getAllMethods(objClass);
	        }
			for (Method method : methods) {					
				OnBeanMappingFinished onBeanMappingFinished = method.getAnnotation(OnBeanMappingFinished.class);
				if (onBeanMappingFinished != null) {
					validateBeanListenerMethodSignature(objClass, method);
					// An override of the same method is not a second one.
					if (beanDataNode.getAfterMapListener() != null
							&& !beanDataNode.getAfterMapListener().getName().equals(method.getName())) {
						throw new SnapshotCreationException(String.format("Bean of class %s has more then one method" +
								"with annotation %s (second method is %s). Should be only one such method." , 
								objClass.getSimpleName(),
								OnBeanMappingFinished.class.getSimpleName(),
								method.getName()));
					}
					m.method(method).setAfterMapListener(true);
					beanDataNode.setAfterMapListener(method);
				}
			}
		}
	    // As with the before-map listener, the metadata value replaces what the scan put on the
	    // node.
	    beanDataNode.setAfterMapListener(m.getParent().getAfterMapListener());
    }
		

	private void validatePropertyListenerMethodSignature(Class objClass, Method method) {
		Class[] parameterTypes = method.getParameterTypes();
		// Requires exactly one parameter of exactly PropertyChangeEvent; a supertype such as
		// Object is rejected.
		if (!(parameterTypes.length == 1 && parameterTypes[0].equals(PropertyChangeEvent.class))) {					
			throw new SnapshotCreationException(String.format("Property listener method %s of class %s should take 1 " +
					"argument of type %s",
					method.getName(), objClass.getSimpleName(), PropertyChangeEvent.class.getName()));
		}
	}
	
	/**
	 * Before- and after-mapping listeners are called with no arguments, so any parameter is
	 * rejected.
	 */
	private void validateBeanListenerMethodSignature(Class objClass, Method method) {
		Class[] parameterTypes = method.getParameterTypes();
		if (parameterTypes.length !=0) {
			throw new SnapshotCreationException(String.format("Bean listener method %s of class %s should not have arguments.",
					method.getName(), objClass.getSimpleName()));
		}		
	}

	private PropertyDescriptor getIdentifierProperty(Class objClass,
			PropertyDescriptor[] properties,
			BeanClassMetadata m) {
		if (!m.isInitializationFinished()) {
			for (PropertyDescriptor pd : properties) {
				if (!InternalSnapshotBeanUtils.isInternal(pd)) {
					boolean isIdentifier = InternalSnapshotBeanUtils.findAnnotation(Identifier.class, objClass, pd) != null;
					if (isIdentifier) {
						m.property(pd.getName()).setIdentifier(true);
					}
				}
			}
		}
		
		return m.getParent().getIdentifierProperty();
	}

	/**
	 * Returns null when the class has no identifier property. Otherwise it returns the current
	 * value of that property on obj.
	 */
	private Object getIdentifierObject(Object obj,
			PropertyDescriptor identifier, BeanClassMetadata m) {
		Object key = null;
		if (identifier != null) {
			key = InternalSnapshotBeanUtils.getPropertyValue(obj, identifier.getName());
		}
		return key;
	}

	private void trySetMapping(Property property, Class objClass, BeanPropertyMetadata p) {		
		PropertyDescriptor pd = p.getPropertyDescriptor();
		
		if (!p.isInitializationFinished()) {
			Mapping map = InternalSnapshotBeanUtils.findAnnotation(Mapping.class, objClass, pd);		
			if (map != null) {
				p.setMapping(new MappingMetadata(Arrays.asList(map.value())));
			}
	
			MapFromMany mapFromMany = 
					InternalSnapshotBeanUtils.findAnnotation(MapFromMany.class, objClass, pd);		
			if (mapFromMany != null) {
				// Both annotations on one property is a configuration error rather than one
				// silently winning.
				if (map != null) {
					throw new SnapshotCreationException(String.format("Both %s and %s annotations was found " +
							"on property %s of class %s", Mapping.class.getSimpleName(),
							MapFromMany.class.getSimpleName(),
							pd.getName(),
							objClass));
				}
				
				p.setMapping(new MappingMetadata(Arrays.asList(mapFromMany.srcProperties())));
			}
		}
				
		MappingMetadata mapping = p.cumulative(property.getPropertyType()).getMapping();
		
		property.setMapping(mapping);
	}
	
	/**
	 * The converter metadata holds the annotation's value. The Property receives the cumulative
	 * converter for its type, which may be null when no converter applies.
	 */
	private void trySetConverter(Property property, Class objClass, BeanPropertyMetadata p) {
		if (!p.isInitializationFinished()) {
			Converter c = InternalSnapshotBeanUtils.findAnnotation(Converter.class, objClass, 
					p.getPropertyDescriptor());		
			if (c != null) {
				p.setConverter(new ConverterMetadata(c.value()));
			}
		}
		
		property.setConverter(p.cumulative(property.getPropertyType()).getConverter());		
	}


	
	/**
	 * The listed change kinds are stored as a list, so an empty annotation array gives an empty
	 * list rather than no setting.
	 */
	private void trySetSkipPropertyChanges(Property property, Class objClass, BeanPropertyMetadata p) {
		if (!p.isInitializationFinished()) {
			SkipPropertyChanges c = InternalSnapshotBeanUtils.findAnnotation(SkipPropertyChanges.class, objClass,
				p.getPropertyDescriptor());		
			if (c != null) {
				p.setSkippedPropertyChanges(Arrays.asList(c.value()));
			}
		}
		
		property.setSkippedPropertyChanges(p.cumulative(property.getPropertyType()).getSkippedPropertyChanges());
	}

	/**
	 * Same pattern as trySetSkipPropertyChanges, but the listed change kinds apply to entries of a
	 * container property.
	 */
	private void trySetSkipContainerEntryChanges(Property property,	Class objClass, BeanPropertyMetadata p) {
		if (!p.isInitializationFinished()) {
			SkipContainerEntryChanges c = 
					InternalSnapshotBeanUtils.findAnnotation(SkipContainerEntryChanges.class, objClass,
							p.getPropertyDescriptor());		
			if (c != null) {
				p.setSkippedContainerEntryChanges(Arrays.asList(c.value()));
			}
		}
		
		property.setSkippedContainerEntryChanges(
				p.cumulative(property.getPropertyType()).getSkippedContainerEntryChanges());
	}

	/**
	 * Same pattern, for the destination side of property changes.
	 */
	private void trySetSkipPropertyChangesOnDest(Property property,	Class objClass, BeanPropertyMetadata p) {
		if (!p.isInitializationFinished()) {
			SkipPropertyChangesOnDest c = InternalSnapshotBeanUtils.findAnnotation(SkipPropertyChangesOnDest.class, objClass,
					p.getPropertyDescriptor());		
			if (c != null) {
				p.setSkippedPropertyChangesOnDest(Arrays.asList(c.value()));
			}
		}
		
		property.setSkippedPropertyChangesOnDest(
				p.cumulative(property.getPropertyType()).getSkippedPropertyChangesOnDest());		
	}

	/**
	 * Same pattern, for container entry changes on the destination side.
	 */
	private void trySetSkipContainerEntryChangesOnDest(Property property, Class objClass, BeanPropertyMetadata p) {
		if (!p.isInitializationFinished()) {
			SkipContainerEntryChangesOnDest c = InternalSnapshotBeanUtils.findAnnotation(SkipContainerEntryChangesOnDest.class, objClass,
					p.getPropertyDescriptor());		
			
			if (c != null) {
				p.setSkippedContainerEntryChangesOnDest(Arrays.asList(c.value()));
			}
		}
		
		property.setSkippedContainerEntryChangesOnDest(
				p.cumulative(property.getPropertyType()).getSkippedContainerEntryChangesOnDest());
	}
	
	
	private void trySetContainerEntryChangeTypeAdviser(Property property, BeanPropertyMetadata p) {		
		property.setContainerEntryChangeTypeAdviser(
			p.cumulative(property.getPropertyType()).getContainerEntryChangeTypeAdviser());
	}

	private void setExternalListeners(Property property, BeanPropertyMetadata p) {
		property.setExternalListeners(p.cumulative(property.getPropertyType()).getExternalListeners());
	}

	/**
	 * Only a resolver with a property descriptor, one built for a bean property, gets an entry
	 * class from annotations or generics. Otherwise the entry class stays unset, and
	 * createCollectionNode falls back to the root hint or the element classes.
	 */
	@Override
	protected CollectionPropertyClassInfo createCollectionPropertyClassInfo(
			PropertyInfoResolver pir) {
		CollectionPropertyClassInfo res = new CollectionPropertyClassInfo(pir.getPropertyType());
		if (pir.getPropertyDescriptor() != null) {		
			res.setCollectionEntryClass(findCollectionEntryClass(pir.getOwnerObjectType(), pir.getPropertyDescriptor()));
		}
		
		return res;
	}
	
	@Override
	protected MapPropertyClassInfo createMapPropertyClassInfo(
			PropertyInfoResolver pir) {
		// Key and value classes are filled only when the resolver has a property descriptor; index
		// 0 of the lookup result is the key class and index 1 the value class.
		MapPropertyClassInfo res = new MapPropertyClassInfo(pir.getPropertyType());
		if (pir.getPropertyDescriptor() != null) {
			Class[] keyValueClasses = findMapKeyValueClasses(pir.getOwnerObjectType(), pir.getPropertyDescriptor());
			res.setKeyClass(keyValueClasses[0]);
			res.setValueClass(keyValueClasses[1]);
		}
		
		return res;
	}


	private Class findCollectionEntryClass(Type objType, PropertyDescriptor pd) {
		// Relies on the owning bean's metadata being on top of the stack, which the lazy property
		// creator ensures.
		BeanClassMetadata m = beanClassMetadataStack.peek();
		BeanPropertyMetadata p = m.property(pd.getName());
		if (!p.isInitializationFinished()) {
			CollectionEntryClass c = InternalSnapshotBeanUtils.findAnnotation(CollectionEntryClass.class, JomUtils.toClass(objType), pd);
			if (c != null) {
				p.setCollectionEntryClass(c.value());
			}
		}
		
		Class collectionEntryClass =
				p.cumulative(JomUtils.getGenericPropertyType(objType, pd)).getCollectionEntryClass();
		
		Type genericReturnType = pd.getReadMethod().getGenericReturnType();
		if (genericReturnType instanceof ParameterizedType) {
			// Only the first type argument is taken, which matches collection types with a single
			// parameter.
			Class genericCollectionParamClass = JomUtils.toClass(((ParameterizedType)genericReturnType).getActualTypeArguments()[0]);
			if (collectionEntryClass != null) {
				if (!collectionEntryClass.isAssignableFrom(genericCollectionParamClass)) {
					throw new SnapshotCreationException(String.format("For property %s class %s" +
							" specified in annotation %s should be same or superclass " +
							"of collection generic type argument %s.",
							pd.getName(), collectionEntryClass.getName(),
							"@" + CollectionEntryClass.class.getSimpleName(),
							genericCollectionParamClass.getName()));
						
				}
			}
			else {
				collectionEntryClass = genericCollectionParamClass;
			}			
		}
		else if (pd.getReadMethod().getReturnType().isArray()) {
			Class arrayElementClass = pd.getReadMethod().getReturnType().getComponentType();
			if (collectionEntryClass != null) {
				if (!collectionEntryClass.isAssignableFrom(arrayElementClass)) {
					throw new SnapshotCreationException(String.format("For property %s class %s" +
							" specified in annotation %s should be same or superclass " +
							"of array elements type argument %s.",
							pd.getName(), collectionEntryClass.getName(),
							"@" + CollectionEntryClass.class.getSimpleName(),							
							arrayElementClass.getName()));
						
				}
			}
			else {
				collectionEntryClass = arrayElementClass;
			}
		}
		
		return collectionEntryClass;
	}
	
	/**
	 * Resolves the key and value classes of a map property in the same way as collection entries.
	 * The annotated classes must be the same as, or superclasses of, the generic arguments. Unless
	 * both classes are known from metadata, both are taken from the generic arguments. A raw Map
	 * returns the metadata values as they are, possibly null.
	 */
	private Class[] findMapKeyValueClasses(Type objType, PropertyDescriptor pd) {
		BeanClassMetadata m = beanClassMetadataStack.peek();
		BeanPropertyMetadata p = m.property(pd.getName());
		if (!p.isInitializationFinished()) {
			MapKeyValueClasses c = InternalSnapshotBeanUtils.findAnnotation(MapKeyValueClasses.class, JomUtils.toClass(objType), pd);
			if (c != null) {
				p.setMapKeyClass(c.keyClass());
				p.setMapValueClass(c.valueClass());
			}
		}
		
		IBeanPropertyMetadataRead cp = 
				p.cumulative(JomUtils.getGenericPropertyType(objType, pd));
				
		Class keyClass = cp.getMapKeyClass();
		Class valueClass = cp.getMapValueClass(); 
		
		Type genericReturnType = pd.getReadMethod().getGenericReturnType();
		if (genericReturnType instanceof ParameterizedType) {
			Class genericKeyClass = JomUtils.toClass(((ParameterizedType)genericReturnType).getActualTypeArguments()[0]);
			Class genericValueClass = JomUtils.toClass(((ParameterizedType)genericReturnType).getActualTypeArguments()[1]);
			if (keyClass != null && valueClass != null) {
				if (!keyClass.isAssignableFrom(genericKeyClass)) {
					throw new SnapshotCreationException(String.format("For property %s key class %s" +
							" specified in annotation %s should be same or superclass " +
							"of map key generic type argument %s.",
							pd.getName(), keyClass.getName(),
							"@" + MapKeyValueClasses.class.getSimpleName(),
							genericKeyClass.getName()));					
				}
				
				if (!valueClass.isAssignableFrom(genericValueClass)) {
					throw new SnapshotCreationException(String.format("For property %s value class %s" +
							" specified in annotation %s should be same or superclass " +
							"of map value generic type argument %s.",
							pd.getName(), valueClass.getName(),
							"@" + MapKeyValueClasses.class.getSimpleName(),
							genericValueClass.getName()));					
				}				
			}
			else {
				keyClass = genericKeyClass;
				valueClass = genericValueClass;
			}			
		}		
		
		return new Class[] {keyClass, valueClass};
	}

    /**
     * Leaf node for a value that is neither bean, collection nor map. A non-null value is stored
     * as both object and value and is cached. A null value gets a NullObject-backed node whose
     * value is null, and it is not cached.
     */
    @Override
    protected DataNode createValueNode(PropertyClassInfo propertyClass, Object obj) {
        Type objType = propertyClass.getPropertyType();
        DataNode res;

        if(obj == null) {
            NullObject nullObj = getNullObject(objType);
            res = new DataNode(nullObj, null, objType);
            nullObj.setDataNode(res);
        } else {
            res = new DataNode(obj, obj, objType);
            putInNodesCache(obj, res);
        }
        
        return res;
    }



    @Override
    protected CollectionDataNode createCollectionNode(CollectionPropertyClassInfo propertyClassInfo, Object obj) {
        Type propertyType = propertyClassInfo.getPropertyType();
        // A missing declared type falls back to the runtime class; this is only possible for a
        // non-null object.
        if(propertyType == null && obj != null) {
            propertyType = obj.getClass();
        }
        
        Class propertyClass = JomUtils.toClass(propertyType);
        Class collectionEntryClass = propertyClassInfo.getCollectionEntryClass();
        if (collectionEntryClass == null && obj == root && hints != null) {
            collectionEntryClass = (Class)hints.get("ROOT_COLLECTION_ENTRY_CLASS");
        }
        
        List<Object> objList = new ArrayList<Object>();
        
        // Arrays and collections are copied into one list so the rest of the method treats them
        // alike. Any other type is rejected, but only when the object is non-null.
        if (obj != null) {
            if (propertyClass.isArray()) {
                JomUtils.addArrayToList(objList, obj);
            }
            else if (Collection.class.isAssignableFrom(propertyClass)) {
                objList.addAll((Collection<?>)obj);
            }
            else {
                throw new IllegalArgumentException("Type of collection " + propertyType + " is not supported!");
            }
        }
        
        if (collectionEntryClass == null) {
            List<Class> classesOfNotNullChildren = new ArrayList<Class>();
            for (Object child : objList) {
                if (child != null) {
                    classesOfNotNullChildren.add(child.getClass());
                }
            }
            collectionEntryClass = JomUtils.findCommonSuperclass(classesOfNotNullChildren);
        }
        
        if (collectionEntryClass == null && propertyClass.isArray()) {
            collectionEntryClass = propertyClass.getComponentType();
        }
        
        if (collectionEntryClass == null) {
            collectionEntryClass = Object.class;
        }
        
        // Every collection node, even a null or empty one, gets a prototype built from a null
        // entry of the resolved entry class.
        DataNode childPrototype = createNode(new PropertyInfoResolver(collectionEntryClass), null);
        
        if (obj == null) {        
            NullObject nullObj = getNullObject(propertyType);
            
            CollectionDataNode res = new CollectionDataNode(nullObj, propertyType, childPrototype);
            res.setCollectionEntryClass(collectionEntryClass);
            nullObj.setDataNode(res);
            return res;
        }
        else {
            CollectionDataNode res = new CollectionDataNode(obj, propertyType, childPrototype);
            // Cached before its entries are built.
            putInNodesCache(obj, res);
            List<DataNode> resChildren = new ArrayList<DataNode>();
            
            res.setCollectionEntryClass(collectionEntryClass);
            
            for (Object child : objList) {
                // Each entry is built with the resolved entry class as its declared type, so bean
                // entries take their metadata from that class instead of each entry's runtime
                // class.
                DataNode node = createNode(
                        new PropertyInfoResolver(res.getCollectionEntryClass()),
                        child);
                resChildren.add(node);
            }
            
            res.setContent(resChildren);
            
            return res;
        }
    }

    @Override
    protected MapDataNode createMapNode(MapPropertyClassInfo propertyClassInfo, Object obj) {
       Class propertyClass = JomUtils.toClass(propertyClassInfo.getPropertyType());
        if(propertyClass == null && obj != null) {
            propertyClass = obj.getClass();
        }
 
        Class keyClass = propertyClassInfo.getKeyClass();
        if (keyClass == null && obj == root && hints != null) {
            keyClass = (Class)hints.get("ROOT_MAP_KEY_CLASS");
        }

        Map<Object, Object> objMap = (Map<Object, Object>) obj;
               
        // Only a non-null map can be scanned. A null map with no metadata or hint ends with Object
        // for both classes.
        if (keyClass == null && obj != null) {
            List<Class> keysClasses = new ArrayList<Class>();
            for (Map.Entry<Object, Object> entry : objMap.entrySet()) {
                if (entry.getKey() != null) {
                    keysClasses.add(entry.getKey().getClass());
                }
            }
            keyClass = JomUtils.findCommonSuperclass(keysClasses);
        }
        
        if(keyClass == null) {
            keyClass = Object.class;
        }
        
        
        Class valueClass = propertyClassInfo.getValueClass();
        if (valueClass == null && obj == root && hints != null) {
            valueClass = (Class)hints.get("ROOT_MAP_VALUE_CLASS");
        }
        
        if (valueClass == null && obj != null) {
            List<Class> valueClasses = new ArrayList<Class>();
            for (Map.Entry<Object, Object> entry : objMap.entrySet()) {
                if (entry.getValue() != null) {
                    valueClasses.add(entry.getValue().getClass());
                }
            }
            valueClass = JomUtils.findCommonSuperclass(valueClasses);
        }       
        
        if(valueClass == null) {
            valueClass = Object.class;
        }

        
        Type objType = propertyClassInfo.getPropertyType();
        
        if (obj == null) {             
            // A null map gets a NullObject-backed node with the resolved key and value classes but
            // no content, and it is not put in the cache.
            NullObject nullObj = getNullObject(propertyClassInfo.getPropertyType());
            MapDataNode res = new MapDataNode(nullObj, objType);
            
            res.setKeyClass(keyClass);
            res.setValueClass(valueClass);

            nullObj.setDataNode(res);
            
            return res;
        }
        else {
            MapDataNode res = new MapDataNode(obj, objType);        
            putInNodesCache(obj, res);    
            
            List<Pair<DataNode, DataNode>> resContent = new ArrayList<Pair<DataNode, DataNode>>();
            
            if (!Map.class.isAssignableFrom(propertyClass)) {
                throw new IllegalArgumentException("Type of map " + propertyClass + " is not supported!");
            }
            
            res.setKeyClass(keyClass);
            res.setValueClass(valueClass);
            // Each entry becomes a pair of nodes built with the resolved key and value classes as
            // declared types, in the map's iteration order.
            for (Map.Entry<Object, Object> entry : objMap.entrySet()) {
               
                DataNode key = createNode(
                        new PropertyInfoResolver(res.getKeyClass()),
                        entry.getKey());
                DataNode value  = createNode( 
                        new PropertyInfoResolver(res.getValueClass()),
                        entry.getValue());                        
                
                resContent.add(Pair.of(key, value) );                
            }            
           
            res.setContent(resContent);
            
            return res;
        }
    }
}
