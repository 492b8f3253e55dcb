package com.zallador.naturalone.natural.common.main.external;

/**
 * General Natural-editor functionality
 */
public interface INaturalEditor
{
    /**
     * Checks the currently displayed source.
     */
    void check();

    /**
     * Catalogs the currently displayed source.
     */
    void catalog();

    /**
     * Stows the currently displayed source.
     */
    void stow();

    /**
     * Returns the flag that indicates errors inside the context of the editor.
     * 
     * @return true if the last parsing of this editor has found errors, otherwise false.
     */
    boolean isInvalidSource();

    /**
     * Returns an object for the given parameter.
     * 
     * @param adapter
     *            the type of the object if this editor should be converted to.
     * @return the object if this editor can be converted to the given parameter, otherwise null.
     */
    @SuppressWarnings("rawtypes")
    Object getAdapter(Class adapter);
}
