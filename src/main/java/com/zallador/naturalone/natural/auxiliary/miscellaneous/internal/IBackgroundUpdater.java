package com.zallador.naturalone.natural.auxiliary.miscellaneous.internal;

/**
 * Performs an update in the background whenever it is marked dirty.
 */
public interface IBackgroundUpdater {

    /**
     * Requests an update. Requests that come while no update has started yet give one update.
     */
    void setDirty();

    /**
     * @return true while an update is requested and not yet started
     */
    boolean isDirty();

    /**
     * Stops the background processing; requests are ignored from now on.
     */
    void dispose();
}
