/*
 * Supplies property-sheet values for a navigator resource wrapper by reading the workspace
 * resource it wraps. The class exposes a fixed list of general property ids, and getPropertyValue
 * turns each of those ids into a string taken from that resource. Other ids are handed to the
 * parent class. Properties that need a location on disk return a placeholder text when the
 * resource is inaccessible or virtual.
 */
package com.zallador.naturalone.natural.navigator.properties;

import com.zallador.naturalone.natural.common.navigator.external.INaturalNavigatorResource;
import com.zallador.naturalone.natural.navigator.resources.ENaturalNavigatorProperty;

import org.eclipse.ui.internal.ide.dialogs.IDEResourceInfoUtils;

/**
 * Provides access to the properties provided by a business object of type Natural Navigator
 * Resource.
 */

public class NaturalNavigatorResourcePropertySource extends AbstractNaturalNavigatorPropertySource {

    /**
     * Callers see properties in this array's order, and the getter hands out this same array
     * rather than a copy.
     */
    private ENaturalNavigatorProperty[] naturalNavigatorProperties = new ENaturalNavigatorProperty[] {
            ENaturalNavigatorProperty.GENERAL_TYPE, ENaturalNavigatorProperty.GENERAL_NAME,
            ENaturalNavigatorProperty.GENERAL_PATH, ENaturalNavigatorProperty.GENERAL_LOCATION,
            ENaturalNavigatorProperty.GENERAL_LINKED, ENaturalNavigatorProperty.GENERAL_LASTMODIFIED,
            ENaturalNavigatorProperty.GENERAL_DERIVED, ENaturalNavigatorProperty.GENERAL_READONLY };

    @Override
    public ENaturalNavigatorProperty[] getNaturalNavigatorProperties() {
        return naturalNavigatorProperties;
    }

    @Override
    public Object getPropertyValue(final INaturalNavigatorResource naturalNavigatorResource, final Object id) {
        // Ids that are not enum constants, including null, return null here and never reach the
        // switch.
        if (!(id instanceof ENaturalNavigatorProperty)) { return null; }
        ENaturalNavigatorProperty propertyId = (ENaturalNavigatorProperty) id;
        switch (propertyId) {
        case GENERAL_NAME:
            return naturalNavigatorResource.getResource().getName();
        case GENERAL_TYPE:
            // Reports the Java class name of the resource object, not a file extension or content
            // type.
            return naturalNavigatorResource.getResource().getClass().getSimpleName();
        case GENERAL_PATH:
            return naturalNavigatorResource.getResource().getFullPath().toString();
        case GENERAL_LOCATION:
            // This guard is repeated for location, linked, last-modified, derived and read-only: a
            // resource that is inaccessible or virtual yields "<not available>" instead of being
            // queried.
            return (naturalNavigatorResource.getResource().isAccessible() && !naturalNavigatorResource.getResource()
                    .isVirtual()) ? naturalNavigatorResource.getResource().getLocation().toString() : "<not available>"; //$NON-NLS-1$
        case GENERAL_LINKED:
            return (naturalNavigatorResource.getResource().isAccessible() && !naturalNavigatorResource.getResource()
                    .isVirtual()) ? Boolean.valueOf(naturalNavigatorResource.getResource().isLinked()).toString()
                    : "<not available>"; //$NON-NLS-1$
        case GENERAL_LASTMODIFIED:
            return (naturalNavigatorResource.getResource().isAccessible() && !naturalNavigatorResource.getResource()
                    .isVirtual()) ? IDEResourceInfoUtils.getDateStringValue(naturalNavigatorResource.getResource())
                    : "<not available>"; //$NON-NLS-1$
        case GENERAL_DERIVED:
            return (naturalNavigatorResource.getResource().isAccessible() && !naturalNavigatorResource.getResource()
                    .isVirtual()) ? Boolean.valueOf(naturalNavigatorResource.getResource().isDerived()).toString()
                    : "<not available>"; //$NON-NLS-1$
        case GENERAL_READONLY:
            return (naturalNavigatorResource.getResource().isAccessible() && !naturalNavigatorResource.getResource()
                    .isVirtual()) ? Boolean.valueOf(
                    naturalNavigatorResource.getResource().getResourceAttributes().isReadOnly()).toString()
                    : "<not available>"; //$NON-NLS-1$
        // Enum constants that are not handled above, such as ones outside the general list, are
        // left to the parent class.
        default:
            return super.getPropertyValue(naturalNavigatorResource, propertyId);
        }
    }
}
