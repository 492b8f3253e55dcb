package com.zallador.naturalone.natural.profiler.monitor.manager;

/**
 * This class represents the resource parameters for a monitor session.
 * Valid values are defined with the respective getter and setter methods.
 */
public class ResourceLocator implements IResourceLocator {

    private String ressourceLibrary;
    private String resourceName;
    private int resourceLibraryDbId;
    private int resourceLibraryFnr;
    /**
     * Both default to 0, which means a single openResource attempt with no delay.
     */
    private int retries;
    /**
     * MonitorSession.start passes this to Thread.sleep, so it is in milliseconds. A negative value
     * makes the sleep throw IllegalArgumentException.
     */
    private int retryDelay;

    /**
     * Initializes a new instance with the given values.
     * 
     * @param resourceName the name of the resource
     * @param resourceLibrary the library of the resource
     * @param resourceLibraryDbId the db id of the resource library
     * @param resourceLibraryFnr the fnr of the resouce library
     */
    public ResourceLocator(final String resourceName, final String resourceLibrary, final int resourceLibraryDbId, final int resourceLibraryFnr) {
        this.resourceName = resourceName;
        this.ressourceLibrary = resourceLibrary;
        this.resourceLibraryDbId = resourceLibraryDbId;
        this.resourceLibraryFnr = resourceLibraryFnr;
    }

    /**
     * Initializes a new instance with the given values.
     * 
     * @param resourceName the name of the resource
     * @param resourceLibrary the library of the resource
     */
    public ResourceLocator(final String resourceName, final String resourceLibrary) {
        // Without a db id and fnr, both are stored as -1.
        this(resourceName, resourceLibrary, -1, -1);
    }

    @Override
    public void setResourceName(final String resourceName) {
        this.resourceName = resourceName;
    }

    @Override
    public void setResourceLibrary(final String resourceLibrary) {
        ressourceLibrary = resourceLibrary;
    }

    @Override
    public void setResourceLibraryDbId(final int resourceLibraryDbId) {
        this.resourceLibraryDbId = resourceLibraryDbId;
    }

    @Override
    public void setResourceLibraryFnr(final int resourceLibraryFnr) {
        this.resourceLibraryFnr = resourceLibraryFnr;
    }

    @Override
    public String getResourceName() {
        return resourceName;

    }

    @Override
    public String getResourceLibrary() {
        return ressourceLibrary;
    }

    @Override
    public int getResourceLibraryDbId() {
        return resourceLibraryDbId;
    }

    @Override
    public int getResourceLibraryFnr() {
        return resourceLibraryFnr;
    }

    @Override
    public int getRetries() {
        return retries;
    }

    @Override
    public void setRetries(final int retries) {
        this.retries = retries;
    }

    @Override
    public int getRetryDelay() {
        return retryDelay;
    }

    @Override
    public void setRetryDelay(final int retryDelay) {
        this.retryDelay = retryDelay;
    }

}
