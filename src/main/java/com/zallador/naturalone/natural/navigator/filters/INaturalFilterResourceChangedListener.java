package com.zallador.naturalone.natural.navigator.filters;

/**
 * Told when the filters of a resource changed.
 */
public interface INaturalFilterResourceChangedListener {

    /**
     * @param filterPath the filter path of the resource whose filters changed
     */
    public void listen(String filterPath);
}
