package com.zallador.naturalone.natural.common.interfaces.external;

/**
 * The node of the Natural server view that holds the inactive system files.
 */
public interface INdvSystemFileInactive extends INdvBase {
}
