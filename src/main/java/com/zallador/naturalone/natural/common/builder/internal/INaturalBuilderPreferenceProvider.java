package com.zallador.naturalone.natural.common.builder.internal;

/**
 * A provider of configuration for Builders.
 *
 */
public interface INaturalBuilderPreferenceProvider
{
    /**
     * Returns the preference<br>
     * "<i>Ignore objects that were not found</i>".
     *
     * @return the preference<br>
     * "<i>Ignore objects that were not found</i>"
     */
    boolean getIgnoreRequestedObjects();

    /**
     * Returns the preference<br>
     * "<i>Read requested objects from server during build</i>".
     *
     * @return the preference<br>
     * "<i>Read requested objects from server during build</i>"
     */
    boolean getReadRequestedObjectsFromServer();

    /**
     * Returns the preference<br>
     * "<i>Download requested objects from server</i>".
     *
     * @return the preference<br>
     * "<i>Download requested objects from server</i>"
     */
    boolean getDownloadRequestedObjectsFromServer();
}
