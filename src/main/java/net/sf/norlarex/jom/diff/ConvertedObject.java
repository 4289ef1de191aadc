package net.sf.norlarex.jom.diff;

/**
 * A source value converted for the destination; the converted value may be null.
 */
public class ConvertedObject {

    private final Object object;

    public ConvertedObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
