package com.zallador.naturalone.natural.auxiliary.miscellaneous.internal;

/**
 * Updates the objects of a hierarchy in the background whenever they are marked dirty. An
 * object whose ancestor is dirty too is covered by the update of that ancestor.
 *
 * @param <T> the type of the objects
 */
public interface IBackgroundHierarchyUpdater<T> {

    /**
     * Requests an update of the object.
     */
    void setDirty(T object);

    /**
     * Withdraws the update request of the object, if it is not started yet.
     */
    void clearDirty(T object);

    /**
     * @return true while any update is requested and not yet started
     */
    boolean isDirty();

    /**
     * @return true while an update of the object or of one of its ancestors is requested and not
     *         yet started
     */
    boolean isDirty(T object);

    /**
     * Stops the background processing; requests are ignored from now on.
     */
    void dispose();
}
