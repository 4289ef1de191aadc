/*
 * Merges several BeanMethodMetadata entries that share one method name into a single view. Each
 * query walks the stored list in order. A flag is true if any entry sets it, and the listener
 * metadata comes from the first entry that has one. The list is stored as given, not copied, so
 * later changes to it show up in results.
 */
package net.sf.norlarex.jom.configuration.bean;

import java.util.List;

/**
 * Container for metadata of method contained in the target bean
 */
class CumulativeBeanMethodMetadata implements IBeanMethodMetadata {
	private String methodName;
	private List<BeanMethodMetadata> methods;

	public CumulativeBeanMethodMetadata(String methodName, List<BeanMethodMetadata> methods) {
		this.methodName = methodName;
		this.methods = methods;
	}

	@Override
	public String getMethodName() {
		return methodName;
	}

    @Override
    public BeanPropertyListenerMetadata getPropertyListenerMetadata() {
        // List order decides the winner: with entries returning null, L1, L2 the result is L1, and
        // an empty list gives null.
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
        // Logical OR over the entries that stops at the first true; an empty list yields false.
        boolean res = false;
        for (BeanMethodMetadata m : methods) {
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
