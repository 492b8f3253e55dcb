package com.zallador.naturalone.natural.auxiliary.ddm.external;

import java.util.List;

/**
 * An object of the DDM model that may own child objects.
 */
public interface IPropertyAwareObject {

    /**
     * @return the direct children
     */
    List<IPropertyAwareObject> getChildren();

    /**
     * @return true if there are children
     */
    boolean hasChildren();
}
