package net.sf.norlarex.jom.snapshot.creation;

import java.lang.reflect.Type;

/**
 * Declared type of a collection or array with the class of its entries, when known.
 */
public class CollectionPropertyClassInfo extends PropertyClassInfo {

    private Class collectionEntryClass;

    public CollectionPropertyClassInfo(Type propertyType) {
        super(propertyType);
    }

    public Class getCollectionEntryClass() {
        return collectionEntryClass;
    }

    public void setCollectionEntryClass(Class collectionEntryClass) {
        this.collectionEntryClass = collectionEntryClass;
    }
}
