/*
 * Merges one method's metadata from several sources, in the lookup order chosen by the caller;
 * with an empty list every getter returns null or false.
 */
package net.sf.norlarex.jom.configuration.bean;

import java.util.List;

class MultiSourceBeanMethodMetadata implements IBeanMethodMetadata {

	private String methodName;

	private List<BeanMethodMetadata> methods;

	public MultiSourceBeanMethodMetadata(String methodName, List<BeanMethodMetadata> methods) {
		this.methodName = methodName;
		this.methods = methods;
	}

	@Override
	public String getMethodName() {
		return methodName;
	}

	@Override
	public BeanPropertyListenerMetadata getPropertyListenerMetadata() {
		BeanPropertyListenerMetadata res = null;
		for (BeanMethodMetadata m : methods) {
			if (m.getPropertyListenerMetadata() != null) {
				res = m.getPropertyListenerMetadata();
				break;
			}
		}
		return res;
	}

	
	@Override
	public boolean isBeforeMapListener() {
		boolean res = false;
		for (BeanMethodMetadata m : methods) {
			// Unlike the listener metadata, which comes from the first source that sets one, this
			// flag is true when any source marks the method.
			if (m.isBeforeMapListener()) {
				res = true;
				break;
			}
		}
		return res;
	}

	@Override
	public boolean isAfterMapListener() {
		boolean res = false;
		for (BeanMethodMetadata m : methods) {
			if (m.isAfterMapListener()) {
				res = true;
				break;
			}
		}
		return res;
	}

}
