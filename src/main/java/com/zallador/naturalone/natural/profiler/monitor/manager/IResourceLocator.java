package com.zallador.naturalone.natural.profiler.monitor.manager;

/**
 * This interface represents the resource parameters for a monitor session.
 * Valid values are defined with the respective getter and setter methods.
 */
public interface IResourceLocator {

    /**
     * Sets the resource name.
     * @param resourceName name of the resource
     */
    void setResourceName(String resourceName);

    /**
     * Sets the resource library.
     * @param resourceLibrary the resource library
     */
    void setResourceLibrary(String resourceLibrary);

    /**
     * Sets the resource library db id.
     * @param resourceLibraryDbId the resource library db id
     */
    void setResourceLibraryDbId(int resourceLibraryDbId);

    /**
     * Sets the resource library fnr.
     * @param resourceLibraryFnr the resource library fnr
     */
    void setResourceLibraryFnr(int resourceLibraryFnr);

    /**
     * Returns the resource name.
     * @return resourceName name of the resource
     */
    String getResourceName();

    /**
     * Returns the resource library.
     * @return the resource library
     */
    String getResourceLibrary();

    /**
     * Returns the resource library db id.
     * @return the resource library db id
     */
    int getResourceLibraryDbId();

    /**
     * Returns the resource library fnr.
     * @return the resource library fnr
     */
    int getResourceLibraryFnr();

    /**
     * Returns the retries count.
     * @return retries count
     */
    int getRetries();

    /**
     * Sets the retries count.
     * @param retries the retries count
     */
    void setRetries(int retries);

    /**
     * Returns the retryDelay.
     * @return the retryDelay
     */
    int getRetryDelay();

    /**
     * Sets the retryDelay.
     * @param retryDelay the retryDelay
     */
    void setRetryDelay(final int retryDelay);
}
