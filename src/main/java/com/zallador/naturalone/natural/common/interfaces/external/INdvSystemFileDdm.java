package com.zallador.naturalone.natural.common.interfaces.external;

/**
 * The DDM system file node of the Natural server view.
 */
public interface INdvSystemFileDdm extends INdvSystemFile {
}
