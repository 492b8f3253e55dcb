/*
 * A navigator filter as its users see it: a name, an include or exclude type, scopes, object
 * types, a name pattern with case and regular-expression flags, and whether it is inherited. match
 * applies all of these to one resource. setName is the only setter this interface offers.
 */
package com.zallador.naturalone.natural.navigator.filters;

import com.zallador.naturalone.natural.auxiliary.objecttypes.external.ENaturalObjectType;
import com.zallador.naturalone.natural.common.navigator.external.INaturalFilterResource;
import com.zallador.naturalone.natural.navigator.filters.NaturalFilter.EFilterScope;
import com.zallador.naturalone.natural.navigator.filters.NaturalFilter.EFilterType;
import com.zallador.naturalone.natural.navigator.filters.NaturalFilter.FilterObjectTypes;

/**
 * A filter of the Natural navigator: which resources of its scopes it includes or excludes, by
 * object type and name pattern.
 */
public interface INaturalFilter {

    public String getName();

    public void setName(String name);

    public EFilterType getType();

    public boolean isInherited();

    public FilterObjectTypes getObjectTypes();

    /**
     * The number of object types the filter holds.
     */
    public int getNumberOfObjectTypes();

    public String getPattern();

    public boolean isCaseSensitive();

    public boolean isRegularExpression();

    public boolean hasObjectType(ENaturalObjectType objectType);

    public boolean hasScope(EFilterScope scope);

    /**
     * @return true if the resource passes the filter
     */
    public boolean match(INaturalFilterResource naturalFilterResource);
}
