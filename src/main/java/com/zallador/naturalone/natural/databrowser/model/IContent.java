package com.zallador.naturalone.natural.databrowser.model;

/**
 * Represents an Element with a Content
 */
public interface IContent {
    /**
     * Callers can test for children before asking for them.
     */
    boolean hasChildren();

    Object[] getChildren();
}
