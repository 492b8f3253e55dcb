/*
 * The contract of a filter store. Getters give the current filters and their assignments by filter
 * path, setters replace them, and flush writes both out.
 */
package com.zallador.naturalone.natural.navigator.filters;

import java.util.List;
import java.util.Map;

/**
 * Keeps the defined filters and the filters assigned to each resource (by filter path).
 */
public interface INaturalFilterStorage {

    public List<INaturalFilter> getFilterList();

    public void setFilterList(List<INaturalFilter> filterList);

    public Map<String, List<INaturalFilter>> getResourceFilterMap();

    public void setResourceFilterMap(Map<String, List<INaturalFilter>> resourceFilterMap);

    /**
     * Writes the filters and their assignments.
     */
    public void flush();
}
