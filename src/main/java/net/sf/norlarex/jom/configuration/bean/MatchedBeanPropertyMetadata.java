/*
 * Describes settings meant for every bean property that passes a set of conditions. The conditions
 * are built fluently: matchedTo, all, ofNames and the class-based builders each append one
 * predicate and return this, so calls chain. isMatched later tests a concrete property against the
 * predicates as a logical AND. The priority is only stored and returned here.
 */
package net.sf.norlarex.jom.configuration.bean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.sf.norlarex.jom.JomUtils;

/**
 * This class collects together settings that should be applied to a set of properties
 * matched to some condition.
 */
public class MatchedBeanPropertyMetadata extends AbstractBeanPropertyMetadata implements IBatchBeanPropertiesMetadata {

	/**
	 * Stays 0 unless withPriority is called; the copy constructor carries it over.
	 */
	private int priority = 0;
	
	/**
	 * Ordered conditions that must all hold; while empty no property matches (see isMatched), so
	 * all() is needed to target every property.
	 */
	private List<IPropertyMatchPredicate> predicates = new ArrayList<>();

	public MatchedBeanPropertyMetadata() {

	}
	
	MatchedBeanPropertyMetadata(
			BeanClassMetadata parent,
			MatchedBeanPropertyMetadata other) {
		super(parent, other);
		priority = other.priority;
		// A new list, so predicates added to the copy later do not appear in the original, though
		// the predicate objects themselves are shared.
		predicates = new ArrayList<>(other.predicates);
	}
	
	protected void initPermGenSpaceDataInternal() {
	}
	
	protected void cleanPermGenSpaceDataInternal() {
	}

	@Override
	public String getPropertyName() {
		return null;
	}
	
	@Override
	public boolean isIdentifier() {
		return JomUtils.isTrue(getIdentifier());
	}
	
	public MatchedBeanPropertyMetadata matchedTo(
			IPropertyMatchPredicate predicate) {
		predicates.add(predicate);
		return this;
	}

	public MatchedBeanPropertyMetadata withPriority(int priority) {
		this.priority = priority;
		return this;
	}
	
	public MatchedBeanPropertyMetadata all() {
		predicates.add(new IPropertyMatchPredicate() {
			
			@Override
			public boolean isMatched(String propertyName,
					Type propertyType) {
				return true;
			}
		});
		return this;
	}

	public MatchedBeanPropertyMetadata ofNames(final String... names) {
		predicates.add(new IPropertyMatchPredicate() {
			
			@Override
			public boolean isMatched(String propertyName,
					Type propertyType) {
				boolean res = false;
				for (String name : names) {
					if (JomUtils.equals(propertyName, name)) {
						res = true;
						break;
					}
				}
				return res;
			}
		});
		return this;
	}
	
	public MatchedBeanPropertyMetadata ofClasses(final Class... classes) {
		predicates.add(new IPropertyMatchPredicate() {
			
			@Override
			public boolean isMatched(String propertyName,
					Type propertyType) {
				Class propertyClass = JomUtils.toClass(propertyType);
				boolean res = false;
				for (Class clazz : classes) {
					// Exact class equality: an Integer property fails ofClasses(Number.class) but
					// passes ofClassesOrSubclassesFor(Number.class), since
					// Number.class.isAssignableFrom(Integer.class) is true.
					if (propertyClass.equals(clazz)) {
						res = true;
						break;
					}
				}
				return res;
			}
		});
		return this;
	}

	public MatchedBeanPropertyMetadata ofClassesOrSubclassesFor(final Class... classes) {
		predicates.add(new IPropertyMatchPredicate() {
	
			@Override
			public boolean isMatched(String propertyName, Type propertyType) {
				Class propertyClass = JomUtils.toClass(propertyType);
				boolean res = false;
				for (Class clazz : classes) {
					if (clazz.isAssignableFrom(propertyClass)) {
						res = true;
						break;
					}
				}
				return res;
			}
		});
		return this;
	}

	public MatchedBeanPropertyMetadata notOfClasses(final Class... classes) {
		predicates.add(new IPropertyMatchPredicate() {
	
			@Override
			public boolean isMatched(String propertyName, Type propertyType) {
				Class propertyClass = JomUtils.toClass(propertyType);
				// Starts true, so with no classes given every property passes; only an exact class
				// match fails, e.g. notOfClasses(String.class) keeps every property whose type is
				// not exactly String.
				boolean res = true;
				for (Class clazz : classes) {
					if (propertyClass.equals(clazz)) {
						res = false;
						break;
					}
				}
				return res;
			}
		});
		return this;
	}

	public MatchedBeanPropertyMetadata notOfClassesOrSubclassesFor(final Class... classes) {
		predicates.add(new IPropertyMatchPredicate() {
	
			@Override
			public boolean isMatched(String propertyName, Type propertyType) {
				Class propertyClass = JomUtils.toClass(propertyType);
				boolean res = true;
				for (Class clazz : classes) {
					if (clazz.isAssignableFrom(propertyClass)) {
						res = false;
						break;
					}
				}
				return res;
			}
		});
		return this;
	}
	
	public boolean isMatched(BeanPropertyMetadata beanPropertyMetadata) {
		// No predicates means no match; otherwise the first failing predicate ends the check, e.g.
		// ofNames("id").ofClasses(Long.class) matches a property id of type Long but not one of
		// type Integer.
		if (predicates.isEmpty()) {
			return false;
		}
		for (IPropertyMatchPredicate p : predicates) {
			if (!p.isMatched(beanPropertyMetadata.getPropertyName(), beanPropertyMetadata.getPropertyType())) {
				return false;
			}
		}
		return true;
	}

	public int getPriority() {
		return priority;
	}
}
