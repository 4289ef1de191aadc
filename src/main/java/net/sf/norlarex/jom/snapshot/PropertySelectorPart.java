/*
 * Holds one step of a property selector: a property name and its argument values, with the
 * argument list starting empty rather than null.
 */
package net.sf.norlarex.jom.snapshot;

import java.util.ArrayList;
import java.util.List;

class PropertySelectorPart {
    
    private String propertyName;
    
    private List<Object> arguments = new ArrayList<Object>();
    
    String getPropertyName() {
        return propertyName;
    }

    void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    List<Object> getArguments() {
        return arguments;
    }

    void setArguments(List<Object> arguments) {
        this.arguments = arguments;
    }
}
