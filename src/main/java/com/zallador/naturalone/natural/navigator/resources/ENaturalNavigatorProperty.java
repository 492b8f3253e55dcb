/*
 * Lists the ids of the navigator's properties. The first four have no label and come from the
 * resource properties, while the GENERAL constants carry the label shown in the General category.
 */
package com.zallador.naturalone.natural.navigator.resources;

/**
 * The properties of a Natural navigator resource shown in the Properties view.
 */
public enum ENaturalNavigatorProperty {
    NAME, TYPE, PATH, HIERARCHY,
    GENERAL_TYPE("type"), GENERAL_NAME("name"), GENERAL_PATH("path"), GENERAL_LOCATION("location"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    GENERAL_LINKED("linked"), GENERAL_LASTMODIFIED("last modified"), GENERAL_DERIVED("derived"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    GENERAL_READONLY("read only"); //$NON-NLS-1$

    private final String label;

    private ENaturalNavigatorProperty() {
        // Unlabelled constants delegate with a null label.
        this(null);
    }

    private ENaturalNavigatorProperty(String label) {
        this.label = label;
    }

    /**
     * @return the label of a general property, null for the resource properties
     */
    public String getLabel() {
        return label;
    }
}
