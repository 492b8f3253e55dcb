package com.zallador.naturalone.natural.databrowser.propertySections.filters;

import com.zallador.naturalone.natural.databrowser.model.template.FieldOption;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IFilter;

/**
 * IFilter implementation for a (IAdaptable) object which supports the interface
 * FieldOption.
 */
public class FieldOptionFilter implements IFilter {

    /**
     * Check if the incomming object is able to accept input from or output to a
     * FieldOption.
     *
     * @param toTest
     *            The object which should be tested.
     * @return true - if the incomming object accepts input from or output to a
     *         FieldOption. Else false.
     */
    public boolean select(final Object toTest) {
        boolean accept = false;
        // Only IAdaptable objects can pass; any other object, and null, is rejected because
        // instanceof is false for them.
        if (toTest instanceof IAdaptable) {
            IAdaptable adapable = (IAdaptable) toTest;
            // An available FieldOption adapter is enough; the adapter itself is not kept.
            accept = adapable.getAdapter(FieldOption.class) != null;
        }
        return accept;
    }
}
