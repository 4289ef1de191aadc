package net.sf.norlarex.jom.configuration.bean;

/**
 * Basic class to use with metadata classes which may be initialized after they are passed to MergingContext.
 * This class guarantees that some data will be initialized at moment of their first access. E.g. methods should
 * be lookup in bean class.
 */
public abstract class DeferredInitializedMetadata {

    /**
     * Set only after initPermGenSpaceDataInternal returns, so an init that throws is attempted
     * again on the next call.
     */
    private boolean permGenSpaceDataInitialized;

    /**
     * Set by markInitializationFinished; cleared only by cleanPermGenSpaceData.
     */
    private boolean initializationFinished;

    /**
     * Throws once data has been initialized or initialization marked finished.
     */
    protected void validateNotInitialized() {
        if (permGenSpaceDataInitialized || initializationFinished) {
            throw new IllegalStateException("Metadata should not be initialized!");
        }
    }

    /**
     * Idempotent: the internal init runs at most once until the data is cleaned.
     */
    final void initPermGenSpaceData() {
       if (!permGenSpaceDataInitialized) {
           initPermGenSpaceDataInternal();
           permGenSpaceDataInitialized = true;
       }
    }

    /**
      * Cleans perm gen space data and resets the initialization state.
      */
    final void cleanPermGenSpaceData() {
        // Both flags are reset, so the metadata can be initialized and modified again.
        cleanPermGenSpaceDataInternal();
        permGenSpaceDataInitialized = false;
        initializationFinished = false;
    }

    protected abstract void initPermGenSpaceDataInternal();

    protected abstract void cleanPermGenSpaceDataInternal();

    /**
     * Marks metadata as finished to initialize. It means that no new data will be added to metadata and it can be used
     * as read-only source of data.
     */
    public void markInitializationFinished() {
        this.initializationFinished = true;
    }

    public boolean isInitializationFinished() {
        return initializationFinished;
    }

}
